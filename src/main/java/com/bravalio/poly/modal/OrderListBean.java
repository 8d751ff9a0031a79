/*
 * Plain holder of four text fields with unchecked getters and setters; DrawListBean inherits all
 * of them unchanged.
 */
package com.bravalio.poly.modal;

/**
 * 佣金获得记录 (order_list 表的一行)
 */
public class OrderListBean {

	private String uid;
	private String create_time;
	private String remark;
	private String year;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
