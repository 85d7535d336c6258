/*
 * Loads the picture named by the launching intent's URI, downscales and rotates it, then runs a
 * chain of states (INIT, SETUP, DETECT, SWAP, VIEW). Each state either calls a method directly or
 * starts a background task whose onPostExecute enters the next state. The bitmaps, the swapper and
 * the current state are static, so they outlive a re-created activity. The static doDetect flag
 * tells onCreate whether to load and detect anew or to resume the stored state. When a single
 * picture holds exactly one face, the user is offered a second picture, which becomes the target
 * and sends the pipeline back to detection.
 */
package de.mivivik.faceswap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvException;
import org.opencv.objdetect.CascadeClassifier;

public class FaceSwapActivity extends Activity {
	/**
	 * SETUP, DETECT and SWAP each map to one AsyncTask in startState, and that task's
	 * onPostExecute starts the following state, so the order is driven by task completion on the
	 * UI thread.
	 */
	enum State { INIT, SETUP, DETECT, SWAP, VIEW };
	/**
	 * Longest image side in pixels that loadFaceImage aims for when it picks a sample size.
	 */
	private static int MAX_IMAGE_SIZE = 1024;
	
	/**
	 * target_image is the very same reference as source_image when only one picture is used;
	 * FaceSwapper, initFaceSwapper and SwapFacesTask all test this with ==.
	 */
	private static Bitmap source_image, target_image;
	private static Bitmap swapped_image;
	private static FaceSwapper swapper;
	/**
	 * Last state entered by startState; onCreate resumes it when doDetect is false.
	 */
	private static State state = State.INIT;
	private SwappedFacesView faceImageView;
	/**
	 * Set to true by MainActivity before launching and cleared by init once the source is loaded.
	 * init sets it again while no swapped image exists, so a picture picked later triggers a full
	 * reload through init(false).
	 */
	public static boolean doDetect = false;
	private Uri sourceUri;
	private boolean fromCam;
	
	private Dialog progressDialog;
	private TextView progressDialogTextView;
	
	@Override
	protected void onDestroy() {
		// Attempt to delete cached files ignoring errors
		File tmpImage = new File(getExternalCacheDir(), "face_swap_tmp.jpg");
		tmpImage.delete();
		// tmp.xml is the scratch copy written by loadClassifierFromResource; face_swap_tmp.jpg is
		// the file camera captures are written to.
		File tmpXml = new File(getDir("cascades", MODE_PRIVATE), "tmp.xml");
		tmpXml.delete();
		
		super.onDestroy();
	}
	
	/**
	 * CascadeClassifier is built from a file path, so the raw resource is first copied into the
	 * private cascades directory. Both classifiers reuse tmp.xml, which works because each one
	 * reads the file before the next copy overwrites it. Returns null when the copy fails with an
	 * IOException, and calls itself again when OpenCV rejects the file.
	 */
	private CascadeClassifier loadClassifierFromResource(int resId) {
		InputStream is = getResources().openRawResource(resId);
	    File cascadeDir = getDir("cascades", MODE_PRIVATE);    
	    
	    CascadeClassifier classifier = null;
	    try {
	    	File cascadeFile = new File(cascadeDir, "tmp.xml");
	        FileOutputStream fos = new FileOutputStream(cascadeFile);

	        byte[] buffer = new byte[4096];
	        int bytesRead;
	        while ((bytesRead = is.read(buffer)) != -1) {
	            fos.write(buffer, 0, bytesRead);
	        }

	        fos.close();
	        is.close();
	        
	        // The classifier reads the cascade from the file here, so later overwrites of tmp.xml
	        // do not affect it.
	        classifier = new CascadeClassifier(cascadeFile.getAbsolutePath());
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (CvException e) {
	    	// if the cascade file could not be loaded, try again
	    	return loadClassifierFromResource(resId);
	    }
	    
	    return classifier; 
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {		
		// Make input data persistent
		outState.putBoolean("onCam", fromCam);
		// These values take precedence over the intent's in onCreate after re-creation.
		outState.putParcelable("sourceUri", sourceUri);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("faceSwap", "onCreate");
		setContentView(R.layout.activity_face_swap);
		
		// One translucent dialog is shared by all three tasks; each task only changes its text and
		// shows it if it is hidden, and only SwapFacesTask dismisses it.
		progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		progressDialog.setContentView(getLayoutInflater().inflate(R.layout.detect_faces_dialog, null));
		progressDialogTextView = (TextView) progressDialog.findViewById(R.id.detect_faces_dialog_text);
		
		faceImageView = (SwappedFacesView) findViewById(R.id.swappedFaceView);
		
		// Get invocation parameters (image uri and camera flag)
		Intent intent = getIntent();
		Uri uri = intent.getData();
		Log.i("uri", uri.getPath());
		
		// Check if image was taken with camera (determines how its orientation is read)
		boolean onCam = intent.getBooleanExtra("cam", false);
		
		// Make invocation parameters persistent and use savedInstanceState instead if it exists
		sourceUri = uri;
		fromCam = onCam;
		if(savedInstanceState != null && savedInstanceState.containsKey("sourceUri")) {
			sourceUri = savedInstanceState.getParcelable("sourceUri");
			fromCam = savedInstanceState.getBoolean("onCam");
		}
				
		if(doDetect) {
			startState(State.INIT);
		} else {
			// Activity is re-created, continue with the previous state
			faceImageView.setImage(source_image);
			// Re-entering the stored state repeats its action, for example a re-created activity
			// left in SWAP starts a fresh SwapFacesTask.
			startState(state);
		}
	}
	
	/**
	 * With doDetect set, reloads the source from sourceUri. takeSourceImage true makes the target
	 * the same bitmap (single-picture mode), while onActivityResult passes false to keep the
	 * picture it just loaded as the target. Without doDetect, it only shows the swapped image and
	 * arms doDetect if no swap has finished yet.
	 */
	public void init(boolean takeSourceImage) {
		if(doDetect) {
			// Free previously allocated bitmap
			if(source_image != null) {
				source_image.recycle();
			}
			
			try {					
				source_image = loadFaceImage(sourceUri, fromCam);
				if(takeSourceImage) {
					target_image = source_image;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The old source is recycled already, so the pipeline cannot go on without a new one.
				Toast.makeText(this, "Could not load the picture.", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// Loads OpenCV's native library in-process; it has to run before SETUP because
			// InitSwapperTask builds CascadeClassifiers.
			OpenCVLoader.initDebug();
			startState(State.SETUP);
			
			faceImageView.setImage(source_image);
			
			// Cleared only after SETUP is started, so a later onCreate resumes the stored state
			// instead of reloading.
			doDetect = false;
		} else {
			if(swapped_image == null) {
				doDetect = true;
			}
			faceImageView.setImage(swapped_image);
		}
		Log.i("execution", "after_real_init");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_face_swap, menu);
		return true;
	}
	
	/**
	 * Loads masks and classifiers off the UI thread, then enters DETECT from onPostExecute on the
	 * UI thread.
	 */
	private final class InitSwapperTask extends AsyncTask<Bitmap, Void, Void> {

		@Override
		protected void onPreExecute() {
			Log.i("execution", "before_init");
			// Showing a dialog can throw once the activity's window is gone; the failure is
			// ignored and the task still runs.
			try {
				progressDialogTextView.setText(R.string.dialog_preparing_image);
	            if(!progressDialog.isShowing()) {
	            	progressDialog.show();
	            }
	        } catch (Exception e) {
	        }
		}
		
		@Override
		protected Void doInBackground(Bitmap... images) {
			Log.i("execution", "bg_init");
			initFaceSwapper(images[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i("execution", "after_init");
			super.onPostExecute(result);
			startState(State.DETECT);
		}
	}
	
	
	/**
	 * detect() reuses face lists for images whose detected flag is still set, so after only the
	 * target changes just the target is scanned.
	 */
	private final class DetectFacesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progressDialogTextView.setText(R.string.dialog_detecting_faces);
			try {
	            if(!progressDialog.isShowing()) {
	            	progressDialog.show();
	            }
	        } catch (Exception e) {
	        }
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			swapper.detect();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i("execution", "after_detect");
			super.onPostExecute(result);
			startState(State.SWAP);
		}
	}
	
	
	/**
	 * swapRandomly returns a new ARGB copy of the target with faces pasted in. onPostExecute
	 * stores it and chooses the next step from the target face count.
	 */
	private final class SwapFacesTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			progressDialogTextView.setText(R.string.dialog_swaping_faces);
			try {
	            if(!progressDialog.isShowing()) {
	            	progressDialog.show();
	            }
	        } catch (Exception e) {
	        }
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			return swapper.swapRandomly();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Log.i("execution", "after_swap");
			super.onPostExecute(result);
			
			// Check if dialog was open
			boolean wasOpen = true;
			try {
	            if(progressDialog.isShowing()) {
	            	progressDialog.dismiss();
	            } else {
	            	// dialog is no longer showing
	            	wasOpen = false;
	            }
	        } catch (Exception e) {
	        	// dialog is no longer usable
	        	wasOpen = false;
	        }
			
			// Free previously allocated bitmap
			if(swapped_image != null) {
				swapped_image.recycle();
			}
			swapped_image = result;
			
			// Examples: 0 faces shows an alert; 1 face in a single picture asks for a second
			// picture; 1 face with a separate target, or 3 faces in one picture, goes to VIEW.
			int num = swapper.getTargetFaces().size();
			if(wasOpen) {
				if(num < 1) {
					AlertDialog.Builder b = new AlertDialog.Builder(FaceSwapActivity.this);					
					b.setMessage("Could not detect a face.");
				    b.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	dialog.dismiss();
				            }
				    });
				    
					b.show();
				} else if(num < 2 && target_image == source_image) {
					// One face alone has nothing to swap with, so the user supplies another
					// picture, which comes back through onActivityResult as the new target.
					final Dialog selectDialog = new Dialog(FaceSwapActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
					selectDialog.setContentView(getLayoutInflater().inflate(R.layout.select_second_picture_dialog, null));
					
					ImageButton camButton = (ImageButton) selectDialog.findViewById(R.id.takePicture);
					ImageButton galleryButton = (ImageButton) selectDialog.findViewById(R.id.loadImageFromGallery);
					ImageButton cancelButton = (ImageButton) selectDialog.findViewById(R.id.cancelButton);
					
					camButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// create Intent to take a picture and return control to the calling application
							File f = new File(getPhotoPath());
							selectDialog.dismiss();
							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes to this fixed cache file, and onActivityResult
							// reads it back from the same path rather than from the result intent.
							i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
							startActivityForResult(i, MainActivity.CAPTURE_IMAGE_REQUEST);
						}
					});
					
					galleryButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// create Intent to pick an image from the gallery
							selectDialog.dismiss();
							Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(i, MainActivity.SELECT_IMAGE_REQUEST);
						}
					});
					
					cancelButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							selectDialog.dismiss();
						}
					});	
					
					try {
						selectDialog.show();
					} catch(Exception ignoreEx) {}
				} else {
					startState(State.VIEW);
				}
			}
		}
	}
	
	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with a sample
	 * size. Example: a 3000x2000 image gives maxLength 3000 and inSampleSize ceil(3000/1024) = 3;
	 * images of 1024 or less keep the default of 1. Throws IOException when the stream cannot be
	 * opened or decoded.
	 */
	private Bitmap loadFaceImage(Uri uri, boolean onCam) throws IOException {
		// Get size of image first and determine, if it needs to be downscaled
		InputStream is = this.getContentResolver().openInputStream(uri);
		BitmapFactory.Options dimensionOpts = new BitmapFactory.Options();
		dimensionOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, dimensionOpts);
		// The bounds pass consumes the stream, so it is reopened for the real decode.
		is.close();
		
		// Now load the image to a bitmap with the future sample size in mind
		is = this.getContentResolver().openInputStream(uri);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565; // use a format with less memory usage
		opts.inJustDecodeBounds = false; // now really load the input stream
		int maxLength = Math.max(dimensionOpts.outWidth, dimensionOpts.outHeight);
		if(maxLength > MAX_IMAGE_SIZE) { // check if the image needs to be downsized
			// determine sample size
			opts.inSampleSize = (int) Math.ceil((double)maxLength/(double)MAX_IMAGE_SIZE);
		}
		Bitmap image = BitmapFactory.decodeStream(is, null, opts);
		is.close();
		if(image == null) {
			throw new IOException("Cannot decode " + uri);
		}

		// Camera and gallery pictures store their orientation differently, so a different helper
		// is used for each. A nonzero angle yields a rotated copy, and the original is recycled,
		// leaving the caller one live bitmap.
		int rotateDegrees = onCam ? Utils.getCameraPhotoOrientation(this, uri) : Utils.getGalleryPhotoOrientation(this, uri);
		Bitmap rotatedImage = image;
		if(rotateDegrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotateDegrees);
			rotatedImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
			image.recycle();
		}
		
		return rotatedImage;
	}
	
	/**
	 * Records the state before acting so onCreate can resume it. INIT and VIEW run synchronously
	 * (INIT may itself enter SETUP through init), while the other states launch tasks that call
	 * back here.
	 */
	private void startState(State newState) {
		state = newState;
		
		switch(state) {
			case INIT:
				init(true);
				break;
			case SETUP:
				new InitSwapperTask().execute(source_image);
				break;
			case DETECT:
				new DetectFacesTask().execute();
				break;
			case SWAP:
				new SwapFacesTask().execute();
				break;
			case VIEW:
				updateImageView();
				break;
		}
	}
	
	/**
	 * Same values as MainActivity's codes; the second-picture dialog starts its intents with
	 * MainActivity's constants, and this method matches them against these.
	 */
	static final int CAPTURE_IMAGE_REQUEST = 1;
	static final int SELECT_IMAGE_REQUEST = 0;
	
	private String getPhotoPath() {
		File photoFile = new File(getExternalCacheDir(), "face_swap_tmp.jpg");
		return photoFile.getAbsolutePath();
	}
	
	/**
	 * Loads the chosen picture as the target. If no swap has completed (doDetect), it reruns init
	 * with the target kept; otherwise it replaces the swapper's target and restarts at DETECT.
	 * Cancelled results and unknown codes return without changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode,resultCode,intent);
	    
	    try {
			switch(requestCode) {
				case SELECT_IMAGE_REQUEST:					
					if (resultCode == RESULT_OK) {
						Uri uri = intent.getData();
						target_image = loadFaceImage(uri, false);
					} else {
						return;
					}
					break;
				case CAPTURE_IMAGE_REQUEST:
					if (resultCode == RESULT_OK) {
						File photoFile = new File(getPhotoPath());
						Uri uri = Uri.fromFile(photoFile);
						target_image = loadFaceImage(uri, true);
					} else {
						return;
					}
					break;
				default:
					return;
			}
			
			faceImageView.setImage(target_image);
			faceImageView.invalidate();
			
			if(doDetect) {
				init(false);
			} else {
				// setTarget clears only the target's detected flag, so the following detect()
				// reuses the source faces.
				swapper.setTarget(target_image);
				
				startState(State.DETECT);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "Could not load the picture.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Runs on the background thread. The masks and classifiers go into Face's static fields,
	 * shared by every Face, and the reference check on the two images selects single-picture mode.
	 */
	private void initFaceSwapper(Bitmap image) {
		// Load the mask image
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888; // use a format which maintains the alpha channel
		
		Bitmap faceMask = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask, opts);
		Bitmap invertedFaceMask = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask_inverted, opts);
				
		// Load eye and mouth classifier data
		CascadeClassifier eyeClassifier = loadClassifierFromResource(R.raw.haarcascade_eye_tree_eyeglasses);
		CascadeClassifier mouthClassifier = loadClassifierFromResource(R.raw.haarcascade_mcs_mouth);
		
		// Initialize Face static parts
		Face.eyeClassifier = eyeClassifier;
		Face.mouthClassifier = mouthClassifier;
		Face.faceMask = faceMask;
		Face.invertedFaceMask = invertedFaceMask;
		
		// Init face swapper
		swapper = new FaceSwapper();
		if(source_image == target_image) {
			swapper.setSourceAndTarget(source_image);
		} else {
			swapper.setSource(source_image);
			swapper.setTarget(target_image);
		}
	}
	
	/**
	 * Shows the swapped bitmap, hands each target face to the view and forces a redraw.
	 */
	private void updateImageView() {
		faceImageView.setImage(swapped_image);
		for(Face face : swapper.getTargetFaces()) {
			faceImageView.addFace(face);
		}
		faceImageView.invalidate();
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_swap:
				// Reuses the faces already detected and draws a new random pairing.
				startState(State.SWAP);
				break;
			case R.id.menu_share:
				share();
				break;
			case R.id.menu_save:
				save();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Does nothing until a swap exists. The JPEG at quality 90 is rewritten to the same private
	 * file on every share, and its content URI is built from the provider's authority plus the
	 * file name.
	 */
	public void share() {
		if(swapped_image != null) {
			Intent intent=new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			swapped_image.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			
			FileOutputStream output = null;
			try {
				// The file stays private to the app. SharedImageProvider hands it to the app
				// receiving the content uri, which the intent grants read access.
				output = openFileOutput("temporary_image.jpg", MODE_PRIVATE);
				output.write(bytes.toByteArray());
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
				if(output != null) {
					try { output.close(); } catch(IOException ignoreEx) {}
				}
				return;
			}
			File file = getFileStreamPath("temporary_image.jpg");
			
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + SharedImageProvider.AUTHORITY + "/" + file.getName()));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent, "Share Picture"));
		}
	}
	
	/**
	 * The file goes into a "Face Swap Images" subfolder of the public Pictures directory. Its name
	 * is the year followed by format2445's compact timestamp. Afterwards the media scanner is
	 * asked to index it so galleries can list it.
	 */
	private void saveSwappedImage() {
		if(swapped_image != null) {
			Time now = new Time();
			now.setToNow();
			
			// Get directory and filename
			File externalDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			String path = externalDirectory.getAbsolutePath();
			path += File.separator + "Face Swap Images";
			File folder = new File(path);
			folder.mkdirs();
			path += File.separator;
			path += Integer.toString(now.year) + now.format2445() + ".jpg";
			Log.i("face_swap_save_path", path);
			
			// Write image to file
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			swapped_image.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			File file = new File(path);
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(file);
				output.write(bytes.toByteArray());
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
				if(output != null) {
					try { output.close(); } catch(IOException ignoreEx) {}
				}
				return;
			}
			
			// Notify media scanner about new image
			InsertPictureClient client = new InsertPictureClient(path);
			MediaScannerConnection msc = new MediaScannerConnection(this, client);
			// The client needs the connection before connect(), because its callbacks call
			// scanFile and disconnect on it.
			client.setConnection(msc);
			msc.connect();
		}
	}
	
	/**
	 * Scans one path once the scanner connects and disconnects when the scan completes.
	 */
	static class InsertPictureClient implements MediaScannerConnection.MediaScannerConnectionClient 
	{
		MediaScannerConnection connection;
		String path;
		
		public InsertPictureClient(String path) {
			this.path = path;
		}
		
		public void setConnection(MediaScannerConnection connection) {
			this.connection = connection;
		}
		
		@Override
		public void onMediaScannerConnected() {
			connection.scanFile(path, "image/jpeg");
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			connection.disconnect();
		}

	}
	
	/**
	 * Saving happens only after the positive button is pressed; the negative button just closes
	 * the dialog.
	 */
	public void save() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_save_file_to_gallery);
	        
		builder.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {		    
		        @Override
		        public void onClick(DialogInterface dialog, int arg1) {
		        	saveSwappedImage();	        	
		        	dialog.dismiss();
		        }
		});
		
		builder.setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() {		    
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        }
		});
		
		builder.show();
	}
}
