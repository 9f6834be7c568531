/*
 * Assigns each contact an index letter for grouping. The HashList keys every ContactInfo by
 * getFirstChar of its name. That method takes the first letter of the first pinyin reading of a
 * Chinese first character, uppercases a Latin letter, and uses "#" for anything else.
 */
package com.zenlalio.coolshare.contactexplorer;

import com.zenlalio.coolshare.utils.HashList;
import com.zenlalio.coolshare.utils.KeySort;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AssortPinyinList {

	private HashList<String, ContactInfo> hashList = new HashList<String, ContactInfo>(new KeySort<String, ContactInfo>() {

		@Override
		public String getKey(ContactInfo value) {
			return getFirstChar(value.contactName);
		}
	});

	public String getFirstChar(String value)
	{
		// An empty name throws here; "bob" gives "B", "7" gives "#".
		char char1= value.charAt(0);
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(char1);
		
		String key = null;
		
		if(pinyins==null)
		{
			if(char1 >= 'a' && char1 <= 'z')
			{
				char1=(char) (char1 - 32);
			}
			if(char1 >= 'A' && char1 <= 'Z')
			{
				key=String.valueOf(char1);
			}else{
				key = "#";
			}
		}else{
			//记录每个字符的首字母
			key=String.valueOf((char) (pinyins[0].charAt(0) - 32));
			
		}
		if (key==null) {
			key="?";
		}
		return key;
	}
	public HashList<String, ContactInfo> getHashList() {
		return hashList;
	}
}
