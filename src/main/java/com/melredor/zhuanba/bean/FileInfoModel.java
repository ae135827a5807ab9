/*
 * Tracks one file download: its stored name, link and id, bytes finished against total length, and
 * stop, running and done flags. The helper methods resolve fileName under
 * DownloadManager2.DOWNLOAD_PATH to look at the file on disk, so fileName must be set before they
 * are called.
 */
package com.melredor.zhuanba.bean;

import com.melredor.zhuanba.download.DownloadManager2;

import java.io.File;

/**
 * 文件下载信息
 */
public class FileInfoModel extends BaseModle {

	/**
	 * 文件下载存储的名称
	 */
	private String fileName;
	/** 已下载文件长度 */
	private int finished;
	/** 文件长度 */
	private int length;
	/** 文件下载链接 */
	private String url;
	/** 是否停止 */
	private boolean isStop = false;
	/**
	 * 是否正在下载
	 */
	private boolean isDownLoading = false;
	/** 完成所有任务 */
	private boolean isDoneTask = false;
	/**
	 * 文件的id
	 */
	private String fileId;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFinished() {
		return finished;
	}

	/**
	 * Nothing ties finished to length here; both are int, so they hold sizes up to 2,147,483,647
	 * bytes.
	 */
	public void setFinished(int finished) {
		this.finished = finished;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	

	public boolean isDownLoading() {
		return isDownLoading;
	}

	public void setDownLoading(boolean isDownLoading) {
		this.isDownLoading = isDownLoading;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public boolean isDoneTask() {
		return isDoneTask;
	}

	public void setDoneTask(boolean isDoneTask) {
		this.isDoneTask = isDoneTask;
	}
	
	/**
	 * Counts as finished only when some bytes were received and the count equals the length:
	 * finished 0 with length 0 gives false, 500 of 1000 gives false, 1000 of 1000 gives true.
	 */
	public boolean isDownloadFinished(){
		if(finished>0){
			return (finished==length);
		}
		return false;
	}
	
	/**
	 * Checks the disk, independent of the finished and length counters, so a partly downloaded
	 * file still reports true.
	 */
	public boolean isFileExist(){
		File apkFile = new File(DownloadManager2.DOWNLOAD_PATH, fileName);
		if(apkFile!=null){
			return apkFile.exists();
		}
		return false;
	}
	
	/**
	 * File.length reports 0 for a missing file, so 0 here means either absent or empty.
	 */
	public long fileLength(){
		File apkFile = new File(DownloadManager2.DOWNLOAD_PATH, fileName);
		if(apkFile!=null){
			return apkFile.length();
		}
		return 0;
	}
	
	
	/**
	 * Joins directory and name with "/" by hand, naming the same location the two methods above
	 * open.
	 */
	public String getFilePath(){
		return DownloadManager2.DOWNLOAD_PATH+"/"+fileName;
	}
	
	
}
