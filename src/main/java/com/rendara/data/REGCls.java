/*
 * Request body that pairs a System value and a Params object with a method string, such as the
 * method IDs in BuildConfig. method starts as an empty string, so it is never null unless set to
 * null.
 */
package com.rendara.data;

/**
 * <pre>
 * 接口body类
 */
public class REGCls {	//Request Class
	public System system;
	public Params params;
	public String method = "";
	public REGCls() {
		super();
	}
	public System getSystem() {
		return system;
	}
	public void setSystem(System system) {
		this.system = system;
	}

	public Params getParams() {
		return params;
	}
	public void setParams(Params params) {
		this.params = params;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	@Override
	public String toString() {
		return String.format("[REGCls:\nsystem=%s\nparams=%s\nmethod=%s]", system, params, method);
	}

}
