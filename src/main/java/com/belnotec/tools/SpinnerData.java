/*
 * Holds one category entry; the three strings are set only by the constructor and then read
 * through getters.
 */
package com.belnotec.tools;

/**
 * 分类数据：key 为 id，value 为名称，thumb 为图片地址
 */
public class SpinnerData {
	private String key;
	private String value;
	private String thumb;

	public SpinnerData(String key, String value, String thumb) {
		this.key = key;
		this.value = value;
		this.thumb = thumb;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getThumb() {
		return thumb;
	}
}
