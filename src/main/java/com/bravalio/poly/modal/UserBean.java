/*
 * Serializable holder for the current user's twelve text fields, with getters and setters that
 * store whatever they are given.
 */
package com.bravalio.poly.modal;

import java.io.Serializable;

/**
 * 当前用户 (USER 表的一行); 未读到的属性为 ""
 */
public class UserBean implements Serializable {

	/**
	 * A fixed serialVersionUID stops the runtime from computing one from the class shape, so
	 * adding a field does not by itself make old serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each field starts as an empty string, so a getter returns null only if its setter was given
	 * null.
	 */
	private String uid = "";
	/**
	 * Money amounts are kept as text, so arithmetic needs parsing first, and an empty string will
	 * not parse as a number.
	 */
	private String total_money = "";
	private String draw_money = "";
	private String money = "";
	private String mobile = "";
	private String username = "";
	private String door_code = "";
	private String estate_name = "";
	private String create_time = "";
	private String login_status = "";
	private String user_open_id = "";
	private String door_key = "";

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	public String getDraw_money() {
		return draw_money;
	}

	public void setDraw_money(String draw_money) {
		this.draw_money = draw_money;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDoor_code() {
		return door_code;
	}

	public void setDoor_code(String door_code) {
		this.door_code = door_code;
	}

	public String getEstate_name() {
		return estate_name;
	}

	public void setEstate_name(String estate_name) {
		this.estate_name = estate_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getLogin_status() {
		return login_status;
	}

	public void setLogin_status(String login_status) {
		this.login_status = login_status;
	}

	public String getUser_open_id() {
		return user_open_id;
	}

	public void setUser_open_id(String user_open_id) {
		this.user_open_id = user_open_id;
	}

	public String getDoor_key() {
		return door_key;
	}

	public void setDoor_key(String door_key) {
		this.door_key = door_key;
	}
}
