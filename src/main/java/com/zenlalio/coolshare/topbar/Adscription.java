/*
 * Looks up data about a phone number through two content providers: the location provider at
 * CONTENT_URI and the contacts phone-lookup filter. getAdscription turns the first location row
 * into a "province.city" string or a localized unknown text. getDisplayNameAndIDForNumber fills
 * caller-owned lists with matching contact names and IDs. When the lookup returns several rows, it
 * uses comparePhoneNumber to filter them. Query failures are only logged and show up as the
 * unknown text or a count of 0.
 */
package com.zenlalio.coolshare.topbar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;

import java.util.ArrayList;

/**
 * Column names and URI of the adscription (phone number location) provider,
 * plus helpers for looking up the location and contact names of a number.
 */
public class Adscription implements BaseColumns {
	private static final String TAG = "Adscription";

	public static final String AUTHORITY = "com.zenlalio.android.providers.adscription";
	public static final String PATH_SINGLE = "adscription";
	public static final String MIME_TYPE_SINGLE = "vnd.yulong.cursor.item/chapters";

	/**
	 * The content uri of this Table
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + PATH_SINGLE);
	/**
	 * The column names of table 
	 */
	
	public static final String ADSCRIPTION_PROVINCENAME = "province_name";
	public static final String ADSCRIPTION_CITYNAME = "city_name";
	public static final String ADSCRIPTION_COUNTRYNAME = "country_name";
	public static final String ADSCRIPTION_CARDNAME = "card_name";
	public static final String ADSCRIPTION_CARDTYPE = "card_type";
	public static final String ADSCRIPTION_ERRORTYPE = "error_type";
	
	/**
	 * Projection for the phone lookup query
	 */
	public static final String[] TEL_NUMBER_QUERY_STRING = new String[] {
         "display_name",
         "number",
         "_id"};

	public static String getAdscription(Context context, String phoenNumber) {
		Cursor cursor = null;
		try {
			// The raw number becomes the last path segment of the query URI.
			Uri adscriptionUri = Uri.withAppendedPath(CONTENT_URI, phoenNumber);
			cursor = context.getContentResolver().query(adscriptionUri, null, null, null, null);
		} catch (SecurityException se) {
			LogUtil.e(TAG, "App have no security permission for reading Adscription");
		} catch (Exception e) {
			LogUtil.e(TAG, "There is a exception when query Adscription for phone number");
		}
		StringBuffer tmpResult = new StringBuffer();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String errorType = cursor.getString(cursor.getColumnIndex(Adscription.ADSCRIPTION_ERRORTYPE));
				// An error_type of "1" marks the number as unrecognised. Otherwise the row gives
				// province and city joined by a dot, so province X and city Y produce "X.Y".
				if ("1".equals(errorType)) {
					tmpResult.append(context.getString(R.string.adscription_unknow));
				}else{
					tmpResult.append(cursor.getString(cursor.getColumnIndex(Adscription.ADSCRIPTION_PROVINCENAME)));
					tmpResult.append(".");
					tmpResult.append(cursor.getString(cursor.getColumnIndex(Adscription.ADSCRIPTION_CITYNAME)));
				}
			}
			cursor.close();
		}
		String strResult = tmpResult.toString();
		// A null cursor, an empty cursor or a failed query all leave the buffer empty and end
		// here.
		if (strResult.equals("")) {
			strResult = context.getString(R.string.adscription_unknow);
		}
		return strResult;
	}
	
	/**
	 * Returns how many entries were added, with index i of retDispName paired to index i of retID.
	 * Both lists are cleared first. If any argument is null or the number is empty, it returns 0
	 * without touching the lists.
	 */
	public static int  getDisplayNameAndIDForNumber(Context context, String Number, ArrayList<String> retDispName, ArrayList<Long> retID){
		if(null == Number 
			|| Number.isEmpty()
			|| null == retDispName
			|| null == retID){
			LogUtil.d(TAG, "in getDisplayNameAndIDForNumber(), param is invalided!");
			return 0;
		}
	    retDispName.clear();
		retID.clear();
		Cursor cursor = null;
		try{
			ContentResolver contentResolver = context.getContentResolver();
			// PhoneLookup takes the number as a path segment, so it is encoded here so characters
			// such as '+' or spaces survive.
			Uri dataUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(Number));
			cursor = contentResolver.query(dataUri, TEL_NUMBER_QUERY_STRING, null, null, null);			
		}catch (SecurityException se) {
			LogUtil.e(TAG, "App have no security permission for reading com.android.providers.contacts.ContactsProvider2!");
			return 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "There is a exception when query display name for phone number");
			return 0;
		}
		if(null != cursor){
			int nCount = cursor.getCount();
			if(nCount <= 0){
				if(null != cursor)
					cursor.close();
				LogUtil.d(TAG, "cursor.getCount <= 0");
				return 0;
			}
			String realNumber = null;
		    String dispnamesave = null;
			Long idsave = (long) -1;
			// With exactly one row, the match is accepted without comparing numbers. A failed move
			// or a null display name leaves the lists empty.
			if(nCount == 1){
				if ( cursor.moveToFirst() ){
					String displayname = cursor.getString(cursor.getColumnIndex("display_name"));
					if ( null != displayname ){
						Long id = cursor.getLong(cursor.getColumnIndex("_id"));	
						retDispName.add(displayname);
						retID.add(id);
					}else{
						LogUtil.d(TAG, "query displayname return null");
					}
				}else{
					LogUtil.d(TAG, "cursor.moveToFirst() return false");
				}
			}else{	
			// With several rows, each must pass comparePhoneNumber, and names already collected
			// are skipped. A row whose name is null or equals the searched number is held back as
			// a fallback, and a later such row overwrites it. The fallback is used only if nothing
			// else matched and its name is non-null.
			for (boolean bcursormove = cursor.moveToFirst(); bcursormove; bcursormove = cursor.moveToNext()) {
					String displayname = null;
				realNumber = cursor.getString(cursor.getColumnIndex("number"));
				if(false == comparePhoneNumber(realNumber, Number)){
					LogUtil.d(TAG, "realNumber == null or src number and dest number not alike. continue! "
						+ "realNumber=" + (realNumber==null?"":realNumber));
					continue;
				}
				displayname = cursor.getString(cursor.getColumnIndex("display_name"));
				if(retDispName.contains(displayname)){
					LogUtil.d(TAG, "displayname already exists, continue!, displayname=" + displayname);
					continue;
				}
				if (displayname == null || displayname.equals(Number)) {
					dispnamesave = displayname;
					// 只先用名字跟Number相等的记录的ID
					idsave = cursor.getLong(cursor.getColumnIndex("_id"));
					continue;
				}
			    Long id = cursor.getLong(cursor.getColumnIndex("_id"));	
				retDispName.add(displayname);
				retID.add(id);
			}
			// 如果没找到其他合适的，用名字跟Number相等的
			if (retID.size() == 0 && dispnamesave != null && idsave >= 0) {
				retDispName.add(dispnamesave);
				retID.add(idsave);
			}
		}
		if(null != cursor)
			cursor.close();
	    return retID.size();
	    }
		// Reached only when the query returned no cursor.
		return 0;
	}
	
	/**
	 * Normalizes both numbers by trimming, removing spaces, hyphens and parentheses, mapping 转 to
	 * p and lower-casing them. It reports a match when either result contains the other. For
	 * example, "(010) 1234-5678" becomes "01012345678", which contains a search for "12345678". A
	 * null on either side gives false.
	 */
	private static boolean comparePhoneNumber(String storeNumer, String searchNumber){
		LogUtil.d(TAG, "comparePhoneNumber: storeNumer=" + storeNumer + "; searchNumber=" + searchNumber);
		boolean bret = false;
		if(null != storeNumer && null != searchNumber){
		  storeNumer = storeNumer.trim().replace(" ", "");
		  storeNumer = storeNumer.replace("-", "");
		  storeNumer = storeNumer.replace("(", "");
		  storeNumer = storeNumer.replace(")", "");
		  storeNumer = storeNumer.replace("转", "p"); 
		  storeNumer = storeNumer.toLowerCase();
	      searchNumber = searchNumber.trim().replace(" ", "");
	      searchNumber = searchNumber.replace("-", "");
	      searchNumber = searchNumber.replace("(", "");
	      searchNumber = searchNumber.replace(")", "");
	      searchNumber = searchNumber.replace("转", "p");
	      searchNumber = searchNumber.toLowerCase();
	      if(storeNumer.contains(searchNumber) || searchNumber.contains(storeNumer))
	    	  bret = true;
		}
		return bret;
	}
}
