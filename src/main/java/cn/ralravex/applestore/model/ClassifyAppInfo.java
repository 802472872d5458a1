/*
 * Describes one app in the store's listings. A first group of fields gives identity, download
 * link, both version strings, size, rating, genre, description and update notes. A second group,
 * marked @Optional, holds per-item state such as the open flag, progress, state code and text,
 * list position and speed. Every accessor reads or writes its public field directly with no
 * validation, so the fields can also be changed without the setters. The type is the element of
 * the arrays in AppUpdate, FavApp, MostUsedApp, SearchApp and IndexApp.Classify, so a change here
 * reaches all of them.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;
import cn.buding.common.json.Optional;

public class ClassifyAppInfo implements JSONBean{
	private static final long serialVersionUID = 229069463760291901L;
	/**
	 * Version, size and genre values are kept as strings and are never parsed or converted in this
	 * class.
	 */
	public String app_icon;
	public String app_name;
	public String app_download;
	public String app_bundleid;
	public String app_version;
	/**
	 * app_version and app_version_new sit side by side, but nothing here compares them.
	 */
	public String app_version_new;
	public String app_filesize;
	/**
	 * app_id is a long and app_rating a double, unlike the string fields around them.
	 */
	public long app_id;
	public double app_rating;
	public String genre_name;
	public String app_description;
	public String app_update_info;
	@Optional
	public boolean isOpen;//是否展开
	/**
	 * progressSize is a long and progress an int, and neither is derived from the other here, so
	 * callers must keep them in step.
	 */
	@Optional
	public long progressSize;
	@Optional
	public int state;
	@Optional
	public String state_text;
	@Optional
	public int progress;
	@Optional
	public int position;
	@Optional
	public String speed;
	/**
	 * genername and genreid are separate fields from genre_name; setting one leaves the other
	 * unchanged.
	 */
	@Optional
	public String genername;
	@Optional
	public int genreid;
	public String getApp_bundleid() {
		return app_bundleid;
	}
	public String getApp_description() {
		return app_description;
	}
	public String getApp_download() {
		return app_download;
	}
	public String getApp_filesize() {
		return app_filesize;
	}
	public String getApp_icon() {
		return app_icon;
	}
	public long getApp_id() {
		return app_id;
	}
	public String getApp_name() {
		return app_name;
	}
	public double getApp_rating() {
		return app_rating;
	}
	public String getApp_update_info() {
		return app_update_info;
	}
	public String getApp_version() {
		return app_version;
	}
	public String getApp_version_new() {
		return app_version_new;
	}
	public String getGenername() {
		return genername;
	}
	public String getGenre_name() {
		return genre_name;
	}
	public int getGenreid() {
		return genreid;
	}
	public int getPosition() {
		return position;
	}
	public int getProgress() {
		return progress;
	}
	public long getProgressSize() {
		return progressSize;
	}
	public String getSpeed() {
		return speed;
	}
	public int getState() {
		return state;
	}
	public String getState_text() {
		return state_text;
	}
	public boolean isOpen() {
		return isOpen;
	}
	public void setApp_bundleid(String app_bundleid) {
		this.app_bundleid = app_bundleid;
	}
	public void setApp_description(String app_description) {
		this.app_description = app_description;
	}
	public void setApp_download(String app_download) {
		this.app_download = app_download;
	}
	public void setApp_filesize(String app_filesize) {
		this.app_filesize = app_filesize;
	}
	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}
	public void setApp_id(long app_id) {
		this.app_id = app_id;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public void setApp_rating(double app_rating) {
		this.app_rating = app_rating;
	}
	public void setApp_update_info(String app_update_info) {
		this.app_update_info = app_update_info;
	}
	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}
	public void setApp_version_new(String app_version_new) {
		this.app_version_new = app_version_new;
	}
	public void setGenername(String genername) {
		this.genername = genername;
	}
	public void setGenre_name(String genre_name) {
		this.genre_name = genre_name;
	}
	public void setGenreid(int genreid) {
		this.genreid = genreid;
	}
	/**
	 * Writes isOpen, whose getter is isOpen(), following the boolean accessor pattern.
	 */
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public void setProgressSize(long progressSize) {
		this.progressSize = progressSize;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setState_text(String state_text) {
		this.state_text = state_text;
	}
	
  
}
