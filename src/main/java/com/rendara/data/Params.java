/*
 * Carries the request parameters sent with a REGCls body, with getters and setters for most
 * fields. Gson @Since marks the version from which each field is included when Gson is built with
 * a version setting. The constructor sets most string fields to empty strings, so they do not go
 * out as null. card_pwd and id stay null until set, and the int fields start at 0.
 */
package com.rendara.data;

import com.google.gson.annotations.Since;

public class Params {
	@Since(1.0)
	public String device_id;
	@Since(1.2)
	public String client_id;
	@Since(1.2)
	public String password;
	@Since(1.3)
	public String token;
	@Since(1.4)
	public String card_sn;
	@Since(1.4)
	public String card_pwd;
	@Since(1.5)
	public String id;
	@Since(1.5)
	public int category;
	@Since(1.5)
	public int number;
	@Since(1.5)
	public int page;
	@Since(1.5)
	public String get;
	@Since(1.5)
	public String title;
	@Since(1.5)
	public String letter;
	@Since(1.5)
	public String order;
	@Since(1.5)
	public String area;
	@Since(1.5)
	public String language;
	@Since(1.5)
	public String year;
	public String sn;  //设备SN
	public String hardware;
	public String version ;
	/**
	 * card_pwd and id are left out here, so they serialize as null, or are skipped by Gson's
	 * default null handling.
	 */
	public Params() {
		super();
		sn = "";
		client_id = "";
		password = "";
		device_id = "";
		token = "";
		card_sn = "";
		hardware = "";
		version = "";
		get = "";
		title = "";
		letter = "";
		order = "";
		area = "";
		language = "";
		year = "";
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getClient_id() {
		return client_id;
	}
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCard_sn() {
		return card_sn;
	}

	public void setCard_sn(String card_sn) {
		this.card_sn = card_sn;
	}

	/**
	 * 卡密
	 */
	public String getCard_pwd() {
		return card_pwd;
	}

	/**
	 * 卡密
	 */
	public void setCard_pwd(String card_pwd) {
		this.card_pwd = card_pwd;
	}

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getGet() {
		return get;
	}

	public void setGet(String get) {
		this.get = get;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	@Override
	public String toString() {
		// Prints only the five identity fields. The paging and filter fields are not shown.
		return String.format("[Params: sn=%s client_id=%s password=%s device_id=%s token=%s]",
				sn, client_id, password, device_id, token);
	}

}
