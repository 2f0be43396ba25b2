/*
 * Two RemotePreferences clients open the same settings through the application's content-provider
 * authority, one writing and one reading. The writer commits one value of every stored type. The
 * main looper is then run so that change notifications reach the reader's listener. The test
 * checks that each value comes back with its type intact and that the listener saw the keys.
 */
package alpha.aquarium.hd.livewallpaper.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alpha.aquarium.hd.livewallpaper.MyApplication;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.crossbowffs.remotepreferences.RemotePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPreferenceProviderTest {

    /**
     * Each call builds a new client on the Robolectric application, so the two clients in the test
     * share only what the provider stores.
     */
    private SharedPreferences open() {
        Context context = RuntimeEnvironment.getApplication();
        return new RemotePreferences(context, MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName);
    }

    @Test
    public void settingsWrittenThroughOneClientAreReadThroughAnotherAndReachItsListener() {
        SharedPreferences writer = open();
        SharedPreferences reader = open();
        List<String> changed = new ArrayList<>();
        // The listener records only the key, so the final check is on which keys arrived, not on
        // their values.
        reader.registerOnSharedPreferenceChangeListener((prefs, key) -> changed.add(key));

        // Each put targets a different type, and commit's boolean result must be true before any
        // read is trusted.
        assertTrue(writer.edit().putString("list_scenery", "14").putInt("fish1", 5).putLong("portrait_photo", 7L)
                .putFloat("gallery-camera-background-offset", -0.2f).putBoolean("checkbox_light", false)
                .putStringSet("list_rotate_scenery", new HashSet<>(Arrays.asList("0", "14"))).commit());
        // Change notifications are queued on the main looper; without idling it, the changed list
        // could still be empty when it is checked.
        ShadowLooper.idleMainLooper();

        assertEquals("14", reader.getString("list_scenery", "0"));
        assertEquals(5, reader.getInt("fish1", 2));
        assertEquals(7L, reader.getLong("portrait_photo", 0L));
        // A delta of 0 makes the float comparison exact, so -0.2f must come back bit for bit.
        assertEquals(-0.2f, reader.getFloat("gallery-camera-background-offset", 0f), 0f);
        assertFalse(reader.getBoolean("checkbox_light", true));
        assertEquals(new HashSet<>(Arrays.asList("0", "14")), reader.getStringSet("list_rotate_scenery", null));
        // Only four of the six written keys are required in changed, and containsAll ignores extra
        // keys and order.
        assertTrue(changed.containsAll(Arrays.asList("list_scenery", "fish1", "checkbox_light", "list_rotate_scenery")));
    }
}
