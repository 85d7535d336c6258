package de.mivivik.faceswap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric through the manifest's launcher intent and writes its screen to
 * the PNG file that -Dscreen names (screen.png by default). Given -Dphoto, it plays the gallery:
 * it picks that photo, follows into FaceSwapActivity and lets the pipeline run to its end.
 * Plain test runs leave it out: run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		String photo = System.getProperty("photo");
		if (photo != null) {
			runTasksInline();
			answer(activity, activity.findViewById(R.id.loadImageFromGallery),
					new Intent().setData(Uri.fromFile(new File(photo))));
			activity = follow(activity).get();
			FaceSwapper swapper = ReflectionHelpers.getStaticField(FaceSwapActivity.class, "swapper");
			System.out.println("Faces found: " + swapper.getTargetFaces().size());
		}
		File screen = new File(System.getProperty("screen", "screen.png"));
		writeScreen(activity, screen);
		System.out.println("Screen written to " + screen.getAbsolutePath());
	}

	/** Runs each AsyncTask's background work on the main thread, so that idling runs a pipeline. */
	static void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Clicks the button, then answers the request that it sent as the other app would, with
	 * RESULT_OK and the given data, and runs what follows.
	 */
	static void answer(Activity activity, View button, Intent data) {
		button.performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the FaceSwapActivity that the activity started and runs its pipeline to its end. */
	static ActivityController<FaceSwapActivity> follow(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		ActivityController<FaceSwapActivity> faceSwap = Robolectric.buildActivity(FaceSwapActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return faceSwap;
	}

	/** Draws the activity's window and, centred over it, the dialog that shows. */
	static void writeScreen(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.translate((root.getWidth() - window.getWidth()) / 2, (root.getHeight() - window.getHeight()) / 2);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
