/*
 * Stand-in for OpenCV's Android helper of this name, whose native code is built for Android only.
 * It loads the desktop JNI library of OpenCV's Java API, found on java.library.path.
 */
package org.opencv.android;

import org.opencv.core.Core;

public class OpenCVLoader {
	private static boolean loaded;

	public static synchronized boolean initDebug() {
		if (!loaded) {
			try {
				System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
				loaded = true;
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
		return loaded;
	}
}
