/*
 * Mutable holder for one app entry, filled through setters and read through getters with no
 * checks, so fields left unset stay null or 0. appPhoto holds a drawable resource id, which the
 * adapter applies as a view background, and appPackageName is what the activity appends to the
 * market URL.
 */
package com.ixbevik.googleplay;

/**
 * Plain holder for one app entry.
 */
public class GoogleApplication {
	private int appId;
	private String appName;
	private String appPackageName;
	private int appPhoto;
	private String appDescription;

	public void setAppId(int appId) {
		this.appId = appId;
	}



	public void setAppName(String appName) {
		this.appName = appName;
	}


	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}



	public void setAppPhoto(int appPhoto) {
		this.appPhoto = appPhoto;
	}



	public void setAppDescription(String description) {
		this.appDescription = description;
	}


	public int getAppId() {
		return appId;
	}



	public String getAppName() {
		return appName;
	}


	public String getAppPackageName() {
		return appPackageName;
	}


	public int getAppPhoto() {
		return appPhoto;
	}
	
	public String getAppDescription() {
		return appDescription;
	}



	
}
