/*
 * Holds one update entry: target version number, download URL, package name, tip text and a
 * position. The field is named verCode but is read and written through getVersion and setVersion.
 */
package com.rendara.data;

/**
 * <pre>
 * 升级APP
 * 1. 用于记录更新URL
 * 2. 记录版本号
 */
public class UpdateApp {
	
	public int verCode;
	public String url;
	public String packageName;
	public String tips;
	public int position;
	
	public String getPackageName() {
		return packageName;
	}
	public int getPosition() {
		return position;
	}
	public String getTips() {
		return tips;
	}
	public String getUrl() {
		return url;
	}
	/**
	 * Returns verCode. The accessor name differs from the field name, so serializers that use
	 * fields see verCode.
	 */
	public int getVersion() {
		return verCode;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(int verCode) {
		this.verCode = verCode;
	}
	
	@Override
	public String toString() {
		return String.format("[UpdateApp: position=%d url=%s tips=%s packageName=%s version=%d]",
				position, url, tips, packageName, verCode);
	}
}
