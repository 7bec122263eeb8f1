package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;

import java.io.File;

/**
 * Request sign and the user info store of the device types that keep it here.
 */
public class CYUtil {

	/**
	 * [0] the sign, md5 of app id, app key, time and method; [1] the time in epoch seconds.
	 */
	public static String[] genS(String method) {
		Dev dev = Dev.Ins();
		String time = Utils.getCurTimeSec();
		// The parts are joined with no separator, in exactly this order. The returned time is the
		// one that was hashed, so pairing this sign with any other time would not match.
		String sign = new MD5Utils().str2MD5(dev.getAppID() + dev.getAppKey() + time + method);
		return new String[]{sign, time};
	}

	/** Reads the conf file's lines into the user info slots. */
	public static void in(Context context) {
		UsrInfo usrInfo = UsrInfo.Ins();
		String content = Utils.getFileContentForPath(confPath(context));
		if (!TextUtils.isEmpty(content)) {
			// String.split drops trailing empty strings, so the newline that out writes after the
			// last slot adds no slot. Lines past USR_INFO_NUM are ignored, and slots with no line
			// keep their value.
			String[] lines = content.split("\n");
			for (int i = 0; i < lines.length && i < usrInfo.USR_INFO_NUM; i++) {
				usrInfo.usrInfos[i] = lines[i];
			}
		}
	}

	/** Writes the user info slots to the conf file, one a line. */
	public static boolean out(Context context) {
		StringBuilder sb = new StringBuilder();
		for (String s : UsrInfo.Ins().usrInfos) {
			// A null slot is written as the text "null" and is read back as that text.
			sb.append(s).append("\n");
		}
		return Utils.saveFileContentForPath(confPath(context), sb.toString());
	}

	/** The SN is the device id. */
	public static void nsG() {
		UsrInfo.Ins().setUsrSN(UsrInfo.Ins().getUsrMAC());
	}

	/** Drops the stored user info. */
	public static void clear(Context context) {
		// The slots are reset whether or not the file delete succeeds.
		new File(confPath(context)).delete();
		UsrInfo.Ins().reset();
	}

	public static String confPath(Context context) {
		return Utils.getRootPath(context) + File.separator + UsrInfo.Ins().getConfName();
	}
}
