/*
 * Activity shown as a comment dialog for one app passed in the "extra_app_model" extra; without a
 * ClassifyAppInfo there it finishes at once. Typed text is kept as a draft in CommentManager when
 * the dialog is closed by back or the close button, and onCreate restores that draft. As text
 * changes, the counter and the submit button's enabled state are updated, and submit sends the
 * text through a PrimaryApiTask whose result goes to CommentDialogCallback.
 */
package cn.ralravex.applestore.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.buding.common.widget.AsyncImageView;
import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.config.CommentManager;
import cn.ralravex.applestore.helper.FileSizeFormatter;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.task.PrimaryApiTask;

import java.io.Serializable;

public class CommentDialog extends Activity implements TextWatcher,View.OnClickListener{
	private ClassifyAppInfo appInfo;
	private View closeButton;
	private TextView titleView;
	private AsyncImageView appIcon;
	private TextView countView;
	private View submitButton;
	/**
	 * Installed on the edit field only in onCreate, after any restored draft is set.
	 */
	private InputFilter lengthFilter = new CommentLengthFilter(this);
	EditText commentEdit;
	CommentManager draftStore;
	
	private void submitComment() {
		String comment = commentEdit.getText().toString();
		// Blank text, such as only spaces, is refused.
		if(FileSizeFormatter.isBlank(comment)) {
			ToastUtil.makeText(this, "说点什么吧").show();
		} else {
			// The app id from the intent extra tells the request which app the comment belongs to.
			PrimaryApiTask request = new PrimaryApiTask(this, ApiRequests.createAddComment(appInfo.app_id, comment));
			request.setCallback(new CommentDialogCallback(this));
			request.execute();
		}
	}
	
	/**
	 * True only for non-null, non-empty text whose last character is a newline; null or "" give
	 * false.
	 */
	final boolean endsWithNewline(CharSequence text) {
		return text != null && text.length() > 0 && text.charAt(text.length() - 1) == '\n';
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateCount();
	}
	
	private void updateCount() {
		String comment = commentEdit.getText().toString();
		int len = 0;
		// Blank text counts as 0, so "   " shows "0/140" while "hi " shows "3/140".
		if(!FileSizeFormatter.isBlank(comment)) {
			len = comment.length();
		}
		countView.setText(len+"/140");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Any non-empty text, even only spaces, enables submit; submitComment still refuses blank
		// text.
		if(s == null || s.length() == 0) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		String comment = commentEdit.getText().toString();
		// The draft is stored before the activity finishes; the close button does the same.
		draftStore.setCurrentKey(comment);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_close:
			String comment = commentEdit.getText().toString();
			draftStore.setCurrentKey(comment);
			finish();
			break;
		case R.id.tv_submit:
			submitComment();
			break;

		default:
			break;
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_comment);
		
		Serializable serializable = getIntent().getSerializableExtra("extra_app_model");
		if (!(serializable instanceof ClassifyAppInfo)) {
			finish();
		} else {
			// setFinishOnTouchOutside exists only from Honeycomb on, so older versions skip it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setFinishOnTouchOutside(false);
			}
			draftStore = CommentManager.getInstance(this);
			appInfo = (ClassifyAppInfo) serializable;
			closeButton = findViewById(R.id.iv_close);
			commentEdit = (EditText) findViewById(R.id.et_comment);
			countView=(TextView)findViewById(R.id.tv_count);
			appIcon=(AsyncImageView)findViewById(R.id.iv_app_icon);
			titleView=(TextView)findViewById(R.id.tv_title);
			submitButton = findViewById(R.id.tv_submit);
			
			// restore the saved draft, if any
			String comment = draftStore.getCurrentKey();
			// The draft is set before the text listener is added, so the listener does not fire;
			// updateCount is called directly to fill the counter.
			if(!FileSizeFormatter.isBlank(comment)) {
				submitButton.setEnabled(true);
				commentEdit.setText(comment);
				commentEdit.setSelection(comment.length());
				updateCount();
			} else {
				submitButton.setEnabled(false);
			}
			
			// Installed after the draft is restored, so the restored text is not passed through
			// the filter.
			commentEdit.setFilters(new InputFilter[] { lengthFilter });
			
			commentEdit.addTextChangedListener(this);
			closeButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);
			
			// A blank app name shows as an empty title.
			titleView.setText(FileSizeFormatter.isBlank(appInfo.app_name)?"":appInfo.app_name);
			appIcon.setImageUrlAndLoad(appInfo.app_icon);
		}
	}
}
