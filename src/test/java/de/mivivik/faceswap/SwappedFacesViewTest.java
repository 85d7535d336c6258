/*
 * Lays the view out at 200 by 100, draws it into a bitmap and probes pixels, first with a red 50
 * by 50 image, then with none.
 */
package de.mivivik.faceswap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwappedFacesViewTest {

	@Test
	public void imageIsFittedWithItsAspectRatioKept() {
		SwappedFacesView view = new SwappedFacesView(RuntimeEnvironment.getApplication(), null);
		view.layout(0, 0, 200, 100);
		Bitmap image = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);

		view.setImage(image);
		Bitmap screen = draw(view);
		// Scale 2 fits the image as 100 by 100 from x 50 to 150 at full height, so x 40 and 160
		// stay transparent and both red probes fall inside.
		assertEquals(0, screen.getPixel(40, 50));
		assertEquals(Color.RED, screen.getPixel(60, 5));
		assertEquals(Color.RED, screen.getPixel(140, 95));
		assertEquals(0, screen.getPixel(160, 50));

		view.setImage(null);
		assertEquals(0, draw(view).getPixel(100, 50));
	}

	private static Bitmap draw(SwappedFacesView view) {
		Bitmap screen = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen;
	}
}
