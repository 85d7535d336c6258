/*
 * Finds faces in a bitmap with the platform face detector and wraps each hit as a Face. The
 * detector runs on an RGB_565 copy widened to an even width, and its results map back onto the
 * untouched input bitmap. Detections whose estimated box leaves the bitmap are dropped.
 */
package de.mivivik.faceswap;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class FaceDetector {
	private int maxFaces;

	public FaceDetector(int maxFaces) {
		this.maxFaces = maxFaces;
	}

	ArrayList<Face> detectFaces(Bitmap image) {
		ArrayList<Face> faces = new ArrayList<Face>();

		// Stays 1 because the detector copy is the same size as the input, apart from any added
		// column.
		float scale = 1.0f;

		int width = image.getWidth();
		int height = image.getHeight();

		// the android face detector needs an even width
		int widthModulus = width % 2;

		if (widthModulus != 0) {
			// An odd width gains one column, so 641 becomes 642.
			width += widthModulus;
		}

		Bitmap detectorImage = Bitmap.createScaledBitmap(image, width, height, true);
		// The platform detector only accepts RGB_565 bitmaps.
		detectorImage = detectorImage.copy(Bitmap.Config.RGB_565, false);

		android.media.FaceDetector tempfaceDetector = new android.media.FaceDetector(
				detectorImage.getWidth(), detectorImage.getHeight(), maxFaces);
		// findFaces fills at most maxFaces entries and returns how many it filled.
		android.media.FaceDetector.Face[] detectedFaces = new android.media.FaceDetector.Face[maxFaces];
		int facesCount = tempfaceDetector.findFaces(detectorImage, detectedFaces);
		detectorImage.recycle();

		Log.i("detect_faces_count", Integer.toString(facesCount));
		faces.clear();
		for (int i = 0; i < facesCount; i++) {

			android.media.FaceDetector.Face detectedFace = detectedFaces[i];
			// The original image, not the detector copy, is cropped, and a null return marks a box
			// outside the bitmap.
			Face f = Face.fromAndroidFace(image, detectedFace, scale);

			if (f != null) {
				faces.add(f);
			}
		}

		return faces;

	}
}
