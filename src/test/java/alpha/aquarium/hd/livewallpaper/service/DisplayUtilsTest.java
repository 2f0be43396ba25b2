/*
 * Checks DisplayUtils against the stored settings. One test writes fish counts and lock flags
 * through RemotePreferences, then expects createFishList to produce one item per key in
 * MyWallpaperServiceTest.ITEMS. Each item is expected to have its sprite class, a positive width,
 * and a sort order and unlock state taken from those settings. A second test checks that the two
 * URL maps pair scenery ids with their image URLs.
 */
package alpha.aquarium.hd.livewallpaper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alpha.aquarium.hd.livewallpaper.MyApplication;

import android.content.Context;

import app.background.WallpaperItem;

import com.crossbowffs.remotepreferences.RemotePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theFishListNamesEachSpriteWithItsStoredCountAndLock() {
        // The commit must finish before createFishList reads the same settings file, which is why
        // commit is used here rather than an asynchronous save.
        new RemotePreferences(context, MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName).edit()
                .putInt("fish2", 5).putBoolean("fish3_unlocked", false).putBoolean("fish_jellyfish_animated", false)
                .putBoolean("fish1_unlocked", true).putBoolean("fish_shoal2_unlocked", false).commit();
        List<WallpaperItem> items = DisplayUtils.createFishList(context);
        // The list length is tied to the 18 keys of ITEMS, so adding a fish means extending both
        // ITEMS and the classes array below.
        assertEquals(MyWallpaperServiceTest.ITEMS.length, items.size());
        Class<?>[] classes = {Fish1.class, Fish2.class, Fish3.class, SmallFishSprite.class, LargeFishSprite.class,
                LongFish.class, WideFish.class, TallFish.class, ThinFish.class, Fish10.class, MultiFishSprite.class,
                FishSchool.class, ScubaDiver.class, PremiumFish.class, Seahorse1.class, Seahorse2.class, Fish11.class, Fish12.class};
        // Position matters: item i must build classes[i], so the list order is part of what is
        // tested.
        for (int i = 0; i < classes.length; i++) {
            assertEquals(classes[i], items.get(i).targetClass);
            assertTrue(items.get(i).width > 0);
        }
        // fish2 had 5 stored, and its sortOrder carries that count; fish1 stored nothing, and the
        // assertion two lines down expects its fallback of 2.
        assertEquals("fish2", items.get(1).name);
        assertEquals(5, items.get(1).sortOrder);
        assertEquals(2, items.get(0).sortOrder);
        // fish3_unlocked was stored false, so item 2 is locked; item 3 has no stored flag and is
        // expected to be unlocked.
        assertFalse(items.get(2).unlocked);
        assertTrue(items.get(3).unlocked);
        // fish_jellyfish_animated was stored false before the list was built, and item 13 is
        // expected not to be selected.
        assertFalse(items.get(13).isSelected());
        // each item reads the key its unlock writes
        assertFalse(items.get(11).unlocked);
        assertTrue(items.get(12).unlocked);
        // the last fish is locked until a reward unlocks it
        assertFalse(items.get(17).unlocked);
    }

    @Test
    public void theUrlMapsPairEachSceneryIdWithItsUrls() {
        // getUrlMap keys ids to paths under backgrounds and getSecondUrlMap to paths under mirror.
        // For id 201, however, the second map is expected to point under backgrounds as well.
        assertEquals("http://127.0.0.1:8765/backgrounds/1.png", DisplayUtils.getUrlMap(context).get(1).toString());
        assertEquals("http://127.0.0.1:8765/mirror/3.png", DisplayUtils.getSecondUrlMap(context).get(3).toString());
        assertEquals("http://127.0.0.1:8765/backgrounds/202.png", DisplayUtils.getUrlMap(context).get(202).toString());
        assertEquals("http://127.0.0.1:8765/backgrounds/201.png", DisplayUtils.getSecondUrlMap(context).get(201).toString());
    }
}
