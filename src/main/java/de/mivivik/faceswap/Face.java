/*
 * Represents one face found in a bitmap. It crops the face region and shrinks it to at most 320
 * pixels high, then locates the eyes with an OpenCV cascade. It recentres the face box on the eye
 * midpoint, derives a tilt angle, and records the mean and spread of the skin-coloured pixels.
 * copyTo carries out a swap: getBitmapToSwap resamples this face's source bitmap into another
 * face's size and angle, weighted by the shared mask, and a colour matrix built from both faces'
 * statistics recolours it. eyeClassifier must be assigned before any Face is constructed, and
 * invertedFaceMask before any swap.
 */
package de.mivivik.faceswap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.util.Pair;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.objdetect.CascadeClassifier;

public class Face {

	/**
	 * Stretched to the target face's size and angle in getBitmapToSwap, then multiplied with the
	 * face pixels, so its pixel values weight how much of the face shows.
	 */
	public static Bitmap invertedFaceMask;
	public static Bitmap faceMask;

	public static CascadeClassifier eyeClassifier;
	public static CascadeClassifier mouthClassifier;

	/**
	 * Crop of the face region, downscaled so its height is at most DESIRED_MAT_HEIGHT; eye
	 * detection and colour statistics read this, not the full bitmap.
	 */
	Bitmap faceImage;
	/**
	 * Ratio of faceImage height to crop height, 1 when no downscaling happened; dividing a faceMat
	 * coordinate by it gives crop-sized coordinates.
	 */
	private float matScaleFactor;
	/**
	 * Full source bitmap, kept because getBitmapToSwap resamples around the recentred face, which
	 * can reach beyond the first crop.
	 */
	private Bitmap originalImage;
	/**
	 * Top-left corner of the face box in originalImage coordinates; the constructor may move it
	 * after eye detection.
	 */
	Point position;

	Size size;

	/**
	 * Angle of the eye line in degrees, positive when the right eye sits lower in the image; 0
	 * unless both eyes were found.
	 */
	public float rotation;
	public Point leftEye;
	public Point rightEye;

	public Point mouthCenter;

	/**
	 * Per-channel population standard deviation of the sampled pixels on the 0–255 scale, in red,
	 * green, blue order.
	 */
	private float[] standardColorDeviation;
	private int averageColor;
	private static final int DESIRED_MAT_HEIGHT = 320;
	/**
	 * Margin around the target face size in the bitmap that getBitmapToSwap returns, so the
	 * rotated mask and face are not clipped at the corners.
	 */
	private static final float CANVAS_SCALE = 1.3f;

	Mat faceMat;

	/**
	 * Builds a Face from an Android detector result, whose midpoint and eye distance are divided
	 * by scale to reach bitmap coordinates.
	 */
	public static Face fromAndroidFace(Bitmap bitmap,
			android.media.FaceDetector.Face detectedFace, float scale) {

		int width = estimateWidth(detectedFace, scale);
		int height = estimateHeight(detectedFace, scale);

		PointF face_pos = new PointF();
		detectedFace.getMidPoint(face_pos);

		// Example with eyesDistance 100 and scale 1: the box is 210x340, so a midpoint of (500,
		// 400) gives a top-left corner of (395, 230).
		int face_x = Math.round(face_pos.x / scale - width / 2.0f);
		int face_y = Math.round(face_pos.y / scale - height / 2.0f);

		// A box that leaves the bitmap yields null instead of a crop, because Bitmap.createBitmap
		// rejects out-of-range regions.
		if (face_x < 0 || face_y < 0 || face_x + width > bitmap.getWidth()
				|| face_y + height > bitmap.getHeight()) {
			return null;
		}

		return new Face(bitmap, face_x, face_y, width, height);
	}

	public Face(Bitmap bitmap, int x, int y, int width, int height) {
		originalImage = bitmap;
		faceImage = Bitmap.createBitmap(bitmap, x, y, width, height);

		matScaleFactor = 1;
		// A 640-high, 420-wide crop gives a factor of 0.5 and a 210x320 faceImage; crops up to 320
		// high stay as they are.
		if (height > DESIRED_MAT_HEIGHT) {
			matScaleFactor = ((float) DESIRED_MAT_HEIGHT) / height;
			int newWidth = Math.round(matScaleFactor * width);
			faceImage = Bitmap.createScaledBitmap(faceImage, newWidth,
					DESIRED_MAT_HEIGHT, true);
		}

		position = new Point(x, y);
		size = new Size(width, height);

		faceMat = new Mat();
		org.opencv.android.Utils.bitmapToMat(faceImage, faceMat);

		// detectEyes reads position, size, faceMat and matScaleFactor, so all of them must be set
		// before this call.
		Pair<Point, Point> eyes = detectEyes();
		leftEye = eyes.first;
		rightEye = eyes.second;

		calculateMeanColorAndDeviation();

		Log.i("face_width", Double.toString(size.width));
		Log.i("face_height", Double.toString(size.height));
		Log.i("face_x", Double.toString(position.x));
		Log.i("face_y", Double.toString(position.y));

		// With both eyes known, the box keeps its width but is centred on the eye midpoint. For
		// example, eyes at (100, 200) and (180, 210) with width 210 give position.x = 140 - 105 =
		// 35.
		if (leftEye != null && rightEye != null) {
			Point eye_diff = new Point(rightEye.x - leftEye.x, rightEye.y
					- leftEye.y);
			double eye_distance = Math.sqrt(eye_diff.dot(eye_diff));

			double eye_center_x = (leftEye.x + rightEye.x) / 2.0;
			double eye_center_y = (leftEye.y + rightEye.y) / 2.0;

			if (mouthCenter != null) {
				// adjust center and height according to mouth position if
				// detected
				Point eyeToMouth = new Point(eye_center_x - mouthCenter.x,
						eye_center_y - mouthCenter.y);
				double eye_mouth_distance = Math.sqrt(eyeToMouth
						.dot(eyeToMouth));

				size.height += 3.18 * eye_mouth_distance;
				size.height /= 2;
			}

			position.x = eye_center_x - size.width / 2;
			position.y = eye_center_y - size.height / 2;
		}

		Log.i("face_width", Double.toString(size.width));
		Log.i("face_height", Double.toString(size.height));
		Log.i("face_x", Double.toString(position.x));
		Log.i("face_y", Double.toString(position.y));

		// Computed last because it needs the final eye points.
		rotation = calculateFaceRotation();
	}

	/**
	 * Pastes the face from src, as seen by this face's geometry, onto dst, centred on src's
	 * center.
	 */
	public void copyTo(Bitmap dst, Face src) {
		Canvas canvas = new Canvas(dst);

		Paint p = new Paint();
		// SRC_ATOP keeps dst's own alpha, so the pasted pixels only land where dst is already
		// opaque.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		// Recolours this face's pixels so their mean and deviation per channel match src's.
		ColorMatrix colorTransformMatrix = createColorTransferMatrix(src);

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
				colorTransformMatrix);
		p.setColorFilter(filter);

		Bitmap src_center_bitmap = getBitmapToSwap(src);

		// getBitmapToSwap centres the face in its bitmap, so shifting the origin to src's center
		// and drawing at minus half its size lines the two centres up.
		canvas.translate((float) src.getCenter().x, (float) src.getCenter().y);
		canvas.drawBitmap(src_center_bitmap,
				-src_center_bitmap.getWidth() / 2.0f,
				-src_center_bitmap.getHeight() / 2.0f, p);

		// The temporary bitmap is freed right away, since it can be large.
		src_center_bitmap.recycle();
	}

	/**
	 * Builds a per-channel affine colour map, c' = (c - mean_this) * (dev_src / dev_this) +
	 * mean_src. For example, a red mean of 150 with deviation 20 mapped onto a mean of 120 with
	 * deviation 30 sends red 170 to 150.
	 */
	private ColorMatrix createColorTransferMatrix(Face src) {
		float r1 = Color.red(averageColor);
		float g1 = Color.green(averageColor);
		float b1 = Color.blue(averageColor);

		float r2 = Color.red(src.averageColor);
		float g2 = Color.green(src.averageColor);
		float b2 = Color.blue(src.averageColor);

		float r_factor = src.standardColorDeviation[0]
				/ standardColorDeviation[0];
		float g_factor = src.standardColorDeviation[1]
				/ standardColorDeviation[1];
		float b_factor = src.standardColorDeviation[2]
				/ standardColorDeviation[2];

		// subtract average from original image
		ColorMatrix substractMean = new ColorMatrix(new float[] { 1, 0, 0, 0,
				-r1, 0, 1, 0, 0, -g1, 0, 0, 1, 0, -b1, 0, 0, 0, 1, 0, });

		// scale by factor of destination deviation
		ColorMatrix scaleMatrix = new ColorMatrix();
		scaleMatrix.setScale(r_factor, g_factor, b_factor, 1);

		// addmean of destination image
		ColorMatrix addMean = new ColorMatrix(new float[] { 1, 0, 0, 0, r2, 0,
				1, 0, 0, g2, 0, 0, 1, 0, b2, 0, 0, 0, 1, 0, });

		// Each postConcat applies after the matrices before it, so the order is subtract, then
		// scale, then add.
		ColorMatrix colorTransformMatrix = new ColorMatrix();
		colorTransformMatrix.postConcat(substractMean);
		colorTransformMatrix.postConcat(scaleMatrix);
		colorTransformMatrix.postConcat(addMean);
		return colorTransformMatrix;
	}

	@SuppressWarnings("unused")
	private void drawFaceMask(Canvas canvas, Face src) {
		canvas.save();

		Paint maskPaint = new Paint();
		maskPaint.setFilterBitmap(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		Bitmap mask = faceMask;

		canvas.translate((int) src.getCenter().x, (int) src.getCenter().y);
		canvas.rotate(src.rotation);
		canvas.scale((float) src.size.width / mask.getWidth(),
				(float) src.size.height / mask.getHeight());
		canvas.drawBitmap(mask, -mask.getWidth() / 2.0f, -mask.getHeight()
				/ 2.0f, maskPaint);
		canvas.restore();
	}

	/**
	 * Returns a bitmap CANVAS_SCALE times src's size that holds this face's pixels, undone from
	 * this face's angle, scaled to src's size, turned to src's angle and multiplied by
	 * invertedFaceMask.
	 */
	public Bitmap getBitmapToSwap(Face src) {
		Matrix matrix = new Matrix();

		// translation to face position on original bitmap
		// rotation to face angle on original bitmap
		// scale from face size to src face size
		// rotation to src face angle
		// translation from size of unrotated bitmap to size of rotated bitmap

		Point center = getCenter();

		Paint canvasPaint = new Paint();
		canvasPaint.setFilterBitmap(true);
		canvasPaint.setAntiAlias(true);

		// A 200x300 target gives a 260x390 canvas.
		int width = (int) (src.size.width * CANVAS_SCALE);
		int height = (int) (src.size.height * CANVAS_SCALE);

		Bitmap result = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		result.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(result);
		canvas.save();
		Bitmap mask = invertedFaceMask;

		// The mask is drawn first, at the canvas centre with src's angle and size, so the face
		// drawn next is multiplied onto it.
		canvas.translate(width / 2.0f, height / 2.0f);
		canvas.rotate(src.rotation);
		canvas.scale((float) src.size.width / mask.getWidth(),
				(float) src.size.height / mask.getHeight());

		canvas.drawBitmap(mask, -mask.getWidth() / 2.0f,
				-mask.getHeight() / 2.0f, canvasPaint);
		canvas.restore();

		// MULTIPLY keeps face pixels only in proportion to the mask already drawn, and leaves the
		// transparent margin transparent.
		canvasPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		matrix.reset();
		// Matrix steps run in order: move this face's center to the origin, remove its tilt, scale
		// its size to src's, apply src's tilt, then move to the canvas centre.
		matrix.postTranslate((float) -center.x, (float) -center.y);
		matrix.postRotate(-rotation);
		matrix.postScale((float) src.size.width / (float) size.width,
				(float) src.size.height / (float) size.height);
		matrix.postRotate(src.rotation);
		matrix.postTranslate(width / 2.0f, height / 2.0f);

		canvas.drawBitmap(originalImage, matrix, canvasPaint);

		return result;
	}

	@SuppressWarnings("unused")
	private Point detectMouth() {
		MatOfRect detectedFeatures = new MatOfRect();

		float min_w = (float) (size.width / 6.0f);
		float min_h = (float) (size.height / 80.0f);

		min_w = 25.0f;
		min_h = 15.0f;

		float max_w = (float) (size.width * matScaleFactor / 1.5f);
		float max_h = (float) (size.height * matScaleFactor / 6.0f);

		int roiystart = (int) Math.round(size.height * matScaleFactor * 2.2 / 4.0);
		int roiyend = (int) Math.round(size.height * matScaleFactor * 7.0 / 8.0);

		int roixstart = (int) Math.round(size.width * matScaleFactor * 1.0 / 8.0);
		int roixend = (int) Math.round(size.width * matScaleFactor * 7.0 / 8.0);

		Mat faceSubmat = faceMat.submat(roiystart, roiyend, roixstart, roixend);
		mouthClassifier.detectMultiScale(faceSubmat, detectedFeatures, 1.1,
				2, 0, new Size(min_w, min_h), new Size(max_w, max_h));

		if (detectedFeatures.rows() > 0) {
			Log.i("num_mouths", Integer.toString(detectedFeatures.rows()));
			float avg_x = 0;
			float avg_y = 0;

			float bottomY = -1;

			for (int i = 0; i < detectedFeatures.rows(); i++) {

				Rect featureRect = new Rect(detectedFeatures.get(i, 0));

				float feature_x = featureRect.x + featureRect.width / 2.0f;
				float feature_y = featureRect.y + featureRect.height / 2.0f;

				avg_x += feature_x;
				avg_y += feature_y;

				if (feature_y > bottomY) {
					bottomY = feature_y;
				}
			}
			avg_x /= detectedFeatures.rows();
			avg_y /= detectedFeatures.rows();

			avg_x += roixstart;
			avg_y += roiystart;

			avg_x /= matScaleFactor;
			avg_y /= matScaleFactor;

			avg_x += position.x;
			avg_y += position.y;

			return new Point(avg_x, avg_y);
		} else {
			return null;
		}

	}

	/**
	 * Runs the eye cascade over the whole downscaled face and returns the averaged left and right
	 * eye centres in originalImage coordinates; a side with no hits is null.
	 */
	private Pair<Point, Point> detectEyes() {
		// Size limits are fractions of the downscaled face. For a 210x320 faceMat, eyes may be
		// 30–70 pixels wide.
		float min_w = (float) (size.width * matScaleFactor / 7.0f);
		float min_h = (float) (size.height * matScaleFactor / 60.0f);

		float max_w = (float) (size.width * matScaleFactor / 3.0f);
		float max_h = (float) (size.height * matScaleFactor / 6.0f);

		MatOfRect detectedFeatures = new MatOfRect();

		eyeClassifier.detectMultiScale(faceMat, detectedFeatures, 1.1, 2, 0,
				new Size(min_w, min_h), new Size(max_w, max_h));

		float eye1_x = 0;
		float eye1_y = 0;

		float eye2_x = 0;
		float eye2_y = 0;

		// Hits are split by whether their centre lies left of the faceImage midline, and every hit
		// on a side is averaged.
		float face_center_x = faceImage.getWidth() / 2.0f;

		int eye1_count = 0;
		int eye2_count = 0;

		for (int i = 0; i < detectedFeatures.rows(); i++) {

			Rect featureRect = new Rect(detectedFeatures.get(i, 0));

			float feature_x = featureRect.x + featureRect.width / 2.0f;
			float feature_y = featureRect.y + featureRect.height / 2.0f;

			if (feature_x < face_center_x) {
				eye1_x += feature_x;
				eye1_y += feature_y;
				eye1_count += 1;
			} else {
				eye2_x += feature_x;
				eye2_y += feature_y;
				eye2_count += 1;
			}
		}

		Point eye1, eye2;

		eye1 = new Point(0, 0);
		eye2 = new Point(0, 0);

		// Division by matScaleFactor returns to crop scale, and adding position moves the point
		// into the full bitmap.
		if (eye1_count > 0) {
			eye1.x = eye1_x / eye1_count;
			eye1.y = eye1_y / eye1_count;
			eye1.x /= matScaleFactor;
			eye1.y /= matScaleFactor;
			eye1.x += position.x;
			eye1.y += position.y;
		} else {
			eye1 = null;
		}

		if (eye2_count > 0) {
			eye2.x = eye2_x / eye2_count;
			eye2.y = eye2_y / eye2_count;
			eye2.x /= matScaleFactor;
			eye2.y /= matScaleFactor;
			eye2.x += position.x;
			eye2.y += position.y;
		} else {
			eye2 = null;
		}

		return new Pair<Point, Point>(eye1, eye2);
	}

	/**
	 * Face width is estimated as 2.1 eye distances, and face height, below, as 3.4.
	 */
	public static int estimateWidth(android.media.FaceDetector.Face face, float scale) {
		return Math.round(face.eyesDistance() * 2.1f / scale);
	}

	public static int estimateHeight(android.media.FaceDetector.Face face, float scale) {
		return Math.round(face.eyesDistance() * 3.4f / scale);
	}

	private float calculateFaceRotation() {
		float eye_rotation = 0;
		if (rightEye != null && leftEye != null) {
			double rise = rightEye.y - leftEye.y;
			double run = rightEye.x - leftEye.x;

			// atan2 is converted from radians to degrees. A rise of 10 over a run of 100 gives
			// about 5.7 degrees.
			eye_rotation = (float) (Math.atan2(rise, run) * 360.0 / (2 * Math.PI));
		}

		return eye_rotation;
	}

	public Point getCenter() {
		return new Point(position.x + size.width / 2.0, position.y + size.height / 2.0);
	}

	/**
	 * Treats a colour as skin when its hue is below 80 or above 280 degrees, its saturation is
	 * strictly between 0.2 and 0.9, and its value is above 0.3; pure red is rejected because its
	 * saturation is 1.
	 */
	public static boolean isFaceColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		float hue = hsv[0];
		float sat = hsv[1];
		float value = hsv[2];

		return (hue < 80 || hue > 280) && sat > 0.2f && sat < 0.9f && value > 0.3f;
	}

	private void calculateMeanColorAndDeviation() {
		int r_avg = 0;
		int g_avg = 0;
		int b_avg = 0;
		int n = 0;

		// The sums are ints, and their means below are truncated by integer division.
		int[] allPixels = Utils.readAllPixels(faceImage);
		for (int i = 0; i < allPixels.length; i++) {
			int pixel = allPixels[i];
			if (isFaceColor(pixel)) {
				r_avg += Color.red(pixel);
				g_avg += Color.green(pixel);
				b_avg += Color.blue(pixel);
				n++;
			}
		}

		// Falls back to all pixels when none look like skin, so the mean never divides by zero.
		// The deviation below takes the same pixels.
		boolean skinFound = n > 0;
		if (n == 0) {
			for (int i = 0; i < allPixels.length; i++) {
				int pixel = allPixels[i];
				r_avg += Color.red(pixel);
				g_avg += Color.green(pixel);
				b_avg += Color.blue(pixel);
				n++;
			}
		}

		r_avg /= n;
		g_avg /= n;
		b_avg /= n;
		averageColor = Color.rgb(r_avg, g_avg, b_avg);

		float r_d = 0;
		float g_d = 0;
		float b_d = 0;
		n = 0;

		for (int i = 0; i < allPixels.length; i++) {
			int pixel = allPixels[i];
			// When no skin was found, the deviation uses all pixels around the all-pixel mean,
			// matching the mean's sample.
			if (!skinFound || isFaceColor(pixel)) {
				float td = Color.red(pixel) - r_avg;
				r_d += td * td;
				td = Color.green(pixel) - g_avg;
				g_d += td * td;
				td = Color.blue(pixel) - b_avg;
				b_d += td * td;
				n++;
			}
		}

		// Population standard deviation: the root of the mean squared difference, divided by n
		// rather than n - 1.
		r_d = (float) Math.sqrt(r_d / n);
		g_d = (float) Math.sqrt(g_d / n);
		b_d = (float) Math.sqrt(b_d / n);

		standardColorDeviation = new float[] { r_d, g_d, b_d };
	}

	/**
	 * The getters truncate the double box values toward zero.
	 */
	int getX() {
		return (int) position.x;
	}

	int getY() {
		return (int) position.y;
	}

	int getWidth() {
		return (int) size.width;
	}

	int getHeight() {
		return (int) size.height;
	}

}
