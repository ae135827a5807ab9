/*
 * Holds one entry of a mission list as string properties with getters and setters, extending
 * BaseModle. Every accessor only stores or returns its field, so nothing here checks or converts a
 * value. Fields left unset stay null.
 */
package com.melredor.zhuanba.bean;

public class MissionListModle extends BaseModle{
	    private String bar;
	    private String section_show_type;
	    private String taskType;

    public String getSection_show_type() {
        return section_show_type;
    }

    public void setSection_show_type(String section_show_type) {
        this.section_show_type = section_show_type;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getBar() {
		return bar;
	}
	public void setBar(String bar) {
		this.bar = bar;
	}
	/**
	 * The taskMilestone fields below are all Strings, even where they carry codes or flags, so
	 * callers compare them as text (status "2", not the number 2).
	 */
	private String taskMilestoneTitle;//种草视频进度条显示标题
	private String taskMilestoneSubTitle;//种草视频进度条显示mini标题
	private String taskMilestoneBtnDes;//种草视频进度条显示提现金额
	private String taskMilestoneStatus;//提现按钮状态：0 点击后出toast，1 按钮变绿，点击无效，2 按钮变红 点击跳转
	private String taskMilestoneIcon;//钞票Icon
	private String taskMilestoneShowRed;//是否显示小红点

	public String getTaskMilestoneTitle() {
		return taskMilestoneTitle;
	}

	public void setTaskMilestoneTitle(String taskMilestoneTitle) {
		this.taskMilestoneTitle = taskMilestoneTitle;
	}


	public String getTaskMilestoneSubTitle() {
		return taskMilestoneSubTitle;
	}

	public void setTaskMilestoneSubTitle(String taskMilestoneSubTitle) {
		this.taskMilestoneSubTitle = taskMilestoneSubTitle;
	}

	public String getTaskMilestoneBtnDes() {
		return taskMilestoneBtnDes;
	}

	public void setTaskMilestoneBtnDes(String taskMilestoneBtnDes) {
		this.taskMilestoneBtnDes = taskMilestoneBtnDes;
	}
	
	/**
	 * Returns the raw string with no check that it is one of the three listed codes, so null or
	 * any other value passes through unchanged.
	 */
	public String getTaskMilestoneStatus() {
		return taskMilestoneStatus;
	}

	public void setTaskMilestoneStatus(String taskMilestoneStatus) {
		this.taskMilestoneStatus = taskMilestoneStatus;
	}

	public String getTaskMilestoneIcon() {
		return taskMilestoneIcon;
	}

	public void setTaskMilestoneIcon(String taskMilestoneIcon) {
		this.taskMilestoneIcon = taskMilestoneIcon;
	}
	
	public String getTaskMilestoneShowRed() {
    return taskMilestoneShowRed;
  }

  public void setTaskMilestoneShowRed(String taskMilestoneShowRed) {
    this.taskMilestoneShowRed = taskMilestoneShowRed;
  }
}
