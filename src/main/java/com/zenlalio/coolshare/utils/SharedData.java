/*
 * Keeps one WiFiP2pService in the private "device_data" preferences file. Saving turns the object
 * into Java serialization bytes, Base64-encodes them and stores the text under "device". Reading
 * reverses those steps. Each save replaces the previous entry, so at most one service is stored at
 * a time.
 */
package com.zenlalio.coolshare.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlalio.coolshare.wifitransfer.WiFiP2pService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

public class SharedData {

	private SharedPreferences shared;

	public SharedData(Context context) {
		shared = context.getSharedPreferences("device_data", Context.MODE_PRIVATE);
	}

	/**
	 * 保存设备数据
	 */
	public void saveDeviceData(WiFiP2pService service) {
		// 创建一个内存输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 创建一个对象输出流, 它能把Java对象写入到一个字节流中
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			// This throws NotSerializableException if any object reachable from the service is not
			// serializable; the catch then leaves the earlier stored value unchanged.
			oos.writeObject(service);
			// 编码
			String deviceBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("device", deviceBase64);
			// commit writes synchronously and its boolean result is ignored, so a failed write
			// goes unnoticed.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取设备数据
	 */
	public WiFiP2pService getDeviceData() {

		WiFiP2pService service = null;
		String deviceBase64 = shared.getString("device", null);
		// Null means nothing has been saved yet.
		if (deviceBase64 == null) {
			return null;
		}

		// 读取字节
		byte[] bytes = Base64.decodeBase64(deviceBase64.getBytes());

		// 封装到字节流
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		try {
			// 再次封装
			ObjectInputStream ois = new ObjectInputStream(bais);

			// 读取对象
			service = (WiFiP2pService) ois.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is still null when decoding, deserializing or the cast fails, so callers get the
		// same result as when nothing was saved.
		return service;
	}

}
