/*
 * Opens the genre page when a category header's "more" area is tapped. It passes the genre id and,
 * when the index data has a matching category, that category's name.
 */
package cn.ralravex.applestore.activity;

import android.content.Intent;
import android.view.View;

import cn.ralravex.applestore.model.IndexApp;

class GenreClickListener implements View.OnClickListener {
    final ClassifyListAdapter adapter;
    final int genreId;

    GenreClickListener(ClassifyListAdapter classifyListAdapter, int genreId) {
        this.adapter = classifyListAdapter;
        this.genreId = genreId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.adapter.activity.context, GenresActivity.class);
        // Together these flags bring an existing genre page to the front instead of stacking one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The id goes in as an int extra under "extra_gener_id".
        intent.putExtra("extra_gener_id", this.genreId);
        // If indexData or its data array is null, the name extra is left out. If several
        // categories share the id, each match overwrites "extra_gener_name", so the last one wins.
        if (!(this.adapter.activity.indexData == null || this.adapter.activity.indexData.data == null)) {
            for (int i = 0; i < this.adapter.activity.indexData.data.length; i++) {
                IndexApp.Classify classify = this.adapter.activity.indexData.data[i];
                if (classify.genre_id == this.genreId) {
                    intent.putExtra("extra_gener_name", "" + classify.getGenre_name());
                }
            }
        }
        this.adapter.activity.startActivity(intent);
    }
}
