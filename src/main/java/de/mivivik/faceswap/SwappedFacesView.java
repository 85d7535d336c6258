/*
 * Draws one bitmap centred in the view at the largest scale that shows all of it. setImage swaps
 * the bitmap, clears the faces and asks for a redraw; addFace only appends, so a face shows from
 * the next draw on, outlined in red in debug builds.
 */
package de.mivivik.faceswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a bitmap fitted into the view with its aspect ratio kept. The faces added since the last
 * setImage are outlined in debug builds.
 */
public class SwappedFacesView extends View {
	private Bitmap image;
	private ArrayList<Face> faces = new ArrayList<Face>();
	private Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint facePaint = new Paint();

	public SwappedFacesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		facePaint.setStyle(Paint.Style.STROKE);
		facePaint.setColor(Color.RED);
	}

	public void setImage(Bitmap image) {
		this.image = image;
		faces.clear();
		invalidate();
	}

	public void addFace(Face face) {
		faces.add(face);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (image == null) {
			return;
		}
		// For a 200 by 100 view and a 50 by 50 image the ratios are 4 and 2, so scale 2 gives 100
		// by 100 at x 50, y 0.
		float scale = Math.min((float) getWidth() / image.getWidth(),
				(float) getHeight() / image.getHeight());
		canvas.save();
		canvas.translate((getWidth() - image.getWidth() * scale) / 2.0f,
				(getHeight() - image.getHeight() * scale) / 2.0f);
		canvas.scale(scale, scale);
		canvas.drawBitmap(image, 0, 0, imagePaint);
		if (BuildConfig.DEBUG) {
			for (Face face : faces) {
				canvas.drawRect(face.getX(), face.getY(), face.getX() + face.getWidth(),
						face.getY() + face.getHeight(), facePaint);
			}
		}
		canvas.restore();
	}
}
