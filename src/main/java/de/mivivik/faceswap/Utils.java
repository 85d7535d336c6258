package de.mivivik.faceswap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

	public static int[] readAllPixels(Bitmap image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}

	/**
	 * Degrees by which the photo must be turned clockwise to stand upright, read from its EXIF
	 * orientation.
	 */
	public static int getCameraPhotoOrientation(Context context, Uri uri) throws IOException {
		InputStream is = context.getContentResolver().openInputStream(uri);
		ExifInterface exif;
		try {
			exif = new ExifInterface(is);
		} finally {
			is.close();
		}
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * Degrees in the gallery's orientation column for the photo, 0 where the gallery has none.
	 */
	public static int getGalleryPhotoOrientation(Context context, Uri uri) {
		String[] columns = { MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
