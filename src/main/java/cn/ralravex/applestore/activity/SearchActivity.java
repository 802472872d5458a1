/*
 * Search screen. Each text change cancels the previous suggestion request and starts a new one,
 * whose callback receives this activity; empty input clears the suggestion list instead. The
 * search button and the Enter key require non-empty text and record it in SearchHistory before
 * searching. Tip clicks and onTextSubmit search directly and skip the history. Hot words load once
 * on create, and saved history is pushed to the SearchView on every resume.
 */
package cn.ralravex.applestore.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.buding.common.net.ApiRequest;
import cn.buding.common.util.DisplayUtil;
import cn.buding.common.util.StringUtil;
import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.config.SearchHistory;
import cn.ralravex.applestore.model.SearchWord;
import cn.ralravex.applestore.task.CommentApiTask;
import cn.ralravex.applestore.task.DetailExtraApiTask;
import cn.ralravex.applestore.task.TopicApiTask;
import cn.ralravex.applestore.helper.TaskUtils;
import cn.ralravex.applestore.helper.UmengAnalytics;
import cn.ralravex.applestore.widget.SearchView;
import cn.ralravex.applestore.widget.TextSubmitListener;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseFrameActivity implements TextWatcher, View.OnKeyListener, AdapterView.OnItemClickListener, TextSubmitListener {
    private View backButton;
    private View searchButton;
    private EditText keywordInput;
    /**
     * Kept so the next keystroke can cancel the request still in flight.
     */
    CommentApiTask suggestTask;
    SearchView searchView;
    /**
     * Screen width divided by 35 dp. For example, 1080 px at density 3.0 gives a 105 px gap and 10
     * columns.
     */
    int columnCount;
    private ListView tipsListView;
    SearchTipsAdapter tipsAdapter;
    View tipsPlaceholder;
    private SearchHistory searchHistory;
    /**
     * Final list that backs the tips adapter; onItemClick reads it by row position.
     */
    final List<SearchWord.SearchWordModel> searchWords = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseLayout();
    }

    @Override
    protected boolean isTransitionEnabled() {
        return true;
    }

    @Override
    protected int getExitAnimation() {
        // Slides out to the bottom, matching the slide-in-from-bottom entry used by the screens
        // that open search.
        return R.anim.slide_out_to_bottom;
    }

    @Override
    protected boolean shouldShowTitleContainer() {
        return false;
    }

    private void initBaseLayout() {
        searchHistory = SearchHistory.getInstance(this);

        setBackgroundColorAll(getResources().getColor(R.color.theme_color_light_blue));
        searchView = (SearchView) findViewById(R.id.search);
        keywordInput = (EditText) findViewById(R.id.et_search);
        searchButton = findViewById(R.id.iv_search);
        tipsPlaceholder = findViewById(R.id.tv_tips);
        backButton = findViewById(R.id.back);
        tipsListView = (ListView) findViewById(R.id.lv_tips);
        tipsAdapter = new SearchTipsAdapter(this);
        tipsListView.setAdapter(tipsAdapter);
        tipsListView.setOnItemClickListener(this);
        keywordInput.setOnKeyListener(this);
        backButton.setOnClickListener(this);
        searchView.setOnSeachViewOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Starts the hot list empty, before loadHotWords requests it.
        searchView.setHotSeachList(null);
        keywordInput.addTextChangedListener(this);
        loadHotWords();
        int screenWidth = DisplayUtil.getScreenWidth(this);
        int gap = (int) (35 * DisplayUtil.getDensity(this));
        // The check keeps a zero density from causing a division by zero; in that case columnCount
        // stays 0.
        if (gap > 0) {
            columnCount = screenWidth / gap;
        }
    }

    private void loadHotWords() {
        ApiRequest request = ApiRequests.createSearchWord();
        TopicApiTask task = new TopicApiTask(this, request);
        task.setCallback(new HotSearchCallback(this, task));
        task.execute();
    }

    private void submitSearch() {
        String keyword = keywordInput.getText().toString();
        if (StringUtil.isEmpty(keyword)) {
            ToastUtil.makeText(this, "搜索内容不能为空").show();
        } else {
            // The keyword is saved before the request runs, so it appears in history on the next
            // resume even if the search fails.
            searchHistory.addKeyword(keyword);
            searchByKeyword(keyword);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is turned into a String by concatenation before it is passed on.
        if (s != null)
            searchSuggestions(s + "");
    }

    private void searchSuggestions(String keyword) {
        // Cancelling first stops an older, slower response from replacing suggestions for newer
        // text.
        if (suggestTask != null) {
            TaskUtils.cancelTask(suggestTask);
        }
        if (StringUtil.isEmpty(keyword)) {
            searchWords.clear();
            tipsAdapter.notifyDataSetChanged();
        } else {
            ApiRequest apiRequest = ApiRequests.createSearchRelateWord(keyword);
            suggestTask = new CommentApiTask(this, apiRequest);
            suggestTask.setCallback(new SearchWordCallback(this));
            suggestTask.execute();
        }
    }

    private void searchByKeyword(String keyword) {
        if (!StringUtil.isEmpty(keyword)) {
            DetailExtraApiTask task = new DetailExtraApiTask(this, ApiRequests.createSearchApp(keyword));
            task.setCallback(new SearchAppCallback(this, task, keyword));
            task.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                UmengAnalytics.trackEvent(this, "SEARCH_SEARCH");
                submitSearch();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP submits once per press, since both the down and up events reach
        // this listener. Returning false lets the EditText still receive the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            try {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can return null, and the resulting exception is caught so the
                // search still runs.
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                // ignore
            }
            submitSearch();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so keywords added by submitSearch show up after returning.
        List history = searchHistory.getKeywords();
        searchView.setHistory(history);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as the index into searchWords, and this path does not
        // record history.
        searchByKeyword(searchWords.get(position).word);
    }

    @Override
    public void onTextSubmit(String key) {
        // The empty-keyword check happens inside searchByKeyword; keys submitted here are not
        // added to history.
        searchByKeyword(key);
    }
}
