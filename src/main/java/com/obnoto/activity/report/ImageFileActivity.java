/*
 * Shows a grid filled by ImageFileAdapter under a header titled with the photo string, and the
 * back button closes the screen.
 */
package com.obnoto.activity.report;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.activity.BaseActivity;

import unnamed.ImageFileAdapter;

public class ImageFileActivity extends BaseActivity implements View.OnClickListener {

	private ImageFileAdapter adapter;
	private Context context;

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; any other view id is ignored.
		switch (v.getId()) {
		case R.id.gallery_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_image_file);
		context = this;
		View complete_bt = findViewById(R.id.gallery_back);
		complete_bt.setOnClickListener(this);

		GridView gridView = (GridView) findViewById(R.id.fileGridView);

		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(R.string.photo);

		// The adapter is given the activity as its context and supplies every grid cell.
		adapter = new ImageFileAdapter(this);
		gridView.setAdapter(adapter);
	}

}
