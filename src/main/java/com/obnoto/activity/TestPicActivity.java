/*
 * Shows the images collected by ImageBucketHelper in a grid. onCreate initialises the shared
 * helper with the application context, loads its image list and a placeholder bitmap, and only
 * then builds the grid adapter over that list.
 */
package com.obnoto.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.GridView;

import com.zenlevio.app.R;

import java.util.List;

import unnamed.ImageBucketHelper;
import unnamed.ImageGridAdapter;
import unnamed.ImageItem;
import unnamed.ImageItemClickListener;

public class TestPicActivity extends BaseActivity {
	ImageGridAdapter bucketAdapter;
	ImageBucketHelper bucketHelper;
	GridView gridView;
	public List<ImageItem> imageList;

	/**
	 * Static, so one decoded placeholder is shared by all instances; it is replaced each time
	 * loadImages runs.
	 */
	public static Bitmap placeholderBitmap;  //占位图
	
	private void loadImages()
	{
		imageList=bucketHelper.getImageList(false);
        placeholderBitmap =
            BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
    }
	private void initGridView()
	{
		gridView=(GridView)findViewById(R.id.gridview);
		bucketAdapter=new ImageGridAdapter(this, imageList);
		gridView.setAdapter(bucketAdapter);
		gridView.setOnItemClickListener(new ImageItemClickListener(this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		bucketHelper=ImageBucketHelper.getInstance();
		bucketHelper.init(getApplicationContext());
		loadImages();
		initGridView();
	}

}
