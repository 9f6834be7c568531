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
		// All data lives in the private "device_data" preferences file under the key "device".
		shared = context.getSharedPreferences("device_data", Context.MODE_PRIVATE);
	}

	/**
	 * 保存设备数据
	 */
	public void saveDeviceData(WiFiP2pService mWiFiP2pService) {
		// 创建一个内存输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 创建一个对象输出流, 它能把Java对象写入到一个字节流中
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			// WiFiP2pService must be Serializable, or writeObject throws and nothing is saved.
			oos.writeObject(mWiFiP2pService);
			// 编码
			String oAuth_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("device", oAuth_Base64);
			// commit() writes synchronously on the calling thread.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取设备数据
	 */
	public WiFiP2pService getDeviceData() {

		WiFiP2pService mWiFiP2pService = null;
		// Returns null when nothing was saved, or when decoding or deserializing fails.
		String productBase64 = shared.getString("device", null);
		if (productBase64 == null) {
			return null;
		}

		// 读取字节
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());

		// 封装到字节流
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		// Any read or cast failure is only logged, so the method returns null.
		try {
			// 再次封装
			ObjectInputStream bis = new ObjectInputStream(bais);

			// 读取对象
			mWiFiP2pService = (WiFiP2pService) bis.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mWiFiP2pService;
	}

}
