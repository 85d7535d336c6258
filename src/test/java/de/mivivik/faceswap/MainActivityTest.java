/*
 * Checks the two requests MainActivity sends: a gallery pick and a camera capture aimed at a file
 * in the external cache.
 */
package de.mivivik.faceswap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonsSendGalleryAndCameraRequests() {
		Robolectric.setupContentProvider(FaceSwapActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		activity.findViewById(R.id.loadImageFromGallery).performClick();
		// getNextStartedActivityForResult takes the request off the shadow's queue, so the next
		// call returns the capture request, not the pick.
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MainActivity.SELECT_IMAGE_REQUEST, pick.requestCode);

		activity.findViewById(R.id.takePicture).performClick();
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(MainActivity.CAPTURE_IMAGE_REQUEST, capture.requestCode);
		// FaceSwapActivityTest's camera test writes its JPEG into this file before answering.
		assertEquals(Uri.fromFile(new File(activity.getExternalCacheDir(), "face_swap_tmp.jpg")),
				capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}
}
