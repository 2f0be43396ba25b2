/*
 * Drives SettingsActivity under Robolectric and checks what each settings action writes to the
 * remote preferences and the background database. Each test starts from cleared settings and opens
 * the activity through open(). It then works the dialogs and rows by hand and idles the main
 * looper after each step, so that posted work, dialog fragments and download handlers run.
 * Downloads, deletions and ad loads are awaited by polling a state with short sleeps. Test ad
 * switches that a test turns on are turned off after it.
 */
package alpha.aquarium.hd.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import app.background.BackgroundDatabase;
import app.background.LocalHttpServer;
import app.background.WallpaperItem;
import app.prefs.SettingsFragment;

import alpha.aquarium.hd.livewallpaper.service.DisplayUtils;

import com.crossbowffs.remotepreferences.RemotePreferences;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import ads.AdMediatorManager;
import alpha.simplecropimage.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Uses the same authority and name as PremiumFish's constructor, so the assertions read the
     * store the wallpaper reads.
     */
    private final SharedPreferences prefs = new RemotePreferences(RuntimeEnvironment.getApplication(),
            MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName);
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void clearSettings() {
        // commit writes synchronously, so the clear is done before the activity reads any setting.
        prefs.edit().clear().commit();
    }

    @After
    public void noTestAds() {
        // These switches are set through static calls, so each test resets them and none leaves
        // test ads behind for the next.
        RewardedInterstitialAd.setTestAd(false, false);
        AdMediatorManager.setTestInterstitial(false);
    }

    private void open() {
        // setup runs the activity through create, start and resume so the settings fragment is
        // attached; idling the looper then runs what it posted.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.prefFragment);
        ShadowLooper.idleMainLooper();
    }

    private <T extends PreferenceDialogFragmentCompat> T shownDialog(Class<T> type) {
        // A dialog fragment is added by a fragment transaction, which only completes once the
        // looper runs.
        ShadowLooper.idleMainLooper();
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            // An exact class match, so a fragment of a subclass of the wanted type is not
            // returned.
            if (shown.getClass() == type) {
                return type.cast(shown);
            }
        }
        // null when no dialog of that type is shown, which the rotation test checks with
        // assertNotNull.
        return null;
    }

    private BackgroundDialog openChooser() {
        // Shows the background preference's dialog the way a tap on its row would.
        fragment.onDisplayPreferenceDialog(SettingsFragment.backgroundPref);
        return shownDialog(BackgroundDialog.class);
    }

    private static ListView list(PreferenceDialogFragmentCompat dialog) {
        // These preference dialogs are AppCompat alert dialogs, hence this cast and not
        // android.app.AlertDialog.
        return ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getListView();
    }

    private static void click(ListView list, int position) {
        // No view is passed; the position is also given as the row id.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static boolean checked(ListView list, int position) {
        // Binds a new row for the position rather than reading a visible child, so the check box
        // shows the item's current selected flag.
        CheckBox check = list.getAdapter().getView(position, null, list).findViewById(R.id.checkbox);
        // A hidden check box counts as unchecked.
        return check.getVisibility() == View.VISIBLE && check.isChecked();
    }

    private static void store(int id) {
        BackgroundDatabase db = new BackgroundDatabase(RuntimeEnvironment.getApplication());
        db.openWritable();
        // Writes a blank 40 by 80 bitmap under the id, so that stored(id) reports it.
        db.saveBitmap(Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888), id);
        db.close();
    }

    private static boolean stored(int id) {
        BackgroundDatabase db = new BackgroundDatabase(RuntimeEnvironment.getApplication());
        db.openReadable();
        boolean has = db.hasBackground(id);
        db.close();
        return has;
    }

    @Test
    public void theChooserDownloadsASceneryThatIsNotStoredThenChoosesIt() throws Exception {
        // A test interstitial lets the final choice show an ad, which the last assertion sees
        // through canShowAd.
        AdMediatorManager.setTestInterstitial(true);
        open();
        BackgroundDialog chooser = openChooser();
        ListView list = list(chooser);
        BackgroundListPreference pref = SettingsFragment.backgroundPref;
        // Nine rows; row 1 is already stored and row 3, Lagoon, is not, so its download mark is
        // visible.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(2, pref.items[1].state);
        assertEquals(0, pref.items[3].state);
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Lagoon", ((TextView) row.findViewById(R.id.label)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.state).getVisibility());

        try (LocalHttpServer server = new LocalHttpServer()) {
            Bitmap image = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
            // The download of row 3 is answered with this 30 by 20 PNG; its id 1 is the one
            // checked as stored and chosen as "1" below.
            server.bodies.put("/backgrounds/1.png", png.toByteArray());
            click(list, 3);
            // Up to 100 rounds of 50 ms, about five seconds; each idle lets ProgressHandler handle
            // message 0, which sets state 2.
            for (int i = 0; i < 100 && pref.items[3].state != 2; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        }
        assertEquals(2, pref.items[3].state);
        assertTrue(stored(1));
        // The first tap only downloads: the dialog stays open and nothing is chosen yet.
        assertTrue(chooser.getDialog().isShowing());

        MyApplication app = (MyApplication) activity.getApplication();
        // No ad has been shown yet, so canShowAd is still true before the choosing tap.
        assertTrue(app.canShowAd());
        // A second tap on the row, now stored, chooses it and closes the dialog.
        click(list, 3);
        assertEquals("1", prefs.getString("list_scenery", "0"));
        assertEquals("Lagoon", pref.getSummary().toString());
        // getDialog may be null once the fragment is dismissed, hence the null check.
        assertFalse(chooser.getDialog() != null && chooser.getDialog().isShowing());
        // the interstitial was shown after the choice
        assertFalse(app.canShowAd());
    }

    @Test
    public void aFailedDownloadShowsAnErrorAndADarkSceneryTurnsTheLightOff() throws Exception {
        open();
        BackgroundListPreference pref = SettingsFragment.backgroundPref;
        ListView list = list(openChooser());
        // No local server runs in this test, so the download of row 4 ends with message 1.
        click(list, 4);
        // Waits for the state to fall back to 0, which ProgressHandler sets on message 1 together
        // with the error toast.
        for (int i = 0; i < 100 && pref.items[4].state != 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, pref.items[4].state);
        // startsWith, as the toast adds the error kind in parentheses after the message.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith(activity.getString(R.string.bg_couldnt_be_downloaded)));

        // Row 1, Night, is stored already, so a single tap chooses it under the value "14".
        click(list, 1);
        assertEquals("14", prefs.getString("list_scenery", "0"));
        assertEquals("Night", pref.getSummary().toString());
        assertFalse(fragment.lightCheckbox.isEnabled());
    }

    @Test
    public void rotationNeedsTwoSceneriesAndStoresThemWithTheFrequency() {
        open();
        ListView chooserList = list(openChooser());
        // Row 6 opens the rotation dialog instead of choosing a scenery.
        click(chooserList, 6);
        RotateSceneryDialog rotate = shownDialog(RotateSceneryDialog.class);
        assertNotNull(rotate);
        ListView sceneries = rotate.getDialog().findViewById(R.id.listView1);
        // Clicks the row view itself: in a multiple-choice SceneryAdapter the row's own click
        // listener toggles the item, not the list's item click.
        sceneries.getAdapter().getView(1, null, sceneries).performClick();
        Button save = ((androidx.appcompat.app.AlertDialog) rotate.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        // With one scenery ticked, saving shows the error dialog and stores nothing.
        save.performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog error = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rotate_scenery_error_msg),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.dismiss();
        // The rotation dialog stays open behind the error, so the choice can be completed.
        assertTrue(rotate.getDialog().isShowing());
        assertFalse(prefs.contains("list_rotate_scenery"));

        // getView binds the same items, so the first toggle is still set and this adds a second
        // scenery.
        sceneries.getAdapter().getView(3, null, sceneries).performClick();
        save.performClick();
        ShadowLooper.idleMainLooper();
        // The set holds "14" for row 1 and "1" for row 3; with the settings cleared the frequency
        // saved is 2 hours, and the chooser takes "100", whose summary names the rotation and its
        // frequency.
        assertEquals(new HashSet<>(Arrays.asList("14", "1")), prefs.getStringSet("list_rotate_scenery", null));
        assertEquals(2, prefs.getInt("rotate_scenery_frequency", 0));
        assertEquals("100", prefs.getString("list_scenery", "0"));
        assertEquals("Rotate sceneries (every 2 hours)", SettingsFragment.backgroundPref.getSummary().toString());
    }

    @Test
    public void cancellingTheRotationRestoresTheChoosersValue() {
        open();
        ListView list = list(openChooser());
        // the stored scenery's row is marked
        assertTrue(checked(list, 0));
        // Tapping row 6 moves the check there at once, before the rotation dialog gets an answer.
        click(list, 6);
        assertTrue(checked(list, 6));
        assertFalse(checked(list, 0));
        RotateSceneryDialog rotate = shownDialog(RotateSceneryDialog.class);
        ((androidx.appcompat.app.AlertDialog) rotate.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button cancels; idling runs the dismissal and its follow-up.
        ShadowLooper.idleMainLooper();
        // After cancelling, the check is back on row 0 and the value is the "0" that was stored
        // before.
        assertFalse(checked(list, 6));
        assertTrue(checked(list, 0));
        assertEquals("0", SettingsFragment.backgroundPref.getValue());
    }

    @Test
    public void anOceanAgencyPickMakesItTheSceneryAndTheMenuOpensItsPage() {
        // Stores id 201, the value the agency list's first row is saved under below, before the
        // screen opens.
        store(201);
        open();
        // Row 7 opens the agency dialog.
        click(list(openChooser()), 7);
        app.background.OceanAgencyFragment agency = shownDialog(app.background.OceanAgencyFragment.class);
        androidx.appcompat.widget.Toolbar toolbar = agency.getDialog().findViewById(R.id.my_toolbar);
        // Runs the toolbar's visit action directly; the page opens as an activity started from the
        // application, with the agency URL as its data.
        toolbar.getMenu().performIdentifierAction(R.id.visit, 0);
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(activity.getString(R.string.the_ocean_agency_url), page.getDataString());

        click(list(agency), 0);
        assertEquals("201", prefs.getString("list_the_ocean_agency_scenery", ""));
        // The pick is kept under its own key while the main chooser takes "200"; the summary joins
        // both names.
        assertEquals("200", prefs.getString("list_scenery", "0"));
        assertEquals("The Ocean Agency (Coral garden)", SettingsFragment.backgroundPref.getSummary().toString());
    }

    private void giveActivityResult(int resultCode, Intent data) {
        // The request intent must be the one the activity started, so receiveResult can match it
        // to its pending request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    private Intent galleryPick() throws Exception {
        // Writes a 600 by 400 PNG into the cache folder and returns an intent that points at it,
        // shaped like a gallery pick result.
        File photo = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(photo));
    }

    @Test
    public void anOwnPhotoIsCroppedAndStoredAsTheScenery() throws Exception {
        open();
        List<String> ran = new ArrayList<>();
        // The callback records that it ran, which is checked once the crop has been stored.
        activity.showImageSourceDialog(SettingsActivity.ImageType.BACKGROUND, false, () -> ran.add("done"));
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        // With false as the second argument the dialog offers two items; item 1 leads to the
        // gallery pick answered below.
        assertEquals(2, source.getListView().getAdapter().getCount());
        shadowOf(source).clickOnItem(1);
        giveActivityResult(Activity.RESULT_OK, galleryPick());

        // The pick starts the crop activity; its request is run for real and its result handed
        // back to the settings activity.
        Intent cropRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        shadowOf(activity).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The photo is stored under 301 and its thumbnail under 300, the id SceneryAdapter loads
        // for the own photo's row.
        assertTrue(stored(301));
        assertTrue(stored(300));
        assertTrue(prefs.getFloat("gallery-camera-background-offset", 0f) < 0f);
        assertEquals(Arrays.asList("done"), ran);

        // deleting it falls back to the first scenery
        SettingsFragment.backgroundPref.setValue("301");
        // With true the dialog has a third item, and item 2 deletes the stored photo.
        activity.showImageSourceDialog(SettingsActivity.ImageType.BACKGROUND, true, () -> { });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Polls up to 100 times at 20 ms until 301 is gone, then idles the looper so the fallback
        // runs.
        for (int i = 0; i < 100 && stored(301); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertFalse(stored(301));
        assertEquals("0", SettingsFragment.backgroundPref.getValue());
        // the own photo's row shows its placeholder, not the deleted photo's thumbnail
        ListView list = list(openChooser());
        BackgroundListPreference pref = SettingsFragment.backgroundPref;
        int ownPhoto = pref.findIndexOfValue("301");
        ImageView thumbnail = list.getAdapter().getView(ownPhoto, null, list).findViewById(R.id.thumbnail);
        // getCreatedFromResId shows that setImageResource supplied the drawable and no bitmap from
        // the database replaced it.
        assertEquals(pref.items[ownPhoto].thumbnailId, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCancelledPickStoresNothing() throws Exception {
        open();
        activity.showImageSourceDialog(SettingsActivity.ImageType.PHOTOFRAME, false, () -> { });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A cancelled pick starts no crop and stores nothing under the portrait id.
        giveActivityResult(Activity.RESULT_CANCELED, galleryPick());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(stored(activity.getResources().getInteger(R.integer.portrait_background_id)));

        // the camera answers after the process was restarted, its static path gone
        Field tempFile = SettingsActivity.class.getDeclaredField("tempFile");
        tempFile.setAccessible(true);
        // Clears the private static field through reflection, leaving it as a restarted process
        // would find it.
        tempFile.set(null, null);
        // Request code 2 is the camera's; with the path gone, the activity rebuilds it as
        // temp_photo.jpg in its pictures folder and passes it to the crop as image-path.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent());
        assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp_photo.jpg").getPath(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("image-path"));
    }

    @Test
    public void thePortraitRowAsksForAPhotoAndTheFrameDialogListsTheFrames() {
        open();
        // Tapping the portrait row opens a dialog titled with the portrait check box's title.
        fragment.portraitPref.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.title_checkbox_portrait),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(fragment.portraitFramePref.isEnabled());

        fragment.onDisplayPreferenceDialog(fragment.portraitFramePref);
        PortraitFrameDialog frames = shownDialog(PortraitFrameDialog.class);
        ListView list = list(frames);
        // Three frames; row 1, Dolphins, shows its image as the left compound drawable.
        assertEquals(3, list.getAdapter().getCount());
        TextView dolphins = (TextView) list.getAdapter().getView(1, null, list);
        assertNotNull(dolphins.getCompoundDrawables()[0]);
        click(list, 1);
        assertEquals("1", prefs.getString("list_portrait_frames", "0"));
        assertEquals("Dolphins", fragment.portraitFramePref.getSummary().toString());
    }

    private RecyclerView fishList(int which) {
        // Scrolls the settings list to the fish or jellyfish preference so its RecyclerView is
        // bound, then searches the whole window for it.
        fragment.scrollToPreference(which == 0 ? "fishes" : "jellyfishes");
        ShadowLooper.idleMainLooper();
        for (Object view : DisplayUtils.findViewsOfClass((ViewGroup) activity.getWindow().getDecorView(), RecyclerView.class)) {
            RecyclerView list = (RecyclerView) view;
            // the jellyfish list is the one with a single row
            if (list.getId() == R.id.recyclerViewFishes && (list.getAdapter().getItemCount() == 1) == (which == 1)) {
                // Measured 720 wide with unbounded height and laid out, so the rows become
                // children that row() can find.
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                list.layout(0, 0, 720, list.getMeasuredHeight());
                return list;
            }
        }
        throw new AssertionError("no fish list");
    }

    private static LinearLayout row(RecyclerView list, String name) {
        // Each row carries its WallpaperItem as tag; the name is the key the row's count is stored
        // under.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((WallpaperItem) list.getChildAt(i).getTag()).name.equals(name)) {
                return (LinearLayout) list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aFishCountIsStoredUnderItsName() {
        open();
        LinearLayout row = row(fishList(0), "fish2");
        SeekBar bar = row.findViewById(R.id.seekBar1);
        // 3 is the count shown for fish2 when the settings are cleared.
        assertEquals(3, bar.getProgress());
        bar.setProgress(5);
        // Calls the stop-tracking callback directly; the count is expected to be written at that
        // point.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(5, prefs.getInt("fish2", 0));
        assertEquals("5", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void withNoAdEachFailedLoadTakesAnAttemptOffUntilTheRowUnlocks() {
        open();
        LinearLayout row = row(fishList(0), "fish12");
        // A locked row shows its locked text and hides its seek bar.
        assertEquals(View.VISIBLE, row.findViewById(R.id.lockedTextView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.seekBar1).getVisibility());
        row.performClick();
        // reopened before the load answers: that load is not started twice
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The second open must not start a second load for the first one still pending.
        row.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // one failed load when the screen opened, one more for this dialog
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(activity.getString(R.string.unlock_remaining_attemps) + ": 9"));
        // With no ad loaded, the watch button is disabled.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Each reopen counts one more failed load, leaving 0 attempts after nine.
        for (int i = 0; i < 9; i++) {
            dialog.dismiss();
            row.performClick();
            ShadowLooper.idleMainLooper();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertFalse(prefs.getBoolean("fish12_unlocked", false));
        // Opening once more with no attempts left unlocks the row and shows its seek bar.
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("fish12_unlocked", false));
        assertEquals(View.VISIBLE, row.findViewById(R.id.seekBar1).getVisibility());
    }

    @Test
    public void aRewardUnlocksOnlyTheRowItsDialogWasOpenedFor() {
        // fish11 is locked explicitly so that it can be seen to stay locked.
        prefs.edit().putBoolean("fish11_unlocked", false).commit();
        RewardedInterstitialAd.setTestAd(true, true);
        open();
        RecyclerView list = fishList(0);
        LinearLayout row = row(list, "fish12");
        row.performClick();
        // the load that follows the shown ad finds none
        RewardedInterstitialAd.setTestAd(false, true);
        // Seven seconds of looper time let the ad load, show and reward run.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertTrue(prefs.getBoolean("fish12_unlocked", false));
        assertFalse(prefs.getBoolean("fish11_unlocked", false));
        assertEquals(View.VISIBLE, row(list, "fish11").findViewById(R.id.lockedTextView).getVisibility());
        // The reward is logged under the FirebaseAnalytics tag with a message starting
        // "onRewarded".
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("onRewarded ")));

        // the shown ad is spent: the next dialog offers no ad
        row(list, "fish11").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void theJellyfishRowAnimatesWhileItsSettingIsOn() {
        open();
        LinearLayout row = row(fishList(1), "fish_jellyfish");
        JellyfishLinearLayout jellyfish = (JellyfishLinearLayout) row;
        // With the settings cleared the animation is on, matching PremiumFish's default of true
        // for the same key.
        assertTrue(jellyfish.isAnimationActive());
        // Tapping the row's image turns the animation off and stores false under the key
        // PremiumFish reads in its constructor to decide whether its hue cycles.
        row.findViewById(R.id.imageView1).performClick();
        assertFalse(jellyfish.isAnimationActive());
        assertFalse(prefs.getBoolean("fish_jellyfish_animated", true));
    }

    @Test
    public void theCheckboxesFollowEachOther() {
        open();
        // Turning bubbles off disables both the bubble sound and the mute option.
        fragment.bubblesCheckbox.performClick();
        assertFalse(fragment.bubblesSoundCheckbox.isEnabled());
        assertFalse(fragment.displayMuteCheckbox.isEnabled());
        // Back on, the sound option is enabled again, but mute is enabled only after the sound
        // check box is clicked.
        fragment.bubblesCheckbox.performClick();
        assertTrue(fragment.bubblesSoundCheckbox.isEnabled());
        assertFalse(fragment.displayMuteCheckbox.isEnabled());
        fragment.bubblesSoundCheckbox.performClick();
        assertTrue(fragment.displayMuteCheckbox.isEnabled());

        // After this click the vibrate-on-shake row is disabled, and the frame choice is also
        // disabled.
        fragment.scareShakeCheckbox.performClick();
        assertFalse(fragment.findPreference("checkbox_vivbrate_on_shake").isEnabled());
        assertFalse(fragment.portraitFramePref.isEnabled());
    }

    @Test
    public void theRateRowOpensItsPageAndIsLogged() {
        open();
        // The rate row starts a view intent and logs a message starting "onClickRate".
        fragment.rateScreen.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("onClickRate ")));
    }

    @Test
    public void theScreenHasItsBannerUpButtonAndInsets() {
        open();
        View root = activity.findViewById(R.id.frameLayout1);
        // System bar insets of 48 at the top and 96 at the bottom become the root's padding.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 48, 0, 96)).build());
        assertEquals(48, root.getPaddingTop());
        assertEquals(96, root.getPaddingBottom());

        fragment.scrollToPreference("banner");
        ShadowLooper.idleMainLooper();
        assertNotNull(fragment.getListView().findViewHolderForAdapterPosition(0));
        // Position 0 is the banner row; it holds a single child.
        assertEquals(1, ((ViewGroup) fragment.getListView().findViewHolderForAdapterPosition(0).itemView).getChildCount());
        // bound to a recycled row, the banner moves there
        LinearLayout recycled = new LinearLayout(activity);
        // createInstanceForTests wraps a bare layout, and binding the banner preference to it
        // moves that single child there.
        fragment.findPreference("banner").onBindViewHolder(PreferenceViewHolder.createInstanceForTests(recycled));
        assertEquals(1, recycled.getChildCount());

        // The up button's id, android.R.id.home, finishes the activity.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHowToScreenShowsItsTextAndBanner() {
        // The how-to screen's first two children are its title and text, and its banner holds
        // exactly one AdView.
        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        LinearLayout banner = howTo.findViewById(R.id.howToActivityBanner);
        ViewGroup screen = (ViewGroup) banner.getParent();
        assertEquals(howTo.getString(R.string.how_to_title), ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals(howTo.getString(R.string.how_to_text), ((TextView) screen.getChildAt(1)).getText().toString());
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }
}
