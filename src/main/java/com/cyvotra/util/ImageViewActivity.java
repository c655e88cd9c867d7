/*
 * Shows one question's picture full screen. The ticket and question indices come from saved state
 * or intent extras, are turned into a one-based asset path through MyApp.state, and the asset is
 * read fully into memory. The bytes are handed to MyApp.state.prepareImage and then decoded. A
 * mutable copy of the decoded bitmap is shown in a TouchImageView. A long press or the close
 * button detaches the listeners, clears the image and finishes. onSaveInstanceState stores the
 * indices so recreation reloads the same picture.
 */
package com.cyvotra.util;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvotra.pddrucd.MyApp;
import com.cyvotra.pddrucd.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageViewActivity extends AppCompatActivity {
	
	private static final ImageView.ScaleType[] scaleTypes = new ImageView.ScaleType[]{
		ImageView.ScaleType.CENTER, 
		ImageView.ScaleType.CENTER_CROP, 
			ImageView.ScaleType.CENTER_INSIDE, 
			ImageView.ScaleType.FIT_XY, 
			ImageView.ScaleType.FIT_CENTER
		};

	private TouchImageView imageView = null;
	private Button closeButton = null;
	/**
	 * Index into scaleTypes; 1 selects CENTER_CROP, applied after the image loads.
	 */
	private int scaleIndex = 1;
	int ticketNumber = 0;
	int questionIndex = 0;
	public Bitmap originalBitmap = null;
	public Bitmap displayBitmap = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);
        // Saved state wins over the intent, so after recreation the indices come from
        // onSaveInstanceState; missing extras default to 0.
        if( savedInstanceState != null )
        {
        	ticketNumber = savedInstanceState.getInt("bilet");
        	questionIndex = savedInstanceState.getInt("vopros");
        } else {
    		Intent intent = getIntent();
    		if( intent != null )
    		{
            	ticketNumber = intent.getIntExtra("bilet", 0);
            	questionIndex = intent.getIntExtra("vopros", 0);
    		}
        }
        imageView = (TouchImageView) findViewById(R.id.img);
        if( imageView != null )
        {
        InputStream inputStream = null;
        ByteArrayOutputStream bytes = null;
        AssetManager assets = getApplicationContext().getAssets();
		// Indices are zero-based here and the path is one-based: ticket 0, question 4 becomes
		// buildImagePath(1,5), whose result is read from imagePath next.
		MyApp.state.buildImagePath(ticketNumber + 1, questionIndex + 1);
        try {
			inputStream = assets.open( MyApp.state.imagePath.toString() );
			bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// Copies 8192-byte chunks until read returns -1, so an asset of any size is read
			// whole.
			while ((len = inputStream.read(buffer, 0, buffer.length)) != -1)
				bytes.write(buffer, 0, len);
			bytes.flush();
			byte[] imageBytes = bytes.toByteArray();
			bytes.reset(); bytes = null;
			inputStream.close(); inputStream = null;
			// prepareImage gets the same array that is decoded next, so any change it makes in
			// place is what gets decoded.
			MyApp.state.prepareImage( imageBytes );
			// decodeByteArray yields null for undecodable bytes; then nothing is shown and the
			// activity stays open.
			originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			if( originalBitmap != null ) {
				// The view receives a mutable copy, which lets the original be recycled
				// immediately below.
				displayBitmap = originalBitmap.copy(originalBitmap.getConfig(), true );
				if( (imageView != null) && (displayBitmap != null) )
					imageView.setImageBitmap( displayBitmap );
			}
			if( originalBitmap != null ) {
				originalBitmap.recycle();
				originalBitmap = null;
			}
        } catch (IOException ex) {
            // finish only schedules closing; onCreate keeps running, so the cleanup below still
            // releases a stream left open by the exception.
            finish();
        }
        if( bytes != null ) {
			bytes.reset();
			bytes = null;
		}
		if( inputStream != null ) {
			try {
				inputStream.close(); inputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        imageView.setScaleType(scaleTypes[scaleIndex]);
        
	    imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {

				// Listeners and the bitmap are cleared before finishing, so the view no longer
				// references displayBitmap.
				if( closeButton != null ) closeButton.setOnClickListener(null);
		        if( imageView != null ) {
					imageView.setImageBitmap(null);
					imageView.setOnLongClickListener(null);
				}
				finish();
				return false;
			}
	    });
        }
		// The close button is wired even when the image view is absent, giving a way out of the
		// screen.
		closeButton = ((Button)findViewById(R.id.button800));
		if( closeButton != null )
		{
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v){

					if( closeButton != null ) closeButton.setOnClickListener(null);
					if( imageView != null ) {
						imageView.setImageBitmap(null);
						imageView.setOnLongClickListener(null);
					}
					finish();
				}
			});
		}
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
    
    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreate.
        outState.putInt("bilet", ticketNumber);
        outState.putInt("vopros", questionIndex);

        super.onSaveInstanceState(outState);
    }
}
