/*
 * Holds one app's name, size text, package name, icon and a selection flag as private fields with
 * plain accessors. Unlike the other model types it implements java.io.Serializable rather than
 * JSONBean, and nothing here checks or converts the values.
 */
package cn.ralravex.applestore.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable{
	private static final long serialVersionUID = 1715088101778923702L;
	private String mAppName;
	private String mAppSize;
	private String mPackName;
	private Drawable mIcon;
	/**
	 * Starts false and changes only through setCheck.
	 */
	private boolean isCheck;
	public String getmAppName() {
		return mAppName;
	}
	public String getmAppSize() {
		return mAppSize;
	}
	public Drawable getmIcon() {
		return mIcon;
	}
	public String getmPackName() {
		return mPackName;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public void setmAppName(String mAppName) {
		this.mAppName = mAppName;
	}
	public void setmAppSize(String mAppSize) {
		this.mAppSize = mAppSize;
	}
	public void setmIcon(Drawable mIcon) {
		this.mIcon = mIcon;
	}
	public void setmPackName(String mPackName) {
		this.mPackName = mPackName;
	}
	
}
