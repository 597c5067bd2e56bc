/*
 * Drives the report tab and the screens it opens under Robolectric, clicking views and then
 * checking both what the screens show and which requests reached the backend `server` inherited
 * from JobTest. The nested Photos provider is registered for the MediaStore authority before and
 * after each test, so the album always lists two PNG files and a camera capture adds a third. The
 * static selected-image list in BitmapUtil is cleared at the same times, because every screen in
 * the add-report flow reads and changes that one list. The helpers log in and open the tab, click
 * views by their text even inside list rows, wait for the image loader to deliver a bitmap, and
 * copy report rows on the server to lengthen the list.
 */
package com.zenlevio.app.haima.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.activity.AccountJobsTest;
import com.zenlevio.app.haima.activity.AilmentDetailActivity;
import com.zenlevio.app.haima.activity.MainActivity;
import com.zenlevio.app.haima.activity.NoticeActivity;
import com.zenlevio.app.haima.activity.WebViewActivity;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import unnamed.BitmapUtil;
import unnamed.ImageItem;
import unnamed.ImageScanDialog;
import unnamed.OrderEnums;

/**
 * Checkup reports from the report tab: ailment tags and the latest reports, finding a report with
 * a centre's account, adding one with photos from the album and the camera, the list with delete
 * and the answer with its images.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends JobTest {

    /** The device's photos: MediaStore rows over PNG files written by the test; insert gives the camera a file. */
    public static class Photos extends ContentProvider {
        /**
         * Paths of the provider's photos. A photo's index in this list is its id in every cursor
         * row and in the uri that insert returns, so clearing the list restarts the ids at 0.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers three kinds of uri with three row layouts. A uri with a thumbnails segment gets
         * (id, path) for every photo. A uri ending in digits gets only the path whose index
         * matches, so .../1 returns the second photo. Any other uri gets (id, path, bucket id,
         * bucket name), with every photo in one bucket named Camera.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The column names come from the caller's projection, and addRow throws if a row's
            // length differs from it, so each query must ask for as many columns as its branch
            // below fills.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.size(); i++) {
                if (uri.getPathSegments().contains("thumbnails")) {
                    cursor.addRow(new Object[]{String.valueOf(i), paths.get(i)});
                } else if (uri.getLastPathSegment().matches("\\d+")) {
                    if (uri.getLastPathSegment().equals(String.valueOf(i))) {
                        cursor.addRow(new Object[]{paths.get(i)});
                    }
                } else {
                    // Because every photo shares this bucket, the album's folder list shows a
                    // single folder, Camera(2), with both photos in it.
                    cursor.addRow(new Object[]{String.valueOf(i), paths.get(i), "camera", "Camera"});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new file is named after its index: with the two photos that freshData adds, the
            // first shot is shot2 at index 2.
            paths.add(photo("shot" + paths.size()));
            // The returned uri ends in the new index, so a later query on it takes the numeric
            // branch and resolves to the file just written.
            return Uri.withAppendedPath(uri, String.valueOf(paths.size() - 1));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        /**
         * Writes a 40 x 30 PNG to a temp file and returns its path. The tests check for width 40
         * to tell that an image which came back is one of these files. Any IO failure is rethrown
         * unchecked, so the test fails at once.
         */
        static String photo(String name) {
            try {
                File file = File.createTempFile(name, ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return file.getPath();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs around every test so that neither selected images nor camera shots from one test reach
     * the next. The provider is registered again each time, so MediaStore queries reach a fresh
     * Photos over the two reset paths.
     */
    @Before
    @After
    public void freshData() throws Exception {
        BitmapUtil.selectedImages.clear();
        Photos.paths.clear();
        Photos.paths.add(Photos.photo("photo_a"));
        Photos.paths.add(Photos.photo("photo_b"));
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
    }

    /**
     * Logs in, opens the main screen, switches to the report tab and lets queued work run for a
     * second so the tab's requests can finish. The tab is taken as the fragment at index 1, so
     * this relies on the main screen adding its fragments in that order.
     */
    private Fragment openReportTab() throws Exception {
        AccountJobsTest.logIn(app);
        MainActivity main = app.launch(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.rb_tab_report)).performClick();
        app.run(1000);
        AppDriver.print(main);
        return main.getSupportFragmentManager().getFragments().get(1);
    }

    /** Clicks the view showing the text, looking through list rows as AppDriver.texts does. */
    private static void clickText(View root, String text) {
        // Clicks every view whose text matches, not only the first one.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Rows are built through the adapter with no convertView, because rows of an
                // unlaid list are not its children. A click on a row built this way fires only the
                // listeners the adapter attached to it.
                clickText(list.getAdapter().getView(i, null, list), text);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The bitmap the view shows once the app's image loader has brought it (fails after ten seconds). */
    private Bitmap loaded(ImageView image) throws Exception {
        // Polls in 50 ms steps, up to 400 times, until the view holds a BitmapDrawable with a
        // bitmap. If that never happens, the cast or getBitmap on the next line throws, so the
        // test fails rather than getting a result.
        for (int i = 0; i < 400 && !(image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null); i++) {
            app.run(50);
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void addReports(int count) {
        for (int i = 0; i < count; i++) {
            // Copies the second report row, so every added report has the same fields apart from
            // the two set below. deepCopy keeps the new rows from sharing objects with the source
            // row.
            JsonObject r = server.table("reports").get(1).getAsJsonObject().deepCopy();
            r.addProperty("report_id", String.valueOf(100 + i));
            // The index is appended as text, so the checkup time only keeps a two-digit day while
            // count is 9 or less.
            r.addProperty("checkup_time", "2026-12-0" + (i + 1));
            server.table("reports").add(r);
        }
    }

    @Test
    public void theReportTabShowsAilmentTagsAndTheLatestReports() throws Exception {
        Fragment tab = openReportTab();
        List<String> texts = AppDriver.texts(tab.getView());
        JsonArray reports = server.table("reports");
        // The newest report is taken to be the last row in the server table.
        String newest = reports.get(reports.size() - 1).getAsJsonObject().get("checkup_time").getAsString();
        assertTrue(texts.toString(), texts.contains("高血压"));
        assertTrue(texts.toString(), texts.contains(newest));
        // The more link must be visible only when there are more than three reports, and otherwise
        // it is INVISIBLE rather than GONE.
        assertEquals(reports.size() > 3 ? View.VISIBLE : View.INVISIBLE, tab.getView().findViewById(R.id.report_more_tv).getVisibility());

        clickText(tab.getView(), "糖尿病");
        // The start is read from the recorded intents instead of being run, which is enough to
        // check the extras that the detail screen would get.
        Intent ailment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AilmentDetailActivity.class.getName(), ailment.getComponent().getClassName());
        assertEquals("2", ailment.getStringExtra("ailmentId"));
        assertEquals("糖尿病", ailment.getStringExtra("ailmentName"));
    }

    @Test
    public void aCentreAccountWithItsCodeFindsTheReport() throws Exception {
        Fragment tab = openReportTab();
        tab.getView().findViewById(R.id.find_ll).performClick();
        FindReportActivity find = app.runUntil(FindReportActivity.class);
        find.findViewById(R.id.notice_tv).performClick();
        NoticeActivity notice = app.runUntil(NoticeActivity.class);
        assertEquals("体检报告账号说明", ((TextView) notice.findViewById(R.id.title_tv)).getText().toString());

        find.findViewById(R.id.brand_tv).performClick();
        app.run(800);
        Dialog brands = ShadowDialog.getLatestDialog();
        AppDriver.print(brands);
        ListView brandList = brands.findViewById(R.id.listview);
        // Position 1 in the brand dialog must reveal the code row and trigger the fetch of the
        // code image.
        brandList.performItemClick(null, 1, 1);
        app.run(800);
        assertEquals(View.VISIBLE, find.findViewById(R.id.code_ll).getVisibility());
        // 验证码图片 (替身画的四位数字, 72 x 32) 经应用的图片加载器取回
        assertEquals(72, loaded(find.findViewById(R.id.imageview)).getWidth());
        // The rand is read only if the code image was actually requested. The code is then looked
        // up by that rand, so the test types the code the server issued for this session.
        String rand = server.last("report/meinian_code") == null ? null
                : server.table("report_codes").get(0).getAsJsonObject().get("rand").getAsString();
        String code = server.find("report_codes", "rand", rand).get("code").getAsString();
        ((EditText) find.findViewById(R.id.username_et)).setText("MN2001");
        ((EditText) find.findViewById(R.id.password_et)).setText("660202");
        ((EditText) find.findViewById(R.id.code_et)).setText(code);
        find.findViewById(R.id.confirm_tv).performClick();
        WebViewActivity web = app.runUntil(WebViewActivity.class);
        // A confirmed account opens the web view on the report address for that account, passed in
        // the prize_url extra.
        assertEquals("http://127.0.0.1/report/view/MN2001", web.getIntent().getStringExtra("prize_url"));
        BackendServer.Request sent = server.last("report/add_report");
        // The request must carry type 2 for a found report, the brand picked at position 1, and
        // the same rand as the code image.
        assertEquals("2", sent.get("type"));
        assertEquals("2", sent.get("brand_id"));
        assertEquals(rand, sent.get("rand"));
    }

    @Test
    public void aReportNeedsAPersonThenGoesUpWithAlbumAndCameraPhotos() throws Exception {
        // Camera and storage permissions are granted up front so the picker and the camera start
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fragment tab = openReportTab();
        tab.getView().findViewById(R.id.tianjia_ll).performClick();
        AddReportActivity add = app.runUntil(AddReportActivity.class);
        add.findViewById(R.id.send_bt).performClick();
        // Sending before a person is chosen must only show a toast, and the check below proves
        // that no request was sent.
        assertEquals("请选择体检人", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("report/add_report"));

        add.findViewById(R.id.user_rl).performClick();
        ShadowActivity.IntentForResult person = shadowOf(add).getNextStartedActivityForResult();
        // The same start is also recorded on the application, and it is consumed here so that
        // later reads of the next started activity see only newer starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, person.intent.getIntExtra("appoint_type", 0));
        // The person picker answers with result code 9999 and myself=1. The upload later sends
        // myself=1, and the screen finishes with that same code 9999.
        shadowOf(add).receiveResult(person.intent, 9999, new Intent().putExtra("myself", "1"));

        GridView grid = add.findViewById(R.id.noScrollgridview);
        // In an empty grid, position 0 is the add cell, which opens the picker dialog.
        grid.performItemClick(null, 0, 0);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        AlbumActivity album = app.runUntil(AlbumActivity.class);
        GridView photos = album.findViewById(R.id.myGrid);
        ((ViewGroup) photos.getAdapter().getView(0, null, photos)).getChildAt(1).performClick();
        assertEquals(1, BitmapUtil.selectedImages.size());
        album.findViewById(R.id.back).performClick();
        ImageFileActivity folders = app.runUntil(ImageFileActivity.class);
        assertTrue(AppDriver.texts(folders.getWindow().getDecorView()).toString(),
                AppDriver.texts(folders.getWindow().getDecorView()).contains("Camera(2)"));
        // The album activity is still alive behind the folder screen, so its OK button can be
        // clicked and must finish it.
        album.findViewById(R.id.ok_button).performClick();
        assertTrue(album.isFinishing());

        // With one image chosen, the add cell has moved to position 1.
        grid.performItemClick(null, 1, 1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result comes back with no data, so the app has to find the shot through the
        // output uri it supplied. Photos.insert created that file, which is why the second image
        // is 40 wide.
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(2, BitmapUtil.selectedImages.size());
        ImageItem shot = BitmapUtil.selectedImages.get(1);
        assertEquals(40, shot.getBitmap().getWidth());
        // 第三张: 在相册里选, 再到预览里删掉
        grid.performItemClick(null, 2, 2);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        album = app.runUntil(AlbumActivity.class);
        ((ViewGroup) photos.getAdapter().getView(1, null, photos)).getChildAt(1).performClick();
        assertEquals(3, BitmapUtil.selectedImages.size());
        album.findViewById(R.id.ok_button).performClick();
        // With three images, position 2 is now an image and not the add cell, so the click opens
        // the preview instead of the picker.
        grid.performItemClick(null, 2, 2);
        GalleryActivity gallery = app.runUntil(GalleryActivity.class);
        gallery.findViewById(R.id.gallery_del).performClick();
        // The delete removes the previewed third image, and the camera shot at index 1 must still
        // be in the list.
        assertEquals(2, BitmapUtil.selectedImages.size());
        assertTrue(BitmapUtil.selectedImages.contains(shot));
        // 预览的完成: 回到已打开的这个添加页 (onRestart 里刷新图片), 不另开一个
        gallery.findViewById(R.id.send_button).performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddReportActivity.class.getName(), back.getComponent().getClassName());
        int bringBack = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Only the two flag bits are compared, so any other flags on the intent do not affect the
        // check.
        assertEquals(bringBack, back.getFlags() & bringBack);

        add.findViewById(R.id.send_bt).performClick();
        app.run(1500);
        BackendServer.Request sent = server.last("report/add_report");
        // A report uploaded from photos is sent as type 1, with both chosen images as files.
        assertEquals("1", sent.get("type"));
        assertEquals("1", sent.get("myself"));
        assertEquals(2, sent.files.size());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals(9999, shadowOf(add).getResultCode());
        // The new report is taken as the last server row, and its appellation must reflect the
        // myself flag.
        JsonObject added = server.table("reports").get(server.table("reports").size() - 1).getAsJsonObject();
        assertEquals("本人", added.get("appellation").getAsString());
        assertEquals(2, added.getAsJsonArray("img").size());
        // 查看这份报告: 图片按上传的样子取回
        ReportAnswerActivity answer = app.launch(ReportAnswerActivity.class, new Intent(add, ReportAnswerActivity.class)
                .putExtra(ReportAnswerActivity.REPORT_ID, added.get("report_id").getAsString()));
        // The answer screen is launched directly with the new id, and the image it loads must be
        // one of the 40-wide PNG files.
        app.run(800);
        GridView images = answer.findViewById(R.id.noScrollgridview);
        assertEquals(40, loaded(images.getAdapter().getView(0, null, images).findViewById(R.id.item_grida_image)).getWidth());
    }

    @Test
    public void aCameraPhotoIsAddedWhenTheScreenWasRecreatedWhileTheCameraWasOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountJobsTest.logIn(app);
        // The first screen instance starts the camera and is then saved and destroyed, as the
        // system may do while the camera is in front.
        ActivityController<AddReportActivity> first = Robolectric.buildActivity(AddReportActivity.class).setup();
        ((GridView) first.get().findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        ShadowActivity.IntentForResult camera = shadowOf(first.get()).getNextStartedActivityForResult();
        Bundle state = new Bundle();
        first.saveInstanceState(state).pause().stop().destroy();

        AddReportActivity add = Robolectric.buildActivity(AddReportActivity.class).setup(state).get();
        // The result reaches a new instance restored from that bundle. The shot must still be
        // added, so whatever the first instance knew about the pending capture has to outlive it.
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, BitmapUtil.selectedImages.size());
        assertEquals(40, BitmapUtil.selectedImages.get(0).getBitmap().getWidth());
    }

    @Test
    public void theAlbumStopsAtThePhotoLimit() throws Exception {
        // A limit of 1 means the second selection must be refused with a toast, and the button
        // must read one of one.
        OrderEnums.maxImages = 1;
        AlbumActivity album = app.launch(AlbumActivity.class);
        GridView photos = album.findViewById(R.id.myGrid);
        ((ViewGroup) photos.getAdapter().getView(0, null, photos)).getChildAt(1).performClick();
        ((ViewGroup) photos.getAdapter().getView(1, null, photos)).getChildAt(1).performClick();
        assertEquals("超出可选图片张数", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BitmapUtil.selectedImages.size());
        assertEquals("完成(1/1)", ((TextView) album.findViewById(R.id.ok_button)).getText().toString());
    }

    @Test
    public void theListDeletesAReportAndTheAnswerShowsItsImages() throws Exception {
        // Three extra reports make more than three in total, so the more link must show.
        addReports(3);
        Fragment tab = openReportTab();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.report_more_tv).getVisibility());
        tab.getView().findViewById(R.id.report_more_tv).performClick();
        ReportListActivity list = app.runUntil(ReportListActivity.class);
        app.run(800);
        XListView listView = list.findViewById(R.id.listView);
        int before = server.table("reports").size();
        ViewGroup row = (ViewGroup) listView.getAdapter().getView(1, null, listView);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        app.run(1000);
        assertEquals("102", server.last("report/del_report").get("report_id"));
        assertEquals(before - 1, server.table("reports").size());
        // The deleted report's checkup time must also disappear from the list the screen shows.
        assertFalse(AppDriver.texts(listView).contains("2026-12-03"));

        // 最早的一份 (已解读, 两张图)
        listView.performItemClick(null, listView.getAdapter().getCount() - 1, 0);
        ReportAnswerActivity answer = app.runUntil(ReportAnswerActivity.class);
        app.run(800);
        AppDriver.print(answer);
        // The answer screen asks for the detail of report 1 and loads its answer page in the web
        // view.
        assertEquals("1", server.last("report/report_detail").get("report_id"));
        assertEquals("http://127.0.0.1/report/answer/1", shadowOf((android.webkit.WebView) answer.findViewById(R.id.webView)).getLastLoadedUrl());
        GridView images = answer.findViewById(R.id.noScrollgridview);
        assertEquals(2, images.getAdapter().getCount());
        images.performItemClick(null, 1, 1);
        // Tapping an image opens the scan dialog, and dismissing it keeps the confirm dialog of
        // the next step as the latest one.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageScanDialog);
        ShadowDialog.getLatestDialog().dismiss();

        answer.findViewById(R.id.delete_ib).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        app.run(1000);
        // Deleting from the answer screen finishes it with code 9999, and the server table no
        // longer has report 1.
        assertEquals(9999, shadowOf(answer).getResultCode());
        assertNull(server.find("reports", "report_id", "1"));
    }
}
