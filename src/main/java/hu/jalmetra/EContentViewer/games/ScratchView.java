package hu.jalmetra.EContentViewer.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Draws a background bitmap under a scratch surface. Touch strokes are drawn in CLEAR mode into a
 * cached copy of the surface, so scratched areas let the background show through.
 */
public class ScratchView extends View {

	/**
	 * Last size from onSizeChanged, kept so clear() can rebuild the cache at the same size.
	 */
	private float												w, h;

	private final Paint											mNullPaint																= new Paint();					// Poly -
																																													// Paint
	private final Path											mNullPath																= new Path();					// Poly -
																																													// Path
	private final RectF											mPathBounds																= new RectF();					// For
																																													// computing
																																													// Path
																																													// Area
	private float												mViewArea																= 0;							// Total
																																													// Area
																																													// to
																																													// be
																																													// computed
																																													// (set
																																													// on
																																													// size
																																													// changed)

	private final PathMeasure									measure																	= new PathMeasure();

	private Bitmap												background;
	private float												angle;
	/**
	 * Offsets that center the background. They are computed in onSizeChanged and in
	 * setBackgroundBitmap.
	 */
	private float												xBg;
	private float												yBg;
	// Used to cache the polys
	private Bitmap												mFillCache;

	// Used to draw the polys
	private Canvas												mFillCanvas;

	// Filler
	private Drawable											mScratchSurface;																										// Instance to the scratch-surface

	/**
	 * perc is the path's bounding-box area over the view area, not exact erased pixels. Example: a
	 * 200 px stroke with bounds 120x160 on a 480x800 view gives 19200/384000 = 0.05, and with
	 * width 64 the second value is 12800/19200 ≈ 0.67.
	 */
	public static interface OnScratchCallback {

		public void onScratch(float perc, float areaCoveredInStroke);

	}
	/**
	 * While null, onTouchEvent skips the bounds and length computation.
	 */
	private OnScratchCallback									mScratchCallback														= null;							// Scratch
																																													// Callback

	/*
	 * Ctor for various instantiation utils
	 */
	public ScratchView(Context context) {
		super(context);

		// Init
		init();

	}

	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Init
		init();

	}

	public ScratchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Init
		init();
	}

	/*
	 * Inits the scratcher
	 */
	private void init() {
		this.setFocusableInTouchMode(true);

		/*
		 * Line properties: a transparent paint that clears
		 * the scratch surface where it is drawn
		 */
		this.mNullPaint.setColor(Color.TRANSPARENT);
		this.mNullPaint.setStyle(Paint.Style.STROKE);
		// Default brush width in px; setScratchWidth changes it.
		this.mNullPaint.setStrokeWidth(64);
		this.mNullPaint.setStrokeCap(Cap.ROUND);
		this.mNullPaint.setStrokeJoin(Join.ROUND);
		// CLEAR erases destination pixels wherever the path is stroked, so the paint color has no
		// visible effect.
		this.mNullPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		/*
		 * Set and initialize the scratch surface
		 */
		this.setScratchSurfaceDrawable(new ColorDrawable(0xFF888888));

	}

	/*
	 * Sets the drawable for the
	 * scratch surface
	 * [drawable] drawable to be drawn on scratch
	 * surface
	 */
	public void setScratchSurfaceDrawable(Drawable d) {
		// If null
		if (d == null) {

			// Throw null-exception
			throw new NullPointerException("Scratch Surface can not be null");
		}

		// Set
		this.mScratchSurface = d;

		// Init bounds
		this.mScratchSurface.setBounds(this.getPaddingLeft(), this.getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getHeight() - this.getPaddingBottom());

		// Area used for the scratched percentage
		this.mViewArea = this.getWidth() * this.getHeight() + 0.1f;

		// Redraw
		this.postInvalidate();
	}

	/**
	 * Each call picks a new random angle from 0 to 359 degrees and recomputes the centering
	 * offsets from the last known size. It does not redraw.
	 */
	public void setBackgroundBitmap(Bitmap background) {
		this.background = background;

		if (background != null) {
			this.xBg = ((int) this.w - background.getWidth()) / 2;
			this.yBg = ((int) this.h - background.getHeight()) / 2;
		}

		Random r = new Random();
		this.angle = r.nextInt(360);
	}

	/*
	 * Gets the current scratch-width that is used
	 * to draw on the view
	 * 
	 * @return Scratch-width
	 */
	public float getScratchWidth() {
		// Return width
		return this.mNullPaint.getStrokeWidth();
	}

	/*
	 * Sets the current scratch-width for the
	 * scratch-surface
	 * [width] Scratch-width in px
	 */
	public void setScratchWidth(float w) {
		// Set
		this.mNullPaint.setStrokeWidth(w);
	}

	/*
	 * Sets the scratch-callback value
	 */
	public void setOnScratchCallback(OnScratchCallback cb) {
		this.mScratchCallback = cb;
	}

	/**
	 * Rebuilds the cache bitmap at the new size. The path is kept, so earlier scratches are
	 * redrawn on the next frame.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Call superclass implementation
		super.onSizeChanged(w, h, oldw, oldh);

		// If drawable is valid
		if (this.mScratchSurface != null) {

			// Init bounds
			this.mScratchSurface.setBounds(this.getPaddingLeft(), this.getPaddingTop(), w - this.getPaddingRight(), h - this.getPaddingBottom());
		}

		if (this.background != null) {

			// Integer division. A bitmap wider than the view gives a negative offset, e.g. (480 -
			// 600) / 2 = -60.
			this.xBg = (w - this.background.getWidth()) / 2;
			this.yBg = (h - this.background.getHeight()) / 2;
		}

		this.w = w;
		this.h = h;

		// Area used for the scratched percentage
		this.mViewArea = w * h;

		// Recycle if needed
		if (this.mFillCanvas != null) {

			// Recycle
			this.mFillCache.recycle();
		}

		// Init caches
		this.mFillCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		this.mFillCanvas = new Canvas(this.mFillCache);

	}

	/**
	 * Always returns true so the view keeps receiving MOVE events after DOWN. Strokes add to one
	 * path until clear().
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

			// A zero-length line at the touch point makes a single tap draw a round dot, because
			// of the round cap. On a tap the bounds area is 0, so the ratios are 0 and NaN.
			this.mNullPath.moveTo(event.getX(),
					event.getY());
			this.mNullPath.lineTo(event.getX(),
					event.getY());
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

			this.mNullPath.lineTo(event.getX(), event.getY());
		}
		// If scratch-callback is valid
		if (this.mScratchCallback != null) {

			// Compute area enclosed
			this.mNullPath.computeBounds(
					this.mPathBounds,
					false);

			float pathArea = this.mPathBounds.width() * this.mPathBounds.height();
			// getLength measures only the current contour, which is the first stroke since the
			// last reset.
			measure.setPath(mNullPath, false);

			// Compute area covered
			// FIRE CALLBACK
			this.mScratchCallback.onScratch(
					pathArea / this.mViewArea,
					// path.length in stroke
					(measure.getLength() * this.mNullPaint.getStrokeWidth())
							/ pathArea);
		}

		// Invalidate and redraw (In drawing Thread)
		this.postInvalidate();

		// Return true
		return true;
	}

	/**
	 * The cache is wiped and rebuilt every frame, so the path is the only record of scratches.
	 * This relies on onSizeChanged having created mFillCanvas.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Call superclass implementation
		super.onDraw(canvas);

		if (this.background != null) {
			// save/restore limits the rotation to the background; the cache is drawn unrotated.
			canvas.save();
			canvas.rotate(this.angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
			canvas.drawBitmap(this.background, this.xBg, this.yBg, null);
			canvas.restore();
		}

		// Clear frame with Transparent color
		this.mFillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// If valid
		if (this.mScratchSurface != null) {

			// Draw filler color
			this.mScratchSurface.draw(this.mFillCanvas);
		}

		// Draw the poly
		this.mFillCanvas.drawPath(this.mNullPath, this.mNullPaint);

		// Draw from fill-bitmap
		canvas.drawBitmap(
				this.mFillCache,
				0,
				0,
				null);
	}

	/*
	 * Clears the polygons and gives the view
	 * a fresh start
	 */
	public void clear() {

		// Recycle cache
		if (this.mFillCanvas != null) {

			// Recycle
			this.mFillCache.recycle();
		}

		// Init caches with new localized size
		this.mFillCache = Bitmap.createBitmap((int) this.w, (int) this.h, Bitmap.Config.ARGB_8888);
		// Rebuilds the cache from the stored size and forgets every stroke.
		this.mFillCanvas = new Canvas(this.mFillCache);

		// Reset
		this.mNullPath.reset();

		// Invalidate to force re-draw
		this.invalidate();
	}
}
