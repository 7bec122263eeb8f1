/*
 * Keeps the shared user session in a five-slot array of user ID, password, device ID or MAC, SN
 * and token, plus login and payment flags. readUserInfo loads the slots from the file named by
 * confName under Utils.getRootPath. It does so only if a marker file next to it shows the file was
 * written by writeUserInfo, then fills missing IDs from the device. writeUserInfo saves the slots
 * and creates those markers. confName must be set before either call, or both return at once.
 * Dev.Ins().getDevType() decides whether CYUtil or the plain line file does the storage.
 */
package com.rendara.data;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.utils.CYUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;

import java.io.File;
import java.util.Arrays;

public class UsrInfo {
	public static final String TAG = "UsrInfo";
	public static UsrInfo ins;
	/**
	 * Sets the slot count. writeUserInfo writes exactly this many lines, and isInfoOK requires
	 * every one to be non-empty.
	 */
	public final int USR_INFO_NUM = 5;	//用户基本信息数量
	public boolean isNeedPS;	//是否需要输入密码
	public boolean needPay;	//是否需要付费
	public String confName;	//配置文件名称

	/** 
	 * 0. 用户ID, 1. 用户密码, 2. 设备ID(MAC), 3. sn码, 4. token
	 * */
	public String usrInfos[];
	public int tlen;
	public String expire;		//用户有效期

	public long expireTimeStamp;	//到期时间
	public String msgStr;		//消息内容
	public boolean isLoginOk;	//登录是否正常
	public String needCheckPackageInfoForUpdate;
	public String xak;

	public UsrInfo() {
		// reset fills every slot with an empty string, so the slot getters return "" rather than
		// null on a new instance.
		usrInfos = new String[USR_INFO_NUM];
		reset();
	}

	public static UsrInfo Ins() {
		if (ins == null) {
			synchronized (UsrInfo.class) {
				if (ins == null) {
					ins = new UsrInfo();
				}
			}
		}
		return ins;
	}

	/**
	 * 从本地读取用户信息并装载和检测
	 */
	public void readUserInfo(Context context) {
		if (TextUtils.isEmpty(confName) || context == null) {
			return;
		}

		int curDevType = Dev.Ins().getDevType();

		StringBuilder sBuilder = new StringBuilder();
		try {
			sBuilder.append(Utils.getRootPath(context));
			sBuilder.append(File.separator);
			// pathLen marks the end of the root path plus separator. The builder is cut back to it
			// to build each marker name, root/.<name>, in the same folder.
			int pathLen = sBuilder.length();
			sBuilder.append(confName);
			String confPath = sBuilder.toString();
			//指定路径文件
			boolean isExistFlag = false;
			//通过文件标识判定
			String confMd5 = Utils.enF(confPath);
			// If Utils.enF returns empty for the path, this marker is not checked and only the
			// lastModified marker can let the file be read.
			if (TextUtils.isEmpty(confMd5) == false) {
				sBuilder.setLength(pathLen);
				sBuilder.append(".").append(confMd5);
				isExistFlag = new File(sBuilder.toString()).exists();
			}

			File confFile = new File(confPath);
			if (isExistFlag == false) {
				//通过最后修改时间判定
				sBuilder.setLength(pathLen);
				// File.lastModified gives 0 for a missing file, so the marker looked up is then
				// root/.0. For a file modified at 12345, the marker is root/.12345.
				sBuilder.append(".").append(confFile.lastModified());
				final File file = new File(sBuilder.toString());
				isExistFlag = file.exists();
			}

			// Without either marker the file content is ignored and the slots keep their current
			// values, which are empty after construction or reset.
			if (isExistFlag) {//存在
				switch (curDevType) {
					//由 CYUtil 读取的设备类型
					case VAL.TYPE_DEV_GLOBAL_119:
					case VAL.TYPE_DEV_GLOBAL:
						CYUtil.in(context);
						break;
					default:
						String content = Utils.getFileContentForPath(confPath);
						if (TextUtils.isEmpty(content) == false) {
							// Lines fill slots in order. For example, "u\np\nm\ns\nt\n" splits
							// into five entries because split drops the trailing empty string,
							// giving ID u, password p, slot 2 m, SN s and token t.
							String[] contents = content.split("\n");
							for (int i = 0, j = contents.length; i < j; i++) {
								usrInfos[i] = contents[i];
							}
						}
						break;
				}

				//MAC信息
				String rawMac = getUsrMAC();
				if (TextUtils.isEmpty(rawMac) == false) {
					boolean isMac = false;
					// A value passing either MAC check is kept. Otherwise slot 2 becomes null,
					// which the empty check below treats as missing.
					if (Utils.jyMac(rawMac) || Utils.jyMacLong(rawMac)) {
						isMac = true;
					}
					if (isMac) {
						MLog.d(TAG, "mac is ok");
					} else {
						MLog.d(TAG, "mac is err");
						//如果检测为无效,则置为空
						setUsrMAC(null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while loading clears all slots and flags, and the device-ID fallback
			// below still runs.
			reset();
		}

		// Runs whether or not the file loaded. It rebuilds slot 2 from the device when either the
		// MAC or the SN slot is empty. For OEM and default types, slot 3 is then copied from the
		// new slot 2, so both hold the same value. For the two global types, CYUtil.nsG is called
		// instead.
		if (TextUtils.isEmpty(getUsrMAC()) || TextUtils.isEmpty(getUsrSN())) {
			if (curDevType == VAL.TYPE_DEV_OEM) {
				usrInfos[2] = Utils.getOemID(context);
				usrInfos[3] = getUsrMAC();
			} else if (curDevType == VAL.TYPE_DEV_GLOBAL_119 || curDevType == VAL.TYPE_DEV_GLOBAL) {
				usrInfos[2] = Utils.getOemID(context);
				CYUtil.nsG();
			} else {
				// A package name containing "cool" uses getOemID. Any other name uses getDevID.
				usrInfos[2] = context.getPackageName().contains("cool") ? Utils.getOemID(context) : Utils.getDevID(context);
				usrInfos[3] = getUsrMAC();
			}
		}
	}

	/**
	 * After this the array is null, so the slot accessors on this instance throw
	 * NullPointerException. Get a fresh instance through Ins().
	 */
	public void release() {
		ins = null;
		usrInfos = null;
		confName = null;
		expire = null;
		needCheckPackageInfoForUpdate = null;
		msgStr = null;
	}

	/**
	 * Only the slots, tlen and the three flags are cleared. confName, expire, msgStr,
	 * expireTimeStamp and xak are kept.
	 */
	public void reset(){
		tlen = 0;
		Arrays.fill(usrInfos, "");
		isNeedPS = false;
		needPay = false;
		isLoginOk = false;
	}

	public void writeUserInfo(Context context){
		if (TextUtils.isEmpty(confName) || context == null){
			return;
		}

		// Nothing is written unless all five slots are non-empty, so an incomplete session never
		// replaces the saved file.
		if (!isInfoOK())
			return;
		StringBuilder sBuilder = new StringBuilder();
		File conf = new File(Utils.getRootPath(context), confName);
		// The old file is removed before either storage path runs, so a failed save leaves no
		// config file behind.
		if (conf.exists()){
			conf.delete();
		}

		boolean isSaveOk = false;
		int curDevType = Dev.Ins().getDevType();
		switch (curDevType) {
			//由 CYUtil 写入的设备类型
			case VAL.TYPE_DEV_GLOBAL_119:
			case VAL.TYPE_DEV_GLOBAL:
				isSaveOk = CYUtil.out(context);
				break;
			default:
				for (int i = 0, j = USR_INFO_NUM; i < j; i++){
					// One slot per line, ending with a newline, which matches the split in
					// readUserInfo.
					sBuilder.append(usrInfos[i]).append("\n");
				}
				//写入文件
				isSaveOk = Utils.saveFileContentForPath(String.format("%s/%s", Utils.getRootPath(context), confName), sBuilder.toString());
				break;
		}

		//创建以文件标识命名的标记文件
		if (isSaveOk) {
			// The first marker is named by enF of the saved file. The second is named by the saved
			// file's lastModified time, which readUserInfo checks when the first is missing.
			final String md5 = Utils.enF(conf.getAbsolutePath());
			if (TextUtils.isEmpty(md5)) {
				// Returning here creates neither marker, so readUserInfo will not load this file
				// later.
				return;
			}

			sBuilder.setLength(0);
			sBuilder.append(Utils.getRootPath(context)).append(File.separator);
			sBuilder.append(".");
			// Here pathLen includes the dot, unlike readUserInfo, but both produce the same
			// root/.<name> paths.
			int pathLen = sBuilder.length();
			sBuilder.append(md5);
			File file = new File(sBuilder.toString());
			if (file.exists() == false) {
				try {
					// Failure to create a marker is ignored. The save still stands, but the next
					// read may skip the file.
					file.createNewFile();
				} catch (Exception e) {
				}
			}
			sBuilder.setLength(pathLen);
			sBuilder.append(conf.lastModified());
			file = new File(sBuilder.toString());
			if (file.exists() == false) {
				try {
					file.createNewFile();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 用户信息是否齐全
	 * @return true:是,false:否
	 */
	public boolean isInfoOK(){
		boolean isInfoOk = false;

		// Stops at the first empty slot. For example, if only the token slot is empty, the loop
		// reaches i = 4 and returns false.
		for (int i = 0, j = USR_INFO_NUM; i < j; i++) {
			if (TextUtils.isEmpty(usrInfos[i])){
				isInfoOk = false;
				break;
			}
			else {
				isInfoOk = true;
			}
		}

		return isInfoOk;
	}

	/**
	 * 是否需要用户输入密码
	 */
	public boolean isNeedPS() {
		return isNeedPS;
	}

	public void setNeedPS(boolean isNeedPS) {
		this.isNeedPS = isNeedPS;
	}

	/**
	 * 是否需要付费
	 */
	public boolean isNeedPay() {
		return needPay;
	}

	public void setNeedPay(boolean needPay) {
		this.needPay = needPay;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	/** 用户名 */
	public String getUsrID() {
		return usrInfos[0];
	}

	/** 用户名 */
	public void setUsrID(String usrID) {
		usrInfos[0] = usrID;
	}

	/** 用户密码 */
	public String getUsrPS() {
		return usrInfos[1];
	}

	/** 用户密码 */
	public void setUsrPS(String usrPS) {
		usrInfos[1] = usrPS;
	}

	/**
	 * 消息内容
	 */
	public String getMsgStr() {
		return msgStr;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}

	public String getConfName() {
		return confName;
	}

	public void setConfName(String confName) {
		this.confName = confName;
	}

	/**
	 * <pre>
	 * 登录是否正常
	 * @return true: 正常, false: 异常 </p>
	 */
	public boolean isLoginOk() {
		return isLoginOk;
	}

	public void setLoginOk(boolean isLoginOk) {
		this.isLoginOk = isLoginOk;
	}

	/** 设备MAC */
	public String getUsrMAC() {
		return usrInfos[2];
	}

	/** 设备MAC */
	public void setUsrMAC(String usrMAC) {
		// Slot 2 may also hold the getOemID or getDevID value that readUserInfo puts there.
		usrInfos[2] = usrMAC;
	}

	/** 用户SN */
	public String getUsrSN() {
		return usrInfos[3];
	}

	/** 用户SN */
	public void setUsrSN(String usrSN) {
		usrInfos[3] = usrSN;
	}

	/** 用户Token */
	public String getUsrTOKEN() {
		return usrInfos[4];
	}

	/** 用户Token */
	public void setUsrTOKEN(String usrToken) {
		this.usrInfos[4] = usrToken;
	}

	public int getTlen() {
		return tlen;
	}

	public void setTlen(int tlen) {
		this.tlen = tlen;
	}

	/** 到期时间戳 */
	public long getExpireTimeStamp() {
		return expireTimeStamp;
	}

	/** 到期时间戳 */
	public void setExpireTimeStamp(long expireTimeStamp) {
		this.expireTimeStamp = expireTimeStamp;
	}

    public String getXak() {
    	return xak;
    }

    public void setXak(String xak) {
    	this.xak = xak;
    }

	/** 检查包名信息用来提示升级 */
    public String getNeedCheckPackageInfoForUpdate() {
        return needCheckPackageInfoForUpdate;
    }

	/** 检查包名信息用来提示升级 */
    public void setNeedCheckPackageInfoForUpdate(String needCheckPackageInfoForUpdate) {
        this.needCheckPackageInfoForUpdate = needCheckPackageInfoForUpdate;
    }
}
