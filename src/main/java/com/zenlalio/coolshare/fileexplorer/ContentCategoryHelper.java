/*
 * Defines integer content-type codes, a map from those codes to string resource ids for display
 * names, and a conversion from a code to the ContentCategory enum; every member is static, so
 * callers use the class without an instance.
 */
package com.zenlalio.coolshare.fileexplorer;

import com.zenlalio.coolshare.R;

import java.util.HashMap;

public class ContentCategoryHelper {

	public static final int Contact = 1;
	public static final int Apk = 2;
	public static final int Picture = 3;
	public static final int Music = 4;
	public static final int Video = 5;
	public static final int File = 6;
	public static final int Folder = 7;
	public static final int HistoryRecord = 8;
	public static final int SMS = 9;
	public static final int MMS = 10;
	public static final int CallLog = 11;
	public static final int SystemSettings = 12;

	/**
	 * Only seven codes have an enum constant; HistoryRecord, SMS, MMS, CallLog and SystemSettings
	 * have none.
	 */
	public enum ContentCategory {
		Contact, Music, Video, Picture, Apk, File, Folder
	}

	/**
	 * Filled once by the static block below; HistoryRecord gets no entry, so looking it up returns
	 * null.
	 */
	public static HashMap<Integer, Integer> categoryNames = new HashMap<Integer, Integer>();
	static {
		categoryNames.put(Contact, R.string.category_contact);
		categoryNames.put(Apk, R.string.category_apk);
		categoryNames.put(Picture, R.string.category_picture);
		categoryNames.put(Music, R.string.category_music);
		categoryNames.put(Video, R.string.category_video);
		categoryNames.put(File, R.string.category_file);
		categoryNames.put(Folder, R.string.category_folder);
        categoryNames.put(SMS, R.string.sms);
        categoryNames.put(MMS, R.string.mms);
        categoryNames.put(CallLog, R.string.call_log);
        categoryNames.put(SystemSettings, R.string.system_settings);
	}

	/**
	 * Tests the code against each enum-backed constant in turn, e.g. 4 yields
	 * ContentCategory.Music; codes 8 to 12 and any unknown value yield null, which callers must
	 * handle.
	 */
	public static ContentCategory getCategory(int contentType) {
		return contentType == Contact ? ContentCategory.Contact : 
			contentType == Music ? ContentCategory.Music : 
			contentType == Video ? ContentCategory.Video : 
			contentType == Picture ? ContentCategory.Picture : 
				contentType == Apk ? ContentCategory.Apk : 
					contentType == File ? ContentCategory.File : 
						contentType == Folder ? ContentCategory.Folder : null;
	}
}
