/*
 * Shows all app genres in a grid, first from the local GenresDao store and then from an all-genres
 * API request whose result GenresCallback handles. The classifies list is filled from the store
 * before the adapter is created. Tapping a cell opens GenresActivity with that genre's id and
 * name.
 */
package cn.ralravex.applestore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.database.GenresDao;
import cn.ralravex.applestore.model.Genres;
import cn.ralravex.applestore.model.Genres.GenresModel;
import cn.ralravex.applestore.task.HistoryApiTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有应用的分类.
 */

public class ClassifyActivity extends BaseFrameActivity implements AdapterView.OnItemClickListener {
	private GridView gridView;
	ClassifyAdapter adapter;
	GenresDao classifyDao;
	List<GenresModel> classifies = new ArrayList<Genres.GenresModel>();
	/**
	 * -1 when the launching intent passes no "key_selected_classify_id".
	 */
	int selectedId = -1;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_classify;
	}

	@Override
	protected boolean isTransitionEnabled() {
		return true;
	}

	@Override
	protected int getExitAnimation() {
		return R.anim.slide_out_to_right;
	}

	@Override
	protected int getEnterAnimation() {
		return R.anim.slide_in_from_right;
	}

	private void initBaseLayout() {
		selectedId = getIntent().getIntExtra("key_selected_classify_id", -1);
		setTitle("所有分类");
		classifyDao = new GenresDao(this);
		setBackgroundColorAll(getResources().getColor(R.color.theme_color_green));
		addLeftIcon(R.id.back, R.drawable.ic_back_white).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gv_classify);
		List<GenresModel> genres = classifyDao.getGenres();
		if (genres != null) {
			classifies.clear();
			classifies.addAll(genres);
		}
		adapter = new ClassifyAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		HistoryApiTask task = new HistoryApiTask(this, ApiRequests.createAllGenres());
		// The loading dialog appears only when the store gave no genres; classifies is never null,
		// so in practice only its emptiness decides.
		task.setShowLoading(classifies == null || classifies.isEmpty());
		task.setCallback(new GenresCallback(this, task));
		task.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseLayout();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside the list are ignored.
		if (position >= 0 && position < classifies.size()) {
			GenresModel model = classifies.get(position);
			int genre_id = model.getGenre_id();
			String genre_name = model.getGenre_name();
			Intent intent = new Intent();
			// CLEAR_TOP together with SINGLE_TOP makes an existing GenresActivity in the back
			// stack receive the genre through onNewIntent instead of a new instance being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(this, GenresActivity.class);
			intent.putExtra("extra_gener_id", genre_id);
			intent.putExtra("extra_gener_name", genre_name);
			startActivity(intent);
		}
	}
}
