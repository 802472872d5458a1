/*
 * Groups apps by genre in two levels. The outer bean holds an array of Classify entries, and each
 * Classify pairs a genre name and id with its own ClassifyAppInfo array. GenreData reuses Classify
 * for a single genre.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

public class IndexApp implements JSONBean{
	public static class Classify implements JSONBean{
		private static final long serialVersionUID = 6485855129678971501L;
		public String genre_name;
		public int genre_id;
		/**
		 * Null until set, and a null or empty array is stored as given.
		 */
		public ClassifyAppInfo[] apps_info;
		public ClassifyAppInfo[] getApps_info() {
			return apps_info;
		}
		public int getGenre_id() {
			return genre_id;
		}
		public String getGenre_name() {
			return genre_name;
		}
		public void setApps_info(ClassifyAppInfo[] apps_info) {
			this.apps_info = apps_info;
		}
		public void setGenre_id(int genre_id) {
			this.genre_id = genre_id;
		}
		public void setGenre_name(String genre_name) {
			this.genre_name = genre_name;
		}
		
	}
	private static final long serialVersionUID = -2816741098260347608L;
	public IndexApp.Classify [] data;
	public IndexApp.Classify[] getData() {
		return data;
	}
	public void setData(IndexApp.Classify[] data) {
		this.data = data;
	}
	
}
