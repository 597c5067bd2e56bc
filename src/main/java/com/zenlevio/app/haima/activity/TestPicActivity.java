/*
 * Lists the device's image buckets in a grid and, on a tap, opens ImageGridActivity with that
 * bucket's images, then closes this screen.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenlevio.app.R;

import java.io.Serializable;
import java.util.List;

import unnamed.BucketAdapter;
import unnamed.ImageBucket;
import unnamed.ImageBucketHelper;

public class TestPicActivity extends BaseActivity {
	public static final String IMAGE_LIST_EXTRA = "imagelist";
	/**
	 * Static, so the placeholder bitmap decoded in loadBuckets is reachable from other classes
	 * without an instance.
	 */
	public static Bitmap previewBitmap;
	List<ImageBucket> imageBuckets;
	GridView bucketGrid;
	BucketAdapter bucketAdapter;
	ImageBucketHelper bucketHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		 bucketHelper = ImageBucketHelper.getInstance();
	        // The helper gets the application context before getBuckets is called in loadBuckets.
	        bucketHelper.init(getApplicationContext());
	       loadBuckets();
	       initGrid();
		
	}
	
	 private void loadBuckets() {
	        imageBuckets = bucketHelper.getBuckets(false);
	        previewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
	    }
	 
	 private void initGrid() {
	        bucketGrid = (GridView) findViewById(R.id.gridview);
	        bucketAdapter = new BucketAdapter(this, imageBuckets);
	        bucketGrid.setAdapter(bucketAdapter);
	        bucketGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(TestPicActivity.this, ImageGridActivity.class);
					// The bucket's image list is cast to Serializable to travel as an extra, so at
					// runtime it must be a serializable list.
					intent.putExtra(TestPicActivity.IMAGE_LIST_EXTRA, (Serializable)imageBuckets.get(position).images);
					startActivityForResult(intent, 1);
					// The activity finishes right after starting the grid screen, so it does not
					// stay behind it.
					finish();
				}
			});
	    }
	 

}
