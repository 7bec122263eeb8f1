/*
 * Holds one shared, lazily created device record: its identity strings, a device type and a tips
 * flag. checkHardware fills the hardware descriptor and app version from the platform. Callers
 * must set the other fields through the setters. UsrInfo.readUserInfo and writeUserInfo read
 * getDevType to choose how user data is stored. release drops the shared reference, so the next
 * Ins() call builds a new record with empty fields.
 */
package com.rendara.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.rendara.utils.Utils;

/**
 * 设备类
 */

public class Dev {
	public static Dev ins = null;
	public int devType;
	public String appID;	//app ID
	public String appKey;	//app key
	public String provider;	//平台
	public String contentTag;	//内容分发标识
	public String hardware;	//硬件:型号-CPU-内存-硬盘-网络
	public String verCode;		//版本号
	public boolean isShowTips;	//是否显示提示

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static Dev Ins() {
		if (ins == null) {
			synchronized (Dev.class) {
				if (ins == null) {
					ins = new Dev();
				}
			}
		}
		return ins;
	}

	/**
	 * 设备信息(必选)</br>
	 * 	格式: 型号-CPU-内存-硬盘大小-网络类型</br>
	 * 	如: MBC2018A-A53-2G-8G-lan
	 */
	public void checkHardware(Context context) {
		
		// Runs at most once per instance. Once hardware is non-empty, later calls return here, so
		// verCode is also only filled on the first successful pass.
		if (TextUtils.isEmpty(hardware) == false) {
			return;
		}
		
		//CPU
		String cpu = Utils.getCpuName();
		
		//内存
		String memory = Utils.getTotalMemory(context);
		
		//硬盘
		String disk = Utils.getTotalDiskSpace(context);
		
		//网络
		String cyType = Utils.getNetHardwareFlag(context);
		hardware = String.format("%s-%s-%s-%s-%s", Build.MODEL, cpu, memory, disk, cyType);
		
		try {
			// versionName is the display string, not the integer version code. If the package
			// lookup fails, verCode keeps its previous value, which is null on a fresh instance.
			PackageInfo pack = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			verCode = pack.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	/**
	 * 释放资源
	 */
	public void release() {
		// Only the static reference is cleared. Code still holding the old instance keeps its
		// field values.
		ins = null;
	}

	/** app ID */
	public String getAppID() {
		return appID;
	}

	/** app ID */
	public void setAppID(String appID) {
		this.appID = appID;
	}

	/** app key */
	public String getAppKey() {
		return appKey;
	}

	/** app key */
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/** 内容标签 */
	public String getContentTag() {
		return contentTag;
	}

	/** 内容标签 */
	public void setContentTag(String contentTag) {
		this.contentTag = contentTag;
	}

	/** 平台 */
	public String getProvider() {
		return provider;
	}

	/** 平台 */
	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getHardware() {
		return hardware;
	}

	/**
	 * 版本号
	 */
	public String getVerCode() {
		return verCode;
	}

	public int getDevType() {
		return devType;
	}
	public void setDevType(int dt) {
		devType = dt;
	}

	public boolean isShowTips() {
		return isShowTips;
	}

	public void setShowTips(boolean isShowTips) {
		this.isShowTips = isShowTips;
	}
}
