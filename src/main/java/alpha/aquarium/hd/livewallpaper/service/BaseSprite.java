package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Random;

/**
 * BaseSprite contains the common state used by all sprite classes.
 */
public abstract class BaseSprite {
	// member variables
	/**
	 * The center position of the sprite. Increasing X moves the sprite to the
	 * right, increasing Y moves down.
	 */
	public float posX = 0.0f;
	public float posY = 0.0f;
	/**
	 * Horizontal offset added to posX when drawing the sprite.
	 */
	public float offsetX = 0.0f;
	/**
	 * The sprite's speed.
	 */
	public float speed = 2.0f;
	/**
	 * A bitmap to draw for the sprite.
	 */
	public Bitmap bitmap;
	/**
	 * The rotation angle in radians.
	 */
	public float rotation = 0.0f;
	/**
	 * The time that the sprite was last updated.
	 */
	public long lastTime;
	public long updateInterval;
	/**
	 * A flag to check if this is duplicate tick() call.
	 */
	public boolean updating = false;
	protected boolean onScreen = true;
	protected Context context;
	public BaseSprite(Context context) {
		this.context = context;
		// Default of 10 ms between advance() calls.
		updateInterval = 10;
	}
	public static void configureBitmapOptions(Resources resources, BitmapFactory.Options options) {
	}
	public static void resetStatics() {
	}
	public void updateVisibility() {
		// The screen is padded by 10% of each dimension, so a sprite counts as visible slightly
		// before it crosses the edge.
		RectF screenRect = new RectF(-screenWidth * 0.1f, -screenHeight * 0.1f,
				screenWidth * 1.1f, screenHeight * 1.1f);
		float[] pts = new float[8];
		pts[0] = -getBitmapWidth()/2; pts[1] = -getBitmapHeight()/2;
		pts[2] = getBitmapWidth()/2; pts[3] = -getBitmapHeight()/2;
		pts[4] = -getBitmapWidth()/2; pts[5] = getBitmapHeight()/2;
		pts[6] = getBitmapWidth()/2; pts[7] = getBitmapHeight()/2;
		Matrix spriteTranslation = new Matrix();
		spriteTranslation.setTranslate(posX+offsetX, posY);
		spriteTranslation.mapPoints(pts);
		// Rotation is in radians and is negated to match the sign draw() uses; for example, PI/2
		// becomes -90 degrees about the sprite center.
		spriteTranslation.setRotate(-rotation*360.0f/(float)(2*Math.PI), posX+offsetX, posY);
		spriteTranslation.mapPoints(pts);
		// The sprite is visible if any corner lies inside the padded screen; a sprite that fully
		// covers the screen with every corner outside counts as off screen.
		onScreen = screenRect.contains(pts[0], pts[1]) || screenRect.contains(pts[2], pts[3]) ||
				screenRect.contains(pts[4], pts[5]) || screenRect.contains(pts[6], pts[7]);

	}
	/**
	 * Draws the sprite onto the canvas.
	 * @param canvas The canvas onto which the sprite will be drawn.
	 */
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			// The canvas is translated and rotated but never restored here, so the caller must
			// save and restore around draw().
			canvas.translate(posX + offsetX, posY);
			if (rotation != 0.0f) {
				canvas.rotate(-rotation * 360.0f / (float)(2 * Math.PI));
			}
			canvas.drawBitmap(bitmap, -getBitmapWidth()/2, -getBitmapHeight()/2, null);
		}
	}
	public abstract void advance(long dt);
	public float getBitmapHeight() {
		if (bitmap != null) {
			return bitmap.getHeight();
		}
		else {
			return 0;
		}

	}
	public float getBitmapWidth() {
		if (bitmap != null) {
			return bitmap.getWidth();
		}
		else {
			return 0;
		}
	}
	public boolean isOnScreen() {
		return onScreen;
	}
	public abstract float getScrollSpeed();
	/**
	 * Advances the sprite to the current time once the update interval has
	 * passed.
	 * @param time The current time in milliseconds.
	 */
	public void tick(long time) {
		// Runs at most once per updateInterval; the updating flag makes a re-entrant call during
		// advance() a no-op.
		if (!updating && time >= lastTime + updateInterval) {
			updating = true;
			// After a gap of more than 2000 ms, lastTime is pulled back to one interval before
			// now, so advance() does not see a huge jump after sleeping.
			if (time - lastTime > 2000) {
				lastTime = time - updateInterval;
			}
			advance(time);
			lastTime = time;
			updating = false;
		}

	}

	/**
	 * Uses posX without offsetX and ignores rotation, so hits are tested against the unrotated box
	 * at the base position.
	 */
	public boolean containsPoint(float x, float y) {
		return x >= posX - getBitmapWidth()/2 && x <= posX + getBitmapWidth()/2
				&& y >= posY - getBitmapHeight()/2 && y <= posY + getBitmapHeight()/2;
	}
	/** The height of the screen in pixels. */
	public static int screenHeight = 1;
	/** The width of the screen in pixels. */
	public static int screenWidth = 1;
	/** A Random object used when creating sprite classes. */
	public static final Random random = new Random();
	public static boolean enabled;
}
