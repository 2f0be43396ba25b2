/*
 * Draws a school of identical fish as one sprite, where each Particle holds one fish's offset from
 * the shared position and its own two animation phases. The constructor builds the particles and
 * advance drifts each offset toward a random target while moving the phases. drawItem warps the
 * shared body bitmap for each fish from those phases. The school's size is the largest offset plus
 * one bitmap, cached in totalWidth and totalHeight and recomputed by updateSize after items
 * change. Group drawing and containsPoint both centre the fish on that size.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

public class MultiFishSprite extends FishSprite {
    /**
     * -1 marks the size as not yet computed, so getBitmapHeight and getBitmapWidth compute it on
     * first use.
     */
    private float totalHeight;
    private float totalWidth;
    public ArrayList<Particle> items;
    public float scale;
    public static float spacing = 20.0F;
    public static int designWidth = 1080;
    public static int fishDrawableId = 2131230932;

    public MultiFishSprite(Context context, int count, Resources resources) {
        super(context);
        totalHeight = -1F;
        totalWidth = -1F;
        // Every school draws the body bitmaps held statically by FishSprite, and the overlay is
        // anchored 65 percent across and 35 percent down that body.
        bitmap = FishSprite.bodyBitmap;
        flexBitmap = FishSprite.bodyHalfBitmap;
        overlayX = bitmap.getWidth() * 0.65F;
        overlayY = bitmap.getHeight() * 0.35F;
        bendFactor = 0.3F;
        finPhaseSpeed = 2.0F;
        // spacing and designWidth are static, so each construction rescales them for the current
        // resources and all schools see the latest values; spacing also becomes this school's
        // currentSpeed.
        spacing = DisplayUtils.scaleFloatHalf(20F, resources);
        designWidth = DisplayUtils.scaleIntHalf(1080, resources);
        currentSpeed = spacing;
        // Body width relative to the scaled design width, never below 0.1; for example a 216-pixel
        // body against 1080 gives 0.2.
        scale = Math.max((float)bitmap.getWidth() / (float)designWidth, 0.1F);
        items = new ArrayList();
        for(int i = 0; i < count; i++)
            items.add(new Particle(this));

        // A lone fish sits exactly at the shared position, which the single-fish branch of
        // drawItem draws without centring.
        if(items.size() == 1)
        {
            items.get(0).x = 0.0F;
            items.get(0).y = 0.0F;
        }

        resetPosition();
        // Runs last so the cached size reflects the final particle offsets.
        updateSize();
    }

    public MultiFishSprite(Context context)
    {
        super(context);
        totalHeight = -1F;
        totalWidth = -1F;
    }

    @Override
    public void draw(Canvas canvas)
    {
        Iterator iterator = items.iterator();
        while(iterator.hasNext())
        {
            // save and restore keep one fish's translate, flip and rotate from carrying over to
            // the next fish.
            canvas.save();
            drawItem(canvas, (Particle)iterator.next());
            canvas.restore();
        }
    }

    @Override
    public float getBitmapHeight()
    {
        if(totalHeight == -1F)
            computeHeight();
        return totalHeight;
    }

    @Override
    public float getBitmapWidth()
    {
        if(totalWidth == -1F)
            computeWidth();
        return totalWidth;
    }

    @Override
    public void advance(long time)
    {
        super.advance(time);
        int itemCount = items.size();
        if(itemCount > 0 && isOnScreen())
        {
            // Elapsed milliseconds since lastTime, capped to fit an int.
            int dt = (int)Math.min(Integer.MAX_VALUE, time - lastTime);
            // Drift per frame; for example spacing 20, dt 16 ms and velocityScale 1 give 20 ×
            // 0.001 × 16 × 0.5 = 0.16 pixels.
            float moveStep = spacing * 0.001F * dt * MyWallpaperService.velocityScale * 0.5F;
            for(Iterator iterator = items.iterator(); iterator.hasNext();)
            {
                Particle particle = (Particle)iterator.next();
                // A lone fish keeps its offset at the origin and only animates.
                if(itemCount > 1)
                {
                    // Drift each fish towards its target offset and pick a new target once reached
                    if(Math.abs(particle.targetX - particle.x) < moveStep)
                        particle.targetX = Particle.randomOffset(this);
                    else
                        particle.x += (particle.targetX - particle.x > 0.0F ? 1 : -1) * moveStep;
                    // As for x, a new target is chosen only once within one step, so a step never
                    // carries the fish past its target.
                    if(Math.abs(particle.targetY - particle.y) < moveStep)
                        particle.targetY = Particle.randomOffset(this);
                    else
                        particle.y += (particle.targetY - particle.y > 0.0F ? 1 : -1) * moveStep;
                }
                // Both phases grow with elapsed time and the school's speed and wrap at 2π;
                // speedScale sets the sway rate and finPhaseSpeed the wobble rate.
                particle.swayPhase = (particle.swayPhase + speedScale * 0.00004F * currentSpeed * dt * MyWallpaperService.velocityScale * 2.0F * Math.PI) % 6.283185307179586D;
                particle.wobblePhase = (particle.wobblePhase + finPhaseSpeed * 0.00003F * currentSpeed * dt * MyWallpaperService.velocityScale * 2.0F * Math.PI) % 6.283185307179586D;
            }

        }
    }

    @Override
    public float getScrollSpeed()
    {
        if(!enabled)
        {
            MyWallpaperService wallpaperservice = MyWallpaperService.instance;
            // While enabled is false, the horizontal offset follows the scroll distance since
            // touch-down divided by 8 minus speed.
            offsetX = (wallpaperservice.scrollX - wallpaperservice.touchDownX) / (8.0F - speed);
        }
        return offsetX;
    }

    @Override
    public boolean containsPoint(float fx, float fy)
    {
        if(items.size() == 0)
            return false;
        if(items.size() > 1)
        {
            // Quick rejection against a box 1.5 times the group size before the per-fish tests;
            // the top edge extends a full boxHeight above posY.
            float boxWidth = getBitmapWidth() * 1.5F;
            float boxHeight = getBitmapHeight() * 1.5F;
            if(fx > posX + offsetX + boxWidth / 2.0F || fx < posX + offsetX - boxWidth / 2.0F)
                return false;
            if(fy > boxHeight / 2.0F + posY || fy < posY - boxHeight)
                return false;
        }
        float shiftX = 0.0F;
        float shiftY = 0.0F;
        if(items.size() > 1)
        {
            // Undoes the centring that drawItem applies to groups, so hits line up with what is
            // drawn.
            shiftX = getBitmapWidth() / 2.0F - bitmap.getWidth() / 2;
            shiftY = getBitmapHeight() / 2.0F - bitmap.getHeight() / 2;
        }
        Particle particle;
        for (Iterator iterator = items.iterator(); iterator.hasNext(); )
        {
            particle = (Particle) iterator.next();
            // Maps the touch into each fish's frame: the offset from the fish centre is mirrored
            // for direction 0, turned by minus rotation and checked against half the bitmap size.
            int dir = direction != 0 ? 1 : -1;
            float tempX = fx - (posX + offsetX - shiftX + particle.x);
            float tempY = -(fy - (posY - shiftY + particle.y));
            float distance = (float)Math.sqrt(dir * tempX * (dir * tempX) + tempY * tempY);
            float angle = (float)Math.atan2(tempY, dir * tempX) - rotation;
            float localX = dir * distance * (float)Math.cos(angle);
            float localY = distance * (float)Math.sin(angle);
            if (localX >= -(float) (bitmap.getWidth() / 2) && localX <= (float) (bitmap.getWidth() / 2) && localY >= -(float) (bitmap.getHeight() / 2) && localY <= (float) (bitmap.getHeight() / 2))
                return true;
        }
        return false;
    }

    public void addItem()
    {
        // New fish get random offsets, so the cached size is recomputed.
        items.add(new Particle(this));
        updateSize();
    }

    public void drawItem(Canvas canvas, Particle item)
    {
        // swayFactor lies in 0..0.5 and narrows the fin overlay, bodyScale lies in 0..bendFactor
        // and squeezes the body from the left, and bendOffset lies in ±waveFactor and flares or
        // pinches the body's left edge.
        float swayFactor = Math.abs((float)Math.cos(item.swayPhase)) * 0.5F;
        float bodyScale = Math.abs((float)Math.sin(item.wobblePhase)) * bendFactor;
        float bendOffset = (float)Math.sin(item.wobblePhase) * waveFactor;
        Rect bodySrc = new Rect();
        bodySrc.left = 0;
        bodySrc.top = 0;
        bodySrc.right = flexBitmap.getWidth();
        bodySrc.bottom = flexBitmap.getHeight();
        RectF bodyDst = new RectF();
        int right = bodySrc.right;
        // Example: a 100-pixel-wide body with bodyScale 0.3 is drawn from x = 30 to 100.
        bodyDst.left = (float)(right - bodySrc.left) * bodyScale;
        bodyDst.top = 0F;
        bodyDst.right = right;
        bodyDst.bottom = bodySrc.bottom;
        // A lone fish is drawn at its offset directly, while a group is shifted so the whole
        // school's box is centred on the position.
        if(items.size() == 1)
            canvas.translate(posX + offsetX + item.x, posY + item.y);
        else
            canvas.translate(posX + offsetX + item.x - getBitmapWidth() / 2.0F + (float)(bitmap.getWidth() / 2), posY + item.y - getBitmapHeight() / 2.0F + (float)(bitmap.getHeight() / 2));
        // direction 0 mirrors vertically and turns by π minus rotation; multiplying by 360 / 2π
        // converts radians to degrees.
        if(direction == 0)
            canvas.scale(1.0F, -1F);
        canvas.rotate(-(direction == 0 ? (float) Math.PI - rotation : rotation) * 360F / 6.2831855F);
        // Centres the bitmap on the pivot so the rotation turns it about its middle.
        canvas.translate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
        // Only the first eight values are used: the four corners of a 1×1 mesh, with the left
        // corners moved vertically by bendOffset times the body height.
        float meshPoints[] = new float[20];
        meshPoints[0] = bodyDst.left;
        meshPoints[1] = bodyDst.top - (float)flexBitmap.getHeight() * bendOffset;
        meshPoints[2] = bodyDst.right;
        meshPoints[3] = bodyDst.top;
        meshPoints[4] = bodyDst.left;
        meshPoints[5] = bodyDst.bottom + bendOffset * (float)flexBitmap.getHeight();
        meshPoints[6] = bodyDst.right;
        meshPoints[7] = bodyDst.bottom;
        canvas.drawBitmapMesh(flexBitmap, 1, 1, meshPoints, 0, null, 0, null);
        // The head is the part of the full bitmap to the right of the flexible body's width, drawn
        // unwarped beside it.
        Rect headSrc = new Rect();
        headSrc.left = bodySrc.right;
        headSrc.top = 0;
        headSrc.right = bitmap.getWidth();
        headSrc.bottom = bodySrc.bottom;
        RectF headDst = new RectF();
        headDst.left = bodyDst.right;
        headDst.top = 0F;
        headDst.right = bitmap.getWidth();
        headDst.bottom = bodyDst.bottom;
        canvas.drawBitmap(bitmap, headSrc, headDst, null);
        if(overlayBitmap != null)
        {
            RectF finDst = new RectF();
            // The fin's left edge moves right by up to half its width with swayFactor, while its
            // right edge stays fixed.
            finDst.left = overlayX + (float)overlayBitmap.getWidth() * swayFactor;
            finDst.top = overlayY;
            finDst.right = overlayX + (float)overlayBitmap.getWidth();
            finDst.bottom = overlayY + (float)overlayBitmap.getHeight();
            canvas.drawBitmap(overlayBitmap, null, finDst, null);
        }
    }

    public void removeItem()
    {
        // Removes the newest fish; an empty school stays empty.
        if(items.size() > 0)
            items.remove(items.size() - 1);
        // A single remaining fish returns to the origin because single-fish drawing does not
        // centre the group.
        if(items.size() == 1)
        {
            items.get(0).x = 0.0F;
            items.get(0).y = 0.0F;
        }
        updateSize();
    }

    public void updateSize()
    {
        computeHeight();
        computeWidth();
    }

    public void computeHeight()
    {
        if(items.size() == 0)
            totalHeight = 0.0F;
        if(items.size() == 1)
            totalHeight = bitmap.getHeight();
        float largestY = 0.0F;
        for(Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            Particle particle = (Particle)iterator.next();
            largestY = Math.max(particle.y, largestY);
        }

        // Extent is the largest offset plus one bitmap, with largestY starting at 0; for example
        // offsets 10 and 45 with a 60-pixel bitmap give 105.
        totalHeight = largestY + (float)bitmap.getHeight();
    }

    public void computeWidth()
    {
        if(items.size() == 0)
            totalWidth = 0.0F;
        if(items.size() == 1)
            totalWidth = bitmap.getWidth();
        float largestX = 0.0F;
        for(Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            Particle particle = (Particle)iterator.next();
            largestX = Math.max(particle.x, largestX);
        }

        // Same rule along x; only updateSize refreshes it, so drift in advance leaves the cached
        // size unchanged.
        totalWidth = largestX + (float)bitmap.getWidth();
    }

    /**
     * One fish of the school, drawn at x, y from the school's position and drifting towards
     * targetX, targetY.
     */
    public static class Particle {
        public float x;
        public float y;
        public float targetX;
        public float targetY;
        public double swayPhase;
        public double wobblePhase;

        public Particle(MultiFishSprite school) {
            x = randomOffset(school);
            y = randomOffset(school);
            targetX = randomOffset(school);
            targetY = randomOffset(school);
            // Random start phases keep the fish of one school out of step.
            swayPhase = random.nextDouble() * 2 * Math.PI;
            wobblePhase = random.nextDouble() * 2 * Math.PI;
        }

        /**
         * A random offset inside the school, which spans twice the width of one fish.
         */
        public static float randomOffset(MultiFishSprite school) {
            // Offsets fall in [0, 2 × body width), so with the last fish's bitmap the school
            // covers up to three body widths.
            return random.nextFloat() * school.bitmap.getWidth() * 2;
        }
    }
}
