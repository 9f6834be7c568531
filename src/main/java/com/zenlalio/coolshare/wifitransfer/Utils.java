/*
 * Static helpers for the Wi-Fi Direct transfer. They find this device's and a peer's IPv4 address
 * on the p2p0 interface, convert bitmaps and strings to and from bytes and Base64, pack numbers
 * into byte arrays, convert between dp and px, recognise hotspot SSIDs, read an exact number of
 * bytes from a stream and apply an alpha mask to a bitmap. The methods share no mutable state; the
 * only shared value is p2pInt, which both address lookups match inside device or interface names.
 * Ints are packed little-endian (byte 0 lowest) while longs are packed big-endian (byte 0
 * highest), so each pair of methods must be used together.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.zenlalio.coolshare.bottombar.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

public class Utils {
	/**
	 * Matched through the regular expression ".*p2p0.*", so any name containing p2p0 qualifies,
	 * not only an exact p2p0.
	 */
	private static final String p2pInt = "p2p0";

	/**
	 * Scans the kernel ARP table line by line, splitting each line on runs of spaces. Field 5 is
	 * the device, field 3 the hardware address and field 0 the IP. The first line on a p2p0 device
	 * whose address matches returns its IP. MAC is used as a regular expression through
	 * String.matches, so it must match the whole field. Returns null when no line matches or
	 * reading fails.
	 */
	public static String getIPFromMac(String MAC) {
		BufferedReader br=null;
		try {

			br = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;

			while ((line = br.readLine()) != null) {
				String[] splitted = line.split(" +");
				// Lines with fewer than six fields, or on another device, are skipped.
				if (splitted != null && splitted.length >= 6 && splitted[5].matches(".*" + p2pInt + ".*")) {
					String mac = splitted[3];
					if (mac.matches(MAC)) {
						return splitted[0];
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return of a match, so the reader is always
			// closed once opened.
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * Walks every interface and returns the first IPv4 address found on an interface whose name
	 * contains p2p0, in dotted-decimal form; IPv6 addresses are passed over. SocketException and
	 * NullPointerException are swallowed, and both lead to null.
	 */
	public static String getLocalIPAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
		            if(intf.getName().matches(".*" + p2pInt + ".*")){
		              	if (inetAddress instanceof Inet4Address) {
		            	   return getDottedDecimalIP(inetAddress.getAddress()); 
		              	}
		            }
	            }
	        }
	    } catch (SocketException ex) {       
	    } catch (NullPointerException e)
	    {
	    	
	    } 
	    return null;
	}

	private static String getDottedDecimalIP(byte[] ipAddr) {
		String ipAddrStr = "";
		for (int i = 0; i < ipAddr.length; i++) {
			if (i > 0) {
				ipAddrStr += ".";
			}
			ipAddrStr += ipAddr[i] & 0xFF;
		}
		return ipAddrStr;
	}
	public static String getLocalMacAddress(Activity mActivity) {
		WifiManager wifi = (WifiManager) mActivity
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * bitmap转byte
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * byte转bitmap
	 */
	public static Bitmap bytes2Bitmap(byte[] b) {
		// An empty array gives null without any decoding; bytes that decodeByteArray cannot read
		// also give null.
		return b.length != 0 ? BitmapFactory.decodeByteArray(b, 0, b.length)
				: null;
	}

	/**
	 * Inverse of bitmap2String: the Base64 text becomes bytes, which are decoded as an image; the
	 * result is null if they are not a decodable image.
	 */
	public static Bitmap string2Bitmap(String imageBase64) {
		byte[] base64Bytes = Base64.decodeBase64(imageBase64.getBytes());// base64转byte
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		return BitmapFactory.decodeStream(bais);
	}

	/**
	 * Encodes the bitmap as PNG and returns the Base64 text, the form that string2Bitmap reads
	 * back.
	 */
	public static String bitmap2String(Bitmap bitmap) {
		return new String(Base64.encodeBase64(Utils
				.bitmap2Bytes(bitmap)));// byte转base64
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		// A drawable other than a BitmapDrawable (an adaptive app icon, say) is drawn into a new bitmap.
		if (drawable != null && !(drawable instanceof BitmapDrawable)) {
			// A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below
			// 1, so each side is clamped to at least 1 pixel.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			drawable.draw(canvas);
			return bitmap;
		}
		// A BitmapDrawable hands back its own backing bitmap; a null drawable gives null.
		return drawable != null ? ((BitmapDrawable) drawable).getBitmap() : null;
	}
	
	/**
	 * The same string names both the preferences file and the key. The stored int is returned as
	 * decimal text, and "0" when nothing is stored.
	 */
	public static String getHeadImage(Context mContext,String object) {
		SharedPreferences mSharedPreferences =
                mContext.getSharedPreferences(object, Context.MODE_PRIVATE);
		int headImageId = mSharedPreferences.getInt(object,0);
		
		return String.valueOf(headImageId);
	}
	
	/** 
	 * Return the four byte(high->low), to a 32-bit integer 
	 * @return int
	 */
	public static int fourBytetoInt(byte Highhigh, byte Highlow, byte Lowhigh,	byte Lowlow) {
		// The top byte needs no mask, because shifting left by 24 drops every sign-extended bit,
		// while each lower byte is masked to cut its sign extension. Example: (0x00, 0x00, 0x01,
		// 0x02) gives 256 + 2 = 258, and four 0xFF bytes give -1.
		int Int = (Highhigh) << 24;
		Int += ((Highlow << 16) & 0xff0000);
		Int += ((Lowhigh << 8) & 0xff00);
		Int += (Lowlow & 0xff);
		return Int;
	}


	/** 
	 * Packing to integer(4byte) 
	 * @return int
	 */
	public static int byteArray2Int(byte[] byteArray) {
		// Reads a little-endian int, with byteArray[0] as the lowest byte: {2, 1, 0, 0} gives
		// 0x0102 = 258. The array needs at least four elements; this is the inverse of
		// int2ByteArray.
		byte lengthhighhigh = byteArray[3];
		byte lengthhighlow = byteArray[2];
		byte lengthlowhigh = byteArray[1];
		byte lengthlowlow = byteArray[0];
		return fourBytetoInt(lengthhighhigh, lengthhighlow, lengthlowhigh, lengthlowlow);
	}

	/** 
	 * Unpacking to byte array 
	 * @return byte[]
	 */
	public static byte[] int2ByteArray(int Int) {
		// Writes Int little-endian, lowest byte at index 0: 258 becomes {2, 1, 0, 0}. Each (byte)
		// cast keeps only the low eight bits of its shift.
		byte[] lengthbyte = new byte[4];
		byte highhigh = (byte) (Int >> 24);
		byte highlow = (byte) (Int >> 16);
		byte lowhigh = (byte) (Int >> 8);
		byte lowlow = (byte) Int;

		lengthbyte[3] = highhigh;
		lengthbyte[2] = highlow;
		lengthbyte[1] = lowhigh;
		lengthbyte[0] = lowlow;
		return lengthbyte;
	}

	/** 
	 * Unpacking to byte array
	 * @return byte[]
	 */
	public static byte[] long2ByteArray(long num) {

		// Writes num big-endian, highest byte at index 0, the opposite order from int2ByteArray.
		// Offsets run 56, 48 … 0, so 258 becomes {0, 0, 0, 0, 0, 0, 1, 2}.
		byte[] byteNum = new byte[8];
		long packing = 0X00000000000000FFL;

		for (int ix = 0; ix < 8; ++ix) {
			int offset = 64 - (ix + 1) * 8;
			byteNum[ix] = (byte) ((num >> offset) & packing);
		}

		return byteNum;

	}

	/** 
	 * Packing to integer(8byte)
	 * @return long
	 */
	public static long byteArray2Long(byte[] byteNum) {
		// Inverse of long2ByteArray: shifts in eight bytes, most significant first, masking each
		// to 0..255 so that negative bytes don't set high bits. Only the first eight elements are
		// read.
		long num = 0;
		for (int ix = 0; ix < 8; ++ix) {
			num <<= 8;
			num |= (byteNum[ix] & 0xff);
		}
		return num;
	}
	
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest value for positive input: at density
		// 2.0, 10.3 dp is 20.6 + 0.5 = 21.1, giving 21 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 21 px at density 2.0 is 10.5 + 0.5 = 11.0, giving
		// 11 dp.
		return (int) (pxValue / scale + 0.5f);
	}
	/** 
	 * java转base64
	 */
	public static String string2Base64(String source) {
		String base64 = null;
		try {
			// UTF-8 is a charset every Java platform must support, so for a non-null source the
			// result is not null.
			base64 = new String(Base64.encodeBase64(source.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return base64;
	}

	/**
	 * Inverse of string2Base64: decodes the Base64 and reads the bytes as UTF-8.
	 */
	public static String base642String(String source) {
		byte[] base64Bytes = Base64.decodeBase64(source.getBytes());//base64转byte  
		String decrypted=null;
		try {
			decrypted = new String(base64Bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}  
		return decrypted;
	}
	/**
	 * An SSID qualifies when all of it is four Base64 characters, a hyphen and at least two more,
	 * with '=' allowed only after the hyphen. Its first four characters, Base64-decoded, must also
	 * be found by contains in WifiHelper.headImageColor. For example, "ab12-cd" has the right
	 * shape, while "ab12cd" and "ab1-cd" are rejected before any decoding.
	 */
	public static boolean isCoolShareHotpot(String ssid) {
		boolean result = false;
		Pattern p = Pattern.compile("[a-zA-Z0-9+/]{4}-[a-zA-Z0-9+/=]{2,}");
		Matcher m = p.matcher(ssid);
		if(m.matches()) {
			String ssidPrefix = ssid.substring(0, 4);
			if (WifiHelper.headImageColor.contains(base642String(ssidPrefix))) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Fills data completely or throws ReadDataUnEnoughException. Reading stops when the array is
	 * full, the stream ends, an IOException occurs or more than WifiHelper.READ_DATA_TIMEOUT ms
	 * have passed. Every one of these exits then meets the same length check.
	 */
	static public void readData(InputStream inStream, byte[] data) throws ReadDataUnEnoughException {
		int readCount=0;
		// currentThreadTimeMillis counts this thread's running time, so time spent blocked inside
		// read is not counted. The limit is checked only between reads.
		long beforeRead = SystemClock.currentThreadTimeMillis();
		try {
			
			while(readCount < data.length)
			{
				long currentTime = SystemClock.currentThreadTimeMillis();
				long interval = currentTime - beforeRead;
				if(interval > WifiHelper.READ_DATA_TIMEOUT)
					break;
				int count = inStream.read(data,readCount,data.length-readCount);
				// end of stream: no more data will arrive
				if(count < 0)
					break;
				readCount += count;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(readCount < data.length)
			throw new ReadDataUnEnoughException("network exception:read data unenough");
	}
	
	/**
	 * Digits of s in base radix, most significant first: hex2Decimal("1f", 16) is 1*16 + 15 = 31.
	 */
	public static int hex2Decimal(String s, int radix)  
    {  
        int r = 0;  
  
        for (int i = 0; i < s.length(); i++)  
        {  
            // Math.pow gives a double; the compound assignment truncates the sum back to int.
            r += formatting(s.substring(i, i + 1))  
                    * Math.pow(radix, s.length() - i - 1);  
        }  
        return r;  
    }  
	/**
	 * Maps one character to its digit value: "0" to "9" and lowercase "a" to "f". Anything else,
	 * uppercase "F" included, gives 0.
	 */
	public static int formatting(String s)  
    {  
        int i = 0;  
        for (int u = 0; u < 10; u++)  
        {  
        	
            if (s.equals(String.valueOf(u)))  
                i = u;  
        }  
        if (s.equals("a"))  
            i = 10;  
        if (s.equals("b"))  
            i = 11;  
        if (s.equals("c"))  
            i = 12;  
        if (s.equals("d"))  
            i = 13;  
        if (s.equals("e"))  
            i = 14;  
        if (s.equals("f"))  
            i = 15;  
        return i;  
    }  
	
    /**
     * Applies maskBitmap's pixels as an alpha mask to srcBitmap and returns a new ARGB_8888 bitmap
     * the size of srcBitmap. The mask is read with the source's width and height, so it must be at
     * least that large. srcBitmap is recycled and must not be used afterwards. If either bitmap is
     * null, srcBitmap is returned unchanged.
     */
    public static Bitmap createMaskBitmap(Bitmap maskBitmap, Bitmap srcBitmap) {
		Bitmap dstBitmap = null;
		if(maskBitmap != null && srcBitmap != null) {
			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();
			LogUtil.d("MaskBitmap", "src width:" + width);
			LogUtil.d("MaskBitmap", "src height:" + height);

			LogUtil.d("MaskBitmap", "mask width:" + maskBitmap.getWidth());
			LogUtil.d("MaskBitmap", "mask height:" + maskBitmap.getHeight());
			int maskBitmapPixels[] = new int[width * height];
			int srcBitmapPixels[] = new int[width * height];
			//get all the pixels from the maskbitmap and store in array pixels
			maskBitmap.getPixels(maskBitmapPixels, 0, width, 0, 0, width, height);
			srcBitmap.getPixels(srcBitmapPixels, 0, width, 0, 0, width, height);
			int i = 0;
			int maskPixel = 0;
			while(i < maskBitmapPixels.length) {
				// Opaque black in the mask makes the pixel fully transparent; a fully transparent
				// mask pixel (0) keeps the source pixel unchanged.
				if(maskBitmapPixels[i] == Color.BLACK) {
					srcBitmapPixels[i] = 0;
				} else if (maskBitmapPixels[i] == 0) {
					;	//keep src pixel
				} else {
					// Any other mask pixel gives an alpha of 255 minus the mask's alpha, keeping
					// the source RGB. Mask alpha 0x80 gives 0xFF000000 - 0x80000000 = 0x7F000000,
					// an alpha of 0x7F.
					maskPixel = maskBitmapPixels[i] & 0xFF000000;	//keep 8-bit Alpha value
					maskPixel = Color.BLACK - maskPixel;
					srcBitmapPixels[i] = srcBitmapPixels[i] & 0x00FFFFFF;	//keep 24-bit RGB vlaue
					srcBitmapPixels[i] = srcBitmapPixels[i] | maskPixel;
				} 
				i++;
			}
			srcBitmap.recycle();

			dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);			
			dstBitmap.setPixels(srcBitmapPixels, 0, width, 0, 0, width, height);
			return dstBitmap;
		} else {
			dstBitmap = srcBitmap;
		}
		return dstBitmap;
    }
}
