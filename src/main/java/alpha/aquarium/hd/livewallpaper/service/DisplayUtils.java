/*
 * Static helpers for the wallpaper service: density scaling, array and list conversion, scenery id
 * to URL maps, a recursive view search, a package check, and the list of selectable creatures
 * built from shared preferences. Each URL map is built once from string-array resources. It is
 * then shared by all callers through a volatile field with double-checked locking, so the first
 * call needs a Context whose resources hold those arrays. createFishList reads preferences again
 * on each call and returns a new list. SpeedComparator orders sprites by their speed field.
 */
package alpha.aquarium.hd.livewallpaper.service;

import alpha.aquarium.hd.livewallpaper.MyApplication;
import alpha.aquarium.hd.livewallpaper.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import app.background.WallpaperItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DisplayUtils {

    /**
     * Maps scenery id to URL and is built on the first getUrlMap call, staying null until then.
     * The instance returned is shared, so a change one caller makes is seen by every later caller.
     */
    private static volatile HashMap urlMap;
    /**
     * Same shape as urlMap, but getSecondUrlMap builds it from the second URL array.
     */
    private static volatile HashMap secondUrlMap;
    private static final Object  lock = new Object();

    /**
     * Each map has its own lock, so building one never waits on the other.
     */
    private static final Object urlMapLock = new Object();
    private static final Object secondUrlMapLock = new Object();


    /**
     * Scales by density and halves the result. At density 3.0 a value of 10 gives 15; the cast
     * truncates, so at density 1.5 a value of 3 gives 2.
     */
    public static int scaleIntHalf(int value, Resources resources) {
        return (int) ((value * resources.getDisplayMetrics().density) / 2d);
    }

    /**
     * Boxes each element in order; an empty array gives an empty list.
     */
    public static List toIntegerList(int[] array) {
        List list = new ArrayList();
        for (int value : array) {
            list.add(value);
        }
        return list;
    }

    /**
     * Float form of scaleIntHalf with no truncation: 3 at density 1.5 gives 2.25.
     */
    public static float scaleFloatHalf(float value, Resources resources) {
        return (float) ((value * resources.getDisplayMetrics().density) / 2d);
    }

    /**
     * Unboxes each element, so a null entry throws NullPointerException.
     */
    public static int[] toIntArray(Integer[] array) {
        int[] b = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            b[i] = array[i];
        }
        return b;
    }

    /**
     * Density comes from the system resources, and context is never read. At density 1.5, 3 dp is
     * 4.5, which rounds to 5.
     */
    public static int dpToPx(int dp, Context context) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Inverse of dpToPx using the same system density: 25 px at density 2.0 is 12.5, which rounds
     * to 13.
     */
    public static int pxToDp(int px, Context context) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round((float) px / density);
    }

    public static HashMap getSecondUrlMap(Context context) {

        // This first check takes no lock. Several threads may pass it and each build the arrays
        // below, but only the first to take the lock stores a map.
        if (secondUrlMap == null) {
            List<CharSequence> urlList = new ArrayList();
            List<CharSequence> keyList = new ArrayList();

            // Ids and URLs are paired by index, so each id array must line up with the URL array
            // added in the same step. The ocean agency lists are appended after the main ones in
            // both lists, so their positions still match.
            Collections.addAll(urlList, context.getResources().getTextArray(R.array.background_second_urls));
            Collections.addAll(keyList, context.getResources().getTextArray(R.array.scenery_ids));
            Collections.addAll(urlList, context.getResources().getTextArray(R.array.the_ocean_agency_urls));
            Collections.addAll(keyList, context.getResources().getTextArray(R.array.the_ocean_agency_scenery_ids));

            CharSequence[] temp = new CharSequence[urlList.size()];
            CharSequence[] keys = new CharSequence[keyList.size()];

            final CharSequence[] sceneryUrls = urlList.toArray(temp);
            final CharSequence[] sceneryIds = keyList.toArray(keys);

            synchronized (secondUrlMapLock) {
                if (secondUrlMap == null) {
                    // Each id string must parse as an integer, or Integer.valueOf throws
                    // NumberFormatException. If there are more ids than URLs, the sceneryUrls
                    // lookup throws. A repeated id keeps the URL of its last occurrence.
                    HashMap map = new HashMap(sceneryIds.length);
                    for (int i = 0; i < sceneryIds.length; i++) {
                        map.put(Integer.valueOf(sceneryIds[i].toString()), sceneryUrls[i]);
                    }
                    // Published only when filled: the first check above reads it without the lock.
                    secondUrlMap = map;
                }
            }
        }

        return secondUrlMap;

    }

    public static HashMap getUrlMap(Context context) {

        // Same steps as getSecondUrlMap except for the first URL array. The id arrays and the
        // appended ocean agency entries are the same, so both maps get the same keys.
        if (urlMap == null) {
            List<CharSequence> urlList = new ArrayList();
            List<CharSequence> keyList = new ArrayList();

            Collections.addAll(urlList, context.getResources().getTextArray(R.array.background_urls));
            Collections.addAll(keyList, context.getResources().getTextArray(R.array.scenery_ids));
            Collections.addAll(urlList, context.getResources().getTextArray(R.array.the_ocean_agency_urls));
            Collections.addAll(keyList, context.getResources().getTextArray(R.array.the_ocean_agency_scenery_ids));

            CharSequence[] temp = new CharSequence[urlList.size()];
            CharSequence[] temp2 = new CharSequence[keyList.size()];

            final CharSequence[] sceneryUrls = urlList.toArray(temp);
            final CharSequence[] sceneryIds = keyList.toArray(temp2);

            // The second null test stops a thread that waited here from replacing a map that
            // another thread already stored.
            synchronized (urlMapLock) {
                if (urlMap == null) {
                    HashMap map = new HashMap(sceneryIds.length);
                    for (int i = 0; i < sceneryIds.length; i++) {
                        map.put(Integer.valueOf(sceneryIds[i].toString()), sceneryUrls[i]);
                    }
                    urlMap = map;
                }


            }
        }

        return urlMap;

    }


    /**
     * Depth-first search of the children of viewGroup, not of viewGroup itself. A child's matching
     * descendants are added before the child, so for a matching group G that holds a matching view
     * V, the list is V, G.
     */
    public static ArrayList findViewsOfClass(ViewGroup viewGroup, Class findView) {

        ArrayList viewList = new ArrayList();

        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {

            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                viewList.addAll(findViewsOfClass((ViewGroup)child , findView));
            }
            if(findView.isInstance(child)){
                viewList.add(findView.cast(child));
            }
        }

        return viewList;
    }
    /**
     * Flags 0 asks only for basic package info. Only NameNotFoundException is turned into false;
     * any other exception from the package manager propagates.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Builds one WallpaperItem for each of eighteen creatures, in a fixed order. Each entry reads
     * a count from the preference named by its key, with its own default, and an unlocked flag
     * from the key plus "_unlocked". Preferences are read through a RemotePreferences view under
     * the application's authority and settings name.
     */
    public static ArrayList createFishList(Context context) {
        SharedPreferences prefs = new com.crossbowffs.remotepreferences.RemotePreferences(context, MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName);
        ArrayList wallpaperItemList = new ArrayList();

        WallpaperItem item = new WallpaperItem(context,
                Fish1.normalResId, Fish1.selectedResId, Fish1.widthRatio, Fish1.heightRatio,
                6, prefs.getInt("fish1", 2), "fish1",
                Fish1.class, prefs.getBoolean("fish1_unlocked", SwimmingSprite.defaultUnlocked));

        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                Fish2.normalResId, Fish2.selectedResId, Fish2.widthRatio, Fish2.heightRatio,
                6, prefs.getInt("fish2", 3), "fish2",
                Fish2.class, prefs.getBoolean("fish2_unlocked", SwimmingSprite.defaultUnlocked));
        wallpaperItemList.add(item);

        // Unlike Fish1 and Fish2, this entry passes SwimmingSprite.frameTick in the second
        // resource slot, and several later entries do the same.
        item = new WallpaperItem(context,
                Fish3.normalResId, SwimmingSprite.frameTick, Fish3.widthRatio, Fish3.heightRatio,
                6, prefs.getInt("fish3", 2), "fish3",
                Fish3.class, prefs.getBoolean("fish3_unlocked", SwimmingSprite.defaultUnlocked));
        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                SmallFishSprite.smallFishDrawableId, SwimmingSprite.frameTick, SwimmingSprite.wobbleAmplitude, SwimmingSprite.sizeScale,
                6, prefs.getInt("fish4", 3), "fish4",
                SmallFishSprite.class, prefs.getBoolean("fish4_unlocked", SwimmingSprite.defaultUnlocked));
        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                LargeFishSprite.largeFishDrawableId, LargeFishSprite.largeFishAltDrawableId, LargeFishSprite.widthRatio, LargeFishSprite.heightRatio,
                6, prefs.getInt("fish5", 1), "fish5",
                LargeFishSprite.class, prefs.getBoolean("fish5_unlocked", SwimmingSprite.defaultUnlocked));
        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                LongFish.normalResId, LongFish.selectedResId, LongFish.widthScale, LongFish.heightScale,
                6, prefs.getInt("fish6", 1), "fish6",
                LongFish.class, prefs.getBoolean("fish6_unlocked", SwimmingSprite.defaultUnlocked));
        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                WideFish.normalResId, WideFish.selectedResId, WideFish.widthScale, WideFish.heightScale,
                6, prefs.getInt("fish7", 2), "fish7",
                WideFish.class, prefs.getBoolean("fish7_unlocked", SwimmingSprite.defaultUnlocked));
        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                TallFish.normalResId, TallFish.selectedResId, TallFish.widthScale, TallFish.heightScale,
                6, prefs.getInt("fish8", 1), "fish8",
                TallFish.class, prefs.getBoolean("fish8_unlocked", SwimmingSprite.defaultUnlocked));
        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                ThinFish.normalResId, ThinFish.selectedResId, ThinFish.widthScale, ThinFish.heightScale,
                6, prefs.getInt("fish9", 2), "fish9",
                ThinFish.class, prefs.getBoolean("fish9_unlocked", SwimmingSprite.defaultUnlocked));
        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                Fish10.normalResId, Fish10.selectedResId, Fish10.widthRatio, Fish10.heightRatio,
                6, prefs.getInt("fish10", 1), "fish10",
                Fish10.class, prefs.getBoolean("fish10_unlocked", SwimmingSprite.defaultUnlocked));
        wallpaperItemList.add(item);

        // The two shoal entries pass 32 where the others pass 6. They default to a count of 21 and
        // take their unlocked default from FishSprite instead of SwimmingSprite.
        item = new WallpaperItem(context,
                MultiFishSprite.fishDrawableId, FishSprite.fishCount, FishSprite.unitScale, FishSprite.ratio,
                32, prefs.getInt("fish_shoal", 21), "fish_shoal",
                MultiFishSprite.class, prefs.getBoolean("fish_shoal_unlocked", FishSprite.shoalUnlockedDefault));

        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                FishSchool.resId, FishSprite.fishCount, FishSprite.unitScale, FishSprite.ratio,
                32, prefs.getInt("fish_shoal2", 21), "fish_shoal2",
                FishSchool.class, prefs.getBoolean("fish_shoal2_unlocked", FishSprite.shoalUnlockedDefault));

        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                ScubaDiver.resId, SwimmingSprite.frameTick, SwimmingSprite.wobbleAmplitude, SwimmingSprite.sizeScale,
                6, prefs.getInt("fish_scuba_diver", 1), "fish_scuba_diver",
                ScubaDiver.class, prefs.getBoolean("fish_scuba_diver_unlocked", SwimmingSprite.defaultUnlocked));

        wallpaperItemList.add(item);


        item = new WallpaperItem(context,
                PremiumFish.normalResId, SwimmingSprite.frameTick, SwimmingSprite.wobbleAmplitude, SwimmingSprite.sizeScale,
                6, prefs.getInt("fish_jellyfish", 1), "fish_jellyfish",
                PremiumFish.class, prefs.getBoolean("fish_jellyfish_unlocked", SwimmingSprite.defaultUnlocked));
        // Only this entry sets the selected state, from the boolean stored under its animKey,
        // which defaults to true when nothing is saved.
        item.setSelected(prefs.getBoolean(item.animKey, true));
        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                Seahorse1.normalResId, Seahorse1.selectedResId, Seahorse1.widthRatio, Seahorse1.heightRatio,
                6, prefs.getInt("fish_seahorse1", 1), "fish_seahorse1",
                Seahorse1.class, prefs.getBoolean("fish_seahorse1_unlocked", SwimmingSprite.defaultUnlocked));
        wallpaperItemList.add(item);


        item = new WallpaperItem(context,
                Seahorse2.normalResId, Seahorse2.selectedResId, Seahorse2.widthRatio, Seahorse2.heightRatio,
                6, prefs.getInt("fish_seahorse2", 1), "fish_seahorse2",
                Seahorse2.class, prefs.getBoolean("fish_seahorse2_unlocked", SwimmingSprite.defaultUnlocked));

        wallpaperItemList.add(item);

        item = new WallpaperItem(context,
                Fish11.normalResId, Fish11.selectedResId, Fish11.widthRatio, Fish11.heightRatio,
                6, prefs.getInt("fish11", 1), "fish11",
                Fish11.class, prefs.getBoolean("fish11_unlocked", SwimmingSprite.defaultUnlocked));

        wallpaperItemList.add(item);

        // Fish12 alone takes its unlocked default from its own class.
        item = new WallpaperItem(context,
                Fish12.normalResId, Fish12.selectedResId, Fish12.widthRatio, Fish12.heightRatio,
                6, prefs.getInt("fish12", 1), "fish12",
                Fish12.class, prefs.getBoolean("fish12_unlocked", Fish12.initiallyUnlocked));

        wallpaperItemList.add(item);


        return wallpaperItemList;
    }

    /**
     * Orders sprites by ascending speed. Arguments that are not BaseSprite throw
     * ClassCastException. This is an inner class, so creating one needs an enclosing DisplayUtils.
     */
    public class SpeedComparator implements Comparator {



        @Override
        public int compare(Object o1, Object o2) {
            return compareSpeed((BaseSprite)o1, (BaseSprite)o2);
        }

/**
 * Returns -1, 0 or 1: speeds 1.5 and 2.0 give -1, and equal speeds give 0. A NaN speed fails both
 * tests and gives 1.
 */
public int compareSpeed(BaseSprite o1, BaseSprite o2) {
                float speed1 = o1.speed;
        float speed2 = o2.speed;

        if (speed1 < speed2) {
            return -1;
        } else if (speed1 == speed2) {
            return 0;
        }

        return 1;
        }
        }



}
