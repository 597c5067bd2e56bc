/*
 * Shows the signed-in user's profile (name, gender, avatar, VIP badges) and a menu of entries that
 * each open a screen, or send the user to login when no one is signed in. Profile values are
 * reread from SpCache in onResume each time the fragment comes back to the front. A broadcast
 * receiver toggles an unread-message dot. The avatar change runs as a chain: pick a source, take a
 * photo or choose from the gallery, crop in ClipImageActivity, then show the result and upload it.
 * A failed upload puts back the stored avatar.
 */
package unnamed;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.ClipImageActivity;
import com.zenlevio.app.haima.activity.EditUserInfoActivity;
import com.zenlevio.app.haima.activity.FamilyManageActivity;
import com.zenlevio.app.haima.activity.MainActivity;
import com.zenlevio.app.haima.activity.MessageCenterActivity;
import com.zenlevio.app.haima.activity.MyCollectionActivity;
import com.zenlevio.app.haima.activity.MyOrderActivity;
import com.zenlevio.app.haima.activity.MyPurseActivity;
import com.zenlevio.app.haima.activity.SettingActivity;
import com.zenlevio.app.haima.activity.ShoppingCartActivity;
import com.zenlevio.app.haima.activity.appoint.AppointActivity;
import com.zenlevio.app.haima.activity.guahao.MyAccurateAppointListActivity;
import com.zenlevio.app.haima.activity.guahao.RegisterWebViewActivity;
import com.zenlevio.app.haima.net.network.ui.NetworkRoundedImageView;

import java.io.File;

import org.json.JSONException;

/**
 * 个人中心
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
    /**
     * Layout inflated in onCreateView; every view lookup and onResume's visibility changes go
     * through it.
     */
    private View rootView;
    private TextView usernameTv;
    private TextView maleTv;
    private TextView femaleTv;
    /**
     * Non-null only while registered; registerMessageReceiver and onDestroy use it as the flag
     * that prevents a second registration or a second unregistration.
     */
    private MessageReceiver messageReceiver;
    private Button redDotButton;
    private Button button;
    /**
     * Camera output target, passed as EXTRA_OUTPUT and read back when the capture result arrives;
     * it is saved and restored across recreation so both steps use the same path.
     */
    private File tempFile;
    private NetworkRoundedImageView avatarImage;
    /**
     * Set in onActivityCreated, so it is null during onCreateView; the cast requires the host to
     * be MainActivity.
     */
    private MainActivity mainActivity;
    private ImageView vipHeaderImage;
    private ImageView vipImage;
    /**
     * Activity request codes, kept distinct so onActivityResult can tell capture, pick and crop
     * apart; the permission request codes 100 and 200 go through onRequestPermissionsResult
     * instead, so sharing the value 100 with capture does not clash.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 100;
    private static final int REQUEST_PICK_IMAGE = 101;
    private static final int REQUEST_CROP_IMAGE = 102;
    /**
     * At most one permission dialog is kept; showPermissionDialog dismisses the old one before
     * building another.
     */
    private CommonDialog permissionDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: tempFile must exist before any camera request, and the views must be
        // bound before onResume or a broadcast touches them.
        rootView = View.inflate(getActivity(), R.layout.fragment_personal, null);
        initTempFile(savedInstanceState);
        initViews();
        registerMessageReceiver();
        return rootView;
    }

    /**
     * Binds every menu entry to this fragment's onClick and caches the views that onResume and the
     * receiver update; the avatar's click listener is attached later, in onResume.
     */
    private void initViews() {
        rootView.findViewById(R.id.personal_favorite).setOnClickListener(this);
        rootView.findViewById(R.id.personal_myorder).setOnClickListener(this);
        rootView.findViewById(R.id.personal_setting).setOnClickListener(this);
        rootView.findViewById(R.id.personal_shopingcat).setOnClickListener(this);
        rootView.findViewById(R.id.personal_wallet).setOnClickListener(this);
        rootView.findViewById(R.id.personal_yuyue).setOnClickListener(this);
        rootView.findViewById(R.id.user_info_ll).setOnClickListener(this);

        rootView.findViewById(R.id.personal_family_management).setOnClickListener(this);

        rootView.findViewById(R.id.personal_guahao_wenzhen).setOnClickListener(this);
        rootView.findViewById(R.id.personal_guahao_zhuanzhen).setOnClickListener(this);
        rootView.findViewById(R.id.personal_guahao_yuyue).setOnClickListener(this);
        rootView.findViewById(R.id.personal_wode_guanzhu).setOnClickListener(this);
        rootView.findViewById(R.id.personal_jiating_yisheng).setOnClickListener(this);

        rootView.findViewById(R.id.no_login_rl).setOnClickListener(this);
        rootView.findViewById(R.id.message_rl).setOnClickListener(this);
        rootView.findViewById(R.id.ib).setOnClickListener(this);
        rootView.findViewById(R.id.edit_tv).setOnClickListener(this);

        usernameTv = (TextView) rootView.findViewById(R.id.username_tv);
        redDotButton = (Button) rootView.findViewById(R.id.red_volar);
        maleTv = (TextView) rootView.findViewById(R.id.nan_tv);
        femaleTv = (TextView) rootView.findViewById(R.id.nv_tv);
        TextView sexTv = (TextView) rootView.findViewById(R.id.sex_tv);
        avatarImage = (NetworkRoundedImageView) rootView.findViewById(R.id.personal_icon_niv);

        vipHeaderImage = (ImageView) rootView.findViewById(R.id.is_vip_header_iv);
        vipImage = (ImageView) rootView.findViewById(R.id.is_vip_iv);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached here because getActivity() only returns the host once it is attached;
        // uploadAvatar and the upload callback use this reference.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so a login, logout or profile edit made in a launched
        // activity shows up as soon as the user comes back.
        if (LoginChecker.isLoggedIn(getActivity())) {
            rootView.findViewById(R.id.login_rl).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_login_rl).setVisibility(View.GONE);
            usernameTv.setText(SpCache.getString(getActivity(), "user_name", ""));

            // Only the stored value "1" shows the male label; any other value, including the empty
            // default when nothing is stored, shows the female one.
            if (SpCache.getString(getActivity(), "gender", "").equals("1")) {
                maleTv.setVisibility(View.VISIBLE);
                femaleTv.setVisibility(View.GONE);
            } else {
                femaleTv.setVisibility(View.VISIBLE);
                maleTv.setVisibility(View.GONE);
            }

            // With no stored avatar URL the default drawable is shown directly; otherwise the URL
            // is loaded through the shared image loader, with the same drawable set as the error
            // fallback.
            if (TextUtils.isEmpty(SpCache.getString(mainActivity, "avatar", ""))) {
                avatarImage.setImageResource(R.drawable.icon_default);
            } else {
                avatarImage.setErrorImageResId(R.drawable.icon_default);
                avatarImage.setImageUrl(
                        SpCache.getString(mainActivity, "avatar", ""), RequestManager.getInstance().getImageLoader());
            }

            // The badges show only when is_vip is exactly "1"; a missing value falls back to "0"
            // and hides them.
            if (SpCache.getString(mainActivity, "is_vip", "0").equals("1")) {
                vipHeaderImage.setVisibility(View.VISIBLE);
                vipImage.setVisibility(View.VISIBLE);
            } else {
                vipHeaderImage.setVisibility(View.GONE);
                vipImage.setVisibility(View.GONE);
            }
            // The avatar opens the picker only after a signed-in resume.
            avatarImage.setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.login_rl).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_login_rl).setVisibility(View.VISIBLE);
            avatarImage.setDefaultImageResId(R.drawable.icon_default);
        }
    }

    @Override
    public void onClick(View view) {

        // Most entries follow one pattern: if signed in, open the target activity; if not, start
        // login instead. Some entries call startLogin and others call startLoginActivity with an
        // integer that is passed through unchanged.
        switch (view.getId()) {
            case R.id.message_rl:
            case R.id.ib:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;
            // This entry does no login check of its own.
            case R.id.personal_icon_niv:
                showAvatarPicker();
                break;
            case R.id.user_info_ll:
            case R.id.edit_tv:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), EditUserInfoActivity.class));
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;
            case R.id.no_login_rl:
                LoginChecker.startLogin(getActivity());
                break;

            case R.id.personal_yuyue:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), AppointActivity.class));
                } else {
                    LoginChecker.startLoginActivity(getActivity(), 4);
                }
                break;
            case R.id.personal_myorder:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), MyOrderActivity.class));
                } else {
                    LoginChecker.startLoginActivity(getActivity(), 6);
                }
                break;
            case R.id.personal_wallet:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), MyPurseActivity.class));
                } else {
                    LoginChecker.startLoginActivity(getActivity(), 0);
                }
                break;
            case R.id.personal_shopingcat:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                } else {
                    LoginChecker.startLoginActivity(getActivity(), 0);
                }
                break;
            case R.id.personal_favorite:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), MyCollectionActivity.class));
                } else {
                    LoginChecker.startLoginActivity(getActivity(), 0);
                }
                break;
            // The four web-view entries below differ only in the target_type extra they pass to
            // RegisterWebViewActivity.
            case R.id.personal_guahao_wenzhen:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    Intent intent = new Intent(getActivity(), RegisterWebViewActivity.class);
                    intent.putExtra("target_type", 6);
                    getActivity().startActivity(intent);
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;
            case R.id.personal_guahao_zhuanzhen:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    Intent intent = new Intent(getActivity(), MyAccurateAppointListActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;
            case R.id.personal_guahao_yuyue:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    Intent intent = new Intent(getActivity(), RegisterWebViewActivity.class);
                    intent.putExtra("target_type", 7);
                    getActivity().startActivity(intent);
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;
            case R.id.personal_wode_guanzhu:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    Intent intent = new Intent(getActivity(), RegisterWebViewActivity.class);
                    intent.putExtra("target_type", 9);
                    getActivity().startActivity(intent);
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;
            case R.id.personal_jiating_yisheng:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    Intent intent = new Intent(getActivity(), RegisterWebViewActivity.class);
                    intent.putExtra("target_type", 3);
                    getActivity().startActivity(intent);
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;
            case R.id.personal_family_management:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), FamilyManageActivity.class));
                } else {
                    LoginChecker.startLoginActivity(getActivity(), 2);
                }
                break;
            case R.id.personal_setting:
                if (LoginChecker.isLoggedIn(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                } else {
                    LoginChecker.startLoginActivity(getActivity(), 1);
                }
                break;
        }
    }

    private void registerMessageReceiver() {
        // Keeps a single registration even if onCreateView runs again while the receiver is still
        // registered.
        if (messageReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenlevio.app.messageNum");
        messageReceiver = new MessageReceiver();
        // Registered on the host activity, so it must be unregistered on that same activity, which
        // onDestroy does.
        getActivity().registerReceiver(messageReceiver, filter);
    }

    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 0, so a broadcast without a count hides the dot.
            int messageNum = intent.getIntExtra("message_num", 0);
            if (messageNum > 0) {
                redDotButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the dot still takes up its layout space while
                // hidden.
                redDotButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (messageReceiver != null) {
            getActivity().unregisterReceiver(messageReceiver);
            // Resetting to null lets registerMessageReceiver register again if the view is
            // recreated.
            messageReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Capture writes to tempFile rather than returning data, so the crop step is given
            // that file's URI.
            case REQUEST_CAPTURE_IMAGE:
                if (getActivity().RESULT_OK == resultCode) {
                    startCropActivity(Uri.fromFile(tempFile));
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (getActivity().RESULT_OK == resultCode) {
                    // Gallery picks return the chosen image's URI in the result intent.
                    startCropActivity(data.getData());
                }
                break;
            case REQUEST_CROP_IMAGE:
                // The crop screen returns a URI; it is turned into a file path, decoded into a
                // bitmap, shown right away and then uploaded.
                if (getActivity().RESULT_OK == resultCode) {
                    final Uri uri = data.getData();
                    if (null != uri) {
                        final Bitmap bm = BitmapFactory.decodeFile(ImageCacheUtil
                                .getFilePathFromUri(getActivity(), uri));
                        avatarImage.setImageBitmap(bm);
                        uploadAvatar(bm);
                    } else {
                        // With no URI, the method returns here and the super call below is
                        // skipped.
                        return;
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request carries the stored authcode and the decoded bitmap; the outcome is handled in
     * avatarCallback.
     */
    private void uploadAvatar(Bitmap bm) {
        mainActivity.showLoading("正在上传头像", false);
        RequestManager.getInstance().addToRequestQueue(new UpdateUserPhotoRequest(avatarCallback, SpCache.getString(
                mainActivity, "authcode", ""), bm));
    }

    /**
     * Acts only on the FINISH state, where it closes the loading indicator opened in uploadAvatar.
     */
    private ResponseCallback<ApiRequest2> avatarCallback = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState requestState, ApiRequest2 result) {
            if (requestState == RequestState.FINISH) {
                mainActivity.dismissLoading();
                if (result.error.isSuccess()) {
                    try {
                        // On success the server's new avatar URL is stored, so the next onResume
                        // loads it; a JSON error is only logged and leaves the old URL in place.
                        SpCache.putString2(getActivity(), "avatar", result.data.getString("avatar"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the cropped bitmap already on screen is replaced by the stored
                    // avatar, or by the default drawable if none is stored, using the same rule as
                    // onResume.
                    if (TextUtils.isEmpty(SpCache.getString(mainActivity, "avatar", ""))) {
                        avatarImage.setImageResource(R.drawable.icon_default);
                    } else {
                        avatarImage.setErrorImageResId(R.drawable.icon_default);
                        avatarImage.setImageUrl(
                                SpCache.getString(mainActivity, "avatar", ""), RequestManager.getInstance().getImageLoader());
                    }
                }
            }
            return false;
        }
    };

    private void showAvatarPicker() {
        // A cancelable action sheet with two choices: take a photo or choose from the album.
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addSheetItem("拍照", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // The camera path runs through permissions first: request code 200 matches
                // requestStoragePermissions, which asks for storage under code 100, and code 100
                // matches openCamera.
                PermissionHelper.requestPermissions(PersonalFragment.this, 200, new String[]{Manifest.permission.CAMERA});
            }
        }).addSheetItem("从相册选择", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // No permission check here; the result comes back under REQUEST_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        }).show();
    }

    /**
     * 打开截图界面
     */
    public void startCropActivity(Uri uri) {
        // A null URI, for example a pick with no data, ends the flow without opening the crop
        // screen.
        if (uri != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ClipImageActivity.class);
            // Both the type extra of 1 and the source URI go to ClipImageActivity, and its result
            // is handled under REQUEST_CROP_IMAGE.
            intent.putExtra("type", 1);
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera's output path if the activity is recreated while the camera app is in
        // front, so the capture result still points at the file the camera wrote.
        outState.putSerializable("tempFile", tempFile);
    }

    /**
     * Returns the path unchanged and only creates missing directories; an empty or null path comes
     * back as "". For example, the external storage root plus "/image/" has its folder created if
     * it is absent.
     */
    private static String ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            path = "";
        } else {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return path;
    }

    private void initTempFile(Bundle savedInstanceState) {
        // A restored path takes priority, so a pending capture result still matches the file that
        // was passed to the camera.
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        } else {
            // A new name is built from the current millisecond time plus ".jpg", so each fresh
            // fragment instance targets a different file.
            tempFile = new File(
                    ensureDirectory(Environment.getExternalStorageDirectory().getPath() + "/image/"),
                    System.currentTimeMillis() + ".jpg");
        }
    }

    /**
     * Carries the same code, 200, as the camera permission request in showAvatarPicker, and moves
     * the chain on to the storage request.
     */
    @PermissionGranted(requestCode = 200)
    public void requestStoragePermissions() {
        PermissionHelper.requestPermissions(this, 100, new String[]{Manifest.permission
                .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }


    /**
     * Carries order 200, matching the camera request code, and explains why the camera permission
     * is needed.
     */
    @MethodOrder(order = 200)
    public void onCameraPermissionDenied() {
        showPermissionDialog(getResources().getString(R.string.permission), getResources().getString(R.string.permission_camera));
    }

    /**
     * Carries code 100, the code of the storage request above. The camera writes its output into
     * tempFile, and the result is handled under REQUEST_CAPTURE_IMAGE.
     */
    @PermissionGranted(requestCode = 100)
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Carries order 100, matching the storage request code, and explains why storage access is
     * needed.
     */
    @MethodOrder(order = 100)
    public void onStoragePermissionDenied() {
        showPermissionDialog(getResources().getString(R.string.permission), getResources().getString(R.string.permission_storage));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwards the permission results to PermissionHelper, which links them to the request
        // codes used above; without this forwarding the camera chain would stop at its first step.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void showPermissionDialog(String title, String content) {
        if (permissionDialog != null) {
            // dismiss dialog
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }

        // Rebuilt on every call so that it shows the title and text passed in.
        permissionDialog = new CommonDialog(getActivity(), title, content);
        permissionDialog.setContentTextSize(14.0F);
        permissionDialog.setContentGravity(Gravity.LEFT);
        permissionDialog.setConfirmText("去设置");
        permissionDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int button) {
                // Button 1 is the confirm button labelled "Go to settings"; it opens this app's
                // system settings page, where the user can grant the permission by hand, and any
                // other button simply closes the dialog.
                if (1 == button) {
                    Uri packageURI = Uri.parse("package:com.zenlevio.app");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                }
            }
        });
        permissionDialog.show();
    }
}
