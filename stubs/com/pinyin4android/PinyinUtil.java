/*
 * Stand-in for the pinyin4android library's PinyinUtil (not served by any registry). It hands the
 * work on to pinyin4j (com.belerweb:pinyin4j).
 */
package com.pinyin4android;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * One lower-case syllable without tone per Chinese character; runs of other characters are kept
	 * (lower-cased) as one part. Parts are joined by single spaces: "张三Li" gives "zhang san li".
	 */
	public static String toPinyin(Context context, String text) {
		StringBuilder out = new StringBuilder();
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String syllable = syllable(c);
			if (syllable == null && !Character.isWhitespace(c)) {
				run.append(Character.toLowerCase(c));
				continue;
			}
			append(out, run.toString());
			run.setLength(0);
			if (syllable != null) {
				append(out, syllable);
			}
		}
		append(out, run.toString());
		return out.toString();
	}

	private static String syllable(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return (readings == null || readings.length == 0) ? null : readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	private static void append(StringBuilder out, String part) {
		if (part.length() == 0) {
			return;
		}
		if (out.length() > 0) {
			out.append(' ');
		}
		out.append(part);
	}
}
