/*
 * Start screen that obtains one picture from the gallery or the camera and launches
 * FaceSwapActivity with the picture's URI and a camera flag. Before launching, it sets
 * FaceSwapActivity's static doDetect flag so the new activity loads and detects afresh instead of
 * resuming earlier state.
 */
package de.mivivik.faceswap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

public class MainActivity extends Activity {

	/**
	 * FaceSwapActivity's second-picture dialog also uses these codes.
	 */
	static final int SELECT_IMAGE_REQUEST = 0;
	static final int CAPTURE_IMAGE_REQUEST = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
	
	public void loadImageFromGallery(View v) {
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, SELECT_IMAGE_REQUEST);
	}
	
	private String getPhotoPath() {
		File photoFile = new File(getExternalCacheDir(), "face_swap_tmp.jpg");
		return photoFile.getAbsolutePath();
	}
	
	public void takePicture(View v) {
		// create Intent to take a picture and return control to the calling application
		File f = new File(getPhotoPath());
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The picture is written to a fixed cache file, and onActivityResult rebuilds the URI from
		// the same path.
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(i, CAPTURE_IMAGE_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode,resultCode,intent);
	    
	    Uri uri = null;
		// Other request codes match no case and do nothing.
		switch(requestCode) {
			case SELECT_IMAGE_REQUEST:					
				if (resultCode == RESULT_OK) {
					uri = intent.getData();
					startFaceSwapActivity(uri, false);
				} else {
					return;
				}
				break;
			case CAPTURE_IMAGE_REQUEST:
				if (resultCode == RESULT_OK) {
					File photoFile = new File(getPhotoPath());
					uri = Uri.fromFile(photoFile);
					startFaceSwapActivity(uri, true);
				} else {
					return;
				}
				break;
		}
	}
	
	private void startFaceSwapActivity(Uri uri, boolean camSource) {
		// This must be set before startActivity, because the new activity's onCreate reads it to
		// choose between a fresh start and resuming.
		FaceSwapActivity.doDetect = true;
		
		// Start FaceSwapActivity
		Intent intent = new Intent(this, FaceSwapActivity.class);
		intent.setData(uri); // Parcel the image's uri
		intent.putExtra("cam", camSource);
		startActivity(intent);
	}

}
