package com.zenlalio.coolshare.utils;

/**
 * The index letters' order: LanguageComparator_EN's case-insensitive order serves under this name.
 */
public class LanguageComparator extends LanguageComparator_EN {
}
