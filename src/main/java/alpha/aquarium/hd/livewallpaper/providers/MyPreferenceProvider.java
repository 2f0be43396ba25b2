package alpha.aquarium.hd.livewallpaper.providers;

import alpha.aquarium.hd.livewallpaper.MyApplication;

import com.crossbowffs.remotepreferences.RemotePreferenceProvider;

/**
 * provider para que los proceso de los fragmentos puedan accesar a las configuraciones desde los processos hijos
 */
public class MyPreferenceProvider extends RemotePreferenceProvider {

    /**
     * The authority and preference file name must match what RemotePreferences clients use in
     * RotateSceneryDialog, or reads and writes will not reach this file.
     */
    public MyPreferenceProvider() {
        super(MyApplication.remotePrefsAuthority, new String[]{MyApplication.settingsPrefsName});
    }

}
