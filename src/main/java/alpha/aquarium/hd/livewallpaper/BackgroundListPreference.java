/*
 * List preference that offers sceneries as picture rows and preloads an interstitial ad. The
 * constructor reads thumbnail names and scenery ids from resources into parallel arrays, builds
 * the chooser items and adapter, and then asks the ad manager to load an interstitial once it is
 * ready; InterstitialLoadHandler reports the outcome through setInterstitial and
 * setInterstitialLoaded. refreshItemStates marks the rows whose scenery the database holds,
 * resetValue restores the stored selection, and showInterstitial shows the ad when the app allows
 * it.
 */
package alpha.aquarium.hd.livewallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ads.AdMediatorManager;
import androidx.annotation.NonNull;
import androidx.preference.ListPreference;

import app.background.BackgroundDatabase;
import androidx.core.content.res.TypedArrayUtils;

import scenery.SceneryAdapter;

public class BackgroundListPreference extends ListPreference {

    /**
     * Parallel arrays indexed like the entries, giving each row's drawable id, scenery id and
     * extra label.
     */
    protected int[] imageIds = null;
    protected int[] sceneryIds = null;
    protected String [] labels = null;
    protected SceneryAdapter adapter;
    protected SceneryAdapter.SceneryItem[] items;
    /**
     * Per row, whether the thumbnail comes from the database or from resources.
     */
    protected int[] mediaTypes;
    private MyApplication application;

    /**
     * Set by the load handler; it stays null until an ad loads, and showInterstitial checks for
     * that.
     */
    private AdMediatorManager.InterstitialAd2 interstitial;
    private AdMediatorManager adsManager;

    private boolean interstitialLoaded;

    public BackgroundListPreference(Context context, AttributeSet attrs) {
        // The default style falls back to the platform dialog preference style when the library
        // attribute does not resolve.
        this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
    }

    public BackgroundListPreference(Context context) {
        this(context, null);
    }

    public BackgroundListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0 /* defStyleRes */);
    }

    public BackgroundListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.application = ((MyApplication)context.getApplicationContext());
        this.adsManager = AdMediatorManager.Companion.create(context);

        TypedArray a;
        // Screens above 240 dpi read a different styleable, and so a different set of thumbnail
        // names.
        if(context.getResources().getDisplayMetrics().densityDpi > 240) {
            a = context.obtainStyledAttributes(attrs, R.styleable.MyListPreference24);
        } else {
            a = context.obtainStyledAttributes(attrs, R.styleable.MyListPreference23);
        }

        // Reads the resource at index getIndexCount()-1 as a string array of drawable names; its
        // length sets the row count, and scenery_ids is read with the same index, so it needs at
        // least that many items.
        String[] imageStrIds = context.getResources().getStringArray(a.getResourceId(a.getIndexCount()-1, -1));
        String[] stringIds = context.getResources().getStringArray(R.array.scenery_ids);

        this.imageIds = new int[imageStrIds.length];
        this.sceneryIds = new int[imageStrIds.length];
        this.labels = new String[imageStrIds.length];

        for(int x = 0; x < imageStrIds.length; x++){
            // Resolves each name to a drawable id in this package; getIdentifier gives 0 for a
            // name it cannot find.
            imageIds[x] = context.getResources().getIdentifier(imageStrIds[x],"drawable",context.getPackageName());
            // Integer.valueOf throws NumberFormatException for an id that is not numeric.
            this.sceneryIds[x] = Integer.valueOf(stringIds[x]);
            this.labels[x] = "";
            // Scenery id 200 gets a label made of the length of another id array plus a plus sign;
            // for example, 12 ids give 12+.
            if(stringIds[x].equals(String.valueOf(200))) {
                int [] sceneryIds = context.getResources().getIntArray(R.array.the_ocean_agency_scenery_ids);
                this.labels[x] = String.format("%s+", sceneryIds.length);
            }
        }
        // Recycled before buildItems, which needs only the arrays filled above.
        a.recycle();
        buildItems();

        this.interstitialLoaded = false;

        loadWhenReady();
    }

    void setInterstitial(AdMediatorManager.InterstitialAd2 interstitial) {
        // Package-private setter called by InterstitialLoadHandler when an ad loads.
        this.interstitial = interstitial;
    }

    void setInterstitialLoaded(boolean interstitialLoaded) {
        // Written by InterstitialLoadHandler on both success and failure.
        this.interstitialLoaded = interstitialLoaded;
    }

    private void loadInterstitial() {
        var requestProvider = adsManager.createRequestProvider();

        // Picks one of two unit keys from the mediator type.
        var adUnitId = adsManager.getMediatorType() == AdMediatorManager.MediatorType.ADMOB ? "ADMOB_INTERSTITIAL_AD_UNIT_ID" : "APPLOVIN_INTERSTITIAL_AD_UNIT_ID";
        // A new handler for each load keeps a reference to this preference and writes the outcome
        // back through the two setters.
        AdMediatorManager.InterstitialAd2.factory.load(adsManager, adUnitId, requestProvider, new InterstitialLoadHandler(this));
    }

    private void loadWhenReady() {
        this.adsManager.whenInitialized(() -> loadInterstitial());
    }

    public void showInterstitial() {
        // Only a context whose class is exactly SettingsActivity qualifies; a subclass or a
        // wrapped context gives null, and no ad is shown.
        SettingsActivity activity = getContext().getClass().equals(SettingsActivity.class) ? (SettingsActivity)getContext() : null;
        // Requires the application's permission, a loaded ad and that activity; if any one is
        // missing, nothing happens.
        if(this.application.canShowAd() && this.interstitial != null && activity != null) {

            this.interstitial.show(activity, new AdMediatorManager.InterstitialAd2.InterstitialShowListener() {
                @Override
                public void onDismissed() {

                }

                @Override
                public void onShowFailed(@NonNull String reason) {

                }

                @Override
                public void onShown() {
                    // Only a successful show is recorded with the application; dismissal and
                    // failure have empty handlers.
                    application.recordAdShown();
                }
            });
        }
    }

    /**
     * One chooser row a scenery: its thumbnail, label and whether it is stored (state 0 until
     * refreshItemStates runs, none marked until resetValue runs); the own photo's thumbnail comes
     * from the database.
     */
    protected void buildItems() {
        this.items = new SceneryAdapter.SceneryItem[this.sceneryIds.length];
        this.mediaTypes = new int[this.sceneryIds.length];
        for (int x = 0; x < this.sceneryIds.length; x++) {
            // Scenery id 301 takes its thumbnail from the database, and every other id takes it
            // from resources.
            this.mediaTypes[x] = this.sceneryIds[x] == 301 ? SceneryAdapter.MEDIA_DATABASE : SceneryAdapter.MEDIA_RESOURCE;
            // The label is the entry text with the extra label in parentheses when one exists, for
            // example Reef (12+); getEntries() must have at least as many items as sceneryIds.
            String label = this.labels[x].isEmpty() ? getEntries()[x].toString() : getEntries()[x] + " (" + this.labels[x] + ")";
            this.items[x] = new SceneryAdapter.SceneryItem(label, this.sceneryIds[x], this.imageIds[x], false, 0, this.mediaTypes[x]);
        }
        // Built with the bg_preference row layout and the items array.
        this.adapter = new SceneryAdapter(getContext(), R.layout.bg_preference, this.items, false);
    }

    /**
     * Marks the stored choice again in the chooser, dropping a choice that a sub-dialog left
     * unfinished.
     */
    public void resetValue() {
        for (SceneryAdapter.SceneryItem item : this.items) {
            // Compares each id as a string with the stored value; a null value leaves every item
            // unselected.
            item.selected = String.valueOf(item.id).equals(getValue());
        }
        // Notifies the adapter so the list redraws the new marks.
        refresh();
    }

    /**
     * Runs the change listener with the stored value, so the summary shows it.
     */
    public void refreshSummary() {
        // Does nothing when no listener is set, and the listener's boolean result is ignored.
        if (getOnPreferenceChangeListener() != null) {
            getOnPreferenceChangeListener().onPreferenceChange(this, getValue());
        }
    }

    public void refresh() {
        // Redraws the rows from the current item fields.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Sets each row's state to 2 when the database holds its scenery and to 0 otherwise; it does
     * not notify the adapter, so the new states appear after refresh.
     */
    public void refreshItemStates() {
        BackgroundDatabase db = new BackgroundDatabase(getContext());
        // Loops over the entries, so sceneryIds and the adapter must have at least as many rows.
        for(int x = 0; x < getEntries().length; x++) {
            // Opens and closes the database once for each row.
            db.openReadable();
            boolean isDownloaded = db.hasBackground(this.sceneryIds[x]);
            db.close();


            int state = isDownloaded ? 2 : 0;
            this.adapter.getItem(x).state = state;
        }
    }

}
