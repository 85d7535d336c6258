/*
 * Stand-in for OpenCV's Android helper of this name, whose native code is built for Android only.
 * bitmapToMat fills the Mat with the bitmap's pixels as RGBA, CV_8UC4, as OpenCV's own does.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] rgba = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			rgba[4 * i] = (byte) (pixel >> 16);
			rgba[4 * i + 1] = (byte) (pixel >> 8);
			rgba[4 * i + 2] = (byte) pixel;
			rgba[4 * i + 3] = (byte) (pixel >>> 24);
		}
		mat.create(height, width, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}
}
