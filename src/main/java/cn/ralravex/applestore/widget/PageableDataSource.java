/*
 * Lets the controller reach the adapter's backing list, which it edits in place.
 */
package cn.ralravex.applestore.widget;

import java.util.List;

public interface PageableDataSource {
	/**
	 * 返回列表中全部数据
	 * @return 列表中当前全部数据
	 */
	List getData();
}
