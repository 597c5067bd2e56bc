/*
 * Shows one picture from the shared PictureConfig.selectedBitmaps list full screen on a black
 * background. It picks the picture by the intent's "ID" extra, using 0 when the extra is absent,
 * and any tap on it closes the activity.
 */
package com.zenlevio.app.haima.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.zenlevio.app.haima.widget.zoom.PhotoView;

import unnamed.PictureConfig;

/**
 * 评价选中图片的大图预览: 显示 PictureConfig.selectedBitmaps 中第 ID 张, 点击关闭
 */
public class PhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The chosen index is also written to the static PictureConfig.selectedIndex, so that
		// shared selection state points at the picture on display.
		PictureConfig.selectedIndex = getIntent().getIntExtra("ID", 0);
		PhotoView photoView = new PhotoView(this);
		photoView.setBackgroundColor(Color.BLACK);
		photoView.setImageBitmap(PictureConfig.selectedBitmaps.get(PictureConfig.selectedIndex));
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(photoView);
	}
}
