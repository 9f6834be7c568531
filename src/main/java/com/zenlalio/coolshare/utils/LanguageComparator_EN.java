/*
 * Orders strings alphabetically while ignoring case, through String.compareToIgnoreCase; a null
 * first argument throws NullPointerException.
 */
package com.zenlalio.coolshare.utils;

import java.util.Comparator;

//排序
public class LanguageComparator_EN implements Comparator<String> {


	@Override
	public int compare(String ostr1, String ostr2) {

		return ostr1.compareToIgnoreCase(ostr2);

	}
}
