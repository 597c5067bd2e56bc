/*
 * Covers the Personal tab's jobs: editing the profile and its field checks, replacing the avatar
 * from the gallery or the camera, the settings rows, logging out, and sending feedback with an
 * image. Each test logs in through AccountJobsTest.logIn and opens screens by clicks or
 * app.launch. Where a device would return from the gallery, camera or cropper, the test hands the
 * activity a result through Robolectric shadows, then checks the server's tables and the values
 * cached in SpCache. freshData clears the server's request log and resets the stored version code
 * to 1 around every test, which the version check depends on.
 */
package com.zenlevio.app.haima.activity;

import static com.zenlevio.app.haima.activity.AccountJobsTest.logIn;
import static com.zenlevio.app.haima.activity.AccountJobsTest.loaded;
import static com.zenlevio.app.haima.activity.AccountJobsTest.tap;
import static com.zenlevio.app.haima.activity.AccountJobsTest.type;
import static com.zenlevio.app.haima.activity.AccountJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import unnamed.CommonDialog;
import unnamed.PersonalFragment;
import unnamed.SpCache;
import unnamed.VersionUpdateDialog;

/**
 * The profile jobs from the Personal tab: edit the profile, change the avatar, the
 * settings (about, version check, log out) and feedback with an image.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends JobTest {

    @Before
    @After
    public void freshData() throws Exception {
        server.received.clear();
        // The settings test raises ver_code to 99, so it is set back to 1 here; with code 1 the
        // version check reports that the app is up to date.
        server.store.getAsJsonObject("version").addProperty("ver_code", 1);
    }

    /** The media store as a device's answers a picked image: its row holds the file path. */
    public static class Gallery extends ContentProvider {
        /**
         * The field is static because Robolectric creates the provider instance itself; the
         * feedback test sets it before the picked URI is delivered.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever URI or projection is asked for, one row is returned with only the DATA
            // column holding path, so looking up the picked image's file path finds the test
            // picture.
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{path});
            return row;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the platform the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
    }

    /** Logs in and opens the main screen on the Personal tab. */
    private MainActivity personalTab() throws Exception {
        logIn(app);
        MainActivity main = app.launch(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.rb_tab_personal)).performClick();
        app.run(300);
        return main;
    }

    /** A small picture file, as the gallery or the camera leaves one. */
    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40×30 ARGB_8888 bitmap is written as PNG, which ignores the quality value, so the
            // file is non-empty and decodes as an image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Intent galleryPick() {
        // Must equal the intent the screen started for its gallery pick, since receiveResult
        // delivers the result to the request started with an equal intent.
        return new Intent(Intent.ACTION_PICK, null).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }

    @Test
    public void editsTheProfileAndTheIdCardFillsGenderAgeAndBirthday() throws Exception {
        MainActivity main = personalTab();
        main.findViewById(R.id.user_info_ll).performClick();
        EditUserInfoActivity edit = app.runUntil(EditUserInfoActivity.class);
        loaded(app, edit);
        // The seeded user shows the name 张三 and the age 35.
        assertEquals("张三", ((EditText) edit.findViewById(R.id.user_name_et)).getText().toString());
        assertEquals("35", ((EditText) edit.findViewById(R.id.age_et)).getText().toString());

        type(edit, R.id.user_name_et, "李四");
        type(edit, R.id.real_name_et, "李四");
        // In 110101199203040021, digits 7 to 14 give the birthday 1992-03-04, and the 17th digit,
        // 2, is even; the form must then leave the sex box unchecked, which is saved as gender 2.
        type(edit, R.id.id_cart_et, "110101199203040021");
        assertFalse(((CheckBox) edit.findViewById(R.id.sex_cb)).isChecked());
        assertEquals("1992-03-04", ((Button) edit.findViewById(R.id.birthday_bt)).getText().toString());
        // The age is read from the form rather than fixed, because it follows from the birthday
        // and the current date.
        String age = ((EditText) edit.findViewById(R.id.age_et)).getText().toString();
        edit.findViewById(R.id.confirm_bt).performClick();
        until(app, edit::isFinishing);

        JsonObject user = server.find("users", "uid", "1");
        assertEquals("李四", user.get("user_name").getAsString());
        assertEquals("2", user.get("gender").getAsString());
        assertEquals(age, user.get("age").getAsString());
        assertEquals("1992-03-04", user.get("birthday").getAsString());
        // The new name is cached locally, and the authcode survives the save.
        assertEquals("李四", SpCache.getString(edit, "user_name", ""));
        assertFalse(SpCache.getString(edit, "authcode", "").isEmpty());
        app.launch(MainActivity.class).findViewById(R.id.rb_tab_personal).performClick();
        app.run(300);
        assertTrue(AppDriver.texts(app.current().getWindow().getDecorView()).contains("李四"));
    }

    @Test
    public void theProfileFormChecksItsFields() throws Exception {
        logIn(app);
        EditUserInfoActivity edit = app.launch(EditUserInfoActivity.class);
        loaded(app, edit);
        // The request count taken here lets the last check prove that none of the invalid forms
        // reached the server.
        int sent = server.received.size();
        String[][] cases = {
                {"", "30", "", "请输入用户名"},
                {"李四", "", "", "请填写年龄"},
                {"李四", "30", "11010119920304", "请填写正确身份证号码\n以免影响体检预约"},
                {"李四", "121", "", "请填写合适的年龄"}};
        // Each case fills the name, the ID number and then the age, and expects its own toast:
        // empty name, empty age, a 14-digit ID, and age 121, which is out of range.
        for (String[] c : cases) {
            type(edit, R.id.user_name_et, c[0]);
            type(edit, R.id.id_cart_et, c[2]);
            type(edit, R.id.age_et, c[1]);
            edit.findViewById(R.id.confirm_bt).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        app.run(200);
        assertEquals(sent, server.received.size());
    }

    @Test
    public void aNewAvatarFromTheGalleryIsCroppedUploadedAndShownOnThePersonalTab() throws Exception {
        MainActivity main = personalTab();
        main.findViewById(R.id.personal_icon_niv).performClick();
        // Choosing the album option is answered with a file: URI, which must send the image to the
        // cropper.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        app.run(100);
        shadowOf(main).receiveResult(galleryPick(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("gallery.png"))));
        ClipImageActivity clip = app.runUntil(ClipImageActivity.class);
        clip.findViewById(R.id.bt_ok).performClick();
        // Confirming the crop finishes the cropper with a result pointing at a non-empty file, and
        // that result is passed back to the main activity under the cropper's own start intent.
        assertTrue(clip.isFinishing());
        Intent cropped = shadowOf(clip).getResultIntent();
        assertTrue(new File(cropped.getData().getPath()).length() > 0);
        shadowOf(main).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), cropped);

        // The upload must carry a non-empty images file, and the new avatar address must end up
        // both in the user row and in SpCache.
        BackendServer.Request upload = AccountJobsTest.sent(app, "user/update_user_photo");
        assertTrue(upload.files.get("images").length > 0);
        until(app, () -> !SpCache.getString(main, "avatar", "").isEmpty());
        String avatar = server.find("users", "uid", "1").get("avatar").getAsString();
        assertEquals(avatar, SpCache.getString(main, "avatar", ""));
        // The Personal tab, shown again, loads the new avatar from its address.
        app.launch(MainActivity.class).findViewById(R.id.rb_tab_personal).performClick();
        // The avatar address is reduced to its path without the leading slash, and the reloaded
        // tab must request that path from the server.
        until(app, () -> server.last(Uri.parse(avatar).getPath().substring(1)) != null);
    }

    @Test
    public void theCameraNeedsItsPermissionsAndItsPhotoGoesToTheCropper() throws Exception {
        MainActivity main = personalTab();
        PersonalFragment personal = null;
        // The last PersonalFragment among the fragments is kept, because the permission result is
        // delivered to it directly.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            personal = f instanceof PersonalFragment ? (PersonalFragment) f : personal;
        }
        main.findViewById(R.id.personal_icon_niv).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        // The user refuses the camera: the app explains why it needs it.
        personal.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.permission_camera)));

        // With the camera and both storage permissions granted, the same tap starts the capture;
        // any other started activities are skipped until the one with ACTION_IMAGE_CAPTURE is
        // found.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.personal_icon_niv).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        ShadowActivity.IntentForResult camera;
        do {
            camera = shadowOf(main).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        // The app chose the output file in EXTRA_OUTPUT; the test writes a picture there and
        // returns RESULT_OK with null data, and the cropper must open on that same URI.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture("camera.png").toPath(), new File(photo.getPath()).toPath());
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ClipImageActivity clip = app.runUntil(ClipImageActivity.class);
        assertEquals(photo, clip.getIntent().getData());
    }

    @Test
    public void settingsShowThePhoneAboutAndANewerVersion() throws Exception {
        MainActivity main = personalTab();
        main.findViewById(R.id.personal_setting).performClick();
        SettingActivity setting = app.runUntil(SettingActivity.class);
        ListView rows = setting.findViewById(R.id.setting_lv);
        List<String> texts = AppDriver.texts(rows);
        // The settings list shows the logged-in phone number; rows 2, 3 and 4 open About, feedback
        // and the version check.
        assertTrue(texts.toString(), texts.contains(AccountJobsTest.MOBILE));

        rows.performItemClick(null, 2, 2);
        AboutActivity about = app.runUntil(AboutActivity.class);
        about.findViewById(R.id.service_tel_tv).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call instanceof CommonDialog);
        assertTrue(AppDriver.texts(call.getWindow().getDecorView()).contains("拨打: 400-000-0000"));

        rows.performItemClick(null, 3, 3);
        app.runUntil(SuggestActivity.class);

        rows.performItemClick(null, 4, 4);
        until(app, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // Raising the stored code to 99 makes the next check find a newer version, whose dialog
        // shows ver_name and whose confirm button opens the stored url in an ACTION_VIEW intent.
        server.store.getAsJsonObject("version").addProperty("ver_code", 99);
        server.store.getAsJsonObject("version").addProperty("ver_name", "9.9");
        rows.performItemClick(null, 4, 4);
        until(app, () -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(update.getWindow().getDecorView()).contains("新版本:9.9"));
        update.findViewById(R.id.confirm_btn).performClick();
        Intent view = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.store.getAsJsonObject("version").get("url").getAsString(), view.getDataString());
    }

    @Test
    public void logOutEndsTheLoginOnTheServerAndTheChat() throws Exception {
        MainActivity main = personalTab();
        // The authcode is read before logout so the server side can be checked afterwards, and the
        // wait for a chat user id makes its later null value show a real disconnect.
        String authcode = SpCache.getString(main, "authcode", "");
        until(app, () -> RongIM.getInstance().getRongIMClient().getCurrentUserId() != null);
        main.findViewById(R.id.personal_setting).performClick();
        SettingActivity setting = app.runUntil(SettingActivity.class);
        setting.findViewById(R.id.login_out_bt).performClick();
        until(app, setting::isFinishing);

        // Logout must remove the code from the server's authcodes, clear the cached authcode and
        // name, and make a newly launched Personal tab show its logged-out panel.
        assertNull(server.authcodes.get(authcode));
        assertEquals("", SpCache.getString(main, "authcode", ""));
        assertEquals("", SpCache.getString(main, "user_name", ""));
        assertNull(RongIM.getInstance().getRongIMClient().getCurrentUserId());
        app.launch(MainActivity.class).findViewById(R.id.rb_tab_personal).performClick();
        app.run(300);
        assertTrue(app.current().findViewById(R.id.no_login_rl).isShown());
    }

    @Test
    public void feedbackIsSentWithTheImagePickedFromTheGallery() throws Exception {
        logIn(app);
        SuggestActivity suggest = app.launch(SuggestActivity.class);
        suggest.findViewById(R.id.imageview).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        // Registering Gallery under the media authority makes the content: URI below resolve
        // through it, so the picked image's path comes back as the feedback picture's file.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.path = picture("feedback.png").getPath();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(suggest).receiveResult(galleryPick(), Activity.RESULT_OK, new Intent().setData(picked));

        type(suggest, R.id.suggest_et, "预约页面加载慢");
        type(suggest, R.id.tel_tv, "13800000000");
        suggest.findViewById(R.id.confirm_bt).performClick();
        until(app, suggest::isFinishing);

        assertEquals("提交成功,非常感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The newest suggestion is the last row in the table, and a positive image_size shows that
        // the image was sent along with the text.
        JsonObject saved = server.table("suggestions").get(server.table("suggestions").size() - 1).getAsJsonObject();
        assertEquals("预约页面加载慢", saved.get("suggest").getAsString());
        assertEquals("1", saved.get("uid").getAsString());
        assertTrue(saved.get("image_size").getAsInt() > 0);
    }
}
