/*
 * Receives page requests; page can be -1 (no more data) or -2 (no backing list).
 */
package cn.ralravex.applestore.widget;

public interface OnLoadPageListener {
	void onLoadPage(@SuppressWarnings("rawtypes") PageableListController pageable, int page);
}
