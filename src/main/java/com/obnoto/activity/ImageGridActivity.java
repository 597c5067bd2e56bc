/*
 * Shows the images passed in the imagelist intent extra as a grid to pick from. ImageManager is
 * initialised before the adapter is built. The adapter gets the ImageGridHandler for its messages
 * and an ImageSelectCallback. Item taps and the confirm button go to listener classes that receive
 * this activity, so adapter and confirmButton are public.
 */
package com.obnoto.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.GridView;

import com.zenlevio.app.R;

import java.util.List;

import unnamed.ImageConfirmListener;
import unnamed.ImageGridAdapter;
import unnamed.ImageGridHandler;
import unnamed.ImageItem;
import unnamed.ImageItemClickListener;
import unnamed.ImageManager;
import unnamed.ImageSelectCallback;

/**
 * 图片选择界面 对应activity_image_grid.xml
 */
public class ImageGridActivity extends BaseActivity {
	// 图片数据集合
	List<ImageItem> images;
	// 图片网格
	GridView gridView;
	// 图片选择适配器
	public ImageGridAdapter adapter;
	// 图片管理
	ImageManager imageManager;
	// 消息处理
	Handler handler = new ImageGridHandler(this);
	// 确定按钮
	public Button confirmButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		// 初始化图片管理
		imageManager = ImageManager.getInstance();
		imageManager.init(getApplicationContext());
		// 从intent得到图片集合
		images = (List<ImageItem>) getIntent().getSerializableExtra(
				"imagelist");
		initViews();
		confirmButton = (Button) findViewById(R.id.bt);
		confirmButton.setOnClickListener(new ImageConfirmListener(this));
	}

	/** 
	 * 初始化GridView
	 */
	private void initViews() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(this, images, handler);
		gridView.setAdapter(adapter);
		adapter.setSelectCallback(new ImageSelectCallback(this)); 
		gridView.setOnItemClickListener(new ImageItemClickListener(this));
	}
}
