/*
 * Checks that Face.fromAndroidFace returns null when the box built from a detected face would
 * leave the bitmap.
 */
package de.mivivik.faceswap;

import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {

	@Test
	public void faceBoxLeavingTheBitmapIsDropped() {
		Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.RGB_565);
		// an eye distance of 50 gives a box of 105 by 170 around the midpoint
		assertNull(Face.fromAndroidFace(bitmap, detected(50, 150, 50), 1));
		assertNull(Face.fromAndroidFace(bitmap, detected(150, 150, 50), 1));
		assertNull(Face.fromAndroidFace(bitmap, detected(100, 80, 50), 1));
		assertNull(Face.fromAndroidFace(bitmap, detected(100, 220, 50), 1));
	}

	private static android.media.FaceDetector.Face detected(float x, float y, float eyesDistance) {
		android.media.FaceDetector.Face face = ReflectionHelpers.callConstructor(android.media.FaceDetector.Face.class,
				ClassParameter.from(android.media.FaceDetector.class, new android.media.FaceDetector(200, 300, 1)));
		ReflectionHelpers.setField(face, "mMidPointX", x);
		ReflectionHelpers.setField(face, "mMidPointY", y);
		ReflectionHelpers.setField(face, "mEyesDist", eyesDistance);
		return face;
	}
}
