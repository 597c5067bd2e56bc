/*
 * Shows the image from the intent's data Uri in one of two crop layouts and, on confirm, writes
 * the cropped bitmap as a JPEG into the app cache directory and returns that file's Uri with
 * RESULT_OK. The "type" extra picks the layout: 1 (also the default) uses clipViewLayout1, and any
 * other value uses clipViewLayout2. onResume and saveCroppedImage must make the same choice. The
 * back and cancel buttons finish without setting a result.
 */
package com.zenlevio.app.haima.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.clipimage.ClipViewLayout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片裁剪Activity
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener
{
	private ClipViewLayout firstClipLayout;
	private ClipViewLayout secondClipLayout;
	private TextView cancelButton;// 取消按钮
	private TextView okButton; // 确定按钮
	private ImageView backImageView;
	private int cropType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		// When the extra is missing this defaults to 1, which selects the first layout.
		cropType = getIntent().getIntExtra("type", 1);
		Log.i("android", "type: " + cropType);
		initViews();
	}

	public void initViews() 
	{
		firstClipLayout = (ClipViewLayout) findViewById(R.id.clipViewLayout1);
		secondClipLayout = (ClipViewLayout) findViewById(R.id.clipViewLayout2);
		findViewById(R.id.iv_back).setOnClickListener(this);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		okButton = (TextView) findViewById(R.id.bt_ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// 根据不同的类型加载图片，类型1使用第一个裁剪布局
		if (cropType == 1) {
			firstClipLayout.setVisibility(View.VISIBLE);
			secondClipLayout.setVisibility(View.GONE);
			getIntent().getData();
			// This runs on every resume, so the image is reloaded from the intent each time the
			// screen returns to the foreground.
			firstClipLayout.setImageSrc(getIntent().getData());
		} else {
			secondClipLayout.setVisibility(View.VISIBLE);
			firstClipLayout.setVisibility(View.GONE);
			secondClipLayout.setImageSrc(getIntent().getData());
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.iv_back: 
				finish(); 
				break;
			
			case R.id.btn_cancel:
				finish();
				break;

			case R.id.bt_ok:
				saveCroppedImage();
				break;
			
			default: 
				break;
		}
	}

	/**
	 * 保存裁去之后的图片 存放在本地
	 */
	private void saveCroppedImage() 
	{
		Bitmap zoomedCropBitmap = null;
		if (cropType == 1) {
			zoomedCropBitmap = firstClipLayout.getClippedBitmap();
		} else {
			zoomedCropBitmap = secondClipLayout.getClippedBitmap();
		}
		// With no bitmap the screen stays open and no result is set.
		if (zoomedCropBitmap == null) {
			Log.e("android", "zoomedCropBitmap == null");
			return;
		}

		// The file name comes from the current time: a value of 12345 ms gives cropped_12345.jpg
		// in getCacheDir(), so each save creates a new file.
		String path = "cropped_" + System.currentTimeMillis();
		Uri mSaveUri = Uri.fromFile(new File(getCacheDir(), path + ".jpg"));
		if (mSaveUri != null)
		{
			OutputStream outputStream = null;
			try
			{
				outputStream = getContentResolver().openOutputStream(mSaveUri);
				if (outputStream != null) 
				{
					// JPEG quality 90 on the 0 to 100 scale.
					zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG,
							90, outputStream);
				}
			} catch (IOException ex) {
				Log.e("android", "Cannot open file: " + mSaveUri, ex);
				// On failure the method returns before setResult, so the activity stays open; the
				// finally block still closes any stream that was opened.
				return;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The file Uri travels as the result intent's data for the caller to read.
			Intent intent = new Intent();
			intent.setData(mSaveUri);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
