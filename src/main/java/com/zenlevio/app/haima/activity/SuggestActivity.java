/*
 * Collects a feedback text, an optional phone number and one optional picture, taken with the
 * camera or picked from the gallery, and submits them. Tapping the preview opens a sheet that
 * starts either the camera, writing to a MediaStore uri kept in imageUri, or the gallery picker.
 * It offers removal once a picture exists. Results come back through onActivityResult to
 * handleImageResult, which looks up the file path and decodes a sampled bitmap for preview and
 * upload. submitSuggestion queues an AddSuggestRequest with this activity as callback, and
 * onResult closes the screen on success.
 */
package com.zenlevio.app.haima.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlevio.app.R;

import java.io.IOException;

import unnamed.ActionSheetDialog;
import unnamed.AddSuggestRequest;
import unnamed.ApiRequest2;
import unnamed.ApiError;
import unnamed.BitmapLoader;
import unnamed.RequestManager;
import unnamed.SpCache;
import unnamed.RequestState;
import unnamed.ResponseCallback;

/**
 * 意见反馈，可以拍照或从相册中选取图片，并上传提交
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<ApiRequest2> {
    private ImageView imagePreview;
    private EditText suggestEdit;
    private EditText telEdit;
    /**
     * Null means no picture; it is sent as is with the request.
     */
    private Bitmap selectedBitmap;
    /**
     * The two codes tell handleImageResult which source the result came from.
     */
    private final int cameraRequestCode = 2;
    private final int galleryRequestCode = 1;
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        initViews();
        if (savedInstanceState != null) {
            // Restored so that a camera result still finds its output uri if the activity was
            // recreated while the camera was open.
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    private void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(this);
        findViewById(R.id.confirm_bt).setOnClickListener(this);
        imagePreview = (ImageView) findViewById(R.id.imageview);
        imagePreview.setOnClickListener(this);
        suggestEdit = (EditText) findViewById(R.id.suggest_et);
        telEdit = (EditText) findViewById(R.id.tel_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.confirm_bt:
                //提交意见反馈数据
                submitSuggestion();
                break;
            case R.id.imageview:
                ActionSheetDialog sheetDialog = new ActionSheetDialog(this);
                sheetDialog.builder();
                sheetDialog.setCancelable(true);
                sheetDialog.setCanceledOnTouchOutside(true);
                sheetDialog.addSheetItem("拍照", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ContentValues values = new ContentValues();
                        //输出的图片
                        imageUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, cameraRequestCode);
                    }
                });
                sheetDialog.addSheetItem("从相册选择", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                        startActivityForResult(intent, galleryRequestCode);
                    }
                });

                // The delete option only appears once a picture has been decoded; it clears the
                // bitmap and shows the placeholder again.
                if (selectedBitmap != null) {
                    sheetDialog.addSheetItem("删除图片", ActionSheetDialog.SheetColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            selectedBitmap = null;
                            imagePreview.setImageResource(R.drawable.icon_addpic_unfocused);
                        }
                    });
                }
                sheetDialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving any earlier picture in place.
        if (resultCode == RESULT_OK) {
            handleImageResult(requestCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提交意见反馈数据
     */
    private void submitSuggestion() {
        // The loading dialog is closed in onResult. On failure the screen stays open with the
        // entered text.
        showLoading("正在提交");
        RequestManager.getInstance().addToRequestQueue(new AddSuggestRequest(this, SpCache.getString(getApplicationContext(), "authcode", ""),
                suggestEdit.getText().toString().trim(), telEdit.getText().toString().trim(), selectedBitmap));
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 r) {
        if (state == RequestState.FINISH) {
            dismissLoading();
            // Only a successful submission shows the thank-you toast and closes the screen.
            if (r.error.isSuccess()) {
                showToast("提交成功,非常感谢您的反馈");
                finish();
            }
        }
        return false;
    }

    /**
     * 处理选择图片后的返回结果
     */
    private void handleImageResult(int requestCode, Intent data) {
        // Gallery results carry the chosen uri in the intent; any other code, in practice the
        // camera's, uses the imageUri set before the camera started.
        if (requestCode == galleryRequestCode) {
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            imageUri = data.getData();

            if (imageUri == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
        }

        String[] pojo = {MediaStore.Images.Media.DATA};
        // Reads the DATA column, the file path, of the first row; a missing column or an empty
        // cursor leaves picPath null.
        Cursor cursor = managedQuery(imageUri, pojo, null, null, null);
        String picPath = null;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(pojo[0]);
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                picPath = cursor.getString(columnIndex);
            }
        }

        if (picPath != null) {
            try {
                // A decode failure is only logged, so the previous picture and preview are kept.
                selectedBitmap = new BitmapLoader().decodeSampledBitmap(picPath);
                imagePreview.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
        }
    }
}
