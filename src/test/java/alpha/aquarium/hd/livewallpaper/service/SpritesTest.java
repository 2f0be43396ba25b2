/*
 * Builds sprites directly against the Robolectric application's resources and drives their advance
 * and boost code with hand-set times and positions. The shared statics for screen size and scenery
 * are reset before each test, and fish bitmaps are loaded there, so constructors find the
 * resources they need. Tests check shoal particles, edge turns and re-entry, boost expiry and
 * photo-frame sizing.
 */
package alpha.aquarium.hd.livewallpaper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alpha.aquarium.hd.livewallpaper.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpritesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test because the screen size and scenery fields are static and may have
     * been changed by another test.
     */
    @Before
    public void loadBitmaps() {
        // Sprites bound their movement by these static sizes, so the 480x800 used in the position
        // checks below must be set first.
        BaseSprite.screenWidth = 480;
        BaseSprite.screenHeight = 800;
        MyWallpaperService.sceneryBitmap = null;
        MyWallpaperService.sceneryOffset = 0;
        MyWallpaperService.scrollDelta = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The options are configured first and then used for loading, so every fish bitmap is
        // decoded with the same settings.
        SingleFishSprite.configureBitmapOptions(context.getResources(), options);
        FishSprite.loadResources(context.getResources(), options);
    }

    @Test
    public void shoalFishMoveTowardsTheirTargets() {
        // The shoal is built with 3 fish, and the test then steers the first of them.
        MultiFishSprite shoal = new MultiFishSprite(context, 3, context.getResources());
        // Stopped, the shoal stays in place, so only the particle moves.
        shoal.isStopped = true;
        shoal.posX = 240;
        shoal.posY = 400;
        // lastTime is set by hand because advance works from the gap between it and the time
        // passed in, here 100 ms.
        shoal.lastTime = 1000;
        shoal.updateVisibility();
        MultiFishSprite.Particle fish = shoal.items.get(0);
        fish.x = 0;
        fish.targetX = shoal.bitmap.getWidth();
        fish.y = shoal.bitmap.getWidth();
        fish.targetY = 0;
        // After 100 ms the particle must lie strictly between its start and its target on both
        // axes, moved but not past the target.
        shoal.advance(1100);
        assertTrue(fish.x > 0 && fish.x < shoal.bitmap.getWidth());
        assertTrue(fish.y < shoal.bitmap.getWidth() && fish.y > 0);
    }

    @Test
    public void aFishTurnsAtTheSceneryEdgesAndComesBackAfterLeavingVertically() {
        // A fresh fish facing direction 1 with no rotation, so only the edge rules decide its next
        // direction.
        LargeFishSprite fish = new LargeFishSprite(context);
        fish.rotation = 0;
        fish.direction = 1;
        // Past the right edge by its diagonal plus 10, the fish must turn to direction 0 on the
        // next advance.
        fish.posX = 480 + fish.getDiagonal() + 10;
        fish.posY = 400;
        fish.lastTime = 1000;
        fish.advance(1010);
        assertEquals(0, fish.direction);

        // Past the left edge by the same margin, it must turn back to direction 1.
        fish.posX = -fish.getDiagonal() - 10;
        fish.advance(1020);
        assertEquals(1, fish.direction);

        // Leaving through the top turns it to direction 0 and places it past the right edge, at a
        // height within the screen.
        fish.posY = -fish.getDiagonal();
        fish.advance(1030);
        assertEquals(0, fish.direction);
        assertTrue(fish.posX > 480);
        assertTrue(fish.posY >= 0 && fish.posY <= 800);
    }

    @Test
    public void aBoostEndsAfterItsTime() {
        LargeFishSprite fish = new LargeFishSprite(context);
        fish.posX = 240;
        fish.posY = 400;
        float normal = fish.currentSpeed;
        // A 3000 ms boost sets currentSpeed to SwimmingSprite.baseSpeed at once.
        fish.boostSpeed(3000);
        assertTrue(fish.boosted);
        assertEquals(SwimmingSprite.baseSpeed, fish.currentSpeed, 0f);
        // Each advance is preceded by setting lastTime, so the steps cover 0 to 1500, 1500 to 2900
        // and 2900 to 3000 ms.
        fish.lastTime = 0;
        fish.advance(1500);
        fish.lastTime = 1500;
        fish.advance(2900);
        assertTrue(fish.boosted);
        fish.lastTime = 2900;
        // The step ending at 3000 ms uses up the boost, so the fish returns to the speed it had
        // before boostSpeed.
        fish.advance(3000);
        assertFalse(fish.boosted);
        assertEquals(normal, fish.currentSpeed, 0f);
    }

    @Test
    public void thePhotoFrameKeepsItsAspectWhereTheScreenWouldWidenIt() {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_color_portrait);
        // A square screen four times the source's width, whose shape would change the frame's
        // aspect if it were simply filled.
        BaseSprite.screenWidth = BaseSprite.screenHeight = 4 * source.getWidth();
        FrameSprite frame = new FrameSprite(context);
        frame.loadFrames(context.getResources(), 0);
        // The frame keeps the source bitmap's own width and height rather than growing towards the
        // screen.
        assertEquals(source.getWidth(), frame.getBitmapWidth(), 0f);
        assertEquals(source.getHeight(), frame.getBitmapHeight(), 0f);
    }
}
