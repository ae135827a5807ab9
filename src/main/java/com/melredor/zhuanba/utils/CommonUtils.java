/*
 * Static helpers for an Android app: unit conversion, lenient number parsing, network and device
 * queries, image and file I/O, hashing, clipboard and keyboard handling, and building and
 * filtering offer lists. Device identifiers are cached in PrefUtils, so the telephony service is
 * only queried until a non-empty value has been stored. preloadAppList writes the installed-app
 * map as JSON under "appListMap" on a background thread. filterYouHuiList later reads that map
 * back and passes it, with a shared silent-time cache, to filterYouHuiItem for each item. If the
 * map is still empty, filterYouHuiItem starts the preload again and keeps the item. The convert*
 * methods turn records from several ad sources into YouHuiListModle so they can share one list.
 */
package com.melredor.zhuanba.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mdad.sdk.mdsdk.common.AdData;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.AppUseDataModle;
import com.melredor.zhuanba.bean.FileInfoModel;
import com.melredor.zhuanba.bean.YiTongModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.bean.ZhongYiModle;
import com.melredor.zhuanba.loader.LinkInfoLoader;

import fdg.ewa.wda.c.a.n;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * mkdirs also creates missing parent directories. Its result is ignored, so a failed create
	 * goes unnoticed, and a null or existing directory is a no-op.
	 */
	public static void createDir(File dir) {
		if (dir == null) {
			return;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static boolean fileExists(File file) {
		if (file == null) {
			return false;
		}
		// A null file gives false; otherwise this is just File.exists().
		return file.exists() ? true : false;
	}

	public static float dpToPxFloat(Context ctx, float dpValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Not rounded, so 10dp at density 2.75 gives 27.5.
		return dpValue * scale;
	}

	public static int dpToPx(Context ctx, float dpValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 =
		// 28.0, so 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int pxToDp(Context ctx, float pxValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Inverse of dpToPx: 28px at density 2.75 gives 10.18 + 0.5, truncated to 10.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int spToPx(Context ctx, float spValue) {
		// Uses scaledDensity, which includes the user's font-size setting, rather than plain
		// density.
		float scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scaledDensity + 0.5f);
	}

	/**
	 * 判断SD卡是否存在
	 */
	public static boolean isSdCardMounted() {
		boolean sdExist = true;
		// Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY and every other state give false.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdExist = false;
		}
		return sdExist;
	}


	/**
	 * 判断手机号
	 */
	public static boolean isPhoneNumber(String mobileNumbers) {
		// The whole string must match: a listed three-digit prefix followed by 4 to 8 digits, so
		// only 7 to 11 digits in total pass.
		String telRegex = "^(13[0-9]|15[0-9]|18[7|8|9|6|5])\\d{4,8}$";

		boolean result = matchesPattern(telRegex, mobileNumbers);
		if (result == true) {
			return true;
		} else {
			return false;
		}

	}

	private static boolean matchesPattern(String pattern, String text) {
		Pattern p = Pattern.compile(pattern);
		// matches() needs the entire text to match, not a substring; a null text throws from
		// matcher().
		Matcher m = p.matcher(text);
		return m.matches();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// isAvailable() may be true even when the network is not connected; with no active network
		// this gives false.
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;

		// Checks every network rather than only the active one and returns true as soon as any one
		// reports connected.
		NetworkInfo[] ni = cm.getAllNetworkInfo();
		if (ni != null) {
			for (int i = 0; i < ni.length; i++) {
				if (ni[i].isConnected()) {
					return true;
				}

			}
		}
		return false;
	}

	public static boolean isMobileNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when the active network is of mobile type; Wi-Fi or no active network gives
		// false.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static String getVersionName(Context ctx) {
		String vn = null;
		try {
			vn = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the package lookup fails.
		return vn;
	}

	public static int getVersionCode(Context ctx) {
		int vc = 0;
		try {
			vc = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 when the package lookup fails.
		return vc;
	}

	public static int getMetaDataInt(Context ctx, String name) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt gives 0 for a missing key; -1 comes only from an exception, such as
			// metaData being null.
			return appInfo.metaData.getInt(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static String getImsi(Context context) {
		try {
			// A cached value under "device_imsi" is returned straight away, so the telephony
			// service is only asked when nothing is cached yet.
			String imsi = PrefUtils.getString(context, "device_imsi");
			if (StringUtils.isEmpty(imsi)) {
				TelephonyManager mTelephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				if (mTelephonyManager != null) {
					// Returns "" when READ_PHONE_STATE is not granted, before getSubscriberId is
					// called; any other exception also gives "".
					if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
						return "";
					}
					imsi = mTelephonyManager.getSubscriberId();
					// Empty results are not cached, so the next call queries the device again.
					if(!StringUtils.isEmpty(imsi)) {
						PrefUtils.putString(context, "device_imsi", imsi);
					}
				}
			}
			return imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImei(Context context) {
		try {
			// Same cache-then-query pattern as getImsi, under the key "device_imei_1".
			// buildRequestSign includes this value, so it affects every signature.
			String imei = PrefUtils.getString(context, "device_imei_1");
			if (StringUtils.isEmpty(imei)) {
                TelephonyManager mTelephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (mTelephonyManager != null) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return "";
                    }
                    imei = mTelephonyManager.getDeviceId();
                    if (!StringUtils.isEmpty(imei)) {
                        PrefUtils.putString(context, "device_imei_1", imei);
                    }
                }
            }
			return imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getScreenResolution(Context context) {
		try {
			// Height comes first, so a portrait 1080-by-1920 screen gives "1920x1080".
			return context.getResources().getDisplayMetrics().heightPixels + "x" + context.getResources().getDisplayMetrics().widthPixels;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getOsVersion() {
		try {
			return android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getSimOperatorType(Context context) {
		TelephonyManager iPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// The operator string is compared with four fixed codes and mapped to 1, 2 or 3. Any other
		// value, including an empty string, falls through to 9.
		String IMSI = iPhoneManager.getSimOperator();
		if (IMSI != null) {
			if (IMSI.equals("46000") || IMSI.equals("46002"))
				return 1;
			else if (IMSI.equals("46001"))
				return 2;
			else if (IMSI.equals("46003"))
				return 3;
		}
		return 9;
	}

	/**
	 * -1 is returned both for null and for unparsable input, so it cannot be told apart from a
	 * real "-1".
	 */
	public static int parseIntSafe(String arg) {
		if (arg == null) {
			return -1;
		}
		int value = -1;
		try {
			value = Integer.parseInt(arg);
		} catch (Exception e) {
		}
		return value;
	}

	public static float parseFloatSafe(String arg) {
		if (arg == null) {
			return -1;
		}
		float value = -1;
		try {
			value = Float.parseFloat(arg);
		} catch (Exception e) {
		}
		return value;
	}

	public static double parseDoubleSafe(String arg) {
		if (arg == null) {
			return -1;
		}
		double d = -1;
		try {
			// Unlike parseIntSafe and parseFloatSafe, only NumberFormatException is caught here.
			d = Double.parseDouble(arg);
		} catch (NumberFormatException nfe) {
		}
		return d;
	}

	public static boolean isHexString(String arg) {
		if (arg == null) {
			return false;
		} else {
			// Possessive one-or-more quantifier, so an empty string gives false.
			String re = "^[0-9a-fA-F]++$";
			return Pattern.matches(re, arg);
		}
	}

	public static long parseLongSafe(String arg) {
		if (arg == null) {
			return -1;
		}
		long value = -1;
		try {
			value = Long.parseLong(arg);
		} catch (NumberFormatException nfe) {
		}
		return value;
	}

	public static void hideSoftInput(EditText edit, Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown explicitly rather than
		// implicitly.
		imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void toggleSoftInput2(Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void showSoftInput2(final EditText edit, Dialog dlg) {
		// The dialog window cannot interact with the input method while FLAG_ALT_FOCUSABLE_IM is
		// set, so it is cleared before the field takes focus.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		// The 100 ms delay gives the focus change time to take effect before the keyboard is
		// requested for this field.
		edit.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit, 0);
			}
		}, 100);

	}


	/**
	 * 判断字符串是否为null或空
	 */
	public static boolean isEmpty(String str) {
		return (null == str) || (str.length() <= 0);
	}

	public static boolean isAsciiChar(char c) {
		// char is unsigned, so the lower bound always holds; only the upper bound 0x7F decides.
		return 0 <= c && c <= 0x7F;
	}

	/**
	 * 获取字符长度：非ASCII字符计1个，ASCII字符和空格各计0.5个，结果向上取整
	 */
	public static int getTextLength(String pString) {
		if (null == pString || 0 == pString.length())
			return 0;

		// nOmanise counts ASCII non-space characters, nHalf counts space characters, and nOther
		// counts everything else.
		int nOmanise = 0;
		int nHalf = 0;
		int nOther = 0;

		int length = pString.length();
		for (int i = 0; i < length; i++) {
			char c = pString.charAt(i);

			// Spaces are tested first, so an ASCII space goes to nHalf. Example: "ab 中" gives 2
			// ASCII + 1 space, ceil(3/2) = 2, plus 1 other = 3.
			if (Character.isSpaceChar(c))
				nHalf++;
			else if (isAsciiChar(c))
				nOmanise++;
			else
				nOther++;
		}

		// 向上取整
		int nLength = (int) Math.ceil((nOmanise + nHalf) / 2.0);
		nLength += nOther;

		return nLength;
	}

	/**
	 * Check that the given string is a valid Email address
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;
		try {
			String regExp = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";

			java.util.regex.Pattern regPat = java.util.regex.Pattern.compile(regExp);
			java.util.regex.Matcher matcher = regPat.matcher(email);
			isValid = matcher.matches();
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * 去除html标签
	 */
	public static String stripHtml(String inputString) {
		String htmlStr = inputString; // 含html标签的字符串
		String textStr = "";
		Pattern p_script;
		Matcher m_script;
		Pattern p_style;
		Matcher m_style;
		Pattern p_html;
		Matcher m_html;
		Pattern p_html1;
		Matcher m_html1;

		try {
			// Whole script and style blocks are removed before the generic tag pass, so their
			// contents do not survive as text.
			String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>";
			String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>";
			String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
			// The last pass removes a trailing "<..." fragment that has no closing '>'. If an
			// exception occurs, including null input, the initial "" is returned.
			String regEx_html1 = "<[^>]+";
			p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
			m_script = p_script.matcher(htmlStr);
			htmlStr = m_script.replaceAll(""); // 过滤script标签

			p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
			m_style = p_style.matcher(htmlStr);
			htmlStr = m_style.replaceAll(""); // 过滤style标签

			p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
			m_html = p_html.matcher(htmlStr);
			htmlStr = m_html.replaceAll(""); // 过滤html标签

			p_html1 = Pattern.compile(regEx_html1, Pattern.CASE_INSENSITIVE);
			m_html1 = p_html1.matcher(htmlStr);
			htmlStr = m_html1.replaceAll(""); // 过滤html标签

			textStr = htmlStr;

		} catch (Exception e) {
			System.err.println("Html2Text: " + e.getMessage());
		}

		return textStr;// 返回文本字符串
	}	

	

	//
	// 获取图片并转为byte[]
	//
	public static byte[] fetchBytesWithCookie(String urlString, BaseActivity act) {
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// A session id stored under preference key "s" is sent as a session cookie only when
			// it is non-empty.
			String sessionId = PrefUtils.getString(act, "s", "");
			if (!StringUtils.isEmpty(sessionId)) {
				conn.setRequestProperty("Cookie", "ASP.NET_SessionId=" + sessionId);
			}
			conn.connect();
			InputStream is = conn.getInputStream();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[100];
			int size = 0;
			// Reads 100 bytes at a time and stops when read returns 0 or -1. The stream is closed
			// only on success; an IOException gives null.
			while ((size = is.read(buffer, 0, 100)) > 0) {
				baos.write(buffer, 0, size);
			}
			byte[] imgByte = baos.toByteArray();

			is.close();

			return imgByte;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	//
	// 从Url中加载图片
	//
	public static Bitmap loadBitmapFromUrl(String urlString) {
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			// decodeStream gives null for data it cannot decode; any exception also gives null.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//
	// 保存bitmap到指定文件
	//
	public static void saveBitmapToFile(Bitmap bitmap, String path, String fileName) {
		File f = new File(path, fileName);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(f);

			// Always writes JPEG at quality 70, whatever the file name's extension. The stream is
			// flushed and closed only when compress returns true.
			if (bitmap.compress(CompressFormat.JPEG, 70, fos)) {
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			LogUtils.logError(e);
		} catch (IOException e) {
			LogUtils.logError(e);
		}
	}

	//
	// 从指定文件路径加载图片
	//
	public static Bitmap loadBitmapFromFile(String path, String fileName) {
		File f = new File(path, fileName);
		FileInputStream fos;
		Bitmap bitmap = null;
		try {
			// A missing file leaves bitmap null, and null is returned.
			fos = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	public static Bitmap loadBitmapFromPath(String path) {
		File f = new File(path);
		FileInputStream fos;
		Bitmap bitmap = null;
		try {
			fos = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 从输入流中获取数据
	 */
	public static byte[] readStreamToBytes(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Reads until end of stream, then closes both streams, including the caller's input
		// stream.
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();

		return bout.toByteArray();
	}
	
	public static Bitmap toCircleBitmap(Bitmap pBitmap) {
        int width = pBitmap.getWidth();
        int height = pBitmap.getHeight();
        float sx, sy, dest, left = 0;
        float top = 0;

        // A portrait or square image uses the top-left width-by-width square, so for 100x200 the
        // source is (0,0,100,100). A landscape 200x100 image gets left = 50 and sx = 150, a
        // centred square (50,0,150,100), and width becomes 100.
        if (width <= height) {
        	sx = sy = width;
        	// Integer division, so an odd side of 101 gives radius 50.
        	dest = width / 2;
        }
        else {
        	sy = height;
        	dest = height / 2;
            left = (width - height)/2;
            sx = width - left;
            width = height;
        }

        // The output is a square whose side is the shorter edge of the input.
        Bitmap newBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);
        Paint newPaint = new Paint();

        Rect src = new Rect((int)left, (int)top, (int)sx, (int)sy);
        Rect dst = new Rect(0, 0, (int)sy, (int)sy);
        RectF rectF = new RectF(dst);

        newPaint.setAntiAlias(true);
        newCanvas.drawARGB(0, 0, 0, 0);
        newPaint.setColor(0xff424242);
        // The circle is painted first as a mask. The SRC_IN mode set next keeps bitmap pixels only
        // where that circle is opaque.
        newCanvas.drawCircle(dest, dest, dest, newPaint);

        newPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        newCanvas.drawBitmap(pBitmap, src, dst, newPaint);
        return newBitmap;
    }
	
	public static void downloadFile(String urlString, String filename)  throws Exception {
		InputStream inputStream = null;
        OutputStream outputStream = null;
		try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
            // Only one 302 hop is followed by hand. A second redirect yields a non-200 code and
            // nothing is written.
            if (302 == conn.getResponseCode()) {
                String location = conn.getHeaderField("Location");
                conn = (HttpURLConnection) new URL(location).openConnection();
                conn.setRequestMethod("GET");
            }
			
            // Any non-200 response returns normally, with no exception and no file created.
            if (200 == conn.getResponseCode()) {
                // 得到输入流
            	inputStream = conn.getInputStream();
                File file=new File(filename);
                outputStream = new FileOutputStream(file);
                copyStream(inputStream, outputStream);
            }
        } catch (Exception e) {
        	LogUtils.logError(e);
            throw e;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	public static void copyStream(InputStream src, OutputStream dest) throws IOException {
		if (src == null || dest == null) {
			return;
		}
		InputStream stream;
		boolean needToClose = false;
		// An already buffered source is used as is and left open. Otherwise it is wrapped, and
		// closing the wrapper at the end also closes src.
		if (src instanceof BufferedInputStream) {
			stream = (BufferedInputStream) src;
		} else {
			stream = new BufferedInputStream(src);
			needToClose = true;
		}

		// 100 KB read buffer; the loop ends only when read returns -1.
		final byte[] buffer = new byte[1024 * 100];// 100K
		for (;;) {
			int count = stream.read(buffer);
			if (count < 0) {
				// 正常读取完毕
				break;
			}
			dest.write(buffer, 0, count);
		}

		if (needToClose) {
			stream.close();
		}
	}
	
	public static int getScreenWidth(Activity activity) {
		// Uses the deprecated Display.getWidth, which gives the current display width in pixels.
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	public static int getScreenHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	/**
	 * -1 for null. Letters outside isAsciiAlnumOrControl count 2 and everything else counts 1, so
	 * "ab中1" gives 1 + 1 + 2 + 1 = 5.
	 */
	public static int getDisplayWidth(String str) {  
        int valueLen=-1;  
        if(str!=null){  
            valueLen=0;  
            int len=str.length();  
            for(int i=0;i<len;i++){  
                char c=str.charAt(i);  
                if(isAsciiAlnumOrControl(c)){
                	valueLen+=1;
                }
                else if(Character.isLetter(c)){  
                    valueLen+=2;  
                }else{  
                	valueLen+=1;
                }  
            }  
        }  
        return valueLen;  
    }
	
	public static boolean isAsciiAlnumOrControl(char c) {  
        // Matches code points 0 through tab and ASCII letters. Digits fall through to the final
        // branch in getDisplayWidth and also count 1.
        return (0<=c && c<='\t') || ('a'<=c && c<='z') || ('A'<=c && c<='Z');
    }
	
	
    public static int divideRounded(float f1, float f2){
    	// Adds 0.5 before truncating, so 7 / 2 gives 3.5 + 0.5 = 4.
    	return (int) (f1/f2 + 0.5f );
    }
    
    public static int multiplyRounded(float f1, float f2){
    	return (int) (f1 * f2 + 0.5f );
    }
    
    public static String urlDecode(String str) 
    { 
      StringBuffer result = new StringBuffer();
      // Each escape must be "%" plus two hex digits, or "%u" plus four. Otherwise substring or
      // parseInt throws, and the exception propagates.
      result.ensureCapacity(str.length()); 
      int index = 0; 
      while (index < str.length()) 
      { 
    	  int first = str.indexOf("%", index); 
    	  // Each %XX gives one char, not a UTF-8 byte, so "a%41b" gives "aAb" and "%u4E2D" gives
    	  // the single char 0x4E2D.
    	  if(first == index && str.charAt(index+1)!= 'u'){ 
    		  result.append((char) Integer.parseInt(str.substring(index + 1, index+3) , 16)); 
    		  index= index + 3; 
    	  } else if(first == index && str.charAt(index+1)== 'u'){ 
    		  result.append((char) Integer.parseInt(str.substring(index + 2, index+6) , 16)); 
        	  index= index + 6; 
    	  } else if(first == -1){ 
        	  result.append(str.substring(index)); 
        	  index=str.length(); 
    	  }else{ 
        	  result.append(str.substring(index, first)); 
        	  index= first; 
    	  } 
      } 
      return result.toString(); 
    } 
    
    public static int getPercent(int cur, int total) {
    	if (total==0) {
			return 0;
		}
    	// Rounds to the nearest whole percent: 1 of 3 gives 33 and 2 of 3 gives 67. A total of 0
    	// gives 0 instead of dividing by zero.
    	return (int) Math.round(cur*100.0/total);
    }
    
    public static String formatFileSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Below 1024 the raw double is printed, so 512 gives "512.0Byte".
			return size  + "Byte";
		}
		
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Going through Double.toString keeps BigDecimal from expanding the binary value: 1536
			// bytes gives 1.5, scaled to "1.50KB".
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}
		
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}
		
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
						.toPlainString() + "GB";
		}
		// Unlike the branches above, this one builds BigDecimal straight from the double before
		// rounding to two places.
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "TB";
	}
    
    public static String readAssetFile(Context context, String fileName) {
    	try {
    		InputStreamReader inputReader = new InputStreamReader(context.getAssets().open(fileName));
    		BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String Result="";
            // Lines are joined without newline separators; any failure gives null.
            while((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * The strings are joined with no separator, encoded as UTF-8, and hashed with MD5. Only hex
     * characters 12 through 19 of the 32-character digest are returned. Any exception gives null.
     */
    public static String md5Short8(List<String> beforeList) {
    	StringBuffer stringBuffer = new StringBuffer();
    	for (String string : beforeList) {
    		stringBuffer.append(string);
		}
		String after = null;
		try {
			byte[] strTemp = stringBuffer.toString().getBytes("UTF-8");
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			StringBuilder returnStr = new StringBuilder(md.length * 2);
		    for (byte b : md) {
		        int value = (int) b & 0xFF;
		        // Bytes below 16 get a leading zero, so every byte gives exactly two lowercase hex
		        // digits.
		        if (value < 16) {
		            returnStr.append("0");
		        }
		        returnStr.append(Integer.toHexString(value));
		    }
		    after = returnStr.toString().substring(12, 20);
		} catch (Exception e) {
		}
		return after;
    }
    
    public static String md5Hex(List<String> beforeList) {
    	StringBuffer stringBuffer = new StringBuffer();
    	for (String string : beforeList) {
    		stringBuffer.append(string);
		}
		String after = null;
		try {
			byte[] strTemp = stringBuffer.toString().getBytes("UTF-8");
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			StringBuilder returnStr = new StringBuilder(md.length * 2);
		    for (byte b : md) {
		        int value = (int) b & 0xFF;
		        if (value < 16) {
		            returnStr.append("0");
		        }
		        returnStr.append(Integer.toHexString(value));
		    }
		    // The full 32-character lowercase hex digest; null on exception.
		    after = returnStr.toString();
		} catch (Exception e) {
		}
		return after;
    }
    
    public static String getMetaDataString(Context context, String param) {
		if (context == null || StringUtils.isEmpty(param)) {
			return "";
		}
		String value = "";
		PackageManager pm;
		try {
			pm = context.getPackageManager();
			// Result is "" when the manager or metaData is missing, and null when the key is
			// absent or not a string.
			synchronized (context) {
				ApplicationInfo appInfo;
				if (pm != null
						&& ((appInfo = pm.getApplicationInfo(
								context.getPackageName(),
								PackageManager.GET_META_DATA)) != null)
						&& (appInfo.metaData != null)) {
					value = appInfo.metaData.getString(param);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
    
    private String formatNumber(double d1,double d2) {
    	DecimalFormat df = new DecimalFormat(".##");
    	return df.format(d1-d1);
    }
    
    public static String getColorHex(Context context, int colorId) {
    	StringBuffer sbf = new StringBuffer();
    	// Masking drops the alpha byte, so 0xFF3366CC gives "3366cc".
    	int color = context.getResources().getColor(colorId);
    	// 每个颜色分量固定输出两位十六进制
    	sbf.append(String.format("%02x", (color & 0xFF0000) >> 16));
    	sbf.append(String.format("%02x", (color & 0xFF00) >> 8));
    	sbf.append(String.format("%02x", (color & 0xFF)));
    	return sbf.toString();
    }
    
	public static String getClipboardText(Activity activity) {
		ClipboardManager clipboardManager = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboardManager.getPrimaryClip();
		// Only the first clip item is read; an empty clipboard or a non-text first item gives
		// null.
		if (clip != null && clip.getItemAt(0)!=null && clip.getItemAt(0).getText()!=null) {
			return clip.getItemAt(0).getText().toString();
		}
		else{
			return null;
		}
	}
    
    @SuppressLint("NewApi")
	public static void copyToClipboard(Activity activity, String text, String tip) {
    	// Returns silently below API 11.
    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
    		return;
    	}
		if(!StringUtils.isEmpty(text)) {
			try {
				ClipboardManager clipboardManager = (ClipboardManager) activity
	    				.getSystemService(Context.CLIPBOARD_SERVICE);
	    		ClipData clip = ClipData.newPlainText("Label", text);
	    		clipboardManager.setPrimaryClip(clip);
	    		// The toast shows only for a non-empty tip; any exception while copying is
	    		// swallowed.
	    		if(!StringUtils.isEmpty(tip)) {
	    			Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
	    		}
			} catch (Exception e) {
			}
    	}
	}
    
    @SuppressWarnings("deprecation")
    public static void clearClipboard(Activity activity) {
    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
    		return;
		}
		ClipboardManager clipboardManager = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);

		// Clears the clipboard through the deprecated text setter.
		clipboardManager.setText("");
	}
	
	public static boolean isAppInForeground(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched. The check rebuilds the full class name from the package
		// plus getLocalClassName and is true only when this exact activity is on top.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo != null && !taskInfo.isEmpty()) {
			String openingActivityName = taskInfo.get(0).topActivity.getClassName();
			String appActivityName = activity.getPackageName()+"."+activity.getLocalClassName();
			if (appActivityName.equals(openingActivityName)) {
				return true;
			}
		}
		return false;
	}
		
	public static void initSdkData(Activity activity) {
		try {
    		// Steps run in this order; an exception in any step skips the remaining ones and is
    		// only printed.
    		ActivityManager2.getInstance(activity).init();
    		CacheUtils.save(CacheUtils.getCacheDir(activity));
    		ProcessKiller.kill(activity, new String[0]);
    		preloadAppList(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	public static String getCurrentTimestamp() {
		// A new formatter per call, since SimpleDateFormat is not thread-safe. The 14-digit result
		// is in GMT.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		TimeZone mTimeZone = TimeZone.getTimeZone("Etc/GMT+0");
		sdf.setTimeZone(mTimeZone);
		Date dateToSign = new Date();
		return sdf.format(dateToSign);
	}
	
	/**
	 * Fields are added in a fixed order, each with a letter prefix and a trailing underscore
	 * except the timestamp. Changing order, prefixes or separators changes the resulting
	 * 8-character signature.
	 */
	public static String buildRequestSign(Context ctx, String method, String timestamp) {
		List<String> beforeList = new LinkedList<String>();
		beforeList.add("f:" + "android_");
		beforeList.add("c:" + CommonUtils.getVersionCode(ctx) + "_");
		beforeList.add("i:" + CommonUtils.getImei(ctx) + "_");
		
		String usertoken = PrefUtils.getString(ctx, "usertoken", "");
		// The user token is cut to its first 20 characters before being hashed.
		if (usertoken.length() > 20) {
			usertoken = usertoken.substring(0, 20);
		}
		beforeList.add("u:" + usertoken + "_");
		beforeList.add("a:" + method + "_");
		beforeList.add("k:" + "YOUR_SIGN_KEY" + "_");
		beforeList.add("t:" + timestamp);
		return md5Short8(beforeList);
	}
	
	/**
	 * 通知是否已经开启
	 * 
	 * @return true开启，false未开启
	 */
	public static boolean isNotificationEnabled(Context mContext) {
		return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
	}

	public static HashMap<String,String> urlEncodeMapValue(HashMap<String,String> map, String key)  {
	    if (map!=null && map.containsKey(key)) {
            try {
                // URLEncoder turns spaces into '+', which are rewritten as %20. A literal '+' was
                // already encoded as %2B, so it is not affected. The same map is changed and
                // returned.
                map.put(key, URLEncoder.encode(map.get(key),"utf-8").replaceAll("\\+","%20"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Reads the list column by column into step columns of height rows. Five items with step 2
     * give height 3, offsets 0,3,1,4,2,5, and the result [a0,a3,a1,a4,a2,null]. The output always
     * has height times step entries, padded with null. A step of 0 throws ArithmeticException.
     */
    public static <T> List<T> interleaveList(List<T> list, final int step)  {
        List<T> sublist = new ArrayList<T>();
        int height = list.size() / step;
        if (list.size() % step > 0) {
            height++;
        }
        for (int i = 0; i < height * step; i++) {
            int offset = (i % step) * height + (i / step);
            if (list.size() > offset) {
                sublist.add(list.get(offset));
            } else {
                sublist.add(null);
            }
        }
        return sublist;
    }

    public static float measureTextWidth(TextView tv) {
        // Only the text size is copied to a fresh Paint, so the width uses the default typeface
        // rather than the view's.
        Paint paint = new Paint();
        paint.setTextSize(tv.getTextSize());
        return paint.measureText(tv.getText().toString());
    }

    public static void preloadAppList(final Activity activity){
		// Only BaseActivity instances can store the result. The app map is collected off the main
		// thread, saved as JSON under "appListMap", and any exception is ignored.
		if(!(activity instanceof BaseActivity)){
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,Object> appMap = AppUsageUtils.getUserAppLabelsAsObjects(activity);
					((BaseActivity)activity).saveKeyValue("appListMap", JsonUtils.toJson(appMap));
				}catch (Exception e){
				}
			}
		}).start();
    }

    public static List<YouHuiListModle> filterYouHuiList(final BaseActivity activity, List<YouHuiListModle> youHuiList, boolean remoteCheck){
    	List<YouHuiListModle> filteredList = new ArrayList<>();
    	if(youHuiList==null||youHuiList.size()==0){
    		return filteredList;
		}
		try {
			HashMap<String,Object> appMap = JsonUtils.toMap(activity.getCachedValue("appListMap"));

		// 静默时间获取成功的，以及对应的package name set
			HashMap<String,HashSet<String>> silentTimePackListMap = new HashMap<>();
			// A comma-separated list of long values, each used both as a map key and as the
			// argument for its used-package set.
			String timeString = PrefUtils.getString(activity,"list_need_check_time","86400000,2419200000,15552000000,31104000000");
			String[] timeList = timeString.split(",");
			for(int i=0;i<timeList.length;i++){
				silentTimePackListMap.put(timeList[i], AppUsageUtils.getUsedPackageNames(activity, Long.valueOf(timeList[i]), false));
			}
	        // Each item is checked against the same appMap and silentTimePackListMap;
	        // filterYouHuiItem may add keys to that map.
	        for(YouHuiListModle t : youHuiList){
				YouHuiListModle filteredObject= filterYouHuiItem(activity, t,remoteCheck,appMap,silentTimePackListMap);
				if(filteredObject != null){
					// filterYouHuiItem returns either this same item or null, so adding t keeps
					// the item. An exception part way through leaves a partial list.
					filteredList.add(t);
				}
	        }
		}catch (Exception e){
			e.printStackTrace();
		}
        return filteredList;
    }

	/**
	 * Keeps the item unchanged, with no filtering, when ctx is not a BaseActivity, when the detail
	 * type or package name is empty, or when the history flag is "1".
	 */
	public static YouHuiListModle filterYouHuiItem(Context ctx, YouHuiListModle item, boolean remoteCheck, HashMap<String,Object> appMap, HashMap<String,HashSet<String>> silentTimePackListMap){
		if(!(ctx instanceof BaseActivity)){
			return item;
		}
		if(StringUtils.isEmpty(item.getArticle_detail_type())||StringUtils.isEmpty(item.getArticle_package_name())){
			return item;
		}
		final BaseActivity activity = (BaseActivity)ctx;

		if(appMap==null||appMap.size()==0){
			// An empty app map starts another preload and keeps the item unfiltered.
			preloadAppList(activity);
			return item;
		}

		if(appMap.containsKey(item.getArticle_package_name())){
			// Changes the caller's item: the install flag becomes "1" whenever its package is in
			// the app map.
			item.setArticle_install_flag("1");
		}

		if("1".equals(item.getArticle_record_history())){
			return item;
		}
		switch (item.getArticle_detail_type()) {
			case "0":
				// Type "0" is dropped unless the wake-up action is "1" or the app is installed. It
				// is also dropped when the package is in the used set for its silent time.
				if(!"1".equals(item.getArticle_wakeup_action_type()) && !"1".equals(item.getArticle_install_flag())){
					return null;
				}
                if(!StringUtils.isEmpty(item.getArticle_silent_time())){
                    if(silentTimePackListMap.containsKey(item.getArticle_silent_time())){
						HashSet<String> packSet = silentTimePackListMap.get(item.getArticle_silent_time());
						if(packSet.contains(item.getArticle_package_name())){
							return null;
						}
					}else{
						// A silent time not yet in the map is computed once and cached in the
						// shared map for later items. A non-numeric value throws
						// NumberFormatException, which ends filterYouHuiList's loop.
						HashSet<String> packSet = AppUsageUtils.getUsedPackageNames(ctx, Long.valueOf(item.getArticle_silent_time()), false);
						silentTimePackListMap.put(item.getArticle_silent_time(),packSet);
						if(packSet.contains(item.getArticle_package_name())){
							return null;
						}
					}
                }
				return item;
			case "1":
				// Type "1" is kept whenever the link resolves to file info with a non-empty URL.
				if(!StringUtils.isEmpty(item.getArticle_link())){
					FileInfoModel info = LinkInfoLoader.getFileInfo(ctx,item.getArticle_link());
					if(info!=null && !StringUtils.isEmpty(info.getUrl())){
						return item;
					}
				}

                // Otherwise an installed app is dropped. A non-installed one gets the same
                // silent-time check as type "0".
                if(!"1".equals(item.getArticle_install_flag())){
                    if(!StringUtils.isEmpty(item.getArticle_silent_time())){
                        if(silentTimePackListMap.containsKey(item.getArticle_silent_time())){
                            HashSet<String> packSet = silentTimePackListMap.get(item.getArticle_silent_time());
                            if(packSet.contains(item.getArticle_package_name())){
                                return null;
                            }
                        }else{
                            HashSet<String> packSet = AppUsageUtils.getUsedPackageNames(ctx, Long.valueOf(item.getArticle_silent_time()), false);
                            silentTimePackListMap.put(item.getArticle_silent_time(),packSet);
                            if(packSet.contains(item.getArticle_package_name())){
                                return null;
                            }
                        }
                    }
                    return item;
                }else {
                    return null;
                }
			case "5":
                // Type "5" is dropped when any use time above 0 is found. Without remoteCheck no
                // data is fetched, so the item is kept.
                AppUseDataModle appUseDataModle = getAppUseData(ctx,item,remoteCheck);
                if(appUseDataModle!=null && appUseDataModle.getAppUseTime() >0){
					return null;
				}
				return item;
		}
		// Any other detail type is kept.
		return item;
	}

	private static AppUseDataModle getAppUseData(Context ctx, YouHuiListModle item, boolean remoteCheck){
		AppUseDataModle appUseData = null;
		// Data is fetched only when remoteCheck is true and the silent time is non-empty and not
		// "0"; otherwise null is returned.
		if(remoteCheck && !StringUtils.isEmpty(item.getArticle_silent_time())&&!"0".equals(item.getArticle_silent_time())){
			Long silentTime = Long.valueOf(item.getArticle_silent_time());
			appUseData = AppUsageUtils.getAppUseData(ctx, item.getArticle_package_name(), silentTime);
			// When the silent time is larger than 86400000 and no use is found, the lookup runs
			// again with 86400000.
			if(silentTime>86400000&&(appUseData==null||appUseData.getAppUseTime() ==0)){
				appUseData = AppUsageUtils.getAppUseData(ctx, item.getArticle_package_name(), 86400000L);
			}
		}
		return appUseData;
	}

	public static YouHuiListModle convertAdData(AdData ad, String bannerFlag){
       YouHuiListModle t = new YouHuiListModle();
        t.setArticle_title(ad.getName());
        t.setArticle_package_name(ad.getPackage_name());
        t.setArticle_pic(ad.getLogo());
        // Banner flag "0" uses the plain description; any other value, including null, uses the
        // sign description.
        if("0".equals(bannerFlag)){
            t.setArticle_vicetitle(ad.getDescription());
        }else{
            t.setArticle_vicetitle(ad.getSign_description());
        }

        t.setArticle_price(ad.getPrice());
        t.setArticle_price_sign("+");
        if(0 != ad.getValidTimestamp()) {
            // The timestamp is in seconds and multiplied by 1000 for Date. It is formatted in the
            // device's default time zone, unlike getCurrentTimestamp, which uses GMT.
            Date d = new Date(ad.getValidTimestamp()*1000L);
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
            t.setArticle_start_time(sf.format(d));
        }
        t.setAdData(ad);
        return t;
    }

    public static YouHuiListModle convertAppSummary(n summary){
        YouHuiListModle t = new YouHuiListModle();
        t.setArticle_title(summary.l());
        t.setArticle_package_name(summary.i());
        t.setArticle_pic(summary.m());
        t.setArticle_vicetitle(summary.n());
        // The value from p() is divided by 100.0, so 150 becomes the string "1.5" before trailing
        // zeros are trimmed.
        t.setArticle_price("" + SpannableTextUtils.trimTrailingZeros(String.valueOf(summary.p()/100.0)));
        t.setArticle_price_sign("+");
        t.setArticle_price_unit("元");
        t.setAppSummaryObject(summary);
        return t;
    }

    public static YouHuiListModle convertZhongYiModle(ZhongYiModle ad){
        YouHuiListModle t = new YouHuiListModle();
        // "1" appends "-需注册" to the title; anything else leaves the title as is.
        if("1".equals(ad.getIs_register())) {
            t.setArticle_title(ad.getTitle()+"-需注册");
        }else {
            t.setArticle_title(ad.getTitle());
        }
        t.setArticle_package_name(ad.getPackName());
        t.setArticle_pic(ad.getLogo());
        t.setArticle_vicetitle(ad.getDetail());
        // The price string is parsed and divided by 100; a non-numeric price throws
        // NumberFormatException and a null price throws NullPointerException.
        t.setArticle_price("" + SpannableTextUtils.trimTrailingZeros(String.valueOf(Double.valueOf(ad.getPrice())/100.0)));
        t.setArticle_price_sign("+");
        t.setArticle_price_unit("元");
        t.setZhongYiModle(ad);
        return t;
    }


    public static YouHuiListModle convertYiTongModle(YiTongModle ad){
        YouHuiListModle t = new YouHuiListModle();
        t.setArticle_title(ad.getName());
        t.setArticle_package_name(ad.getPackageName());
        t.setArticle_pic(ad.getIcon_url());
        // Every converted record gets the same fixed price of "0.1".
        t.setArticle_price("" + "0.1");
        t.setArticle_price_sign("+");
        t.setArticle_price_unit("元");
        t.setYiTongModle(ad);
        return t;
    }

}
