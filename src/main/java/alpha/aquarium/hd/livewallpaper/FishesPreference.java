/*
 * Preference row that lists fish in a nested RecyclerView. On each bind it rebuilds the list from
 * DisplayUtils.createFishList, keeping either the non-premium fish or, when inverted is set, only
 * the premium ones, and attaches a new vertical adapter to the row's recycler view.
 */
package alpha.aquarium.hd.livewallpaper;

import alpha.aquarium.hd.livewallpaper.service.DisplayUtils;
import alpha.aquarium.hd.livewallpaper.service.PremiumFish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background.WallpaperItem;

import java.util.ArrayList;

public class FishesPreference extends Preference {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private adapters.FishListAdapter adapter;
    private ArrayList fishes;

    /**
     * Chooses which half of the fish list is shown; it is read on each bind, so it must be set
     * before the row binds.
     */
    protected boolean inverted = false;

    public FishesPreference(Context context) {
        this(context, null);
    }

    public FishesPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FishesPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        View v = view.itemView;

        // The cast requires this preference to live in a SettingsActivity; any other context
        // throws ClassCastException.
        SettingsActivity activity = (SettingsActivity) getContext();

        // A fresh list on each bind, so repeated binds never add the same fish twice.
        fishes = new ArrayList<>();

        ArrayList<WallpaperItem> fishList = DisplayUtils.createFishList(getContext());
        for (WallpaperItem item : fishList) {
            if(!inverted) {
                //add all fish that are not premium
                if (item.targetClass != PremiumFish.class) {
                    fishes.add(item);
                }
            } else {
                //only add premium fish
                if(item.targetClass == PremiumFish.class) {
                    fishes.add(item);
                }
            }
        }

        // Looks up the recycler inside the bound row, so the row layout must contain
        // recyclerViewFishes.
        this.recyclerView = v.findViewById(R.id.recyclerViewFishes);

        // Fixed size tells the recycler that adapter changes never resize it.
        this.recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the enclosing settings list does the scrolling rather than
        // the inner list.
        this.recyclerView.setNestedScrollingEnabled(false);

        layoutManager = new LinearLayoutManager(activity);
        this.recyclerView.setLayoutManager(layoutManager);

        // inverted is also passed to the adapter, along with the filtered list and the activity.
        adapter = new adapters.FishListAdapter(fishes, activity, inverted);
        this.recyclerView.setAdapter(adapter);
    }

}
