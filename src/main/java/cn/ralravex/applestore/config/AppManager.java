/*
 * Decides what action each app entry should offer: download, pause, continue, install, open,
 * update or retry. It does this by combining saved app states, download tasks and the list of
 * packages installed on the device. Every decision goes through refreshStateWithUpdate, which
 * writes both the numeric state and its label onto the ClassifyAppInfo in place.
 * applyStatesToGenre, applyStatesToIndex and getClassifyApps run it over lists of apps. The
 * installed-package list is shared state: it is loaded lazily and kept current by
 * updateInstalledPackage. The instance also fronts the index, genre, saved-state and most-used
 * DAOs. Most-used data is fetched asynchronously and stored through a callback.
 */
package cn.ralravex.applestore.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.buding.common.util.StringUtil;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.database.ClassifyAppDao;
import cn.ralravex.applestore.database.GenreAppDao;
import cn.ralravex.applestore.database.IndexAppDateDao;
import cn.ralravex.applestore.database.MostUsedAppDao;
import cn.ralravex.applestore.download.DownloadManager;
import cn.ralravex.applestore.download.DownloadTask;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.GenreData;
import cn.ralravex.applestore.model.IndexApp;
import cn.ralravex.applestore.model.MostUsedApp;
import cn.ralravex.applestore.task.ReviewApiTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppManager {

	private IndexAppDateDao indexAppDao;
	
	private GenreAppDao genreDao;

	private ClassifyAppDao classifyAppDao;
	
	private Context context;
	
	private DownloadManager downloadManager;
	
	private PackageManager packageManager;
	
	public static AppManager instance;
	
	private String downloadDir = "";
	
	/**
	 * Package-private so that MostUsedAppCallback can store the fetched result directly.
	 */
	MostUsedAppDao mostUsedAppDao;

	/** 安装到设备的应用 */
	private List installedPackages = new ArrayList();
	
	public AppManager(Context context){
		this.context = context;
		this.downloadDir = SharedPrefs.appDataDir + "/apps";
		this.indexAppDao = new IndexAppDateDao(this.context);
		this.classifyAppDao = new ClassifyAppDao(this.context);
		this.downloadManager = DownloadManager.getInstance(this.context);
		this.mostUsedAppDao = new MostUsedAppDao(this.context);
		this.genreDao = new GenreAppDao(this.context);
		this.packageManager = context.getPackageManager();
	}

	public static AppManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AppManager.class) {
				if (instance == null) {
					instance = new AppManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Sets the state code and its label together so the two never disagree; a null info is
	 * ignored.
	 */
	private void applyState(ClassifyAppInfo info, int state) {
		if (info != null) {
			info.setState(state);
			info.setState_text(getStateText(state));
		}
	}
	
	/**
	 * A segment that is not a number, such as "3b", counts as 0 in version comparison instead of
	 * aborting it.
	 */
	private long parseLongSafe(String str) {
		long result = 0;
		try {
			result = Long.parseLong(str);
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Reads the saved app states once and reuses that list for every entry; the same object is
	 * modified in place and returned.
	 */
	public GenreData applyStatesToGenre(GenreData data){
		if(data != null && data.data != null && data.data.apps_info != null){
			List savedApps = getSavedApps();
			for(int i = 0 ; i < data.data.apps_info.length ; i++){
				ClassifyAppInfo info = data.data.apps_info[i];
				refreshState(info, savedApps);
			}
		}
		return data;
	}
	
	/**
	 * Null or empty categories are skipped; all categories share one read of the saved states.
	 */
	public IndexApp applyStatesToIndex(IndexApp data){
		if(data != null && data.data != null && data.data.length != 0){
			List savedApps = getSavedApps();
			for(IndexApp.Classify classify : data.data){
				if(classify != null && classify.apps_info != null && classify.apps_info.length > 0){
					for(int i = 0 ; i < classify.apps_info.length ; i++){
						ClassifyAppInfo info = classify.apps_info[i];
						refreshState(info, savedApps);
					}	
				}
			}
		}
		return data;
	}

	public String getDownloadDir() {
		return downloadDir;
	}

	/**
	 * Maps each state code to its button label: 1 download, 2 update, 3 open, 4 continue, 5 pause,
	 * 6 install, 7 retry. Any other code, including 0, falls back to the download label.
	 */
	public String getStateText(int state) {
		String result = "";
		switch (state) {
		case 1:
			result = "下载";
			break;
		case 5:
			result = "暂停";
			break;
		case 4:
			result = "继续";
			break;
		case 6:
			result = "安装";
			break;
		case 3:
			result = "打开";
			break;
		case 2:
			result = "更新";
			break;
		case 7:
			result = "重试";
			break;
		default:
			result = "下载";
			break;
		}
		return result;
	}
	
	/**
	 * Besides looking up the name, this removes the download task and file of the first matching
	 * saved app.
	 */
	public String getAppNameByBundle(String bundle) {
		String result = null;
		if (StringUtil.isEmpty(bundle)) {
			return result;
		}
		List apps = getSavedApps();
		if (apps == null || apps.isEmpty()) {
			return null;
		}
		for (int i = 0; i < apps.size(); i++) {
			ClassifyAppInfo info = (ClassifyAppInfo) apps.get(i);
			if (bundle.equals(info.app_bundleid)) {
				downloadManager.removeTaskAndFile(info.app_download);
				result = info.app_name;
				break;
			}
		}
		return result;
	}
	
	public void saveAppState(ClassifyAppInfo info) {
		// Entries in state 3 (open) or 0 are not persisted; every other state is written through
		// the DAO as an insert or update.
		if (info != null && info.state != 3 && info.state != 0) {
			classifyAppDao.save(info);
		}
	}
	
	/**
	 * Returns the first entry whose bundle id matches; it returns null when the given info has no
	 * bundle id.
	 */
	private ClassifyAppInfo findSameBundle(ClassifyAppInfo info, List apps) {
		ClassifyAppInfo result = null;
		if (apps != null && !apps.isEmpty() && info != null) {
			String bundle = info.getApp_bundleid();
			if (!StringUtil.isEmpty(bundle)) {
				for (int i = 0; i < apps.size(); i++) {
					ClassifyAppInfo tmp = (ClassifyAppInfo) apps.get(i);
					if (bundle.equals(tmp.getApp_bundleid())) {
						result = tmp;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Compares against the entry's current app_version rather than app_version_new.
	 */
	public synchronized void refreshState(ClassifyAppInfo info, List apps) {
		refreshStateWithUpdate(info, apps, false);
	}
	
	/**
	 * Synchronized on the instance, together with refreshState, so checks do not interleave while
	 * the shared package list is loaded.
	 */
	public synchronized void refreshStateWithUpdate(ClassifyAppInfo info, List apps, boolean checkUpdate) {
		if (info != null) {
			String bundle = info.getApp_bundleid();
			if (StringUtil.isEmpty(bundle)) {
				// Without a bundle id the entry cannot be matched to an installed package, so it
				// just offers download.
				applyState(info, 1);
			} else {
				// An empty list is reloaded on every call, so a device with no matching user apps
				// triggers a package query each time.
				if (installedPackages == null || installedPackages.isEmpty()) {
					loadInstalledPackages();
				}
				ClassifyAppInfo sameApp = findSameBundle(info, apps);
				// A saved pause, continue or retry state takes precedence over installed-version
				// checks, because a download is still in progress.
				if (sameApp != null && (sameApp.getState() == 5
						|| sameApp.getState() == 4
						|| sameApp.getState() == 7)) {
					applyState(info, sameApp.getState());
					DownloadTask task = downloadManager.findTask(info.app_download);
					if (task != null && !task.isCanceled()) {
						// Percentage of bytes loaded; for example, 2,500,000 of 10,000,000 bytes
						// gives 25.
						int progress = (int)(task.getLoadedSize() * 1.0 / task.getTotalSize() * 100);
						info.setProgress(progress);
						info.setProgressSize(task.getLoadedSize());
						File file = downloadManager.getFile(task);
						// A finished task whose file still exists overrides the saved state with
						// install.
						if (task.getStatus() == DownloadTask.STATUS_FINISHED
								&& file != null) {
							applyState(info, 6);
						}
					}
				} else {
					// 判断安装版本与服务器版本信息
					String currentVersion = "";
					// Finds the version name of the installed package with the same bundle id; it
					// stays empty when the app is not installed.
					Iterator iter = installedPackages.iterator();
					while (iter.hasNext()) {
						PackageInfo p = (PackageInfo) iter.next();
						if (bundle.equals(p.packageName)) {
							currentVersion = p.versionName;
							break;
						}
					}
					// If the app is not installed, it offers install when a finished download file
					// exists, and download otherwise.
					if (StringUtil.isEmpty(currentVersion)) {
						File file = null;
						String download = info.getApp_download();
						DownloadTask task = downloadManager.findTask(download);
						file = downloadManager.getFile(task);
						if (task != null && !task.isCanceled()
								&& task.getStatus() == DownloadTask.STATUS_FINISHED
								&& file != null) {
							applyState(info, 6);
						} else {
							applyState(info, 1);
						}
					} else {
						// checkUpdate selects which server version field to compare against.
						String version = checkUpdate ? info.getApp_version_new() : info.getApp_version();
						if (StringUtil.isEmpty(version)) {
							// With no server version to compare, an installed app simply offers
							// open.
							applyState(info, 3);
						} else {
							File file = null;
							String download = info.getApp_download();
							DownloadTask task = downloadManager.findTask(download);
							file = downloadManager.getFile(task);
							// A finished download file wins even over an installed copy, so the
							// entry offers install.
							if (task != null && !task.isCanceled()
									&& task.getStatus() == DownloadTask.STATUS_FINISHED
									&& file != null) {
								applyState(info, 6);
							} else {
								// The versions are compared numerically segment by segment. For
								// example, installed "1.10" against online "1.9" compares 10 with
								// 9 and gives open (3). Installed "1.2" against "1.3" gives update
								// (2).
								String[] currentSegments = currentVersion.split("\\.");				
								String[] onlineSegments = version.split("\\.");
								int size = Math.min(currentSegments.length, onlineSegments.length);
								try {
									for (int i = 0; i < size; i++) {
										long currentSegment = parseLongSafe(currentSegments[i]);
										long onlineSegment = parseLongSafe(onlineSegments[i]);						
										if (currentSegment > onlineSegment) {
											applyState(info, 3);
											return;
										} else if (currentSegment < onlineSegment) {
											applyState(info, 2);
											return;
										}
									}				
									// The shared segments are equal here. For example, "1.2"
									// against online "1.2.1" is shorter and different, so update;
									// "1.2.0" against "1.2" gives open.
									if (currentSegments.length < onlineSegments.length && !version.equals(currentVersion)){
										applyState(info, 2);
									} else {
										applyState(info, 3);
									}								
								} catch (Exception e) {
									// Any unexpected failure during comparison falls back to the
									// download state.
									applyState(info, 1);
								}
							}	
						}
					}
				}
			}
		}
	}

	/**
	 * Removes the first PackageInfo with this name, or adds a freshly fetched one. A lookup
	 * failure, such as a package that no longer exists, is swallowed and leaves the list
	 * unchanged.
	 */
	public void updateInstalledPackage(String packageName, boolean remove) {
		if (!StringUtil.isEmpty(packageName)) {
			// Loads the list first if it is empty, so that a single add or remove is applied to
			// the full set rather than to an empty list.
			if (installedPackages.isEmpty()) {
				loadInstalledPackages();
			}
			try{
				if(remove){
					for(int i = 0 ; i < installedPackages.size() ; i++){
						PackageInfo pi = (PackageInfo)  installedPackages.get(i);
						if(packageName.equals(pi.packageName)){
							installedPackages.remove(i);
							break;
						}
					}	
				}else{
					PackageInfo pi = packageManager.getPackageInfo(packageName,  PackageManager.GET_UNINSTALLED_PACKAGES);
					if(pi != null){
						installedPackages.add(pi);
					}
				}
			}catch(Exception e){
			}
		}
	}

	public boolean isUserApp(ApplicationInfo info) {
	    // True for non-system apps and for system apps that have been updated by the user.
	    return (((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) || ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0));
	}
	
	public GenreData getGenre(int genreId) {
		return genreDao.getGenre(genreId);
	}
	
	/**
	 * Each saved entry is refreshed against the same list it came from, so it finds itself by
	 * bundle id and keeps any saved pause, continue or retry state.
	 */
	public List getClassifyApps(){
		List result = classifyAppDao.getAll();
		Iterator iterator = result.iterator();
		while (iterator.hasNext()) {
			ClassifyAppInfo item = (ClassifyAppInfo) iterator.next();
			refreshState(item, result);
		}
		return result;
	}
	
	public void removeApp(ClassifyAppInfo info){
		if(info != null){
			classifyAppDao.deleteByAppId(info);
		}
	}
	
	public void saveGenre(GenreData data){
		genreDao.saveGenre(data);
	}
	
	public void saveIndexApp(IndexApp data){
		if(data != null){
			indexAppDao.saveIndexApp(data);
		}
	}
	
	/**
	 * Reads from the database on each call, in the DAO's order of newest position first.
	 */
	public List getSavedApps(){
		return classifyAppDao.getAll();
	}
	
	/**
	 * Returns the shared list itself, so callers see later reloads and updates.
	 */
	public List getInstalledPackages(){
		if(installedPackages == null || installedPackages.isEmpty()){
			loadInstalledPackages();
		}
		return installedPackages;
	}
	
	public IndexApp getIndexApp(){
		return indexAppDao.getIndexApp();
	}
	
	/**
	 * Only packages with a launcher activity that are user apps are listed; a package that can no
	 * longer be resolved, e.g. one removed meanwhile, is skipped.
	 */
	public void loadInstalledPackages(){
		try{
			// Cleared before the query so that uninstalled apps drop out; if the query fails, the
			// list stays empty.
			installedPackages.clear();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List resolveInfos = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_INTENT_FILTERS);
			for (int i = 0; i < resolveInfos.size(); i++){
				ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
	            ActivityInfo activityInfo = resolveInfo.activityInfo;
	            String packageName = activityInfo.packageName;
	            try{
	            	ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
	            	if(isUserApp(applicationInfo)){
	            		PackageInfo packageInfo=packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
	            		if(packageInfo != null){
	            			installedPackages.add(packageInfo);
	            		}
	            	}
	            }catch(PackageManager.NameNotFoundException e){}
	        }
		}catch(Exception e){}
	}
	
	/**
	 * Runs asynchronously. MostUsedAppCallback stores the result, and until then getMostUsed
	 * returns whatever was stored before.
	 */
	public void loadMostUsedApps(){
		ReviewApiTask task = new ReviewApiTask(context, ApiRequests.createMostUsedApps());
		task.setCallback(new MostUsedAppCallback(this, task));
		task.execute();
	}
	
	public MostUsedApp getMostUsed(){
		return mostUsedAppDao.getMostUsed();
	}
}
