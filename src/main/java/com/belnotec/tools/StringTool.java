/*
 * Static helpers for strings and dates: trimming spaces, joining arrays, cutting address prefixes,
 * pulling an id from a link, building an image URL, and converting dates to yyyy年MM月dd日 text or to
 * a weekday name. They share no state except the WEEK table, which DateToWeek indexes by
 * Calendar's day of week. WcIntent uses getClass to turn class names into Class objects.
 */
package com.belnotec.tools;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 对字符串的处理的集合
 */

public class StringTool implements Serializable {
	private static final long serialVersionUID = 1L;
    public static final int WEEKDAYS = 7;
    /**
     * Ordered like Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so index
     * 0 is Sunday.
     */
    public static String[] WEEK = { "星期天", "星期一", "星期二", "星期三", "星期四",
            "星期五", "星期六" };


	/**
	 * 获得Class对象
	 * @param ClassName
	 * @return
	 */
	public static Class<?> getClass(String ClassName) {
		// An unknown name prints the stack trace and returns null, so callers must handle null.
		Class<?> classNew = null;
		try {
			classNew = Class.forName(ClassName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return classNew;
	}

	public static String getTheacherId(String href) {
		// The +4 skips "bjh" and one separator character. For "x?bjh=12345&y=1", index is 6, sub
		// is "12345&y=1" and the result is "12345". At most 10 characters are read, and the result
		// stops at the first '&'.
		int index = href.indexOf("bjh") + 4;
		String sub = href.substring(index, Math.min(index + 10, href.length()));
		int end = sub.indexOf("&");
		return end == -1 ? sub : sub.substring(0, end);
	}

	/**
	 * 去掉字符串前后空格
	 * 
	 * @param info
	 * @return
	 */
	public static String DealSpaceString(String info) {
		// Only the ' ' character counts as blank; tabs and newlines are kept.
		int i;
		for (i = 0; i < info.length(); i++) {
			if (!isNull(info.charAt(i))) {
				info = info.substring(i, info.length());
				break;
			}
		}
		for (i = info.length() - 1; i >= 0; i--) {
			if (!isNull(info.charAt(i))) {
				info = info.substring(0, i + 1);
				break;
			}
		}
		// i reaches -1 only when the backward scan found no non-space character, which covers both
		// empty and all-space input.
		if (i < 0) {// 全是空格
			info = "";
		}
		return info;
	}

	private static boolean isNull(char ch) {
		if (ch == ' ') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Array toString
	 * 
	 * @param s
	 * @param c
	 *            间隔符号
	 * @param FirstString
	 * @param EndString
	 * @param ZW占位置
	 */
	public static String ArrayToString(String[] s, char c,
			String FirstString, String EndString, String ZW) {
		if (s == null || s.length == 0) {
			return "";
		}
		String result = "";

		for (int i = 0; i < s.length; i++) {
			// ZW wraps each item, and c goes only between items. For example, {"a","b"} with ',',
			// "[", "]" and "'" gives "['a','b']".
			result += ZW + s[i] + ZW;
			if (i == s.length - 1) {
				break;
			}
			result += c;
		}
		return FirstString + result + EndString;
	}

	public static String deleteFront(String text) {
		String[] strinfo = { "省", "市", "县", "区" };
		// The markers are tried in order, and each one cuts the text through its first occurrence,
		// so "A省B市C区D" becomes "D".
		for (int i = 0; i < strinfo.length; i++) {
			if (text.contains(strinfo[i])) {
				int idx = text.indexOf(strinfo[i]);
				int length = text.length();
				text = text.substring(idx + 1, length);
			}
		}
		return text;
	}

	public static String imageurlFormat(String src, int width, int height,
			String type) {
		String result = "http://images.example/files/img.html?src=" + src
				+ "&width=" + width + "&height=" + height + "&type=" + type;
		WcToast.l(result);
		return result;
	}

	/**
	 * Date 转换成String
	 * @param date
	 * @return yyyy年MM月dd日
	 */
	public static String ConverToString(Date date) {
		DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		return df.format(date);
	}

	/**
	 * String 转化成Date yyyy年MM月dd日
	 * 
	 * @param strDate
	 * @return Date
	 */
	public static Date ConverToDate(String strDate) throws Exception {
		DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		return df.parse(strDate);
	}
	/**
	 * 获得星期几
	 * @param date
	 * @return
	 */
    public static String DateToWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayIndex < 1 || dayIndex > WEEKDAYS) {
            return null;
        }
        return WEEK[dayIndex - 1];
    }

    public static String FormatDate(long date){
    	// Pads to two digits, so 5 gives "05" and 12 stays "12".
    	if(date<10){
    		return "0"+date;
    	}else{
    		return date+"";
    	}
    }
}
