/*
 * Parsed JSON reply listing genres as id and name pairs in the data array; the getters return the
 * public fields unchanged.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

/**
 * Reply of /home/getAllGenres: every genre's id and name.
 */
public class Genres implements JSONBean {
	private static final long serialVersionUID = 5518046307215592170L;

	public static class GenresModel implements JSONBean {
		private static final long serialVersionUID = -1865720375126043355L;
		public int genre_id;
		public String genre_name;
		public int getGenre_id() {
			return genre_id;
		}
		public String getGenre_name() {
			return genre_name;
		}
	}

	/**
	 * ApiStandInTest compares this array with the index sections by position, so its order
	 * matters.
	 */
	public GenresModel[] data;
}
