/*
 * Sorts ContactInfo entries by a lower-case, toneless pinyin spelling of contactName built with
 * pinyin4j, and compares the spellings as plain strings.
 */
package com.zenlalio.coolshare.utils;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contactexplorer.ContactInfo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

// Orders contacts by the pinyin of their names.
public class LanguageComparator_CN implements Comparator<ContactInfo> {
	/**
	 * One format is shared by every conversion and is set up once in the constructor.
	 */
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public LanguageComparator_CN() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	@Override
	public int compare(ContactInfo c1, ContactInfo c2) {
		// Each name is converted again on every comparison, and the strings compare by char value,
		// so "li" sorts before "wang".
		return toPinyin(c1.contactName).compareTo(toPinyin(c2.contactName));
	}

	// Each Chinese character gives its first reading, other characters are lower-cased: "张三" gives "zhangsan".
	private String toPinyin(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				LogUtil.d(e);
			}
			// pinyin4j gives null for a character that is not Chinese, so the lower-cased
			// character is kept instead. A failed conversion is logged and treated the same way.
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(Character.toLowerCase(c)));
		}
		return sb.toString();
	}
}
