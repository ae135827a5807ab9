/*
 * Holds one entry's string fields (size, detail, logo, title, AdsId, PackName, price, day,
 * registration flag, intro text and images) plus a map of ZyDetailTask values keyed by string.
 * Every accessor returns or stores the given reference, so the map and the image array are shared
 * with the caller rather than copied.
 */
package com.melredor.zhuanba.bean;

import java.util.HashMap;

public class ZhongYiModle extends BaseModle {

	private String Size;
	private String Detail;
 
	private String Logo;
 
	private String Title;
	private String AdsId;
	private String PackName;
	private String Price;
	private String Day;
	private String is_register;

	/**
	 * Stays null until setTask runs; each value is looked up by its string key.
	 */
	private HashMap<String, ZyDetailTask> Task;

	private String TaskSign;
 
	private String Intro;

	private String[] IntroImg;

	public String getAdsId() {
		return AdsId;
	}

	public void setAdsId(String adsId) {
		AdsId = adsId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	public String getSize() {
		return Size;
	}

	public void setSize(String size) {
		Size = size;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public String getPackName() {
		return PackName;
	}

	public void setPackName(String packName) {
		PackName = packName;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getIs_register() {
		return is_register;
	}

	public void setIs_register(String is_register) {
		this.is_register = is_register;
	}

	public String getTaskSign() {
		return TaskSign;
	}

	public void setTaskSign(String taskSign) {
		TaskSign = taskSign;
	}

	public HashMap<String, ZyDetailTask> getTask() {
		return Task;
	}

	public void setTask(HashMap<String, ZyDetailTask> task) {
		Task = task;
	}

	public String getIntro() {
		return Intro;
	}

	public void setIntro(String intro) {
		Intro = intro;
	}

	/**
	 * Returns the stored array itself, so writing into it also changes this object's images.
	 */
	public String[] getIntroImg() {
		return IntroImg;
	}

	public void setIntroImg(String[] introImg) {
		IntroImg = introImg;
	}

	public String getDay() {
		return Day;
	}

	public void setDay(String day) {
		Day = day;
	}

	/**
	 * Task 对象
	 */
	public class ZyDetailTask {
		/**
		 * ZyDetailTask is an inner, non-static class, so creating one in code needs an enclosing
		 * instance, as in outer.new ZyDetailTask(). Its fields are package-private and set here
		 * only through the setters below.
		 */
		String TaskMoney;
		String Day;
		String TaskIntro;

		public String getDay() {
			return Day;
		}

		public void setDay(String day) {
			Day = day;
		}

		public String getTaskMoney() {
			return TaskMoney;
		}

		public void setTaskMoney(String taskMoney) {
			TaskMoney = taskMoney;
		}

		public String getTaskIntro() {
			return TaskIntro;
		}

		public void setTaskIntro(String taskIntro) {
			TaskIntro = taskIntro;
		}

	}

}
