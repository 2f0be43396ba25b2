/*
 * Builds and draws fish sprites whose body is split into a left slice, a middle strip and a right
 * slice, with an optional glow overlay drawn on top. configureBitmapOptions decodes and scales one
 * BitmapSet per concrete fish class into the shared static map. Each constructor looks up its own
 * runtime class in that map, so configuration must run before any fish is created. advance moves
 * swimPhase and tailPhase forward, and draw turns those phases into mesh warps of the two end
 * slices and a horizontal squeeze of the glow. resetStatics recycles every stored bitmap.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Iterator;

public abstract class SingleFishSprite extends SwimmingSprite {
   /**
    * Keyed by the exact concrete Class object. All instances of one class share the same bitmaps,
    * so no instance may recycle its own references.
    */
   public static final HashMap bitmapSets = new HashMap();
   /**
    * Any of these three may be null: SmallFishSprite has no glow, and seahorses have no slices.
    * draw skips a null glow and treats a null slice as zero width.
    */
   public Bitmap glowBitmap;
   public Bitmap leftPart;
   public Bitmap rightPart;
   /**
    * Offsets added to the glow's destination rectangle only. The body is not moved by these.
    */
   public float shadowX = 0.0F;
   public float shadowY = 0.0F;
   /**
    * Scales how fast swimPhase advances. swimPhase drives only the glow squeeze.
    */
   public float swimSpeed = 0.5F;
   public double swimPhase = 0.0D;
   public double tailPhase = 0.0D;
   /**
    * Scales how fast tailPhase advances. tailPhase drives both slice warps.
    */
   public float tailSpeed = 1.0F;
   /**
    * The four amplitudes are fractions of slice size. The first is how far the left slice's outer
    * edge moves inward, as a share of its width. The second is its vertical stretch, as a share of
    * its height. The third and fourth do the same for the right slice.
    */
   public float bodyWaveAmplitude = 0.3F;
   public float bodyAmplitude = 0.05F;
   public float headAmplitude = 0.06F;
   public float finSway = 0.016F;

   /**
    * Requires configureBitmapOptions to have registered this exact runtime class. For any other
    * class the map lookup returns null, and reading fullImage throws NullPointerException.
    */
   public SingleFishSprite(Context context) {
      super(context);
      // Range [2, 6). getScrollSpeed divides by 8 - speed, so the divisor stays within (2, 6] and
      // is never zero.
      this.speed = random.nextFloat() * 4.0F + 2.0F;
      // Random starting phases keep fish of the same type from flapping in step.
      this.swimPhase = random.nextDouble() * 2.0D * Math.PI;
      this.tailPhase = random.nextDouble() * 2.0D * Math.PI;
      // Random tilt within about ±1.178 rad, which is ±67.5 degrees.
      this.rotation = (random.nextFloat() * 2.0F - 1.0F) * 1.1780972F;
      // 0 or 1. draw mirrors the fish when this is 0.
      this.direction = random.nextInt(2);
      this.wobbleCountdown = random.nextInt(5000) + 5000;
      // Copied once here. Later changes to the shared factor do not reach existing fish unless
      // other code sets currentSpeed again.
      this.currentSpeed = SwimmingSprite.speedFactor;
      BitmapSet set = (BitmapSet)bitmapSets.get(this.getClass());
      this.bitmap = set.fullImage;
      this.glowBitmap = set.glowImage;
      this.leftPart = set.leftSlice;
      this.rightPart = set.rightSlice;
   }

   // Loads each fish type's body, glow overlay and the left/right slices that get bent while swimming.
   public static void configureBitmapOptions(Resources resources, BitmapFactory.Options options) {
      SwimmingSprite.configureBitmapOptions(resources, options);
      // Sizes are based on the shorter screen side, so fish look the same in portrait and
      // landscape.
      float screenSize = Math.min(BaseSprite.screenHeight, BaseSprite.screenWidth);
      float targetWidth = 0.4F * screenSize;
      Bitmap full = BitmapFactory.decodeResource(resources, 2131231202, options);
      int width = full.getWidth();
      int height = full.getHeight();
      // Images are only ever shrunk, never enlarged. The height keeps the aspect ratio with
      // integer truncation. Example: shorter side 1080 gives a target of 432. A 600x300 image
      // becomes 432x216.
      int scaledWidth = Math.min((int)targetWidth, width);
      int scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      Bitmap glow = BitmapFactory.decodeResource(resources, 2131231209, options);
      // The glow is scaled by the same ratios as the body, so it keeps its size relative to the
      // body. Continuing the example, a 660x330 glow becomes 475x237 (432*660/600 and 216*330/300,
      // both truncated).
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      // The left slice is the first 30% of the width.
      Bitmap left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.3F), full.getHeight());
      // The right slice starts at 60%. Its width is truncated from the product, so with a
      // 100-pixel body it is 39 pixels wide. draw places the right slice flush with the right edge
      // and ends the middle where the slice begins, so the pieces still tile the full width.
      Bitmap right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.6F), 0, (int)((float)full.getWidth() * 0.39999998F), full.getHeight());
      bitmapSets.put(Fish1.class, new BitmapSet(full, glow, left, right));
      // targetWidth and smallTargetWidth are reassigned further down. Each block uses whatever
      // value is current when it runs, so moving a block changes that fish's size.
      float smallTargetWidth = 0.3F * screenSize;
      full = BitmapFactory.decodeResource(resources, 2131231210, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)smallTargetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231211, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.4F), full.getHeight());
      right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.6F), 0, (int)((float)full.getWidth() * 0.39999998F), full.getHeight());
      bitmapSets.put(Fish2.class, new BitmapSet(full, glow, left, right));
      full = BitmapFactory.decodeResource(resources, 2131231212, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)targetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231213, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.3F), full.getHeight());
      right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.6F), 0, (int)((float)full.getWidth() * 0.39999998F), full.getHeight());
      bitmapSets.put(Fish3.class, new BitmapSet(full, glow, left, right));
      full = BitmapFactory.decodeResource(resources, 2131231214, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)smallTargetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.4F), full.getHeight());
      right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.7F), 0, (int)((float)full.getWidth() * 0.3F), full.getHeight());
      // No glow is stored for this type. draw's null check then skips the overlay.
      bitmapSets.put(SmallFishSprite.class, new BitmapSet(full, null, left, right));
      full = BitmapFactory.decodeResource(resources, 2131231215, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)targetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231216, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.4F), full.getHeight());
      right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.6F), 0, (int)((float)full.getWidth() * 0.39999998F), full.getHeight());
      bitmapSets.put(LargeFishSprite.class, new BitmapSet(full, glow, left, right));
      full = BitmapFactory.decodeResource(resources, 2131231217, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)targetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231218, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.3F), full.getHeight());
      right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.6F), 0, (int)((float)full.getWidth() * 0.39999998F), full.getHeight());
      bitmapSets.put(LongFish.class, new BitmapSet(full, glow, left, right));
      full = BitmapFactory.decodeResource(resources, 2131231219, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)smallTargetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231220, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.3F), full.getHeight());
      right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.6F), 0, (int)((float)full.getWidth() * 0.39999998F), full.getHeight());
      bitmapSets.put(WideFish.class, new BitmapSet(full, glow, left, right));
      // From here on, targetWidth has a new value. Fish1, Fish3, LargeFishSprite and LongFish
      // above were sized with the earlier 0.4 factor.
      targetWidth = 0.37F * screenSize;
      full = BitmapFactory.decodeResource(resources, 2131231221, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)targetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231222, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.3F), full.getHeight());
      right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.6F), 0, (int)((float)full.getWidth() * 0.39999998F), full.getHeight());
      bitmapSets.put(TallFish.class, new BitmapSet(full, glow, left, right));
      targetWidth = 0.25F * screenSize;
      full = BitmapFactory.decodeResource(resources, 2131231223, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)targetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231224, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.3F), full.getHeight());
      right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.6F), 0, (int)((float)full.getWidth() * 0.39999998F), full.getHeight());
      bitmapSets.put(ThinFish.class, new BitmapSet(full, glow, left, right));
      full = BitmapFactory.decodeResource(resources, 2131231203, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)smallTargetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231204, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.3F), full.getHeight());
      // For this type the right slice is the second half of the body, so the middle strip spans
      // 30% to 50%.
      right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.5F), 0, (int)((float)full.getWidth() * 0.5F), full.getHeight());
      bitmapSets.put(Fish10.class, new BitmapSet(full, glow, left, right));
      // Seahorses use the reduced small width set here.
      smallTargetWidth = 0.15F * screenSize;
      full = BitmapFactory.decodeResource(resources, 2131231227, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)smallTargetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231228, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      // Seahorses store no slices, so draw renders the whole bitmap as the unbent middle.
      bitmapSets.put(Seahorse1.class, new BitmapSet(full, glow, null, null));
      full = BitmapFactory.decodeResource(resources, 2131231229, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)smallTargetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231230, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      bitmapSets.put(Seahorse2.class, new BitmapSet(full, glow, null, null));
      targetWidth = 0.34F * screenSize;
      full = BitmapFactory.decodeResource(resources, 2131231205, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)targetWidth, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231206, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.4F), full.getHeight());
      right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.6F), 0, (int)((float)full.getWidth() * 0.39999998F), full.getHeight());
      bitmapSets.put(Fish11.class, new BitmapSet(full, glow, left, right));
      // screenSize is overwritten here and serves as the target width of the last type only.
      screenSize *= 0.31F;
      full = BitmapFactory.decodeResource(resources, 2131231207, options);
      width = full.getWidth();
      height = full.getHeight();
      scaledWidth = Math.min((int)screenSize, width);
      scaledHeight = height * scaledWidth / width;
      full = Bitmap.createScaledBitmap(full, scaledWidth, scaledHeight, false);
      glow = BitmapFactory.decodeResource(resources, 2131231208, options);
      glow = Bitmap.createScaledBitmap(glow, scaledWidth * glow.getWidth() / width, scaledHeight * glow.getHeight() / height, false);
      left = Bitmap.createBitmap(full, 0, 0, (int)((float)full.getWidth() * 0.3F), full.getHeight());
      // The right slice starts at 40% and covers the remaining 60%, leaving a middle strip of only
      // 30% to 40%.
      right = Bitmap.createBitmap(full, (int)((float)full.getWidth() * 0.4F), 0, (int)((float)full.getWidth() * 0.6F), full.getHeight());
      bitmapSets.put(Fish12.class, new BitmapSet(full, glow, left, right));
   }

   /**
    * Recycles the full image, glow and slices of every registered type. The map keeps its entries,
    * so it again holds usable bitmaps only after configureBitmapOptions replaces them.
    */
   public static void resetStatics() {
      SwimmingSprite.resetStatics();
      Iterator iterator = bitmapSets.values().iterator();

      while(iterator.hasNext()) {
         BitmapSet set = (BitmapSet)iterator.next();
         Bitmap image = set.fullImage;
         if (image != null) {
            image.recycle();
         }

         image = set.glowImage;
         if (image != null) {
            image.recycle();
         }

         image = set.leftSlice;
         if (image != null) {
            image.recycle();
         }

         image = set.rightSlice;
         if (image != null) {
            image.recycle();
         }
      }

   }

   @Override
   public void draw(Canvas canvas) {
      // The range is 0 to 0.5. It is the share of the glow's width trimmed from its left side.
      float glowShift = Math.abs((float)Math.cos(this.swimPhase)) * 0.5F;
      float sinTail = (float)Math.sin(this.tailPhase);
      // The bends use |sin|, so they run from 0 to their amplitude twice per tail cycle. The skews
      // use signed sin, so they change direction each half cycle.
      float leftBend = Math.abs(sinTail) * this.bodyWaveAmplitude;
      float leftSkew = (float)Math.sin(this.tailPhase) * this.bodyAmplitude;
      float rightBend = Math.abs(sinTail) * this.headAmplitude;
      float rightSkew = (float)Math.sin(this.tailPhase) * this.finSway;
      // The origin moves to the fish centre, shifted by the scroll parallax from getScrollSpeed.
      canvas.translate(this.posX + this.offsetX, this.posY);
      float angle = this.rotation;
      // A vertical flip followed by rotating by PI - rotation equals the direction-1 tilt with the
      // fish mirrored left to right, so it faces the other way.
      if (this.direction == 0) {
         canvas.scale(1.0F, -1.0F);
         angle = (float) Math.PI - this.rotation;
      }

      // The angle is converted from radians to degrees. It is negated because Canvas.rotate turns
      // clockwise in screen coordinates.
      canvas.rotate(-angle * 360.0F / 6.2831855F);
      // Centres the bitmap on the pivot using integer halves. All later coordinates are in the
      // unrotated bitmap's own pixel space.
      canvas.translate((float)(-this.bitmap.getWidth() / 2), (float)(-this.bitmap.getHeight() / 2));
      // The end slices are drawn as meshes skewed by the tail phase; the middle is drawn plainly.
      Rect leftSrc = new Rect();
      RectF leftDst = new RectF();
      if (this.leftPart != null) {
         leftSrc.top = 0;
         leftSrc.left = 0;
         leftSrc.right = this.leftPart.getWidth();
         leftSrc.bottom = this.leftPart.getHeight();
         leftDst.top = 0.0F;
         leftDst.left = (float)(leftSrc.right - leftSrc.left) * leftBend;
         leftDst.right = (float)leftSrc.right;
         leftDst.bottom = (float)leftSrc.bottom;
         // A 1x1 mesh has four vertices in row order: top-left, top-right, bottom-left,
         // bottom-right. The inner (right) edge stays at full height so it meets the middle. The
         // outer edge moves in by leftBend of the width and grows or shrinks vertically by
         // leftSkew. Example: a 30x50 slice at peak gets its outer edge at x=9, reaching up to 2.5
         // pixels beyond or inside top and bottom.
         canvas.drawBitmapMesh(this.leftPart, 1, 1, new float[]{leftDst.left, 0.0F - (float)this.leftPart.getHeight() * leftSkew, leftDst.right, leftDst.top, leftDst.left, leftDst.bottom + leftSkew * (float)this.leftPart.getHeight(), leftDst.right, leftDst.bottom}, 0, null, 0, null);
      } else {
         // Without a left slice, width zero makes the middle start at x=0, so the whole bitmap is
         // drawn unwarped.
         leftSrc.top = 0;
         leftSrc.left = 0;
         leftSrc.right = 0;
         leftSrc.bottom = this.bitmap.getHeight();
         leftDst.top = 0.0F;
         leftDst.left = 0.0F;
         leftDst.right = 0.0F;
         leftDst.bottom = (float)this.bitmap.getHeight();
      }

      Rect rightSrc = new Rect();
      RectF rightDst = new RectF();
      if (this.rightPart != null) {
         rightSrc.top = 0;
         rightSrc.left = 0;
         rightSrc.right = this.rightPart.getWidth();
         rightSrc.bottom = this.rightPart.getHeight();
         rightDst.top = 0.0F;
         rightDst.left = (float)rightSrc.left;
         // The outer right edge is pulled in by rightBend. Example: a 40-pixel slice at the 0.06
         // peak ends 2.4 pixels short.
         rightDst.right = (float)(rightSrc.right - rightSrc.left) * (1.0F - rightBend);
         rightDst.bottom = (float)rightSrc.bottom;
         // Every x is offset so the slice sits flush with the bitmap's right edge. The inner edge
         // stays fixed. The outer edge's top and bottom move toward each other for a positive
         // skew, the opposite of the left slice, whose skew has the same sign.
         canvas.drawBitmapMesh(this.rightPart, 1, 1, new float[]{(float)(this.bitmap.getWidth() - this.rightPart.getWidth()) + rightDst.left, rightDst.top, (float)(this.bitmap.getWidth() - this.rightPart.getWidth()) + rightDst.right, rightDst.top + (float)this.rightPart.getHeight() * rightSkew, (float)(this.bitmap.getWidth() - this.rightPart.getWidth()) + rightDst.left, rightDst.bottom, (float)(this.bitmap.getWidth() - this.rightPart.getWidth()) + rightDst.right, rightDst.bottom - rightSkew * (float)this.rightPart.getHeight()}, 0, null, 0, null);
      } else {
         rightSrc.top = 0;
         rightSrc.left = 0;
         rightSrc.right = 0;
         rightSrc.bottom = this.bitmap.getHeight();
         rightDst.top = 0.0F;
         rightDst.left = 0.0F;
         rightDst.right = 0.0F;
         rightDst.bottom = (float)this.bitmap.getHeight();
      }

      Rect middleSrc = new Rect();
      middleSrc.top = 0;
      middleSrc.left = leftSrc.right;
      // The middle runs from the left slice's end to where the right slice is placed. With both
      // slices null this is the whole bitmap.
      middleSrc.right = this.bitmap.getWidth() - rightSrc.right;
      middleSrc.bottom = leftSrc.bottom;
      RectF middleDst = new RectF();
      middleDst.top = 0.0F;
      middleDst.left = leftDst.right;
      middleDst.right = (float)(this.bitmap.getWidth() - rightSrc.right);
      middleDst.bottom = leftDst.bottom;
      // Drawn unscaled: the source and destination rectangles have equal width and height.
      canvas.drawBitmap(this.bitmap, middleSrc, middleDst, null);
      if (this.glowBitmap != null) {
         RectF glowDst = new RectF();
         // Only the left edge moves, so the glow is squeezed toward its right side. Example: an
         // 80-pixel glow with glowShift 0.5 fills x 40 to 80 before shadowX.
         glowDst.left = (float)this.glowBitmap.getWidth() * glowShift + this.shadowX;
         glowDst.top = this.shadowY;
         glowDst.right = (float)this.glowBitmap.getWidth() + this.shadowX;
         glowDst.bottom = this.shadowY + (float)this.glowBitmap.getHeight();
         // A null source rectangle scales the entire glow bitmap into glowDst.
         canvas.drawBitmap(this.glowBitmap, null, glowDst, null);
      }

   }

   @Override
   public void advance(long time) {
      super.advance(time);
      // Elapsed time is clamped so the int cast cannot overflow after a long gap.
      int elapsed = (int)Math.min(Integer.MAX_VALUE, time - this.lastTime);
      // Phases advance only while visible, so off-screen fish resume the same pose.
      if (this.isOnScreen()) {
         float step = this.swimSpeed * 4.0E-5F * this.currentSpeed * elapsed;
         // One full swim cycle takes 1/(swimSpeed*4e-5*currentSpeed*velocityScale) time units:
         // 50000 with the defaults and both factors at 1. The tail cycle below takes 33333 units.
         // The modulo keeps the phase under 2π.
         this.swimPhase = (this.swimPhase + (step * MyWallpaperService.velocityScale * 2.0F) * Math.PI) % 6.283185307179586D;
         step = this.tailSpeed * 3.0E-5F * this.currentSpeed * elapsed;
         this.tailPhase = (this.tailPhase + (step * MyWallpaperService.velocityScale * 2.0F) * Math.PI) % 6.283185307179586D;
      }

   }

   @Override
   public float getScrollSpeed() {
      // offsetX is recomputed only while BaseSprite.enabled is false. Otherwise the last value is
      // returned unchanged.
      if (!BaseSprite.enabled) {
         MyWallpaperService service = MyWallpaperService.instance;
         // Dividing by 8 - speed makes faster fish shift more for the same scroll. Example: a drag
         // of 120 moves a speed-2 fish by 20 and a speed-5 fish by 40.
         this.offsetX = (service.scrollX - service.touchDownX) / (8.0F - this.speed);
      }

      return this.offsetX;
   }

   /**
    * Holds one fish type's shared bitmaps. Any field may be null, as the per-type setup shows.
    */
   public static class BitmapSet {
      public Bitmap fullImage;
      public Bitmap glowImage;
      public Bitmap leftSlice;
      public Bitmap rightSlice;

      public BitmapSet(Bitmap fullImage, Bitmap glowImage, Bitmap leftSlice, Bitmap rightSlice) {
         this.fullImage = fullImage;
         this.glowImage = glowImage;
         this.leftSlice = leftSlice;
         this.rightSlice = rightSlice;
      }
   }
}
