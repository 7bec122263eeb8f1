/*
 * Static helpers for an Android app covering local files, downloads, device identifiers, Handler
 * messages, package actions and drawable scaling; no state is kept apart from the log tag.
 * getRootPath picks the storage folder used by both downloadFileForUrl and saveDataToSD. getLanMac
 * and getWifiMac scan network interfaces, and their results feed getDevID, getOemID and
 * getNetHardwareFlag, with the all-zero MAC string meaning "none found". Every sendMsg and
 * sendMsgArg overload ends in one of two base methods, and both first remove pending messages with
 * the same id, so repeated sends collapse into one.
 */
package com.rendara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Tag passed to MLog by every logging call in this class.
	 */
	public static final String TAG="RendaRa/Utils";
	/**
	 * A null view is ignored; focus is requested only when both flags are true, so focusable=false
	 * with focusNow=true just clears focusability.
	 */
	public static void changeViewFocus(View view,boolean focusable,boolean focusNow){
		if(view==null)return;
		view.setFocusable(focusable);
		if(focusable&&focusNow){
			view.requestFocus();
		}
	}
	/**
	 * Result is true exactly when PackageManager can parse the archive at apkPath; any exception,
	 * including one from a null context, gives false.
	 */
	public static boolean checkApkFOK(Context  cxt,String apkPath){
		boolean r=false;
		PackageManager pm=null;
		try {
			pm =cxt.getPackageManager();
			PackageInfo packageInfo=null;
			packageInfo=pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if(packageInfo!=null){
				r=true;
			}
		} catch (Exception e) {
			
		}
		
		return r;
	}
	/**
	 * Scales by densityDpi/160 from the system resources, not the app's, then rounds; e.g.
	 * densityDpi 320 gives factor 2, so 12dp becomes 24px, and at 480 it becomes 36px.
	 */
	public static int convertDpToPixel(float dp){
	      DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
	      float px = dp * (metrics.densityDpi / 160f);
	      return Math.round(px);
	  }
	/**
	 * Inverse of convertDpToPixel with rounding to nearest; e.g. at densityDpi 320, 25px gives
	 * 12.5, which Math.round turns into 13, so a round trip may not restore the input.
	 */
	public static int convertPixelsToDp(float px){
	      DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
	      float dp = px / (metrics.densityDpi / 160f);
	      return Math.round(dp);
	  }
	/**
	 * 删除指定文件
	 * @param file
	 */
	public static void deleteFile(File file) {
		// The boolean from delete is ignored, so a failed delete is silent to callers.
		if (file != null && file.exists() == true) {
			file.delete();
		}
	}
	/**
	 * 删除指定文件,根据本地路径
	 * @param filePath
	 */
	public static void deleteFilePath(String filePath) {
		// Null or empty paths are skipped instead of building a File.
		if(!TextUtils.isEmpty(filePath))
			deleteFile(new File(filePath));
	}
	/**
	 * 
	 * @param context
	 * @param url
	 * @param filePath
	 *            如果不为空,则使用这个路径,如果为空,则自动保存到默认路径
	 * @return 成功返回文件路径,失败返回null
	 */
	public static String downloadFileForUrl(Context context, String url, String filePath) {
		// Stays null unless a download attempt copies the whole body to disk.
		String result = null;
		if (TextUtils.isEmpty(url) || context == null)
			return result;
		File file;
		if (TextUtils.isEmpty(filePath)) {
			String fileName = url.substring(url.lastIndexOf("/"));
			file = new File(getRootPath(context), TextUtils.isEmpty(fileName) ? String.valueOf(System.currentTimeMillis()) : fileName.replaceAll("\\s", ""));
			filePath = file.getAbsolutePath();
		} else {
			file = new File(filePath);
		}
		// One 500 KB copy buffer, reused across every retry.
		int fileSize = 1024 * 500;
		byte[] buffer = new byte[fileSize];
		InputStream in = null;
		ResponseBody realResult=null;
		FileOutputStream fout = null;
		// Retry counter: the outer loop runs the first attempt plus up to three more, since x goes
		// 0 to 3 and the fourth failure finds x<3 false and breaks.
		int x = 0;
		do {
			boolean b = false;
			try {
				// Removing the old file means a failed attempt never leaves stale data from an
				// earlier download at the same path.
				if (file.exists())file.delete();
				// Asks OKHttpUtils for the response body of url, requesting again while the body
				// is null.
				do{realResult=OKHttpUtils.getIns().pUrl(url).body();}while (realResult==null&&x<3);
				in = realResult.byteStream();
				fout = new FileOutputStream(file);
				int lens = 0;
				// Copies until read returns zero or less; each chunk is written with its actual
				// length, so the last partial buffer is not padded.
				while ((lens = in.read(buffer)) > 0) {
					fout.write(buffer, 0, lens);
				}
				fout.flush();
				// Set only after the copy and flush finish, so callers get a path only for a
				// completely written file.
				result = filePath;
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each close sits in its own try so a null stream from an early failure, or a
				// failing close, does not skip the others.
				try {
					fout.close();
				} catch (Exception e) {

				}
				try {
					in.close();
				} catch (Exception e) {

				}
				try {
					realResult.close();
				} catch (Exception e) {

				}
			}
			MLog.d(TAG, "downloadFileForUrl "+b);
			// Success ends the loop at once; otherwise the retry branch below decides whether to
			// try again.
			if (b == true) {
				break;
			}
			if (x < 3) {
				x++;
				continue;
			}
			break;
		} while (true);

		return result;
	}
	/**
	 * 生成相同位数的随机数
	 * @param genNum
	 * @return
	 */
	public static String genDiffNum(int genNum){
		MLog.d(TAG, "genDiffNum "+genNum);
		StringBuilder sb=new StringBuilder();
		sb.append("1");
		// Builds 10^(genNum-1) as text; genNum of 1 or less leaves just "1".
		for(int i=0;i<(genNum-1);i++){
			sb.append("0");
		}
		// genNum above 19 makes this number exceed long and throws NumberFormatException.
		long baseNum=Long.valueOf(sb.toString());
		// r lies in [1,10), so r*baseNum has exactly genNum digits; e.g. genNum 3 gives base 100,
		// r 4.7 gives 470.
		double r=1+Math.random()*(10-1);
		double sizeAdd=r*baseNum;
		sb.setLength(0);
		return String.valueOf((long)sizeAdd);
	}
	
	/**
	 * 随机八位数字
	 * @return
	 */
	public static String genNonceStr(){
		// Inclusive bounds, so the result always has eight digits.
		return genRandomStr(10000000,99999999);
	}
	/**
	 * 指定范围内,生成一个随机数字并转换成字符串
	 * @param minSize
	 * @param maxSize
	 * @return
	 */
	public static String genRandomStr(int minSize,int maxSize){
		// The +1 makes maxSize reachable; e.g. 10..12 gives nu 3 and results 10, 11 or 12; maxSize
		// below minSize makes nextInt throw.
		int nu=(maxSize-minSize)+1;
		int r=minSize+new SecureRandom().nextInt(nu);
		return String.valueOf(r);
	}
	/**
	 * Reads a string meta-data value from this activity's manifest entry; returns null when the
	 * activity is not found, there is no meta-data, or the key is missing or not a string.
	 */
	public static String getActMeta(Activity act, String metaName) {
		String value = null;
		ActivityInfo actInfo = null;
		try {
			actInfo = act.getPackageManager().getActivityInfo(act.getComponentName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}

		if (actInfo != null) {

			Bundle bundle = actInfo.metaData;
			if (bundle != null) {
				value = bundle.getString(metaName);
			}

		}
		return value;
	}
	/**
	 * 获取处理器信息
	 * 
	 * @return
	 */
	public static String getCpuName() {
		// Counts lines starting with "processor" as cores and keeps the last "Hardware" line; a
		// missing file returns "cpu_none" and a missing Hardware line returns null.
		String cpuName = null;
		String result = null;
		File file = new File("/proc/cpuinfo");
		int cpuCore = 0;
		if (!file.exists())
			return "cpu_none";
		FileReader fReader = null;
		BufferedReader bReader = null;
		try {
			fReader = new FileReader(file);
			bReader = new BufferedReader(fReader);

			String line;
			// Read errors stop the scan but keep what was counted, because the catch below is
			// empty.
			while ((line = bReader.readLine()) != null) {
				line = line.trim();
				if (!TextUtils.isEmpty(line)) {
					if (line.startsWith("processor")) {
						cpuCore++;
					} else if (line.startsWith("Hardware")) {
						cpuName = line;
					}
				}
			}
		} catch (Exception ioe) {
		} finally {
			try {
				bReader.close();
			} catch (Exception e) {

			}
			try {
				fReader.close();
			} catch (Exception e) {

			}
		}
		if (!TextUtils.isEmpty(cpuName)) {
			// Takes the text after the first colon; e.g. "Hardware : Foo" with four processor
			// lines gives "Foo-4".
			String[] spArr = cpuName.split(":");
			if (spArr.length >= 2) {
				result = String.format("%s-%d", spArr[1].trim(), cpuCore);
			}
		}

		return result;
	}
	
	public static String getCurTimeSec(){
		
		// Unix time in whole seconds, as text.
		return String.valueOf(new Date().getTime()/1000);
	}
	public static String getDevID(Context context){
		// Concatenates both MACs with no separator, e.g. two 17-character strings make 34
		// characters, the shape jyMacLong accepts; getWifiMac may briefly switch WiFi on.
		String r=String.format("%s%s", getLanMac(),getWifiMac(context));
		
		return r;
	}
	/**
	 * 获取包信息,会验证apk是否有全
	 * 
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static PackageInfo getDiskApkPackageInfo(Context context, String filePath) {
		// Returns null on any failure, so callers must null-check; checkApkFOK runs the same
		// lookup but returns only a boolean.
		PackageInfo packageInfo = null;
		PackageManager pm = null;
		try {
			pm = context.getPackageManager();
			packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {

		}
		return packageInfo;
	}

	/**
	 * 根据本包内assets文件夹内的 文件路径获取文件内容,UTF-8编码
	 * 
	 * @param context
	 * @param filePath
	 * @return 文件内容
	 */
	public static String getFileContentForAssets(Context context, String filePath) {
		String result = null;
		if (!TextUtils.isEmpty(filePath)) {
			InputStream in = null;
			ByteArrayOutputStream bytes = null;
			// The path is relative to the assets folder; a null context or missing asset is caught
			// here and returns null.
			try {
				in = context.getAssets().open(filePath);
				byte[] buffer = new byte[1024];
				int lens = -1;
				bytes = new ByteArrayOutputStream();
				while ((lens = in.read(buffer)) > 0) {
					// the whole file is decoded at once, so no character is split between reads
					bytes.write(buffer, 0, lens);
				}
				result = bytes.toString("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				MLog.e(TAG, String.format("getFileContentForAssets %s err", filePath));
			} finally {
				try {
					in.close();
				} catch (Exception e2) {

				}
			}
		}
		return result;
	}

	/**
	 * 根据本地路径获取文件内容,UTF-8编码
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFileContentForPath(String filePath) {
		String result = null;
		if (!TextUtils.isEmpty(filePath)) {
			FileInputStream in = null;
			ByteArrayOutputStream bytes = null;
			// Same as the assets version but reads from the file system; a missing file is logged
			// and returns null.
			try {
				in = new FileInputStream(new File(filePath));
				byte[] buffer = new byte[1024];
				int lens = -1;
				bytes = new ByteArrayOutputStream();
				while ((lens = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, lens);
				}
				result = bytes.toString("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				MLog.e(TAG, String.format("getFileContentForPath %s err", filePath));
			} finally {
				try {
					in.close();
				} catch (Exception e2) {

				}
			}
		}
		return result;
	}

	/**
	 * 生成文件MD5,如果大于1024会循环处理
	 * 
	 * @param FILENAME
	 * @return
	 */
	public static String enF(String FILENAME) {
		// Returns null when the file does not exist, and also when hashing fails, since md5Str is
		// only set after the full read.
		File file = new File(FILENAME);
		if (!file.exists()) {
			return null;
		}
		FileInputStream fis = null;
		final int LENS = 1024;
		MessageDigest md = null;
		byte[] buffer = new byte[LENS];
		int lens = -1;
		String md5Str = null;
		try {
			// The file is hashed in 1024-byte chunks, so its size does not decide the memory used.
			md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			while ((lens = fis.read(buffer, 0, LENS)) != -1)
				md.update(buffer, 0, lens);
			BigInteger bi = new BigInteger(1, md.digest());
			// %032x restores leading zeros that BigInteger drops, giving 32 lowercase hex
			// characters every time.
			md5Str = String.format("%032x", bi);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e2) {

			}
		}
		return md5Str;
	}

	/**
	 * 格式化文件大小
	 * 
	 * @param fsize
	 * @return
	 */
	public static String fmtSize(double fsize) {
		// Divides by 1024 at most twice with a strict > check, so 1024 prints "1024.00BYTE", 1536
		// prints "1.50KB", and 3 GB prints "3072.00MB".
		String unit = "BYTE";
		if (fsize > 1024) {
			fsize = fsize / 1024;
			unit = "KB";
		}
		if (fsize > 1024) {
			fsize = fsize / 1024;
			unit = "MB";
		}

		// DecimalFormat built from a pattern uses the default locale's symbols, so the decimal
		// mark may be a comma.
		DecimalFormat df = new DecimalFormat("######0.00");
		unit = df.format(fsize)+unit;
		return unit;
	}
	/**
	 * 根据键目标过来字符串
	 * @param requestOBJKey
	 * @param arrKey
	 * @return
	 */
	public static boolean isNeedKey(String requestOBJKey,String... arrKey){
		// True when any arrKey element equals requestOBJKey; no keys gives false, and a null
		// element throws NullPointerException.
		boolean r=false;
		for(String keyV:arrKey){
			if(keyV.equals(requestOBJKey)){
				r=true;
				break;
			}
		}
		return r;
	}
	/**
	 * 返回网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetAvailable(Context context) {
		// True only for an active network that is currently connected; a missing service counts as
		// not available.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		return false;
	}
	/**
	 * 返回网络是否可用
	 * @param context
	 * @return
	 */
	public static NetworkInfo isNetAvailableWithInfo(Context context) {
		// Same test as isNetAvailable, but returns the NetworkInfo so callers can check its type;
		// null means not connected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return info;
		}
		return null;
	}
	/**
	 * 校验MAC地址(标准MAC)
	 * 
	 * @param mac
	 * @return
	 */
	public static boolean jyMac(String mac) {
		// Accepts six colon-separated hex pairs in either case, e.g. "aa:bb:cc:dd:ee:ff"; the
		// anchors make find match the whole string.
		if (TextUtils.isEmpty(mac))
			return false;
		Pattern ptn = Pattern.compile("^[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}$");
		Matcher mch = ptn.matcher(mac);
		return mch.find();
	}
	/**
	 * 合并两个mac(无标准MAC)
	 * 
	 * @param mac
	 * @return
	 */
	public static boolean jyMacLong(String mac) {
		// Accepts two standard MACs joined with no separator, the format getDevID builds.
		if (TextUtils.isEmpty(mac))
			return false;
		Pattern ptn = Pattern.compile("^[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}$");
		Matcher mch = ptn.matcher(mac);
		return mch.find();
	}
	/**
	 * 测量指定大小的字符宽度
	 * 
	 * @param text
	 * @param textSize
	 * @param fontRes
	 * @return 0=宽 ,1=高
	 */
	public static int[] measureTextWH(String text,float textSize,Typeface fontRes) {
		// Returns the tight ink bounds of the glyphs, not the advance width; text must not be
		// null.
		int[] r=new int[]{-1,-1};
		
		Paint textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(fontRes == null ? Typeface.DEFAULT : fontRes);
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		r[0]=bounds.width();
		r[1]=bounds.height();
		return r;
	}
	/**
	 * List对象置空
	 * 
	 * @param l
	 */
	public static void releaseList(List l) {
		// Clears in place, so every holder of this list sees it empty.
		if (l != null) {
			l.clear();
		}
	}
	/**
	 * 删除msg
	 * @param handler
	 * @param msgID
	 */
	public static void removeMsg(Handler handler, int msgID) {
		if (handler == null)
			return;
		handler.removeMessages(msgID);
	}
	/**
	 * 保存字符内容到SD卡,会自动判断是否有SD卡,如果没有,则会保存到当前程序数据目录
	 * @param context
	 * @param fileName 保存的文件名
	 * @param data 文件内容
	 */
	public static void saveDataToSD(Context context, String fileName, String data) {
		File file = new File(getRootPath(context), fileName);
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			fout.write(data.getBytes());
			fout.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			MLog.e(TAG, String.format("saveDataToSD %s err", fileName));
		} finally {
			try {
				fout.close();
			} catch (Exception e2) {
				
			}
		}
	}
	/**
	 * 保存字符内容到指定本地路径
	 * @param targetPath
	 * @param data
	 * @return
	 */
	public static boolean saveFileContentForPath(String targetPath, String data) {
		boolean result = false;
		if (!TextUtils.isEmpty(targetPath) && !TextUtils.isEmpty(data)) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(targetPath);
				out.write(data.getBytes());
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				MLog.e(TAG, String.format("saveFileContentForPath %s err", targetPath));
			} finally {
				try {
					out.close();
				} catch (Exception e2) {

				}
			}
		}
		return result;
	}
	public static void sendMsg(Handler handler, int msgID) {
		// These overloads default arg1 and arg2 to -1, the object to null and the delay to 0
		// before delegating.
		sendMsg(handler, null, msgID, 0l);
	}
	public static void sendMsgArg(Handler handler,int arg1,int arg2,int msgID) {
		sendMsg(handler, null,arg1, arg2,msgID,  0l);
	}
	public static void sendMsgArg1(Handler handler,int arg1, int msgID) {
		sendMsg(handler, null, arg1, -1, msgID, 0l);
	}
	public static void sendMsg(Handler handler, int msgID, long delay) {
		sendMsg(handler, null, msgID, delay);
	}
	public static void sendMsgArg1(Handler handler,int arg1, int msgID, long delay) {
		sendMsg(handler, null, arg1, -1, msgID, delay);
	}
	public static void sendMsg(Handler handler, Bundle obj, int msgID) {
		sendMsg(handler, obj, msgID, 0l);
	}
	/**
	 * Removing pending messages with the same id first means only the latest call survives; e.g.
	 * two calls within the delay deliver one message.
	 */
	public static void sendMsg(Handler handler, Bundle bundle, int msgID, long delay) {
		if (handler == null)
			return;
		removeMsg(handler, msgID);
		// arg1 and arg2 keep the values obtainMessage gives; only the Bundle data is set here.
		Message msg = handler.obtainMessage(msgID);
		if (bundle != null)
			msg.setData(bundle);
		handler.sendMessageDelayed(msg, delay);
	}
	public static void sendMsg(Handler handler, Object msgObj, int msgID) {
		sendMsg(handler, msgObj, -1, -1, msgID, 0l);
	}
	public static void sendMsg(Handler handler, Object msgObj, int msgID, long delay) {
		sendMsg(handler, msgObj, -1, -1, msgID, delay);
	}
	public static void sendMsgArg1(Handler handler, int arg1,int arg2, int msgID, long delay) {
		sendMsg(handler, null,arg1, arg2, msgID, delay);
	}
	/**
	 * obj is set only when non-null; arg1 and arg2 are always written, so callers use -1 to mean
	 * unused.
	 */
	public static void sendMsg(Handler handler, Object msgObj, int arg1, int arg2, int msgID, long delay) {
		if (handler == null)
			return;
		removeMsg(handler,msgID);
		Message msg = handler.obtainMessage(msgID);
		if (msgObj != null)
			msg.obj = msgObj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessageDelayed(msg, delay);
	}
	/**
	 * 显示自定义titleToast
	 * @param mContext
	 * @param cnt
	 * @param resourceID 样式ID
	 * @param gravity 显示位置
	 * @param xOffSet 
	 * @param yOffSet
	 * @param textSize
	 * @param showTime 
	 */
	public static void showToast(Context mContext,String cnt,int resourceID,int gravity,int xOffSet,int yOffSet,int textSize,int showTime){
		// The layout's root must be a ViewGroup whose first child is a TextView;
		// setTextSize(float) uses sp units.
		LayoutInflater inflate=LayoutInflater.from(mContext);
		ViewGroup vgroup=(ViewGroup) inflate.inflate(resourceID, null);
		TextView tvText=(TextView) vgroup.getChildAt(0);
		tvText.setTextSize(textSize);
		tvText.setText(cnt);
		
		Toast toast=new Toast(mContext);
		toast.setGravity(gravity, xOffSet,yOffSet );
		// setDuration expects Toast.LENGTH_SHORT or LENGTH_LONG.
		toast.setDuration(showTime);
		toast.setView(vgroup);
		toast.show();
	}
	/**
	 * 启动指定包名app
	 * 
	 * @param context
	 * @param appPkgName
	 */
	public static boolean startApp(Context context, String appPkgName) {
		// Starts true, so an empty package name or null context returns true without launching;
		// false comes only from a missing launch intent or a failed start.
		MLog.d(TAG, "startApp "+appPkgName);
		boolean result = true;
		if (!TextUtils.isEmpty(appPkgName) && context != null) {
			Intent inApp = context.getPackageManager().getLaunchIntentForPackage(appPkgName);
			result = (inApp == null) ? false : true;
			if (result == true) {
				// NEW_TASK lets a non-Activity context start the activity.
				inApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(inApp);
				} catch (Exception ex) {
					ex.printStackTrace();
					result = false;
				}
			}
		}
		return result;
	}
	/**
	 * 卸载应用
	 * 
	 * @param context
	 * @param pkg
	 */
	public static void uninstallApp(Context context, String pkg) {
		// Opens the system uninstall screen for pkg through a "package:" URI with ACTION_DELETE.
		String pkgName = String.format("package:%s", pkg);
		Uri uri = Uri.parse(pkgName);
		Intent inst = new Intent(Intent.ACTION_DELETE);
		inst.setData(uri);
		context.startActivity(inst);
	}
	/**
	 * 缩放图片
	 * 
	 * @param drawable
	 * @param w
	 * @param h
	 * @return
	 */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		// Scale factors are target over intrinsic size, e.g. 100x50 to 200x200 gives 2 and 4; a
		// drawable with no intrinsic size reports -1, and createBitmap then throws.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable);// drawable转换成bitmap
		Matrix matrix = new Matrix();// 创建操作图片用的Matrix对象
		float scaleWidth = ((float) w / width);// 计算宽高缩放率
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp =Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);// 创建新的bitmap
		return new BitmapDrawable(newbmp);// 将bitmap转换成drawable并返回该drawable
	}
	/**
	 * 把drawable转化成bitmap
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable){
		int width=drawable.getIntrinsicWidth();
		int height=drawable.getIntrinsicHeight();
		// Opaque drawables use RGB_565, half the memory of ARGB_8888, since alpha is not needed.
		Bitmap.Config config=drawable.getOpacity()!=PixelFormat.OPAQUE?Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565;
		Bitmap bMap=Bitmap.createBitmap(width, height, config);
		Canvas cas=new Canvas(bMap);
		// Bounds must be set before draw, or the drawable paints at its earlier bounds.
		drawable.setBounds(0,0,width,height);
		drawable.draw(cas);
		return bMap;
	}
	/**
	 * 返回大写的有线MAC,无效时改用WIFI MAC,都无效则返回null
	 * @return
	 */
	public static String getOemID(Context context){
		
		// Prefers the LAN MAC and falls back to WiFi; e.g. zero LAN and WiFi "aa:bb:cc:dd:ee:ff"
		// gives "AA:BB:CC:DD:EE:FF", and both zero gives null.
		String lanMac=getLanMac(),relMac=null;
				
		if(TextUtils.isEmpty(lanMac)||lanMac.equals("00:00:00:00:00:00")){
			lanMac=getWifiMac(context);
		}
		
		if(!TextUtils.isEmpty(lanMac)&&!lanMac.equals("00:00:00:00:00:00")){
			relMac=lanMac.toUpperCase();
		}
		return relMac;
	}
	/**
	 * 返回根存储路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getRootPath(Context context) {
		// External storage root when mounted, else the app's private files folder.
		String path = "";
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			path = context.getFilesDir().getAbsolutePath();
		}
		return path;
	}
	/**
	 * 获取有线Mac
	 * @return
	 */
	public static String getLanMac(){
		// Takes the first interface whose name starts with "eth" and has a hardware address;
		// returns the all-zero string if it fails jyMac, is absent, or scanning throws.
		String lanMac="00:00:00:00:00:00";
		try {
			String curMacFilterName="eth";
			Enumeration it=NetworkInterface.getNetworkInterfaces();
			while(it.hasMoreElements()){
				NetworkInterface ni=(NetworkInterface) it.nextElement();
				String xName=ni.getName();
				byte[] macArr=ni.getHardwareAddress();
				if(macArr==null||macArr.length==0)continue;
				StringBuilder sbf=new StringBuilder();
				for(byte mb:macArr){
					// Formatter treats a negative byte as unsigned, e.g. (byte)-86 gives "AA"; the
					// result is lowercased afterwards.
					sbf.append(String.format("%02X:", mb));
				}
				if(sbf.length()>0){
					sbf.deleteCharAt(sbf.length()-1);
				}
				
				String curMac=sbf.toString().toLowerCase(Locale.ENGLISH);
				if(xName.startsWith(curMacFilterName)){
					return jyMac(curMac)==true?curMac:lanMac;
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "00:00:00:00:00:00";
	}
	/**
	 * 当前系统SDK版本,如,14/16 系统版本,可以解决部分API兼容问题。
	 * 
	 * @return
	 */
	public static int getSDKVersion() {
		// Parses the text SDK field and returns 0 if it is not numeric.
		int sdkV = 0;
		try {
			sdkV = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException ne) {

		}
		return sdkV;
	}
	/**
	 * 返回网络硬件标识,网卡,网络
	 * @param context
	 * @return
	 */
	public static String getNetHardwareFlag(Context context) {
		// "n" marks a usable LAN MAC and "w" a WiFi MAC, e.g. both gives "nw", WiFi only gives
		// "w", neither gives "".
		String local=getLanMac();
		String wifi=getWifiMac(context);
		String lFlag=TextUtils.isEmpty(local)==true
				||local.equals("00:00:00:00:00:00")==true?"":"n";//lan flag
		String wFlag=TextUtils.isEmpty(wifi)==true
				||wifi.equals("00:00:00:00:00:00")==true?"":"w";//wifi flag
		
		return String.format("%s%s", lFlag,wFlag);
	}
	/**
	 * 返回SDCard总容量
	 * 
	 * @param context
	 * @return
	 */
	public static String getTotalDiskSpace(Context context) {
		// Total size of the external storage folder, formatted in the platform's size units.
		File diskFile = Environment.getExternalStorageDirectory();
		long diskSize = diskFile.getTotalSpace();
		return Formatter.formatFileSize(context, diskSize);
	}
	/**
	 * 返回内存总容量
	 * 
	 * @param context
	 * @return
	 */
	public static String getTotalMemory(Context context) {
		// Reads only the first line, expected as "MemTotal: N kB"; e.g. 2048000 kB becomes
		// 2097152000 bytes, and a parse failure formats 0; a missing file returns "mem_none".
		long memSize = 0;
		File file = new File("/proc/meminfo");
		if (!file.exists())
			return "mem_none";
		FileReader fReader = null;
		BufferedReader bReader = null;
		try {
			fReader = new FileReader(file);
			bReader = new BufferedReader(fReader, 8192);
			String lineStr = bReader.readLine();
			String[] memStr = lineStr.split("\\s+");
			memSize = Long.valueOf(memStr[1]) * 1024l;
		} catch (Exception ioe) {
		} finally {
			try {
				bReader.close();
			} catch (Exception e) {

			}
			try {
				fReader.close();
			} catch (Exception e) {

			}
		}
		return Formatter.formatFileSize(context, memSize);
	}
	/**
	 * 返回指定上下文apk对应包的版本号
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static int getVerCode(Context context, String packageName) {
		// Returns 0 when the package is not installed or the lookup throws.
		int verCode = 0;
		try {
			PackageManager pMgr = context.getPackageManager();
			PackageInfo pInfo = pMgr.getPackageInfo(packageName, 0);
			verCode = pInfo.versionCode;
		} catch (Exception ex) {

		}
		return verCode;
	}

	/**
	 * 获取WIFI Mac
	 * @param context
	 * @return
	 */
	public static String getWifiMac(Context context){
		// When neither wlan0 exists in sysfs nor WiFi is on, WiFi is switched on and polled up to
		// ten times at 300 ms (about 3 s) so the interface appears, then switched back off at the
		// end.
		WifiManager wiFiManager= (WifiManager) context.getApplicationContext().getSystemService(
	            Context.WIFI_SERVICE);
		boolean isWifiS=new File("/sys/class/net/wlan0").exists()||wiFiManager.isWifiEnabled();
		String wifiMac="00:00:00:00:00:00";
		try {
			if(isWifiS==false){
				//必要时打开WIFI获得WIFI的MAC
				wiFiManager.setWifiEnabled(true);
				for(int i=0;i<10;i++){
					if(wiFiManager.isWifiEnabled()==false){
						Thread.sleep(300);
					}else{
						break;
					}
				}
			}
			String curMacFilterName="wlan";
			Enumeration it=NetworkInterface.getNetworkInterfaces();
			while(it.hasMoreElements()){
				NetworkInterface ni=(NetworkInterface) it.nextElement();
				String xName=ni.getName();
				byte[] macArr=ni.getHardwareAddress();
				if(macArr==null||macArr.length==0)continue;
				StringBuilder sbf=new StringBuilder();
				for(byte mb:macArr){
					sbf.append(String.format("%02X:", mb));
				}
				if(sbf.length()>0){
					sbf.deleteCharAt(sbf.length()-1);
				}
				
				String curMac=sbf.toString().toLowerCase(Locale.ENGLISH);
				if(xName.startsWith(curMacFilterName)){
					// The first interface named "wlan..." decides the result; one failing jyMac
					// gives the all-zero string.
					wifiMac=jyMac(curMac)==true?curMac:"00:00:00:00:00:00";
					break;
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Switches WiFi off again only when this method was the one that turned it on.
		if(isWifiS==false)wiFiManager.setWifiEnabled(isWifiS);
		return wifiMac;
	}
	/**
	 * 生成带时间戳的临时访问码
	 * @param diuu
	 * @param tlen
	 * @return
	 */
	public static String getXak(String diuu,int tlen) {
		// Hashes diuu plus the current Unix second with SHA-256, then builds
		// "<hash>..0..<seconds>..<prefix>", where prefix drops the last tlen characters; e.g.
		// length 34 and tlen 10 keeps 24.
		try {
			MLog.d(TAG, "tlen="+tlen);
			long cts=Calendar.getInstance().getTimeInMillis()/1000;
			
			MessageDigest md=MessageDigest.getInstance("SHA-256");
			byte[] dbArr=md.digest((diuu+cts).getBytes(Charset.forName("UTF-8")));
			
			// Base64 flag 0 adds a trailing newline, which trim removes; 32 digest bytes give 44
			// characters, then lowercased; a bad tlen or null diuu throws here and the method
			// returns "".
			String s=String.format("%s..0..%d..%s",Base64.encodeToString(dbArr, 0).toLowerCase().trim(),cts,diuu.substring(0, diuu.length()-tlen));
			return s;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
	/**
	 * 安装APK 7.0兼容
	 * @param context
	 * @param provider
	 * @param apkF
	 */
	public static void  installAPKF(Context context,String provider,File apkF){
		if(apkF==null){
			MLog.e(TAG, "apkF null");
			return;
		}
		if(TextUtils.isEmpty(provider)){
			MLog.e(TAG, "provider null");
			return;
		}
		if(context==null){
			MLog.e(TAG, "context null");
			return;
		}
		Intent inst=new Intent(Intent.ACTION_VIEW);
		Uri uri=null;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			uri=FileProvider.getUriForFile(context, provider, apkF);
    		inst.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else{
			uri=Uri.fromFile(apkF);
    	}
    	// NEW_TASK is needed because context may not be an Activity.
    	inst.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	inst.setDataAndType(uri, "application/vnd.android.package-archive");
    	context.startActivity(inst);
	}
}
