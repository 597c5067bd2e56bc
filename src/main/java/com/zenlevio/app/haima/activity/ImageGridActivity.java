/*
 * Shows a grid of images passed in through the intent and lets the user pick some of them. The
 * adapter keeps the picks in its selectedItems map, reports the count back so the confirm button
 * can show it, and sends a message with what 0 to messageHandler, which shows the limit toast. On
 * confirm, the picked items are appended to the shared PictureConfig.selectedPaths list, capped at
 * 3 entries, and the activity finishes.
 */
package com.zenlevio.app.haima.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.zenlevio.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.ImageGridAdapter;
import unnamed.ImageItem;
import unnamed.ImageBucketHelper;
import unnamed.PictureConfig;

public class ImageGridActivity extends BaseActivity
{
	public static final String IMAGE_LIST_KEY = "imagelist";
	GridView gridView;
	ImageGridAdapter gridAdapter;
	ImageBucketHelper imageManager;
	Button confirmButton;
	List<ImageItem> imageList;

	@Override
    protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_image_grid );

		imageManager = ImageBucketHelper.getInstance();
		imageManager.init( getApplicationContext() );

		// The list arrives as an unchecked cast of the serializable extra and must be read before
		// initGridView, because the adapter is built from it.
		imageList = ( List <ImageItem > ) getIntent( ).getSerializableExtra( IMAGE_LIST_KEY );
		initGridView( );
		confirmButton = ( Button ) findViewById( R.id.bt );
		confirmButton.setOnClickListener( new View.OnClickListener( )
		{

			@Override
			public void onClick( View v )
			{
				// Copies the adapter's selected values into a plain list; the order follows the
				// map's value iteration.
				ArrayList <Object > list = new ArrayList <Object >( );
				Collection c = gridAdapter.selectedItems.values( );
				Iterator it = c.iterator( );
				for( ; it.hasNext( ); )
				{
					list.add( it.next( ) );
				}

				// With the compress flag set, the result code 1 is set and the flag cleared, but
				// the append loop below still runs.
				if( PictureConfig.compressEnabled )
				{
					setResult( 1 );
					finish( );
					PictureConfig.compressEnabled=false;
				}

				for( int i = 0 ; i < list.size( ) ; i++ )
				{
					// The size check is repeated for every item, so with 1 path already stored and
					// 4 picked, only 2 are added and the list stops at 3.
					if( PictureConfig.selectedPaths.size( ) < 3 )
					{
						( ( List ) PictureConfig.selectedPaths ).add( list.get( i ) );
					}
				}

				finish( );
			}
		} );
	}

	private void initGridView( )
	{


		gridView = ( GridView ) findViewById( R.id.gridview );
		gridView.setSelector( new ColorDrawable( Color.TRANSPARENT ) );
		gridAdapter = new ImageGridAdapter( ImageGridActivity.this, imageList, messageHandler );
		gridView.setAdapter( gridAdapter );
		gridAdapter.setOnSelectListener( new ImageGridAdapter.OnSelectListener( )
		{

			@Override
			public void onCountChanged( int count )
			{
				confirmButton.setText( "完成(" + count + ")" );
			}
		} );

		gridView.setOnItemClickListener( new AdapterView.OnItemClickListener( )
		{
			public void onItemClick( AdapterView <?> parent, View view, int position, long id )
			{
				// A cell tap only redraws the grid; choosing items is handled inside the adapter.
				gridAdapter.notifyDataSetChanged( );
			}
		} );
	}

	/**
	 * Message code 0 shows the "at most 3 pictures" toast; any other code is ignored.
	 */
	Handler messageHandler = new Handler( )
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch ( msg.what )
			{
				case 0:
					Toast.makeText( ImageGridActivity.this , "最多选择3张图片" ,400 ).show( );
			}
		}
	};
}
