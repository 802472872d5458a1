/*
 * Tests the genre grid, the genre, top-list and search-result lists shown by GenresActivity, and
 * the search screen with hot words, suggestions and history. Screens are opened with startScreen
 * or Robolectric controllers. Screens reached by taps are checked through the intents the shadow
 * application recorded. Several checks read package-visible fields of the activities (adapter,
 * apps, listView, suggestTask, searchWords, tipsPlaceholder), which is why the test sits in the
 * activity package. Server failures come from pointing http.proxyPort at a closed port or from
 * genre ids the server rejects.
 */
package cn.ralravex.applestore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.StandInTestBase;
import cn.ralravex.applestore.config.SearchHistory;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.task.CommentApiTask;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Issue 9: the genre grid, the genre/top/search app lists and the search screen. */
public class ClassifySearchTest extends StandInTestBase {

    @Test
    public void classifyShowsAllGenresMarksLastAndOpensTappedGenre() {
        // Selected id 3 must highlight the cell at position 2, which the loop below checks;
        // positions 1 and 2 carry ids 2 and 3.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ClassifyActivity.class)
                .putExtra("key_selected_classify_id", 3);
        ClassifyActivity classify = startScreen(ClassifyActivity.class, in);
        GridView grid = (GridView) classify.findViewById(R.id.gv_classify);
        waitUntil(() -> grid.getAdapter().getCount() == 5);
        // The first load, with nothing saved, shows a loading dialog.
        assertNotNull(ShadowDialog.getLatestDialog());
        for (int i = 0; i < 5; i++) {
            TextView cell = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_text);
            // Exactly one of the five cells is selected, the one at position 2.
            assertEquals(i == 2, cell.isSelected());
        }
        assertEquals("社交通讯", texts(grid.getAdapter().getView(2, null, grid)).get(0));

        // Tapping position 1 starts the genre list with id 2 and that cell's name, marked
        // single-top so an open genre list is reused.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent genre = nextStarted(GenresActivity.class);
        assertEquals(2, genre.getIntExtra("extra_gener_id", -1));
        assertEquals("休闲游戏", genre.getStringExtra("extra_gener_name"));
        assertTrue((genre.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // the saved copy shows at once on the next visit, with no loading dialog
        ShadowDialog.reset();
        // Only create() is run and there is no wait: five cells are present at once because the
        // grid was saved by the visit above.
        ClassifyActivity again = Robolectric.buildActivity(ClassifyActivity.class).create().get();
        assertEquals(5, ((GridView) again.findViewById(R.id.gv_classify)).getAdapter().getCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void genreListRowsHeaderPullRefreshAndNewIntent() {
        ActivityController<GenresActivity> controller = Robolectric.buildActivity(GenresActivity.class,
                genreIntent(1, "实用工具")).setup();
        GenresActivity genres = controller.get();
        // Genre 1 holds four apps; the wait reads the activity's own adapter.
        waitUntil(() -> genres.adapter.getCount() == 4);
        assertEquals("实用工具", title(genres));
        ListView list = genres.listView;
        // The first data row sits right after the list's header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(texts(row).toString(), texts(row).contains("Quick Notes 速记本"));
        TextView state = (TextView) row.findViewById(R.id.tv_state);
        assertEquals("下载", state.getText().toString());
        // An app not installed shows an enabled download button.
        assertTrue(state.isEnabled());

        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        ClassifyAppInfo app = (ClassifyAppInfo) nextStarted(AppDetailActivity.class).getSerializableExtra("extra_app_model");
        assertEquals(101L, app.app_id);
        // The header opens the genre grid with the current genre id preselected.
        genres.findViewById(R.id.ll_head).performClick();
        assertEquals(1, nextStarted(ClassifyActivity.class).getIntExtra("key_selected_classify_id", -1));

        PullToRefreshListView pull = (PullToRefreshListView) genres.findViewById(R.id.lv_container);
        pullDown(pull);
        assertTrue(pull.isRefreshing());
        waitUntil(() -> !pull.isRefreshing());
        // After the refresh ends, the app count is still four, so refreshed data replaces the list
        // rather than adding to it.
        assertEquals(4, genres.apps.size());

        // newIntent reaches the same instance, which switches to genre 4; the wait checks both its
        // size of three and its first app, 401, so the old genre's data cannot pass.
        controller.newIntent(genreIntent(4, "影音娱乐"));
        waitUntil(() -> genres.apps.size() == 3 && genres.apps.get(0).app_id == 401L);
        assertEquals("影音娱乐", title(genres));
    }

    @Test
    public void topAppsAndSearchResultsAndGuideOnlyOnFirstScroll() {
        ClassifyActivity classify = startScreen(ClassifyActivity.class, null);
        GridView grid = (GridView) classify.findViewById(R.id.gv_classify);
        waitUntil(() -> grid.getAdapter().getCount() == 5);
        // The last grid cell is the ranking list, opened later again by genreIntent with id 0.
        assertEquals("排行榜", texts(grid.getAdapter().getView(4, null, grid)).get(0));
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        GenresActivity top = startScreen(GenresActivity.class, nextStarted(GenresActivity.class));
        // The ranking list holds thirteen apps, led by 401.
        waitUntil(() -> top.apps.size() == 13);
        assertEquals(401L, top.apps.get(0).app_id);
        assertEquals("排行榜", title(top));
        // Scrolling 3000 px and idling makes the list start its one-time guide screen, titled with
        // the list's title.
        top.listView.scrollListBy(3000);
        shadowOf(Looper.getMainLooper()).idle();
        Intent guide = nextStarted(GenreseGuideActivity.class);
        assertEquals("排行榜", guide.getStringExtra("extra_title"));
        GenreseGuideActivity guideScreen = startScreen(GenreseGuideActivity.class, guide);
        assertEquals("排行榜", ((TextView) guideScreen.findViewById(R.id.guide_title)).getText().toString());
        // Any touch on the guide finishes it.
        guideScreen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(guideScreen.isFinishing());
        GenresActivity again = startScreen(GenresActivity.class, genreIntent(0, "排行榜"));
        waitUntil(() -> again.apps.size() == 13);
        again.listView.scrollListBy(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // A second ranking visit with the same scroll starts nothing, because the guide is shown
        // only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A search text in place of a genre id turns the list into search results: the title is
        // the query and the header is hidden with INVISIBLE.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), GenresActivity.class)
                .putExtra("extra_search_text", "chess");
        ActivityController<GenresActivity> controller = Robolectric.buildActivity(GenresActivity.class, search).setup();
        GenresActivity found = controller.get();
        waitUntil(() -> found.apps.size() == 1);
        assertEquals(201L, found.apps.get(0).app_id);
        assertEquals("chess", title(found));
        assertEquals(View.INVISIBLE, found.findViewById(R.id.ll_head).getVisibility());
        // a new search empties the list, and the list view is told so
        controller.newIntent(new Intent(search).putExtra("extra_search_text", "zzqq"));
        assertEquals(0, found.apps.size());
        // The list view's count must match its adapter at once, which holds only if the adapter
        // reported the emptied list.
        assertEquals(found.listView.getAdapter().getCount(), found.listView.getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longTitleShrinksToFitAndTheNextShortTitleShowsFullSize() {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), GenresActivity.class)
                .putExtra("extra_search_text", "影音娱乐".repeat(5));
        ActivityController<GenresActivity> controller = Robolectric.buildActivity(GenresActivity.class, search).setup();
        TextView title = (TextView) controller.get().findViewById(R.id.title);
        // Full size is 18 sp converted to pixels through scaledDensity. The long title, a genre
        // name five times over, must be shrunk below it, and the short title that follows must
        // return to it.
        float full = 18 * controller.get().getResources().getDisplayMetrics().scaledDensity;
        assertTrue(title.getTextSize() < full);
        controller.newIntent(genreIntent(4, "影音娱乐"));
        assertEquals("影音娱乐", title(controller.get()));
        assertEquals(full, title.getTextSize(), 0.01f);
    }

    @Test
    public void unknownGenreShowsServerErrorAndKeepsEmptyList() {
        // Id 99 is not a genre the server knows, so its error message is toasted and the list
        // stays empty.
        GenresActivity genres = startScreen(GenresActivity.class, genreIntent(99, "x"));
        waitUntil(() -> "分类不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, genres.apps.size());
    }

    @Test
    public void searchHotWordsSuggestionsSubmitHistoryAndClear() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity screen = controller.get();
        ViewGroup hot = (ViewGroup) screen.findViewById(R.id.ll_hot_seach);
        // Eight hot words arrive; the history section stays hidden while history is empty.
        waitUntil(() -> hot.getChildCount() == 8);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_hot_seach_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_seach_history_container).getVisibility());

        EditText input = (EditText) screen.findViewById(R.id.et_search);
        input.setText("ch");
        // Typing again cancels the suggestion task started for the previous text, so results for
        // "ch" cannot overwrite those for "Note".
        CommentApiTask older = screen.suggestTask;
        input.setText("Note");
        assertTrue(older.isCancelled());
        // The full app name comes first among the suggestions, then the shorter word.
        waitUntil(() -> screen.searchWords.size() >= 2);
        assertEquals("Quick Notes 速记本", screen.searchWords.get(0).word);
        assertEquals("Notes", screen.searchWords.get(1).word);

        // a typed word submitted opens the results and joins the history
        screen.findViewById(R.id.iv_search).performClick();
        assertEquals("Note", opened(GenresActivity.class).getStringExtra("extra_search_text"));
        // History holds just the submitted word, not the suggestions shown while typing.
        assertEquals(Arrays.asList("Note"), SearchHistory.getInstance(screen).getKeywords());

        // a suggestion, a hot word and (after coming back) a history entry open results too
        ListView tips = (ListView) screen.findViewById(R.id.lv_tips);
        // Suggestion position 1 is "Notes", which opens results for that word.
        tips.performItemClick(tips.getAdapter().getView(1, null, tips), 1, 1);
        assertEquals("Notes", opened(GenresActivity.class).getStringExtra("extra_search_text"));
        hot.getChildAt(0).performClick();
        assertEquals("音乐", opened(GenresActivity.class).getStringExtra("extra_search_text"));
        // Pausing and resuming rebuilds the history section, now visible with "Note" first.
        controller.pause().resume();
        ViewGroup history = (ViewGroup) screen.findViewById(R.id.ll_seach_history);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_seach_history_container).getVisibility());
        assertEquals("Note", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(0).performClick();
        assertEquals("Note", opened(GenresActivity.class).getStringExtra("extra_search_text"));

        // Clearing empties the stored history and hides its section.
        screen.findViewById(R.id.tv_clear).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_seach_history_container).getVisibility());
        assertTrue(SearchHistory.getInstance(screen).getKeywords().isEmpty());
    }

    @Test
    public void searchWithTheServerUnreachableOpensTheSavedResults() throws Exception {
        // The first search runs with the server reachable, so its results are saved. The second
        // search runs after the server is cut off and must open the same results from the saved
        // copy.
        SearchActivity screen = startScreen(SearchActivity.class, null);
        ((EditText) screen.findViewById(R.id.et_search)).setText("chess");
        screen.findViewById(R.id.iv_search).performClick();
        assertEquals("chess", opened(GenresActivity.class).getStringExtra("extra_search_text"));
        String port = System.getProperty("http.proxyPort");
        // The socket closes at the end of this block, leaving a port that nothing listens on; the
        // old port is restored in the finally block.
        try (ServerSocket dead = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
        }
        try {
            screen.findViewById(R.id.iv_search).performClick();
            assertEquals("chess", opened(GenresActivity.class).getStringExtra("extra_search_text"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void searchRefusesEmptyBoxAndShowsPlaceholderWhenNothingFound() {
        SearchActivity screen = startScreen(SearchActivity.class, null);
        // An empty box shows a toast and starts no search.
        screen.findViewById(R.id.iv_search).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_search)).setText("zzqq");
        screen.findViewById(R.id.iv_search).performClick();
        // A query with no matches shows the placeholder and opens no results screen.
        waitUntil(() -> screen.tipsPlaceholder.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void historyKeepsNewestFirstWithoutDuplicatesAndAtMostTen() {
        SearchHistory history = SearchHistory.getInstance(RuntimeEnvironment.getApplication());
        // Twelve words are added, then "w5" again, then an empty one. Only ten are kept, so w2 and
        // w1 drop out. The repeated "w5" moves to the front rather than appearing twice, and the
        // empty word is ignored.
        for (int i = 1; i <= 12; i++) {
            history.addKeyword("w" + i);
        }
        history.addKeyword("w5");
        history.addKeyword("");
        assertEquals(Arrays.asList("w5", "w12", "w11", "w10", "w9", "w8", "w7", "w6", "w4", "w3"),
                history.getKeywords());
    }

    private static Intent genreIntent(int id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), GenresActivity.class)
                .putExtra("extra_gener_id", id).putExtra("extra_gener_name", name);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /** Drags the list down from its top and lets go, as a finger pulling to refresh. */
    private static void pullDown(View pull) {
        // All events share time t. The drag goes down at y 50, moves from 80 to 650 in 30 px steps
        // (twenty moves), and comes up at 650: a 600 px drag at x 100.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 80; y <= 650; y += 30) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 650, 0));
    }

    /** Waits for background work to start the expected screen. */
    private static Intent opened(Class<? extends Activity> expected) {
        // Every intent taken from the queue is consumed; intents for other screens are dropped.
        // The last one seen is the match that ended the wait.
        List<Intent> seen = new ArrayList<>();
        waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null) {
                seen.add(i);
            }
            return i != null && i.getComponent().getClassName().equals(expected.getName());
        });
        return seen.get(seen.size() - 1);
    }

    /**
     * Collects texts depth-first in layout order, so index 0 is the first text in the view.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
