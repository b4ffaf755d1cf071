package util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns a name into its pinyin, used as the sort key and first-letter section of customer and
 * contact lists. Backed by pinyin4j.
 */
public class PinyinUtil {

	static HanyuPinyinOutputFormat format;

	static synchronized HanyuPinyinOutputFormat getFormat() {
		if (format == null) {
			format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
		}
		return format;
	}

	/**
	 * Each Han character becomes its (first) pinyin reading without tone, every other character is
	 * kept as it is: "张三" gives "zhangsan", "Tom李" gives "Tomli". null gives "".
	 */
	public static String toPinyin(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, getFormat());
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				readings = null;
			}
			if (readings != null && readings.length > 0 && readings[0] != null)
				sb.append(readings[0]);
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
