/*
 * List adapter over ClassifyActivity's classifies list that shows each genre name and marks the
 * row whose genre_id equals the activity's selectedId as selected. It reads the activity's list
 * directly, so changes to that list appear only after notifyDataSetChanged is called.
 */
package cn.ralravex.applestore.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.model.Genres;

class ClassifyAdapter extends BaseAdapter {
	final ClassifyActivity activity;

	ClassifyAdapter(ClassifyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.classifies.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.classifies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; both branches below reset the text and the
		// selection, so values from an earlier row don't remain.
		if(convertView == null) {
			convertView = View.inflate(activity, R.layout.list_item_classify, null);
		}
		
		TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
		Genres.GenresModel model = activity.classifies.get(position);
		if (model != null && model.genre_name != null) {
			tv_text.setText(model.genre_name);
			
			int genre_id = model.genre_id;
			// Ids of zero or below never select, so a model with genre_id 0 stays unselected even
			// when selectedId is 0.
			if (genre_id > 0 && genre_id == activity.selectedId) {
				tv_text.setSelected(true);
			} else {
				tv_text.setSelected(false);
			}
		} else {
			tv_text.setText("");
			tv_text.setSelected(false);
		}
		
		return convertView;
	}
}
