/*
 * Holds one user's profile, balances and sign-in data, and links it to local storage. Instance
 * fields carry the values set on one object, while the static methods read and write values under
 * fixed string keys through PrefUtils, so those values outlive the object. A login is persisted in
 * two calls: save for mid, openid, name, head and type, and successLogin for token, email,
 * new-user flag, uId and login status. exitLogin blanks most of those keys and sets the status
 * back to 0. A getter and its setter only agree while they use the same key string, such as
 * "uer_login_flaSg" for the login status.
 */
package com.melredor.zhuanba.bean;

import android.app.Activity;
import android.content.Context;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户
 * 
 */
public class UserInfoModle extends BaseModle {
	private static final long serialVersionUID = -6109573195490710108L;

	private String mid;
	private String openid;
	private String head;
	private String name;
	private String type;
	private String id;
	private String uId;
	private String level;// 等级
	private String email;// 邮箱

	private String isOldUser;

	private String jinBiUrl;
	private String yuEUrl;
	private String worker;// 职业
	private String age;// 年龄
	/**
	 * Level badge drawables indexed by level number; getUserLevelImgId clamps levels into indexes
	 * 0 through 6 of this array, so adding a drawable here raises the highest level it can show.
	 */
	private static final int[] userLevel = { R.drawable.uv0, R.drawable.uv1, R.drawable.uv2, R.drawable.uv3, R.drawable.uv4,
			R.drawable.uv5, R.drawable.uv6 };
	private String sexType;// 性别

	/**
	 * Starts as "0" rather than null, as do taskAmout and withdrewAmount, so those getters return
	 * "0" before any setter runs.
	 */
	private String currentCoin = "0";// 当前金币
	private String currentCoinMoney;// 当前金币的钱数
	private UserSignInfo signInfo;// 签到信息
	private String isHasPhone;
	private String MobilePhone;

	private String totalAmount;
	private String dailyAmount;
	private String prepayAmount;
	private String taskAmout = "0";
	private String withdrewAmount = "0";

	// kbx
	private String plusIcon;
	private String plusUrl;
	private String jinBi;
	private String kbxTitle;
	private String kbxIcon;
	private String kbxTime;
	private String kbxTColor;
	private String kbxUrl;
	private String yuE;

	private String signTitle;
	private String signUrl;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIsOldUser() {
		return isOldUser;
	}

	public void setIsOldUser(String isOldUser) {
		this.isOldUser = isOldUser;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getYuE() {
		return yuE;
	}

	public String getSexType() {
		return sexType;
	}

	public void setSexType(String sexType) {
		this.sexType = sexType;
	}

	public void setYuE(String yuE) {
		this.yuE = yuE;
	}

	public String getPlusUrl() {
		return plusUrl;
	}

	public void setPlusUrl(String plusUrl) {
		this.plusUrl = plusUrl;
	}

	public String getKbxTime() {
		return kbxTime;
	}

	public void setKbxTime(String kbxTime) {
		this.kbxTime = kbxTime;
	}

	public String getJinBi() {
		return jinBi;
	}

	public void setJinBi(String jinBi) {
		this.jinBi = jinBi;
	}

	public String getKbxUrl() {
		return kbxUrl;
	}

	public void setKbxUrl(String kbxUrl) {
		this.kbxUrl = kbxUrl;
	}

	public String getKbxTitle() {
		return kbxTitle;
	}

	public void setKbxTitle(String kbxTitle) {
		this.kbxTitle = kbxTitle;
	}

	public String getKbxIcon() {
		return kbxIcon;
	}

	public void setKbxIcon(String kbxIcon) {
		this.kbxIcon = kbxIcon;
	}

	public String getKbxTColor() {
		return kbxTColor;
	}

	public void setKbxTColor(String kbxTColor) {
		this.kbxTColor = kbxTColor;
	}

	public String getPlusIcon() {
		return plusIcon;
	}

	public void setPlusIcon(String plusIcon) {
		this.plusIcon = plusIcon;
	}

	public String getJinBiUrl() {
		return jinBiUrl;
	}

	public void setJinBiUrl(String jinBiUrl) {
		this.jinBiUrl = jinBiUrl;
	}

	public String getYuEUrl() {
		return yuEUrl;
	}

	public void setYuEUrl(String yuEUrl) {
		this.yuEUrl = yuEUrl;
	}

	public String getIsHasPhone() {
		return isHasPhone;
	}

	public void setIsHasPhone(String isHasPhone) {
		this.isHasPhone = isHasPhone;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}

	/**
	 * Leaves openid null, so save then passes null as the openid unless the six-argument
	 * constructor was used.
	 */
	public UserInfoModle(String id, String mid, String head, String name, String type) {
		this.id = id;
		this.mid = mid;
		this.head = head;
		this.name = name;
		this.type = type;
	}

	public UserInfoModle() {
	}

	public UserInfoModle(String id, String mid, String openid, String head, String name, String type) {
		// Differs from the five-argument form only in also setting openid; every other field keeps
		// its default.
		this.id = id;
		this.mid = mid;
		this.openid = openid;
		this.head = head;
		this.name = name;
		this.type = type;
	}

	public String getPrepayAmount() {
		return prepayAmount;
	}

	public void setPrepayAmount(String prepayAmount) {
		this.prepayAmount = prepayAmount;
	}

	public String getCurrentCoin() {
		return currentCoin;
	}

	public void setCurrentCoin(String currentCoin) {
		this.currentCoin = currentCoin;
	}

	public String getCurrentCoinMoney() {
		return currentCoinMoney;
	}

	public void setCurrentCoinMoney(String currentCoinMoney) {
		this.currentCoinMoney = currentCoinMoney;
	}

	public UserSignInfo getSignInfo() {
		return signInfo;
	}

	public void setSignInfo(UserSignInfo signInfo) {
		this.signInfo = signInfo;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getDailyAmount() {
		return dailyAmount;
	}

	public void setDailyAmount(String dailyAmount) {
		this.dailyAmount = dailyAmount;
	}

	public String getTaskAmout() {
		return taskAmout;
	}

	public void setTaskAmout(String taskout) {
		this.taskAmout = taskout;
	}

	public String getWithdrewAmount() {
		return withdrewAmount;
	}

	public void setWithdrewAmount(String withdrewAmount) {
		this.withdrewAmount = withdrewAmount;
	}

	public String getSignTitle() {
		return signTitle;
	}

	public void setSignTitle(String signTitle) {
		this.signTitle = signTitle;
	}

	public String getSignUrl() {
		return signUrl;
	}

	public void setSignUrl(String signUrl) {
		this.signUrl = signUrl;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param activity
	 */
	public void save(Context activity) {
		// Writes only mid, openid, name, head and type; the token, email, uId and login status are
		// written separately by successLogin, so a full login needs both calls.
		PrefUtils.putString(activity, "login_mid", mid);
		PrefUtils.putString(activity, "login_openid", openid);
		PrefUtils.putString(activity, "uer_nick_name", name);
		PrefUtils.putString(activity, "uer_logo_url", head);
		PrefUtils.putString(activity, "login_type", type);
	}

	/**
	 * 登出
	 * 
	 * @param activity
	 */
	public static void exitLogin(Activity activity) {
		// Blanks identity keys and resets the money counters to "0" and the phone flag to "-1",
		// the same defaults their getters use when a key is absent. Keys not listed, such as uId,
		// coin_count and the sex, age and work values, keep their stored values.
		PrefUtils.putString(activity, "login_openid", "");
		PrefUtils.putString(activity, "login_mid", "");
		PrefUtils.putString(activity, "uer_nick_name", "");
		PrefUtils.putString(activity, "uer_logo_url", "");
		PrefUtils.putString(activity, "login_type", "");
		PrefUtils.putString(activity, "usertoken", "");
		PrefUtils.putString(activity, "email", "");
		PrefUtils.putString(activity, "everyday_signed", "");
		PrefUtils.putString(activity, "login_user_level", "");
		PrefUtils.putString(activity, "today_make_money", "0");
		PrefUtils.putString(activity, "total_money", "0");
		PrefUtils.putString(activity, "prepay_money", "0");
		PrefUtils.putString(activity, "init_task_sdk_flag", "0");

		PrefUtils.putString(activity, "user_has_phone", "-1");
		PrefUtils.putString(activity, "user_phone_number", "");

		// The status is cleared before the analytics sign-off, so isLogin already reports false
		// when MobclickAgent is told the profile signed off.
		setLoginStatus(activity, 0);
		MobclickAgent.onProfileSignOff();
	}

	public void successLogin(Context context) {
		// Stores this object's id, not a separate token field, under "usertoken", which getToken
		// later returns.
		setToken(context, getId());
		setEmail(context, getEmail());
		// Passes the raw old-user flag, which setIsOldUser inverts into the "new_user" key.
		setIsOldUser(context, getIsOldUser());
		setUId(context, uId);
		// The status is written last, so isLogin turns true only after the other keys have been
		// written.
		setLoginStatus(context, 1);
	}

	/**
	 * 获取用户保存的登陆类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getLoginType(Context context) {
		return PrefUtils.getString(context, "login_type", "");
	}

	/**
	 * 获取Mid
	 * 
	 * @param context
	 * @return
	 */
	public static String getMid(Context context) {
		return PrefUtils.getString(context, "login_mid", "");
	}

	/**
	 * 获取openid
	 * 
	 * @param context
	 * @return
	 */
	public static String getOpenid(Context context) {
		return PrefUtils.getString(context, "login_openid", "");
	}

	/**
	 * 获取用户保存的头像地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getHeadUrl(Context context) {
		return PrefUtils.getString(context, "uer_logo_url", "");
	}

	/**
	 * Returns "" rather than null when no token was stored, so callers should test for emptiness.
	 */
	public static String getToken(Context context) {
		return PrefUtils.getString(context, "usertoken", "");
	}

	public static void setToken(Context context, String token) {
		PrefUtils.putString(context, "usertoken", token);
	}

	public static void setUId(Context context, String uid) {
		PrefUtils.putString(context, "uId", uid);
	}

	public static String getUId(Context context) {
		return PrefUtils.getString(context, "uId", "");
	}

	public static void setEmail(Context context, String email) {
		PrefUtils.putString(context, "email", email);
	}

	public static String getUserEmail(Context context) {
		return PrefUtils.getString(context, "email", "");
	}

	/**
	 * 获取昵称
	 * 
	 * @return
	 */
	public static String getNickName(Context context) {
		return PrefUtils.getString(context, "uer_nick_name", "");
	}

	/**
	 * 获取用户保存的登陆状态
	 * 
	 * @param context
	 * @return
	 */
	public static int getLoginStatus(Context context) {
		// Defaults to 0, the logged-out value, when the key was never written; successLogin writes
		// 1 and exitLogin writes 0.
		return PrefUtils.getInt(context, "uer_login_flaSg", 0);
	}

	public static void setLoginStatus(Context context, int status) {
		PrefUtils.putInt(context, "uer_login_flaSg", status);
	}

	/**
	 * 用户是否已经登陆
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context) {
		// Only the exact value 1 counts as logged in; any other stored integer, such as 2, gives
		// false.
		if (1 == getLoginStatus(context)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据 key 获取信息
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getUserInfoByKey(Context context, String key, String defValue) {
		// Shared reader for the string getters below. defValue is returned when the key was never
		// written, which is why each getter passes its own default, such as "0" or "-1".
		return PrefUtils.getString(context, key, defValue);
	}

	public static void setIsOldUser(Context context, String isOld) {
		// Inverts the flag: "1" stores "new_user" as "0", and every other value, including null or
		// "0", stores "1", so a missing flag marks the user as new.
		if ("1".equals(isOld)) {
			PrefUtils.putString(context, "new_user", "0");
		} else {
			PrefUtils.putString(context, "new_user", "1");
		}
	}

	public static void setUserSextype(Context context, String sextype) {
		PrefUtils.putString(context, "login_user_sex_type", sextype);
	}

	public static String getUserSexType(Context context) {
		return PrefUtils.getString(context, "login_user_sex_type", "0");
	}

	/**
	 * Kept under a key separate from the current sex type and not cleared by exitLogin, so it
	 * survives a sign-out.
	 */
	public static void setLastUserSextype(Context context, String sextype) {
		PrefUtils.putString(context, "last_login_user_sex_type", sextype);
	}

	public static String getLastUserSexType(Context context) {
		return PrefUtils.getString(context, "last_login_user_sex_type", "0");
	}

	public static void setUserWork(Context context, String work) {
		PrefUtils.putString(context, "login_user_worker", work);
	}

	public static String getUserWork(Context context) {
		return PrefUtils.getString(context, "login_user_worker", "0");
	}

	public static void setUserAge(Context context, String age) {
		PrefUtils.putString(context, "login_user_age", age);
	}

	/**
	 * Age, work and sex type all default to the string "0" when unset.
	 */
	public static String getUserAge(Context context) {
		return PrefUtils.getString(context, "login_user_age", "0");
	}

	public static int getUserSexTypeImgId(Context context, String localSexType) {
		int sextypeImg = -1;
		String sextype = localSexType;
		// An empty argument falls back to the stored sex type, whose default is "0".
		if (StringUtils.isEmpty(localSexType)) {
			sextype = getUserSexType(context);
		}
		// Only "1", "2" and "3" map to a picture. Anything else, including the stored default "0",
		// leaves -1, so callers must check for -1 before using the result as a resource id.
		if ("1".equals(sextype)) {
			sextypeImg = R.mipmap.user_photo_0;
		} else if ("2".equals(sextype)) {
			sextypeImg = R.mipmap.user_photo_1;
		} else if ("3".equals(sextype)) {
			sextypeImg = R.mipmap.user_photo_2;
		}

		return sextypeImg;
	}

	public int getUserLevelImgId() {
		
		if (StringUtils.isEmpty(level)) {
			return userLevel[0];
		}
		try {
			// Parses the level and clamps large values to the last index, so "9" becomes 6 and
			// shows uv6. A non-number such as "abc" throws NumberFormatException, and a negative
			// one such as "-1" throws an index exception at the array read; both are caught and
			// give uv0.
			int levelTmp = Integer.parseInt(level);
			if (levelTmp > userLevel.length - 1) {
				levelTmp = userLevel.length - 1;
			}
			return userLevel[levelTmp];
		} catch (Exception e) {
			return userLevel[0];
		}

	}

	/**
	 * Stores the value under "login_user_level", the key that exitLogin blanks and that
	 * getUserLevel reads with default "0".
	 */
	public static void setUserLevel(Context context, String sex) {
		PrefUtils.putString(context, "login_user_level", sex);
	}

	public static String getUserLevel(Context context) {
		return PrefUtils.getString(context, "login_user_level", "0");
	}

	public static String getTodayMakeMoney(Context context) {
		return getUserInfoByKey(context, "today_make_money", "0");
	}

	public static String getCoinCount(Context context) {
		return getUserInfoByKey(context, "coin_count", "0");
	}

	public static String getCoinMoney(Context context) {
		// Unlike the other money getters, this defaults to "" rather than "0", so an unset value
		// reads as empty.
		return getUserInfoByKey(context, "current_coin_money", "");
	}

	public static String getTotalMoney(Context context) {
		return getUserInfoByKey(context, "total_money", "0");
	}

	public static String getMyTask(Context context) {
		return getUserInfoByKey(context, "task_amount", "0");
	}

	public static String getPrepayMoney(Context context) {
		return getUserInfoByKey(context, "prepay_money", "0");
	}

	public static String getWithDrewAmount(Context context) {
		return getUserInfoByKey(context, "withdrewAmount", "0");
	}

	public static String getHasPhone(Context context) {
		// "-1" is the no-answer value, the same one that exitLogin and setHasPhone write.
		return getUserInfoByKey(context, "user_has_phone", "-1");
	}

	public static String getUserPhoneNumber(Context context) {
		return getUserInfoByKey(context, "user_phone_number", "");
	}
	public static void setTodayMakeMoney(Context context, String money) {
		PrefUtils.putString(context, "today_make_money", money);
	}

	public static void setCoinCount(Context context, String count) {
		PrefUtils.putString(context, "coin_count", count);
	}

	public static void setCoinMoney(Context context, String money) {
		PrefUtils.putString(context, "current_coin_money", money);
	}

	public static void setTotalMoney(Context context, String money) {
		PrefUtils.putString(context, "total_money", money);
	}

	public static void setPrepayMoney(Context context, String money) {
		PrefUtils.putString(context, "prepay_money", money);
	}

	public static void setMyTask(Context context, String money) {
		PrefUtils.putString(context, "task_amount", money);
	}

	public static void setWithDrewAmount(Context context, String withdrewAmount) {
		PrefUtils.putString(context, "withdrewAmount", withdrewAmount);
	}

	public static void setHasPhone(Context context, String hasPhone) {
		// Input that StringUtils reports as empty is replaced by "-1", the same default that
		// getHasPhone uses.
		if (!StringUtils.isEmpty(hasPhone)) {
			PrefUtils.putString(context, "user_has_phone", hasPhone);
		} else {
			PrefUtils.putString(context, "user_has_phone", "-1");
		}
	}

	public static void setUserPhoneNumber(Context context, String number) {
		PrefUtils.putString(context, "user_phone_number", number);
	}
}
