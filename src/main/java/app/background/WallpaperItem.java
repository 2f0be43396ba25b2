/*
 * Describes one selectable wallpaper: its image and thumbnail resources, display sizes derived
 * from the screen and the image bounds, preference keys for its unlocked and animated flags, and a
 * selection flag for the UI. The constructor reads only the image bounds, not the pixels. It sizes
 * the preview to at most 35% of the shorter screen side and at most the scaled height of 100. It
 * then derives the thumbnail and animation sizes from that preview size.
 */
package app.background;

import alpha.aquarium.hd.livewallpaper.service.DisplayUtils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class WallpaperItem {
	public int imageResId, thumbResId, width, height, thumbWidth, thumbHeight, animWidth, animHeight, slot, sortOrder, originalSort;
	public String name, unlockKey, animKey;
	public boolean unlocked, animated;
	public Class targetClass;
	private ColorFilter colorFilter;
	private boolean selected;
	
	public WallpaperItem(Context context,
			int imageResId,
			int thumbResId,
			float animWidthPercent,
			float animHeightPercent,
			int slot,
			int sortOrder,
			String name,
			Class targetClass,
			boolean alwaysUnlocked) {
		
		this.imageResId = imageResId;
		this.thumbResId = thumbResId;
		this.slot = slot;
		this.sortOrder = sortOrder;
		this.originalSort = sortOrder;
		this.name = name;
		// Keys are the name plus a suffix; for a name "reef" they are "reef_unlocked" and
		// "reef_animated".
		this.unlockKey = name + "_unlocked";
		this.animKey = name + "_animated";
		// alwaysUnlocked sets both flags true; otherwise both start false.
		this.unlocked = alwaysUnlocked;
		this.animated = alwaysUnlocked;
		
		int[] size = getScreenSize(context);
		int screenWidth = size[0];
		int screenHeight = size[1];
		// A 1080x1920 screen gives a maxWidth of 378.
		int maxWidth = (int) (Math.min(screenHeight, screenWidth)*.35f);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, decoding fills only outWidth and outHeight and allocates no
		// bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), imageResId, options);
		
		// The width is capped and the height keeps the aspect ratio: a 1000x500 image with a
		// maxWidth of 378 becomes 378x189.
		width = Math.min(maxWidth, options.outWidth);
		height = (width * options.outHeight) / options.outWidth;

		// If the result is still taller than the scaled height of 100, both sides shrink so the
		// height equals that limit and the ratio is kept.
		if(height > DisplayUtils.scaleIntHalf(100, context.getResources())) {
			width = (DisplayUtils.scaleIntHalf(100, context.getResources()) * width) / height;
			height = DisplayUtils.scaleIntHalf(100, context.getResources());
		}
		
		// Thumbnail and animation sizes are computed only when a thumbnail resource exists;
		// otherwise they stay 0.
		if (thumbResId != 0) {
			BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
			thumbOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), thumbResId, thumbOptions);

			thumbWidth = width;
			thumbHeight = height;
			// Scales the display size by the thumbnail-to-image pixel ratio; a thumbnail half the
			// image's width gets half the display width.
			thumbWidth = (thumbWidth * thumbOptions.outWidth) / options.outWidth;
			thumbHeight = (thumbHeight * thumbOptions.outHeight) / options.outHeight;
			// Animation sizes are fractions of the display size, such as 0.5 of a 378-pixel width
			// giving 189.
			animWidth = (int) (width * animWidthPercent);
			animHeight = (int) (height * animHeightPercent);
		}

		this.targetClass = targetClass;
	}

	public ColorFilter getColorFilter() {
		return colorFilter;
	}
	
	/**
	 * getRealMetrics reports the full display, including system bars. NoSuchMethodError is caught
	 * for platforms that lack the method, which leaves the size at 0 and triggers the fallback
	 * below.
	 */
	public int[] getScreenSize(Context context) {
		int[] retVal = new int[2];
		int width = 0;
		int height = 0;
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		try {
			display.getRealMetrics(metrics);
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}
		catch (NoSuchMethodError e) {
		}
		
		// fall back to the metrics without system decorations
		if (width == 0 || height == 0) {
			display.getMetrics(metrics);
			height = metrics.heightPixels;
			width = metrics.widthPixels;
		}
		retVal[0] = width;
		retVal[1] = height;
		return retVal;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
