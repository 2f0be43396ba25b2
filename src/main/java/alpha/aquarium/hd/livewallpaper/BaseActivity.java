/*
 * Base activity that turns on edge-to-edge drawing before the normal creation steps run.
 */
package alpha.aquarium.hd.livewallpaper;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, so it is already in place when subclass setup begins.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
    }
}
