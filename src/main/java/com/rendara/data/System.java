package com.rendara.data;

/**
 * The request's system block: caller id, protocol version, time, sign and nonce.
 */
public class System {
	/**
	 * All fields are public strings. The setters only assign, with no checks or defaults.
	 */
	public String from;
	public String version;
	public String time;
	public String sign;
	public String nonce;

	public void setFrom(String from) {
		this.from = from;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
}
