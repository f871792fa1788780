package com.ixbevik.googleplay;

/**
 * Plain holder for one app entry. The setters use "Comic" names but write the app fields that the
 * getters read.
 */
public class GoogleApplication {
	private int appId;
	private String appName;
	private String appPackageName;
	private int appUri;
	private String appDescription;

	public void setComicId(int comicId) {
		this.appId = comicId;
	}



	public void setComicName(String comicName) {
		this.appName = comicName;
	}


	public void setComicPackageName(String comicPackageName) {
		this.appPackageName = comicPackageName;
	}



	/**
	 * Takes a drawable resource id, which the adapter uses as the item image.
	 */
	public void setComicUri(int comicUri) {
		this.appUri = comicUri;
	}



	public void setComicDescription(String description) {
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


	public int getAppUri() {
		return appUri;
	}
	
	public String getAppDescription() {
		return appDescription;
	}



	
}
