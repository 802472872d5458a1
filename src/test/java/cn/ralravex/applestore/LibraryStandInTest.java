/*
 * Exercises the shared library's JSON parser, its HTTP request path and its task lifecycle through
 * the app's own models, request builders and task classes. The first test parses literal JSON into
 * models. The second builds requests with ApiRequests and runs them synchronously through
 * HttpsManager.execute against the local API server. The third runs JsonApiTask subclasses in the
 * background and records their callbacks in an Outcome. Each asynchronous check polls the
 * Outcome's volatile done flag with waitUntil before it reads the other fields, so that flag has
 * to be written last.
 */
package cn.ralravex.applestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.buding.common.exception.CustomException;
import cn.buding.common.exception.JSONParseException;
import cn.buding.common.json.JsonParser;
import cn.buding.common.net.ApiDefinition;
import cn.buding.common.net.ApiRequest;
import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskCallback;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.api.CommonRequest;
import cn.ralravex.applestore.api.HttpsManager;
import cn.ralravex.applestore.exception.APIException;
import cn.ralravex.applestore.model.AppDetail;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.Comment;
import cn.ralravex.applestore.model.IndexApp;
import cn.ralravex.applestore.model.RespMsg;
import cn.ralravex.applestore.model.SearchApp;
import cn.ralravex.applestore.task.CommentApiTask;
import cn.ralravex.applestore.task.JsonApiTask;
import cn.ralravex.applestore.task.PrimaryApiTask;
import cn.ralravex.applestore.task.SearchApiTask;
import cn.ralravex.applestore.widget.LoadingDialog;

/**
 * Issue 3: the support library's stand-ins at work through the app's models, api and tasks: the
 * JSON parser, the HTTP request/response path against the API stand-in, and the task lifecycle.
 */
public class LibraryStandInTest extends StandInTestBase {

    /**
     * Generic toast text that tasks show when a reply cannot be read, as opposed to a server error
     * message; it is compared verbatim.
     */
    private static final String NETWORK_TOAST = "哎呀，网络好像不太好，检查一下吧";

    @Test
    public void parserFillsModelsByFieldName() throws Exception {
        // The unknown keys "extra" and "unknown" must be skipped. genre_id arrives once as the
        // string "1" and once as the number 2, and both must land in the same int field.
        IndexApp index = JsonParser.parse(IndexApp.class, "{\"result\":1,\"extra\":{\"x\":[1]},\"data\":["
                + "{\"genre_name\":\"实用工具\",\"genre_id\":\"1\",\"apps_info\":[{\"app_id\":101,"
                + "\"app_name\":\"Notes\",\"app_rating\":4.5,\"state\":\"busy\",\"unknown\":true},{\"app_id\":102}]},"
                + "{\"genre_id\":2,\"apps_info\":[]}]}");
        assertEquals(2, index.data.length);
        IndexApp.Classify tools = index.data[0];
        assertEquals("实用工具", tools.genre_name);
        assertEquals(1, tools.genre_id);
        assertEquals(101, tools.apps_info[0].app_id);
        assertEquals("Notes", tools.apps_info[0].app_name);
        assertEquals(4.5, tools.apps_info[0].app_rating, 0);
        assertEquals(0, tools.apps_info[0].state); // @Optional: an unusable value keeps the default
        assertEquals(102, tools.apps_info[1].app_id);
        // The second app carries only app_id, so absent object fields stay null rather than
        // becoming empty strings.
        assertNull(tools.apps_info[1].app_name);
        // An empty JSON array yields a zero-length array, not null, so callers can loop without a
        // null check.
        assertEquals(0, index.data[1].apps_info.length);

        // like arrives as the number 1 and must read as boolean true; like_num arrives as the
        // string "12" and must read as int 12; an explicit JSON null leaves avatar null.
        Comment comments = JsonParser.parse(Comment.class,
                "{\"page\":1,\"data\":[{\"comment_id\":7,\"like\":1,\"like_num\":\"12\",\"avatar\":null}]}");
        assertEquals(1, comments.page);
        assertTrue(comments.data[0].like);
        assertEquals(12, comments.data[0].like_num);
        assertNull(comments.data[0].avatar);

        // Three kinds of failure are checked: a non-numeric string for the numeric app_id, text
        // that is not JSON, and a top-level array where an object is expected. Each must throw
        // JSONParseException with code -1 rather than return a half-filled model.
        for (String bad : new String[] {"{\"app_id\":\"abc\"}", "<html>", "[1,2]"}) {
            try {
                JsonParser.parse(ClassifyAppInfo.class, bad);
                // fail throws an AssertionError, which is not a JSONParseException, so a bad input
                // that parses escapes the catch and fails the test.
                fail("parsed " + bad);
            } catch (JSONParseException e) {
                assertEquals(-1, e.getCode());
            }
        }
    }

    @Test
    public void httpsManagerSendsRequestAndParsesOrRejectsReply() throws Exception {
        // The URL carries the common query parameters as well as app_id; only app_id has a fixed
        // value, so the other parameters are checked for presence only.
        ApiRequest request = ApiRequests.createAppDetail(103);
        String url = request.getHttpRequest().getUrl();
        assertTrue(url, url.startsWith("http://api.appstore.example/index.php/app/getAppInfo?"));
        for (String param : new String[] {"app_name=", "version=", "channel=", "timestamp=", "app_id=103"}) {
            assertTrue(param, url.contains(param));
        }
        // Only the presence of the Authorization header is asserted, not its value.
        assertNotNull(request.getHttpRequest().getHeaders().get("Authorization"));
        // execute sends the request and returns the model type named by the request's definition,
        // which is why the result can be cast to AppDetail.
        AppDetail detail = (AppDetail) HttpsManager.execute(request);
        assertEquals(103, detail.data.app_id);
        assertEquals("File Explorer 文件管理", detail.data.app_name);
        assertEquals(4, detail.data.app_sceenshot.length);
        assertEquals("http://api.appstore.example/files/shot/103_0.png", detail.data.app_sceenshot[0].url);

        // For the unknown app 999 the server answers with an error body. execute turns it into an
        // APIException carrying code 0 and the server's errormsg, instead of returning a model.
        try {
            HttpsManager.execute(ApiRequests.createAppDetail(999));
            fail("no error for an unknown app");
        } catch (APIException e) {
            assertEquals(0, e.getCode());
            assertEquals("应用不存在", e.getError().errormsg);
        }
        // a 200 PNG and a 404 text body: neither is a reply
        for (String file : new String[] {"/icon/101.png", "/icon/999.png"}) {
            try {
                HttpsManager.execute(new CommonRequest(filesApi(file)));
                fail("parsed " + file);
            } catch (CustomException e) {
                assertFalse(e instanceof APIException);
                assertEquals(-1, e.getCode());
            }
        }
    }

    @Test
    public void tasksReportSuccessFailureAndCancel() {
        // A real Activity is needed because PrimaryApiTask shows its LoadingDialog on it, and
        // failures are reported as toasts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrimaryApiTask found = new PrimaryApiTask(activity, ApiRequests.createSearchApp("chess"));
        Outcome success = run(found);
        // The loading dialog is already showing right after execute, before any reply; the test
        // then checks that it is dismissed once the task ends.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        waitUntil(() -> success.done);
        assertFalse(loading.isShowing());
        assertEquals(Boolean.TRUE, success.success);
        // The callback receives a status value, 1 on success, while the parsed SearchApp is read
        // back through getBean().
        assertEquals(1, success.result);
        SearchApp apps = (SearchApp) found.getBean();
        assertEquals(201, apps.data[0].app_id);
        // A successful task shows no toast at all.
        assertNull(ShadowToast.getLatestToast());

        // The comments request for app 999 gets an error reply. The failure callback receives 0,
        // the APIException's code, and the toast shows the server's message.
        Outcome refused = run(new CommentApiTask(activity, ApiRequests.createComments(999, 0)));
        waitUntil(() -> refused.done);
        assertEquals(Boolean.FALSE, refused.success);
        assertEquals(0, refused.result);
        assertEquals("应用不存在", ShadowToast.getTextOfLatestToast());

        // A PNG body fails to parse, so the failure result is -1 and the toast is the generic
        // network text rather than a server message.
        Outcome broken = run(new SearchApiTask(activity, new CommonRequest(filesApi("/icon/101.png"))));
        waitUntil(() -> broken.done);
        assertEquals(Boolean.FALSE, broken.success);
        assertEquals(-1, broken.result);
        assertEquals(NETWORK_TOAST, ShadowToast.getTextOfLatestToast());

        // This task runs on the Application context, with no Activity to host a dialog. cancel()
        // right after execute() must stop both callbacks, so success stays null, and the cancel
        // listener is what sets done.
        SearchApiTask task = new SearchApiTask(RuntimeEnvironment.getApplication(),
                ApiRequests.createSearchApp("chess"));
        Outcome cancelled = new Outcome();
        task.setCallback(cancelled);
        task.setOnCancelListener(t -> cancelled.done = true);
        task.execute();
        task.cancel();
        waitUntil(() -> cancelled.done);
        assertNull(cancelled.success);
    }

    /**
     * The reply model is RespMsg, so any file fetched through this definition is parsed as an API
     * reply.
     */
    private static ApiDefinition filesApi(String path) {
        return new ApiDefinition("http://api.appstore.example/files", path, RespMsg.class);
    }

    /**
     * The callback is set before execute so that no result can arrive unrecorded.
     */
    private static Outcome run(JsonApiTask task) {
        Outcome outcome = new Outcome();
        task.setCallback(outcome);
        task.execute();
        return outcome;
    }

    /**
     * Records which callback ran and with what value. done is volatile because waitUntil polls it
     * while the task writes it.
     */
    private static final class Outcome implements TaskCallback {
        volatile boolean done;
        Boolean success;
        Object result;

        @Override
        public void onSuccess(BaseTask task, Object result) {
            end(true, result);
        }

        @Override
        public void onFailure(BaseTask task, Object result) {
            end(false, result);
        }

        /**
         * done is written after success and result. A reader that sees the volatile done as true
         * is therefore guaranteed to see both earlier writes.
         */
        private void end(boolean ok, Object value) {
            success = ok;
            result = value;
            done = true;
        }
    }
}
