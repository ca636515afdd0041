/*
 * Holds one favorites row: strings fixed at construction, plus a checked flag that is the only
 * field with a setter. The thumb value is exposed through getImageUrl.
 */
package com.control.adapter;

/**
 * 收藏列表的一行
 */
public class CollectionListView {
	private String thumb;
	private String title;
	private String t1;
	private String t2;
	private String t3;
	private String addtime;
	/**
	 * Selection state of the row, changed through setChecked while the rest of the row stays as
	 * built.
	 */
	private boolean checked;
	private String id;
	private String itemid;
	private String username;
	private String module;

	public CollectionListView(String thumb, String title, String t1, String t2, String t3, String addtime,
			boolean checked, String id, String itemid, String username, String module) {
		this.thumb = thumb;
		this.title = title;
		this.t1 = t1;
		this.t2 = t2;
		this.t3 = t3;
		this.addtime = addtime;
		this.checked = checked;
		this.id = id;
		this.itemid = itemid;
		this.username = username;
		this.module = module;
	}

	public String getImageUrl() {
		return thumb;
	}

	public String getTitle() {
		return title;
	}

	public String getT1() {
		return t1;
	}

	public String getT2() {
		return t2;
	}

	public String getT3() {
		return t3;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getId() {
		return id;
	}

	public String getItemid() {
		return itemid;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
