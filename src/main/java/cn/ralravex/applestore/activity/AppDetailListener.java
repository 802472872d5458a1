/*
 * Receives the loaded app detail from AppDetailFragment once its load succeeds.
 */
package cn.ralravex.applestore.activity;

import cn.ralravex.applestore.model.AppDetail;

public interface AppDetailListener
{
	public abstract void onAppDetailLoaded(AppDetail appDetail);
}
