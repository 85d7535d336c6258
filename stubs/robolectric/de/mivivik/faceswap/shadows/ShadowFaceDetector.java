/*
 * Stand-in for the platform face detector android.media.FaceDetector, which is native in Android
 * and absent in Robolectric. This shadow finds faces with OpenCV's frontal-face cascade, whose
 * file the system property opencv.data names the folder of, and fills each FaceDetector.Face with
 * the midpoint between the eyes and the eye distance derived from the box found.
 */
package de.mivivik.faceswap.shadows;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.objdetect.CascadeClassifier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {
	/** Where the eyes lie in a frontal-face box, as fractions of its size. */
	private static final float EYE_LINE = 0.38f;
	private static final float EYE_DISTANCE = 0.4f;

	private static CascadeClassifier classifier;

	@RealObject
	private FaceDetector realDetector;
	private int maxFaces;

	@Implementation
	protected void __constructor__(int width, int height, int maxFaces) {
		this.maxFaces = maxFaces;
	}

	@Implementation
	protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
		if (classifier == null) {
			OpenCVLoader.initDebug();
			classifier = new CascadeClassifier(
					System.getProperty("opencv.data") + "/haarcascade_frontalface_alt.xml");
		}
		Mat image = new Mat();
		Utils.bitmapToMat(bitmap, image);
		MatOfRect found = new MatOfRect();
		classifier.detectMultiScale(image, found);
		Rect[] boxes = found.toArray();

		int count = Math.min(boxes.length, Math.min(maxFaces, faces.length));
		for (int i = 0; i < count; i++) {
			Rect box = boxes[i];
			FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
					ClassParameter.from(FaceDetector.class, realDetector));
			ReflectionHelpers.setField(face, "mConfidence", FaceDetector.Face.CONFIDENCE_THRESHOLD);
			ReflectionHelpers.setField(face, "mMidPointX", box.x + box.width / 2.0f);
			ReflectionHelpers.setField(face, "mMidPointY", box.y + box.height * EYE_LINE);
			ReflectionHelpers.setField(face, "mEyesDist", box.width * EYE_DISTANCE);
			faces[i] = face;
		}
		return count;
	}
}
