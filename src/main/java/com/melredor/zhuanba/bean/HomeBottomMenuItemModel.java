/*
 * Describes one bottom navigation item through string settings for its title, images, header,
 * order and action. Two helpers turn the action type and header type strings into ints, each with
 * its own fallback when the text is missing or not a whole number, so callers can branch on
 * numbers without handling parse errors.
 */
package com.melredor.zhuanba.bean;

public class HomeBottomMenuItemModel extends BaseModle{

	/**
	 * showHeadTitle : 显示头标
	 * showTitle : 显示标题
	 * sImg : 选中图片
	 */
	private String title;
	private String actionType;
	private String extendParame;
	private String flag;
	private String headImg;
	private String headType;
	private String img;
	private String imgBg;
	private String itemShowFlag;
	private String order;
	private String showHeadTitle;
	private String showTitle;
	private String sImg;
	private String imgRadio;


	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getsImg() {
		return sImg;
	}

	public void setsImg(String sImg) {
		this.sImg = sImg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgBg() {
		return imgBg;
	}

	public void setImgBg(String imgBg) {
		this.imgBg = imgBg;
	}

	public String getShowTitle() {
		return showTitle;
	}

	public void setShowTitle(String showTitle) {
		this.showTitle = showTitle;
	}

	public String getShowHeadTitle() {
		return showHeadTitle;
	}

	public void setShowHeadTitle(String showHeadTitle) {
		this.showHeadTitle = showHeadTitle;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getItemShowFlag() {
		return itemShowFlag;
	}

	public void setItemShowFlag(String itemShowFlag) {
		this.itemShowFlag = itemShowFlag;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getExtendParame() {
		return extendParame;
	}

	public void setExtendParame(String extendParame) {
		this.extendParame = extendParame;
	}

	public String getHeadType() {
		return headType;
	}

	public void setHeadType(String headType) {
		this.headType = headType;
	}

	public String getImgRadio() {
		return imgRadio;
	}

	public void setImgRadio(String imgRadio) {
		this.imgRadio = imgRadio;
	}

	public HomeBottomMenuItemModel() {
		super();
	}

	/**
	 * Sets thirteen of the fourteen fields; imgRadio is not a parameter, so it stays null until
	 * setImgRadio is called.
	 */
	public HomeBottomMenuItemModel(String title, String actionType,
								   String extendParame, String flag, String headImg, String headType,
								   String img, String imgBg, String itemShowFlag, String order,
								   String showHeadTitle, String showTitle, String sImg) {
		super();
		this.title = title;
		this.actionType = actionType;
		this.extendParame = extendParame;
		this.flag = flag;
		this.headImg = headImg;
		this.headType = headType;
		this.img = img;
		this.imgBg = imgBg;
		this.itemShowFlag = itemShowFlag;
		this.order = order;
		this.showHeadTitle = showHeadTitle;
		this.showTitle = showTitle;
		this.sImg = sImg;
	}

	/**
	 * 获取实际类型
	 * @return int 类型
	 */
	public int getActionTypeInt() {
		// Starts at -1 and keeps it if parsing fails: "3" gives 3, while null, "", "abc" or "3.0"
		// all give -1.
		int action = -1;
		try {
			action = Integer.parseInt(actionType);
		} catch (Exception e) {
		}
		return action;
	}

	/**
	 * 获取实际类型
	 * @return int 类型
	 */
	public int getHeadTypeInt() {
		// The fallback here is 2, unlike getActionTypeInt: "1" gives 1, while null or "x" gives 2.
		// The local variable hides the field, which is why the parse reads this.headType.
		int headType = 2;
		try {
			headType = Integer.parseInt(this.headType);
		} catch (Exception e) {
		}
		return headType;
	}
}
