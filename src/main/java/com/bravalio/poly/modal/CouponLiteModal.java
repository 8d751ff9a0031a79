/*
 * Plain holder for a coupon row's seven text fields, with unchecked getters and setters and no
 * parsing of any value.
 */
package com.bravalio.poly.modal;

/**
 * 首页优惠 (firsttable 表的一行)
 */
public class CouponLiteModal {

	private String id;
	private String title;
	private String picurl;
	private String desc;
	/**
	 * Start, end and update times are kept as raw strings, so any comparison or formatting belongs
	 * to the caller.
	 */
	private String starttime;
	private String endtime;
	private String updatatime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getUpdatatime() {
		return updatatime;
	}

	public void setUpdatatime(String updatatime) {
		this.updatatime = updatatime;
	}
}
