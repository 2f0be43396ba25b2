/*
 * Animates a seahorse whose body bends with a phase-driven sine while a glow strip waves beside
 * it. While the seahorse is on screen, advance updates phase, extraSpeed and bodyAngle; draw reads
 * them, and containsPoint reuses bodyAngle. startBoost and updateBoost ramp currentSpeed up and
 * back down. updateWobble and updateFlex occasionally pick a new tilt target or wave strength.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A seahorse is drawn with two bitmap meshes: a pulsing body and a waving glow strip.
 */
abstract class Seahorse extends SingleFishSprite {
    private float bodyAngle;
    private float boostStep;
    private float boostTarget;
    private int flexCountdown;
    private double phase;
    private float rampLeft;
    private float waveAmount;

    public Seahorse(Context context) {
        super(context);
        this.swimSpeed = 4.0f;
        this.bodyAngle = 0.0f;
        this.waveAmount = random.nextFloat() * 0.5f;
        // The random starting phase keeps seahorses from pulsing in sync.
        this.phase = 6.283185307179586d * random.nextDouble();
        resetPosition();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(this.posX + this.offsetX, this.posY);
        float baseAngle = this.bodyAngle;
        if (this.direction == 0) {
            canvas.scale(1.0f, -1.0f);
        }
        if (this.direction == 0) {
            baseAngle = (float) Math.PI - baseAngle;
        }
        canvas.rotate((-baseAngle) * 360.0f / 6.2831855f);
        canvas.translate((-this.bitmap.getWidth()) / 2, (-this.bitmap.getHeight()) / 2);
        RectF bitmapBound = new RectF();
        bitmapBound.top = 0.0f;
        bitmapBound.left = 0.0f;
        bitmapBound.right = this.bitmap.getWidth();
        bitmapBound.bottom = this.bitmap.getHeight();
        // Body mesh: 1 x 16 cells, rows shifted sideways by the pulse phase
        float[] verts = new float[6*11 + 2];
        int index = 0;
        float arc = boosted ? 0.53f : 1.06f;
        // Each of the 17 rows writes two vertices of 4 floats in all, filling the 68 floats a 1 by
        // 16 mesh needs.
        for (int i = 0; i <= 16; i++) {
            // Row i is clamped to [2.4, 13.6], so the end rows move together. The middle row (i =
            // 8) gives sin(pi/2) = 1 and stays put. At the ends, with arc 1.06, the factor is 1 -
            // cos(0.37), about 0.068, so they slide up to about 7% of the width, scaled by
            // sin(phase). Both edges get the same offset, so the row width stays fixed.
            float grow = ((bitmapBound.right * (1.0f - ((float) Math.sin(1.5707963267948966d - (arc / 2.0f) + ((Math.max(Math.min(i, 0.85f * 16.0f), 0.15f*16.0f) * arc) / 16.0f)))) * ((float) Math.sin(this.phase))));
            verts[index] = bitmapBound.left + grow;
            verts[index+1] = bitmapBound.top + (((bitmapBound.bottom - bitmapBound.top) * i) / 16.0f);
            verts[index+2] = bitmapBound.right + grow;
            verts[index+3] = bitmapBound.top + (((bitmapBound.bottom - bitmapBound.top) * i) / 16.0f);
            index += 4;
        }
        canvas.drawBitmapMesh(this.bitmap, 1, 16, verts, 0, null, 0, null);
        bitmapBound.top = this.shadowY;
        bitmapBound.left = this.shadowX;
        bitmapBound.right = this.shadowX + this.glowBitmap.getWidth();
        bitmapBound.bottom = this.shadowY + this.glowBitmap.getHeight();
        float[] glowVerts = new float[36];
        int glowIndex = 0;
        for (int i = 0; i <= 8; i++) {
            // Only the left edge waves. i * 4pi / 8 spans two full cosine cycles over the 9 rows,
            // with an amplitude of 20% of the strip width, and swimPhase moves the wave.
            glowVerts[glowIndex+0] = bitmapBound.left + (((bitmapBound.right - bitmapBound.left) * 0.2f) * ((float) Math.cos(this.swimPhase + (((i * 6.283185307179586d) * 2.0d) / 8.0d))));
            glowVerts[glowIndex+1] = bitmapBound.top + (((bitmapBound.bottom - bitmapBound.top) * i) / 8.0f);
            glowVerts[glowIndex+2] = bitmapBound.right;
            glowVerts[glowIndex+3] = bitmapBound.top + (((bitmapBound.bottom - bitmapBound.top) * i) / 8.0f);
            glowIndex += 4;
        }
        canvas.drawBitmapMesh(this.glowBitmap, 1, 8, glowVerts, 0, null, 0, null);
    }

    @Override
    public void advance(long timeMs) {
        super.advance(timeMs);
        if (isOnScreen()) {
            int elapsedTime = (int) Math.min(Integer.MAX_VALUE, timeMs - this.lastTime);
            updateFlex(elapsedTime);
            // Phase grows with currentSpeed and elapsed time, at half rate while boosted, and
            // wraps at 2pi.
            this.phase = (this.phase + (((boosted ? this.waveAmount / 2.0f : this.waveAmount) * 4.0E-5f * this.currentSpeed) * elapsedTime * MyWallpaperService.velocityScale * 2.0f * Math.PI)) % 6.283185307179586d;
            this.extraSpeed = SwimmingSprite.speedFactor * ((float) Math.cos(this.phase));
            // With rotation 0 and currentSpeed + extraSpeed equal to baseSpeed, the body tilts by
            // pi/8; direction 1 flips the sign.
            this.bodyAngle = (this.direction == 1 ? -1 : 1) * (this.currentSpeed + this.extraSpeed) * ((float) Math.cos(this.rotation)) * (float) Math.PI * 0.125f / SwimmingSprite.baseSpeed;
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return isPointInside(x, y, this.bodyAngle);
    }

    @Override
    public void startBoost(int duration, float boostTo) {
        this.boosted = true;
        this.boostRemaining = duration;
        this.previousSpeed = this.currentSpeed;
        this.boostTarget = boostTo;
        // Duration 3000, previous speed 20 and target 150 give a step of 0.13 per ms. Speed rises
        // for the first 1000 ms, holds, falls over the last 1000 ms, and is set back to
        // previousSpeed when the boost ends.
        this.boostStep = (this.boostTarget - this.previousSpeed) / 1000.0f;
        this.rampLeft = 1000.0f;
        this.wobbling = false;
        this.rotation = 0.0f;
        // A boost cancels any wobble, straightens rotation and delays the next wobble by two
        // thirds of the duration.
        this.wobbleCountdown = (int) ((duration * 2.0f) / 3.0f);
    }

    @Override
    protected void updateBoost(int elapsedTime) {
        if (this.boosted) {
            this.boostRemaining -= elapsedTime;
            this.rampLeft -= elapsedTime;
            if (this.rampLeft > 0.0f) {
                this.currentSpeed += this.boostStep * elapsedTime;
            } else if (this.boostRemaining <= 1000) {
                this.currentSpeed -= this.boostStep * elapsedTime;
            }
            if (this.boostRemaining <= 0) {
                this.currentSpeed = this.previousSpeed;
                this.boosted = false;
            }
        }
    }

    @Override
    protected void updateWobble(int elapsedTime) {
        if (!this.wobbling) {
            this.wobbleCountdown -= elapsedTime;
            if (this.wobbleCountdown <= 0) {
                // The target tilt lies between -1.3744467 and 1.3744467 radians, the same limits
                // rotation is clamped to below.
                this.wobbleTarget = ((random.nextFloat() * 2.0f) - 1.0f) * 1.3744467f;
                this.wobbling = true;
            }
            return;
        }
        int inc = this.wobbleTarget >= this.rotation ? 1 : -1;
        this.rotation += (elapsedTime * inc * 0.05f) / 1000.0f;
        if (this.rotation > 1.3744467f || this.rotation < -1.3744467f) {
            this.rotation = this.rotation > 1.3744467f ? 1.3744467f : -1.3744467f;
        }
        // Multiplying by inc lets one test cover both directions. With inc -1, rotation -0.5 and
        // target -0.8 give 0.5 < 0.8, so turning continues.
        if (this.rotation * inc < this.wobbleTarget * inc) {
            return;
        }
        // After reaching a non-zero target the seahorse turns back to 0. Only once it is level
        // again is the next wobble scheduled, 2500 to 4999 ms divided by velocityScale.
        if (this.wobbleTarget == 0.0f) {
            this.wobbleCountdown = (int) ((2500 + random.nextInt(2500)) / MyWallpaperService.velocityScale);
            this.wobbling = false;
        } else {
            this.wobbleTarget = 0.0f;
        }
    }

    protected void updateFlex(int elapsedTime) {
        // flexCountdown starts at 0, so the first call on screen picks a fresh waveAmount right
        // away. Later picks come every 0 to 6000 ms.
        this.flexCountdown -= elapsedTime;
        if (this.flexCountdown <= 0) {
            this.waveAmount = random.nextFloat() * 0.5f;
            this.flexCountdown = (int) (random.nextFloat() * 6000.0f);
        }
    }
}
