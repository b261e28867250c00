package bradafen.lawyerpro;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import firmserver.FirmServer;
import retrofit2.Retrofit;

/**
 * Test helper: one stand-in firm server per test JVM (the app keeps its Retrofit, and with it the
 * REST base URL, for the whole run, so the port must not change), reset to its seed data and
 * written into the app's settings as a fresh install that was pointed at it would have them.
 * Retrofit calls back on the main thread only on Android, which it tells by the VM name; here it
 * is made to take Android's way, as on a device, before the app first builds its Retrofit.
 */
public final class TestBackend {

    private static FirmServer sServer;

    private TestBackend() {
    }

    /** Call from a Robolectric test (the app must exist): starts or resets the server, writes the prefs. */
    public static synchronized FirmServer start() {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        if (sServer == null) {
            sServer = FirmServer.start(0);
        } else {
            sServer.reset();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("service_url", sServer.soapUrl())
                .putString("rest_url", sServer.restBaseUrl())
                .commit();
        return sServer;
    }
}
