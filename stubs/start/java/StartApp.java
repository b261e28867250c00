// The start command (README, "Run"): the host's part only. It starts the stand-in firm server
// (stubs/backend) on a free port, points the app's settings at it as a fresh install would have
// them (prefs service_url and rest_url, nothing else), launches the launcher screen
// landing.ui.TabbedActivity under Robolectric, follows it to the screen it shows, saves a PNG of
// that screen and prints its visible text. It is run only by `mvn -B -Pstart test`, never by the
// test command.

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import bradafen.lawyerpro.landing.ui.TabbedActivity;
import firmserver.FirmServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FirmServer server = FirmServer.start(0);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("service_url", server.soapUrl())
                    .putString("rest_url", server.restBaseUrl())
                    .commit();

            Activity activity = Robolectric.buildActivity(TabbedActivity.class).setup().get();
            // A screen that hands over to another (TabbedActivity opens sign-in when nobody is
            // signed in) is followed to the one that stays.
            Intent next;
            while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File(System.getProperty("start.dir", "target/start"));
            dir.mkdirs();
            File png = new File(dir, "screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            StringBuilder text = new StringBuilder();
            collectText(root, text);
            System.out.println("Firm server: " + server.soapUrl() + " , " + server.restBaseUrl());
            System.out.println("Screen shown: " + activity.getClass().getName());
            System.out.println("Picture: " + png.getAbsolutePath());
            System.out.println("Visible text:\n" + text);
        } finally {
            server.stop();
        }
    }

    /** Text of the shown text views, in layout order; an empty field shows its hint. */
    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
