/*
 * Checks the API replies exactly as the app's ApiRequests and HttpsManager.execute parse them. One
 * test checks that the genre list, index, per-genre data, top list, detail, search, update check
 * and comment pages agree with each other and with fixed counts. Another checks that unanswerable
 * requests raise APIException with the server's message. A third checks that a ranged APK request
 * returns the tail of the file.
 */
package cn.ralravex.applestore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.pm.PackageInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cn.buding.common.net.ApiRequest;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.api.HttpsManager;
import cn.ralravex.applestore.exception.APIException;
import cn.ralravex.applestore.model.AppDetail;
import cn.ralravex.applestore.model.AppUpdate;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.Comment;
import cn.ralravex.applestore.model.GenreData;
import cn.ralravex.applestore.model.Genres;
import cn.ralravex.applestore.model.IndexApp;
import cn.ralravex.applestore.model.SearchApp;

/**
 * Issue 4: the API stand-in's replies, computed from its data file and the request, as the app's
 * ApiRequests and HttpsManager receive them; its error replies; and a resumed APK request.
 */
public class ApiStandInTest extends StandInTestBase {

    @Test
    public void repliesAreComputedFromRequestAndData() throws Exception {
        // Genres and index sections are compared by position below, so both replies must list the
        // genres in the same order.
        Genres genres = (Genres) HttpsManager.execute(ApiRequests.createAllGenres());
        IndexApp index = (IndexApp) HttpsManager.execute(ApiRequests.createIndex());
        assertEquals(genres.data.length, index.data.length);
        int apps = 0;
        for (int i = 0; i < index.data.length; i++) {
            IndexApp.Classify section = index.data[i];
            assertEquals(genres.data[i].genre_name, section.genre_name);
            for (ClassifyAppInfo app : section.apps_info) {
                assertEquals(section.genre_name, app.genre_name);
            }
            // Fetching one genre on its own must give the same apps, in the same order, as that
            // genre's index section.
            GenreData one = (GenreData) HttpsManager.execute(ApiRequests.createGenreData(section.genre_id));
            assertEquals(section.genre_name, one.data.genre_name);
            assertEquals(ids(section.apps_info), ids(one.data.apps_info));
            apps += section.apps_info.length;
        }
        // Thirteen apps across all sections; the top list below must contain that same number.
        assertEquals(13, apps);

        GenreData top = (GenreData) HttpsManager.execute(ApiRequests.createTopApps());
        assertEquals(apps, top.data.apps_info.length);
        // The top list is led by app 401 and sorted by rating from highest down; the loop checks
        // that each adjacent pair never increases.
        assertEquals(401, top.data.apps_info[0].app_id);
        for (int i = 1; i < apps; i++) {
            assertTrue(top.data.apps_info[i - 1].app_rating >= top.data.apps_info[i].app_rating);
        }

        AppDetail detail = (AppDetail) HttpsManager.execute(ApiRequests.createAppDetail(201));
        assertEquals("Star Chess 象棋", detail.data.app_name);
        assertEquals("http://api.appstore.example/files/apk/201.apk", detail.data.app_download);
        SearchApp found = (SearchApp) HttpsManager.execute(ApiRequests.createSearchApp("chess"));
        assertEquals(Arrays.asList(201L), ids(found.data));

        // Three installed packages are sent, one of them unknown to the server; the reply lists
        // only app 102, with the installed version 1.7.9 and the newer 1.8.0.
        AppUpdate updates = (AppUpdate) HttpsManager.execute(ApiRequests.createAppUpdateInfo(Arrays.asList(
                installed("com.example.calculator", "1.7.9"), installed("com.example.chatlink", "4.2.0"),
                installed("org.example.unknown", "1.0"))));
        assertEquals(Arrays.asList(102L), ids(updates.data));
        assertEquals("1.7.9", updates.data[0].app_version);
        assertEquals("1.8.0", updates.data[0].app_version_new);

        // App 101's comments arrive in pages of three: its five comments give page sizes 3, 2 and
        // then an empty page, and each reply echoes the page asked for.
        int[] pageSizes = new int[3];
        for (int page = 0; page < 3; page++) {
            Comment comments = (Comment) HttpsManager.execute(ApiRequests.createComments(101, page));
            assertEquals(page, comments.page);
            pageSizes[page] = comments.data.length;
        }
        assertArrayEquals(new int[] {3, 2, 0}, pageSizes);
    }

    @Test
    public void unanswerableRequestsGetErrorReplies() throws Exception {
        // Each request the server cannot answer (unknown app or genre, empty search word, invalid
        // login token) must throw APIException carrying exactly this message.
        assertError(ApiRequests.createAppDetail(999), "应用不存在");
        assertError(ApiRequests.createGenreData(99), "分类不存在");
        assertError(ApiRequests.createSearchApp(""), "缺少参数：search_word");
        assertError(ApiRequests.createLogin("not-a-secret"), "登录信息无效，请重新登录");
    }

    @Test
    public void apkRangeRequestGetsRestOfFile() throws Exception {
        String apk = "http://api.appstore.example/files/apk/101.apk";
        HttpURLConnection full = (HttpURLConnection) new URL(apk).openConnection();
        assertEquals(200, full.getResponseCode());
        byte[] bytes = read(full);
        assertEquals(full.getContentLength(), bytes.length);

        // Asks from one third of the way in. For a 900-byte file that is bytes=300-, which must be
        // answered with 206, a Content-Range of bytes 300-899/900 and a 600-byte body equal to
        // that slice.
        int from = bytes.length / 3;
        HttpURLConnection rest = (HttpURLConnection) new URL(apk).openConnection();
        rest.setRequestProperty("Range", "bytes=" + from + "-");
        assertEquals(206, rest.getResponseCode());
        assertEquals("bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length,
                rest.getHeaderField("Content-Range"));
        assertEquals(bytes.length - from, rest.getContentLength());
        assertArrayEquals(Arrays.copyOfRange(bytes, from, bytes.length), read(rest));
    }

    private static void assertError(ApiRequest request, String message) throws Exception {
        try {
            HttpsManager.execute(request);
            fail("no error reply for " + request.getHttpRequest().getUrl());
        } catch (APIException e) {
            // A result of 1 marks success, so the error reply must carry any other value.
            assertTrue(e.getError().result != 1);
            assertEquals(message, e.getError().errormsg);
        }
    }

    /**
     * Builds a PackageInfo with only a package name and version name, as the update request is
     * given here.
     */
    private static PackageInfo installed(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        return info;
    }

    private static List<Long> ids(ClassifyAppInfo[] apps) {
        List<Long> ids = new ArrayList<>();
        for (ClassifyAppInfo app : apps) {
            ids.add(app.app_id);
        }
        return ids;
    }

    /**
     * Reads the whole body and disconnects afterwards, even if reading throws.
     */
    private static byte[] read(HttpURLConnection conn) throws Exception {
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        } finally {
            conn.disconnect();
        }
    }
}
