/*
 * Runs the app's photo flows end to end under Robolectric. Each test answers MainActivity's
 * gallery or camera request and follows into FaceSwapActivity; because setUp makes AsyncTasks run
 * inline, the pipeline is done once the main looper idles. Results are read by reflection from
 * FaceSwapActivity's static fields source_image, swapped_image and swapper, so they outlive a
 * recreated activity. MediaProvider plays the media store with static fields of its own. Test
 * pictures are built from mona and written to the app's cache folder, and pixels are compared by
 * mean channel difference over boxes.
 */
package de.mivivik.faceswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.android.internal.os.BackgroundThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FaceSwapActivityTest {
	/**
	 * Resolved against the folder that the opencv.data property names, where the face detector
	 * shadow also finds its cascade.
	 */
	private static final File MONA = new File(System.getProperty("opencv.data"), "../examples/files/mona.png");

	@Before
	public void setUp() {
		// Must come before any activity starts, so each pipeline's background work runs on the
		// main thread and one idle of the main looper finishes it.
		Launcher.runTasksInline();
		// Routes content Uris with the media store's authority, both gallery queries and scanner
		// calls, to MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// MediaProvider keeps static state, so each test starts with no scanned paths and a null
		// orientation, which its MatrixCursor reads back as 0.
		MediaProvider.scanned.clear();
		MediaProvider.orientation = null;
	}

	@Test
	public void galleryPhotoShowsItsFacesSwapped() throws IOException {
		FaceSwapActivity activity = fromGallery(twoFaces());

		// The view shows the very bitmap object held as the static result, not a copy.
		assertSame(result(), shown(activity));
		assertEquals(2, swapper().getTargetFaces().size());
		assertFacesReplaced(source(), result());
		// far from the faces the result is the photo
		assertEquals(0, difference(source(), result(), 0, source().getHeight() - 60, source().getWidth(), 60), 0);
	}

	@Test
	public void galleryPhotoIsTurnedByTheGallerysOrientation() throws IOException {
		// A 90 degree column turns mona's 500 by 756 into 756 by 500; openFile serves MONA for
		// this content Uri whatever its path.
		MediaProvider.orientation = 90;
		MediaProvider.photo = MONA;
		fromGallery(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/1"));

		assertEquals(756, source().getWidth());
		assertEquals(500, source().getHeight());
	}

	@Test
	public void cameraPhotoIsSampledDownAndTurnedByItsExifOrientation() throws IOException {
		// mona at twice her size, with a red square in her top left corner
		Bitmap mona = BitmapFactory.decodeFile(MONA.getPath());
		// Copied as a mutable ARGB_8888 bitmap, which a Canvas needs to draw into.
		Bitmap photo = Bitmap.createScaledBitmap(mona, 1000, 1512, true).copy(Bitmap.Config.ARGB_8888, true);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(photo).drawRect(0, 0, 100, 100, red);
		// The 1000 by 1512 photo comes out halved to 500 by 756, so the 100 px square becomes 50
		// px and is probed 10 px in from its corner. Turned 90 degrees clockwise, top left moves
		// to top right: x = 756 - 1 - 10 = 745, y = 10; 180 gives 489, 745 and 270 gives 10, 489.
		int[][] cases = { // EXIF orientation (0: none), then width, height and the red corner's place
				{ 0, 500, 756, 10, 10 },
				{ ExifInterface.ORIENTATION_ROTATE_90, 756, 500, 745, 10 },
				{ ExifInterface.ORIENTATION_ROTATE_180, 500, 756, 489, 745 },
				{ ExifInterface.ORIENTATION_ROTATE_270, 756, 500, 10, 489 } };
		for (int[] c : cases) {
			// getNextStartedActivityForResult removes the request it returns, so each case clicks
			// a fresh MainActivity for its own capture request.
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			main.findViewById(R.id.takePicture).performClick();
			Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
			// Writing the JPEG to the file named by EXTRA_OUTPUT plays the camera app's part.
			File output = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			write(photo, Bitmap.CompressFormat.JPEG, output);
			// Case 0 leaves the JPEG without any orientation tag.
			if (c[0] != 0) {
				ExifInterface exif = new ExifInterface(output.getPath());
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(c[0]));
				exif.saveAttributes();
			}
			// The result carries no data, so the photo can reach the app only through the output
			// file.
			shadowOf(main).receiveResult(capture, MainActivity.RESULT_OK, null);
			Launcher.follow(main);

			assertEquals(c[1], source().getWidth());
			assertEquals(c[2], source().getHeight());
			int corner = source().getPixel(c[3], c[4]);
			// Loose bounds allow for JPEG loss and resampling: strong red, little green.
			assertTrue(Color.red(corner) > 200 && Color.green(corner) < 60);
		}
	}

	@Test
	public void grayFacesTakeTheBrightnessOfTheFacesTheyCover() throws IOException {
		// no pixel of a gray photo looks like skin: mona beside her darker mirror image
		Bitmap two = BitmapFactory.decodeFile(twoFaces().getPath());
		Bitmap gray = Bitmap.createBitmap(two.getWidth(), two.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix noColor = new ColorMatrix();
		noColor.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(noColor));
		Canvas canvas = new Canvas(gray);
		canvas.drawBitmap(two, 0, 0, paint);
		// Half-opaque black darkens the whole gray picture; redrawing the left half without it
		// leaves only the mirrored right face dark, so the two faces differ in brightness.
		canvas.drawColor(0x80000000);
		Rect left = new Rect(0, 0, two.getWidth() / 2, two.getHeight());
		canvas.drawBitmap(two, left, left, paint);
		fromGallery(write(gray, Bitmap.CompressFormat.PNG, new File(cache(), "gray.png")));

		assertEquals(2, swapper().getTargetFaces().size());
		for (Face face : swapper().getTargetFaces()) {
			// The middle of each face in the result stays within 10 of the photo's mean channel
			// value there.
			assertEquals(brightness(source(), face), brightness(result(), face), 10);
		}
	}

	@Test
	public void faceBoxTallerThanTheDetectionMatFindsBothEyes() throws IOException {
		// mona at three times her size, cut to 1000 px around her face
		Bitmap mona = BitmapFactory.decodeFile(MONA.getPath());
		// Three times 500 by 756 is 1500 by 2268; the 1000 by 1000 cut from 300, 120 keeps her
		// face, which must come out more than 320 px tall.
		Bitmap big = Bitmap.createScaledBitmap(mona, 1500, 2268, true);
		fromGallery(write(Bitmap.createBitmap(big, 300, 120, 1000, 1000), Bitmap.CompressFormat.PNG, new File(cache(), "tall.png")));

		Face face = swapper().getTargetFaces().get(0);
		assertTrue(face.getHeight() > 320);
		assertNotNull(face.leftEye);
		assertNotNull(face.rightEye);
	}

	@Test
	public void photoThatCannotBeReadClosesTheScreenWithAMessage() throws IOException {
		// A readable picture is loaded first, so the static fields already hold a result when the
		// unreadable file comes.
		fromGallery(twoFaces());
		File notes = new File(cache(), "notes.jpg");
		// Text bytes under a .jpg name: the file opens but does not decode as a picture.
		Files.write(notes.toPath(), "no picture".getBytes());
		FaceSwapActivity activity = fromGallery(notes);

		assertTrue(activity.isFinishing());
		assertEquals("Could not load the picture.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoWithoutFaceSaysSo() throws IOException {
		Bitmap gray = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		gray.eraseColor(Color.GRAY);
		fromGallery(write(gray, Bitmap.CompressFormat.PNG, new File(cache(), "gray.png")));

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Could not detect a face.", shadowOf(alert).getMessage());
		assertEquals("Yes", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void oneFaceIsPastedOntoTheFacesOfASecondPicture() throws IOException {
		FaceSwapActivity activity = fromGallery(MONA);
		// Mona alone has one face, and the screen then shows a dialog whose cancel button closes
		// it.
		Dialog select = ShadowDialog.getLatestDialog();
		assertTrue(select.isShowing());
		select.findViewById(R.id.cancelButton).performClick();
		assertFalse(select.isShowing());

		// The swap menu item opens the dialog again, answered this time with a picture of two
		// mirrored monas.
		shadowOf(activity).clickMenuItem(R.id.menu_swap);
		shadowOf(Looper.getMainLooper()).idle();
		select = ShadowDialog.getLatestDialog();
		File second = monas("mirrored.png", true, true);
		Launcher.answer(activity, select.findViewById(R.id.loadImageFromGallery), new Intent().setData(Uri.fromFile(second)));

		assertEquals(1, swapper().getSourceFaces().size());
		assertEquals(2, swapper().getTargetFaces().size());
		assertSame(result(), shown(activity));
		// Faces are checked against the second picture, the one that received the pasted face.
		assertFacesReplaced(BitmapFactory.decodeFile(second.getPath()), result());
	}

	@Test
	public void swapAgainShowsANewSwap() throws IOException {
		FaceSwapActivity activity = fromGallery(twoFaces());
		Bitmap first = result();

		shadowOf(activity).clickMenuItem(R.id.menu_swap);
		shadowOf(Looper.getMainLooper()).idle();

		// Swapping again makes a new result bitmap rather than drawing into the old one.
		assertNotSame(first, result());
		assertSame(result(), shown(activity));
		assertFacesReplaced(source(), result());
	}

	@Test
	public void swapperKeepsOneFaceListPerPictureAndSkipsASourceWithoutFaces() throws IOException {
		fromGallery(MONA);
		Bitmap mona = source();
		FaceSwapper swapper = new FaceSwapper();
		// the source set again to the picture that is also the target: its one face stays in place
		swapper.setSourceAndTarget(mona);
		swapper.detect();
		swapper.setSource(mona);
		swapper.detect();
		// A source set to the target's bitmap shares the target's face list, so mona's face is
		// pasted onto itself and the mean difference stays within 1.
		assertSame(swapper.getSourceFaces(), swapper.getTargetFaces());
		assertEquals(0, difference(mona, swapper.swapRandomly(), 0, 0, mona.getWidth(), mona.getHeight()), 1);
		// a source without faces leaves the target as it is
		swapper.setSource(Bitmap.createBitmap(300, 200, Bitmap.Config.RGB_565));
		swapper.detect();
		assertEquals(0, swapper.getSourceFaces().size());
		assertEquals(0, difference(mona, swapper.swapRandomly(), 0, 0, mona.getWidth(), mona.getHeight()), 1);
	}

	@Test
	public void shareSendsTheResultAsJpeg() throws IOException {
		FaceSwapActivity activity = fromGallery(twoFaces());

		shadowOf(activity).clickMenuItem(R.id.menu_share);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// the private file reaches the receiver through the app's provider and a read grant
		assertEquals("content", stream.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Opening the content Uri through the app's resolver reads the shared file back, which
		// must be a JPEG the size of the result.
		assertJpegOfResult(activity.getContentResolver().openInputStream(stream));
	}

	@Test
	public void saveWritesTheResultToTheGalleryOnlyWhenConfirmed() throws IOException {
		FaceSwapActivity activity = fromGallery(twoFaces());
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Face Swap Images");

		shadowOf(activity).clickMenuItem(R.id.menu_save);
		// Declining writes nothing: the folder is not even created.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(folder.exists());

		shadowOf(activity).clickMenuItem(R.id.menu_save);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_save_file_to_gallery), shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the main looper and the BackgroundThread looper are idled, so work posted to either
		// has run before the folder is listed.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(BackgroundThread.getHandler().getLooper()).idle();

		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		// Twelve digits, a T, six digits and .jpg.
		assertTrue(saved[0].getName().matches("\\d{4}\\d{8}T\\d{6}\\.jpg"));
		assertJpegOfResult(new FileInputStream(saved[0]));
		// MediaProvider.call records the path it was given, so the saved file went to the scanner
		// through the media store.
		assertEquals(saved[0].getAbsolutePath(), MediaProvider.scanned.get(0));
	}

	@Test
	public void recreatedActivityKeepsItsResultAndDeletesTemporaryFiles() throws IOException {
		ActivityController<FaceSwapActivity> controller = fromGallery(Uri.fromFile(twoFaces()));
		Bitmap swapped = result();
		// The pipeline leaves a cascade file in the app's private cascades folder; recreating must
		// remove it.
		File cascade = new File(controller.get().getDir("cascades", Context.MODE_PRIVATE), "tmp.xml");
		assertTrue(cascade.exists());

		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(swapped, result());
		assertSame(swapped, shown(controller.get()));
		assertEquals(Uri.fromFile(new File(cache(), "two.png")), ReflectionHelpers.getField(controller.get(), "sourceUri"));
		assertFalse(cascade.exists());
	}

	private static FaceSwapActivity fromGallery(File photo) {
		return fromGallery(Uri.fromFile(photo)).get();
	}

	private static ActivityController<FaceSwapActivity> fromGallery(Uri photo) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Launcher.answer(main, main.findViewById(R.id.loadImageFromGallery), new Intent().setData(photo));
		return Launcher.follow(main);
	}

	/** Writes mona beside her mirror image: a photo with two faces that differ. */
	private static File twoFaces() throws IOException {
		// Plain mona on the left, mirrored on the right, in one picture twice her width.
		return monas("two.png", false, true);
	}

	/** Writes monas side by side, each mirrored or not. */
	private static File monas(String name, boolean... mirrored) throws IOException {
		Bitmap mona = BitmapFactory.decodeFile(MONA.getPath());
		int width = mona.getWidth();
		Bitmap photo = Bitmap.createBitmap(mirrored.length * width, mona.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		for (int i = 0; i < mirrored.length; i++) {
			canvas.save();
			canvas.translate(i * width, 0);
			if (mirrored[i]) {
				// Scaling by -1 about the slot's middle flips mona inside her own slot: with width
				// 500 the second slot draws her x 0 at 1000 and x 500 at 500.
				canvas.scale(-1, 1, width / 2.0f, 0);
			}
			canvas.drawBitmap(mona, 0, 0, null);
			canvas.restore();
		}
		return write(photo, Bitmap.CompressFormat.PNG, new File(cache(), name));
	}

	private static File cache() {
		return RuntimeEnvironment.getApplication().getCacheDir();
	}

	private static File write(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 90 matters for JPEG only; PNG is lossless and ignores it.
			bitmap.compress(format, 90, out);
		}
		return file;
	}

	private static Bitmap source() {
		// These names must match FaceSwapActivity's static fields; a rename there breaks the reads
		// at run time, not at compile time.
		return ReflectionHelpers.getStaticField(FaceSwapActivity.class, "source_image");
	}

	private static Bitmap result() {
		return ReflectionHelpers.getStaticField(FaceSwapActivity.class, "swapped_image");
	}

	private static FaceSwapper swapper() {
		return ReflectionHelpers.getStaticField(FaceSwapActivity.class, "swapper");
	}

	private static Bitmap shown(FaceSwapActivity activity) {
		// The bitmap that SwappedFacesView last got from setImage.
		return ReflectionHelpers.getField(activity.findViewById(R.id.swappedFaceView), "image");
	}

	/** Inside each target face, the result differs from the picture that it was pasted on. */
	private static void assertFacesReplaced(Bitmap picture, Bitmap result) {
		for (Face face : swapper().getTargetFaces()) {
			assertTrue(difference(picture, result, face) > 10);
		}
	}

	/** The mean difference of the colour channels of two bitmaps in the middle half of a face. */
	private static double difference(Bitmap a, Bitmap b, Face face) {
		int w = face.getWidth() / 2;
		int h = face.getHeight() / 2;
		// A quarter of the size in from each edge: a 200 by 240 face at 100, 50 gives a 100 by 120
		// box at 150, 110.
		return difference(a, b, face.getX() + w / 2, face.getY() + h / 2, w, h);
	}

	/** The mean difference of the colour channels of two bitmaps in a box. */
	private static double difference(Bitmap a, Bitmap b, int x, int y, int width, int height) {
		double sum = 0;
		for (int i = x; i < x + width; i++) {
			for (int j = y; j < y + height; j++) {
				int p = a.getPixel(i, j);
				int q = b.getPixel(i, j);
				sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
						+ Math.abs(Color.blue(p) - Color.blue(q));
			}
		}
		// Each pixel adds three channel differences, so the mean per channel lies in 0 to 255: a 2
		// by 1 box whose pixels differ by 30 in red only gives 30 / 6 = 5. getPixel throws if the
		// box leaves either bitmap.
		return sum / (3.0 * width * height);
	}

	/** The mean brightness of the middle of a face. */
	private static double brightness(Bitmap bitmap, Face face) {
		Bitmap black = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		black.eraseColor(Color.BLACK);
		// Against black each channel difference is the channel itself, so this is the mean channel
		// value of the face's middle.
		return difference(black, bitmap, face);
	}

	private static void assertJpegOfResult(InputStream in) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded, enough for the MIME type and size.
		options.inJustDecodeBounds = true;
		try (in) {
			BitmapFactory.decodeStream(in, null, options);
		}
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(result().getWidth(), options.outWidth);
		assertEquals(result().getHeight(), options.outHeight);
	}

	/**
	 * Plays the media provider: the gallery's photo with its orientation column, and the scanner,
	 * which records each path that it is asked to scan and answers with the file's Uri.
	 */
	public static class MediaProvider extends ContentProvider {
		static ArrayList<String> scanned = new ArrayList<String>();
		static Integer orientation;
		static File photo;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The arg is recorded and handed back as a file Uri under EXTRA_STREAM, whatever
			// method was named.
			scanned.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// One row with the orientation in the first requested column;
			// getGalleryPhotoOrientation asks for that single column and reads index 0.
			cursor.addRow(new Object[] { orientation });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
