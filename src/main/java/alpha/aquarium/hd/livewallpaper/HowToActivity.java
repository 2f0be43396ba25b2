/*
 * Shows a how-to screen whose layout depends on the Android version, then adds a medium-rectangle
 * ad view to that layout's banner container and starts loading it.
 */
package alpha.aquarium.hd.livewallpaper;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

	public class HowToActivity extends Activity {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Devices below Honeycomb get the how_to2x layout and all others get how_to.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
			setContentView(R.layout.how_to2x);
			else 
			setContentView(R.layout.how_to);
			
			AdSize adSize = AdSize.MEDIUM_RECTANGLE;
			
			AdView adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(adSize);
			
			// Both layouts must contain this LinearLayout, because findViewById returns null when
			// it is absent.
			LinearLayout layout = (LinearLayout)findViewById(R.id.howToActivityBanner);
			layout.addView(adView);

			// start loading ads to the adView
			adView.loadAd(new AdRequest.Builder().build());
			
			// Sets the ad size's height, converted to pixels for this device, as the view's
			// minimum height.
			adView.setMinimumHeight(adSize.getHeightInPixels(this));			
			}
	}
