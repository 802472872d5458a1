/*
 * Parsed JSON reply holding an array of word entries; setWord lets client code set or change an
 * entry's word after parsing.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

/**
 * Reply of /search/getSearchWord (hot words) and /search/getSearchRelateWord (suggestions).
 */
public class SearchWord implements JSONBean {
	private static final long serialVersionUID = -6650216741503884052L;

	public static class SearchWordModel implements JSONBean {
		private static final long serialVersionUID = 3014785927731056628L;
		public String word;
		public void setWord(String word) {
			this.word = word;
		}
	}

	public SearchWordModel[] data;
}
