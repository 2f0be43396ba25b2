/*
 * Draws a framed picture hanging on a pole: a frame bitmap, a pole tiled by a repeating shader,
 * and a background image read from a background database, all sized from the smaller screen
 * dimension. loadFrames has to run before draw shows anything, because draw skips everything until
 * the frame, pole and background bitmaps exist and the background's shape matches the shared
 * orientation. The horizontal position follows the wallpaper service's scenery offset and scroll
 * delta, scaled by 1.3 and clamped to the service's offset range. advance does nothing, and
 * recycleBitmaps releases every bitmap the sprite holds.
 */
package alpha.aquarium.hd.livewallpaper.service;

import alpha.aquarium.hd.livewallpaper.R;
import app.background.BackgroundDatabase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A framed picture hanging on a pole, showing the portrait background.
 */
public class FrameSprite extends BaseSprite {
	/** Orientation value for portrait mode. */
	private static final int ORIENTATION_PORTRAIT = 0;
	/** Orientation value for landscape mode. */
	private static final int ORIENTATION_LANDSCAPE = 1;
	private Bitmap poleBitmap;
	private Bitmap backgroundBitmap;
	private Paint polePaint;
	private Bitmap landscapeFrame;
	/**
	 * Static, so all FrameSprite instances share it, and each constructor call resets it to
	 * portrait.
	 */
	private static int orientation;
	/**
	 * @param context The context for loading resources.
	 */
	public FrameSprite(Context context) {
		super(context);
		orientation = ORIENTATION_PORTRAIT;
	}
	/**
	 * True only when all three bitmaps exist and the background is wider than tall in landscape,
	 * or taller than wide in portrait; a square background never matches.
	 */
	private boolean matchesOrientation() {
		return bitmap != null && poleBitmap != null && backgroundBitmap != null &&
				((orientation == ORIENTATION_LANDSCAPE &&
				backgroundBitmap.getWidth() > backgroundBitmap.getHeight()) ||
				(orientation == ORIENTATION_PORTRAIT &&
				backgroundBitmap.getHeight() > backgroundBitmap.getWidth()));
	}
	public static void setOrientation(int orientation) {
		FrameSprite.orientation = orientation;
	}
	/*
	 * (non-Javadoc)
	 * @see alpha.aquarium.hd.livewallpaper.service.BaseSprite#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		if (matchesOrientation()) {
			// The 1.3 factor matches resetPosition; clamping stops the frame once the scroll
			// passes the service's minimum or maximum offset.
			float xpos = Math.max(Math.min(1.3f * (MyWallpaperService.sceneryOffset + MyWallpaperService.scrollDelta),
					MyWallpaperService.getMaxOffset()), MyWallpaperService.getMinOffset());
			canvas.translate(posX + xpos, posY);
			// The pole runs from the frame's centre down by half the screen height, filled by
			// polePaint's tiled shader rather than drawn as a single bitmap.
			canvas.drawRect(
					-poleBitmap.getWidth()/2,
					0,
					poleBitmap.getWidth()/2,
					screenHeight/2,
					polePaint);
			canvas.drawBitmap(backgroundBitmap, -backgroundBitmap.getWidth()/2, -backgroundBitmap.getHeight()/2, null);
			// Landscape uses the dedicated landscape frame when one is loaded and not recycled;
			// otherwise the portrait frame is rotated 90 degrees around the centre.
			if (orientation == ORIENTATION_LANDSCAPE && landscapeFrame != null &&
					!landscapeFrame.isRecycled()) {
				canvas.drawBitmap(landscapeFrame, -landscapeFrame.getWidth()/2, -landscapeFrame.getHeight()/2, null);
			}
			else if (orientation == ORIENTATION_LANDSCAPE) {
				canvas.rotate(90.0f);
				canvas.drawBitmap(bitmap, -getBitmapWidth()/2, -getBitmapHeight()/2, null);
			}
			else {
				canvas.drawBitmap(bitmap, -getBitmapWidth()/2, -getBitmapHeight()/2, null);
			}
		}
	}
	/*
	 * (non-Javadoc)
	 * @see alpha.aquarium.hd.livewallpaper.service.BaseSprite#advance(long)
	 */
	@Override
	public void advance(long dt) {
	}
	/*
	 * (non-Javadoc)
	 * @see alpha.aquarium.hd.livewallpaper.service.BaseSprite#getScrollSpeed()
	 */
	@Override
	public float getScrollSpeed() {
		return MyWallpaperService.scrollDelta;
	}
	public void resetPosition() {
		// Starts centred, shifted by the background offset times 1.3, the same factor draw applies
		// to the scroll offset.
		posX = (screenWidth/2 - MyWallpaperService.getBackgroundOffset(context, screenWidth, screenHeight) * 1.3f);
		posY = screenHeight/2;
		speed = 0.01f;
	}
	public void loadFrames(Resources resources, int frameId) {
		int screenDimension = Math.min(screenHeight, screenWidth);
		BitmapFactory.Options options = new BitmapFactory.Options();
		int frameResource = R.drawable.frame_color_portrait;
		int landscapeResource = 0;
		switch (frameId) {
		case 0:
			frameResource = R.drawable.frame_color_portrait;
			break;
		case 1:
			frameResource = R.drawable.frame_dolphin_portrait;
			landscapeResource = R.drawable.frame_dolphin_landscape;
			break;
		case 2:
			frameResource = R.drawable.frame_wood_portrait;
			break;
		}
		// Frame width is capped at half the smaller screen dimension; on a 1080x1920 screen that
		// is 540, so an 800x1000 frame becomes 540x675.
		int scaledScreenDimension = (int)((float)screenDimension * 0.5f);
		options.inSampleSize = 1;
		Bitmap frame = BitmapFactory.decodeResource(resources, frameResource, options);
		int frameWidth = frame.getWidth();
		int frameHeight = frame.getHeight();
		// The height scales by the same ratio as the capped width, so the frame keeps its aspect.
		frame = Bitmap.createScaledBitmap(frame,
				Math.min(scaledScreenDimension, frameWidth),
				frameHeight * Math.min(scaledScreenDimension, frameWidth) / frameWidth,
				false);
		bitmap = frame;
		if (landscapeResource != 0) {
			Bitmap tmp = BitmapFactory.decodeResource(resources, landscapeResource, options);
			// Width and height are swapped from the portrait frame so the landscape frame covers
			// the same area as the rotated portrait frame.
			landscapeFrame = Bitmap.createScaledBitmap(tmp, bitmap.getHeight(), bitmap.getWidth(), false);
		}
		else {
			// Frame ids without a landscape resource recycle any earlier landscape frame; draw
			// checks isRecycled before using it.
			if (landscapeFrame != null && !landscapeFrame.isRecycled()) {
				landscapeFrame.recycle();
			}
		}
		// The background's fixed side is 35% of the smaller dimension, e.g. 378 pixels for 1080.
		int scaleBackground = (int)((float)screenDimension * 0.5f * 0.7f);
		BackgroundDatabase mBackgroundsDB = new BackgroundDatabase(context);
		mBackgroundsDB.openWritable();
		if (mBackgroundsDB.hasBackground(resources.getInteger(R.integer.portrait_background_id))) {
			Bitmap background = null;
			boolean success = true;
			int sampleSize = 1;
			// Retry with coarser sampling while decoding runs out of memory
			do {
				success = true;
				try {
					options.inSampleSize = sampleSize;
					background = mBackgroundsDB.loadBitmap(context, resources.getInteger(R.integer.portrait_background_id), options);
				}
				catch (OutOfMemoryError e) {
					success = false;
					if (background != null) {
						background.recycle();
					}
					sampleSize *= 2;
				}
				if (sampleSize > 16) {
					break;
				}
			} while (!success);
			mBackgroundsDB.close();
			if (background != null) {
				// Portrait fixes the width at scaleBackground and landscape fixes the height,
				// keeping the aspect ratio either way.
				if (orientation == ORIENTATION_PORTRAIT) {
					backgroundBitmap = Bitmap.createScaledBitmap(background, scaleBackground,
							background.getHeight() * scaleBackground / background.getWidth(), false);
				}
				else {
					backgroundBitmap = Bitmap.createScaledBitmap(background,
							background.getWidth() * scaleBackground / background.getHeight(), scaleBackground, false);
				}
			}
		}
		else {
			mBackgroundsDB.close();
		}
		int poleResId = R.drawable.frame_pole_wood;
		switch (frameId) {
		case 2:
			poleResId = R.drawable.frame_pole_old_wood;
			break;
		}
		options.inSampleSize = 1;
		frame = BitmapFactory.decodeResource(resources, poleResId, options);
		frameWidth = frame.getWidth();
		frameHeight = frame.getHeight();
		// The pole is narrowed to 4% of the smaller dimension but keeps its height; REPEAT tiling
		// fills the taller rectangle drawn in draw.
		frame = Bitmap.createScaledBitmap(frame, Math.min((int)((float)screenDimension * 0.5f * 0.08f), frameWidth), frameHeight, false);
		polePaint = new Paint();
		polePaint.setShader(new BitmapShader(frame, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		poleBitmap = frame;
	}

	public void reset() {
		resetPosition();
	}
	/**
	 * Recycle this sprite's bitmaps.
	 */
	public void recycleBitmaps() {
		if (bitmap != null) {
			bitmap.recycle();
		}
		if (poleBitmap != null) {
			poleBitmap.recycle();
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
		}
		if (landscapeFrame != null) {
			landscapeFrame.recycle();
		}
	}
}
