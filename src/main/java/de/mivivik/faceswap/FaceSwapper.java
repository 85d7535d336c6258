package de.mivivik.faceswap;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

/**
 * Detects faces once per image and pastes randomly chosen source faces over every target face.
 * When source and target are the same bitmap, the two face lists are the same object.
 */
public class FaceSwapper {
	public static final int MAX_FACES = 8;
	
	private ArrayList<Face> sourceFaces, targetFaces;
	private Bitmap sourceImage, targetImage;
	private FaceDetector detector;
	private Random rng;
	private boolean sourceDetected = false, targetDetected = false;
	
	public FaceSwapper() {
		detector = new FaceDetector(MAX_FACES);
		rng = new Random();
	}
	
	public Bitmap swapRandomly() {
		Log.i("swapper", "swap_randomly");
		// Draws onto a mutable ARGB_8888 copy so the target bitmap itself stays unchanged.
		Bitmap image = targetImage.copy(Bitmap.Config.ARGB_8888, true);
		
		if(sourceFaces == null) {
			sourceFaces = detector.detectFaces(sourceImage);
		}
		if(targetFaces == null) {
			if(sourceImage == targetImage) {
				targetFaces = sourceFaces;
			} else {
				targetFaces = detector.detectFaces(targetImage);
			}
		}
		
		Log.i("swapper_target_faces", Integer.toString(targetFaces.size()));
		// With one image this only runs for two or more faces, which keeps sourceFaces.size() - 1
		// at 1 or more for nextInt below. A source without faces has nothing to paste.
		if(!sourceFaces.isEmpty() && (targetFaces.size() > 1 || targetFaces != sourceFaces)) { // skip this, if only one face has been detected and there is only one picture
			for(int targetIndex = 0; targetIndex < targetFaces.size(); targetIndex++) {
				int sourceIndex;
				
				if(sourceImage == targetImage) {
					// ensure, that swapped face is different from target
					// otherwise, compute another face to swap to
					int to = rng.nextInt(sourceFaces.size() - 1) + 1;
					sourceIndex = (targetIndex + to ) % sourceFaces.size();
				} else {
					// use random index of other picture;
					sourceIndex = rng.nextInt(sourceFaces.size());
				}
				
				Log.i("from_index", Integer.toString(sourceIndex));
				Log.i("to_index", Integer.toString(targetIndex));
				
				sourceFaces.get(sourceIndex).copyTo(image, targetFaces.get(targetIndex));
			}
		}
		
		return image;
	}
	
	public void setSourceAndTarget(Bitmap bm) {
		sourceImage = bm;
		targetImage = bm;
		sourceDetected = false;
		targetDetected = false;
	}
	
	public void setSource(Bitmap bm) {
		sourceImage = bm;
		sourceDetected = false;
	}
	
	public void setTarget(Bitmap bm) {
		targetImage = bm;
		targetDetected = false;
	}
	
	public ArrayList<Face> getSourceFaces() {
		return sourceFaces;
	}
	
	public ArrayList<Face> getTargetFaces() {
		return targetFaces;
	}
	
	public boolean swapsSingleImage() {
		return sourceImage == targetImage;
	}
	
	/**
	 * Detects only images whose flag a setter cleared. After this call both flags stay true until
	 * the next setter.
	 */
	public void detect() {
		if(!sourceDetected) {
			sourceFaces = detector.detectFaces(sourceImage);
		}
		// The same image keeps one list, even when only its source flag was cleared.
		if(!targetDetected || sourceImage == targetImage) {
			if(sourceImage == targetImage) {
				targetFaces = sourceFaces;
			} else {
				targetFaces = detector.detectFaces(targetImage);
			}
		}
		sourceDetected = true;
		targetDetected = true;
	}
}
