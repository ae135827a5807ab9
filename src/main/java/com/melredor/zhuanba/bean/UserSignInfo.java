package com.melredor.zhuanba.bean;

import java.util.List;

/**
 * Groups today's sign-in flag, a consecutive-day count, a list of per-day entries and a banner,
 * all kept exactly as set; SignInfoListBean is the element type of that list.
 */
public class UserSignInfo {
	private String IsSignToday;
	private String SerialDays;
	/**
	 * Stays null until set; nothing here creates an empty list.
	 */
	private List<SignInfoListBean> SignInfoList;
	private BannerModle SignInBanner;
	public BannerModle getSignInBanner() {
		return SignInBanner;
	}

	public void setSignInBanner(BannerModle signInBanner) {
		SignInBanner = signInBanner;
	}

	public String getIsSignToday() {
		return IsSignToday;
	}

	public void setIsSignToday(String IsSignToday) {
		this.IsSignToday = IsSignToday;
	}

	public String getSerialDays() {
		return SerialDays;
	}

	public void setSerialDays(String SerialDays) {
		this.SerialDays = SerialDays;
	}

	public List<SignInfoListBean> getSignInfoList() {
		return SignInfoList;
	}

	public void setSignInfoList(List<SignInfoListBean> SignInfoList) {
		this.SignInfoList = SignInfoList;
	}

	/**
	 * Static nested, so entries can be built without a UserSignInfo instance; each holds a
	 * picture, a caption and two coin amounts as strings.
	 */
	public static class SignInfoListBean {
		private String Pic;
		private String BottomDesc;
		private String Coins;
		private String AddCoins;

		public String getPic() {
			return Pic;
		}

		public void setPic(String Pic) {
			this.Pic = Pic;
		}

		public String getBottomDesc() {
			return BottomDesc;
		}

		public void setBottomDesc(String BottomDesc) {
			this.BottomDesc = BottomDesc;
		}

		public String getCoins() {
			return Coins;
		}

		public void setCoins(String Coins) {
			this.Coins = Coins;
		}

		public String getAddCoins() {
			return AddCoins;
		}

		public void setAddCoins(String AddCoins) {
			this.AddCoins = AddCoins;
		}
	}
}
