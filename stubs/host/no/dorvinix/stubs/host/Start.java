// The start command (.ci/start FLAVOUR): the app launched as its user launches it, under Robolectric.
package no.dorvinix.stubs.host;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.activities.Tabs;
import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launches the manifest's launcher with the operator stand-in running and follows what the app asks
 * Android to start (Harness.startApp: splash, Tabs, the service, signup, SKYCALL's PIN) until the
 * dialer has the account registered; then prints the texts on the screen and the registration
 * state, and writes a screenshot to target/start-FLAVOUR.png. Run by .ci/start; not part of the
 * tests (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            Tabs tabs = Harness.startApp(server);
            TeliodroidApp app = (TeliodroidApp) tabs.getApplication();
            String flavour = TeliodroidApp.getAppFlavor().replace("_APP", "").toLowerCase(Locale.ROOT);
            View screen = tabs.getWindow().getDecorView();
            DisplayMetrics display = tabs.getResources().getDisplayMetrics();
            screen.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, display.widthPixels, display.heightPixels);

            StringBuilder texts = new StringBuilder();
            texts(screen, texts);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    texts.append("\n  dialog:");
                    texts(dialog.getWindow().getDecorView(), texts);
                }
            }
            String png = "target/start-" + flavour + ".png";
            Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("\n" + TeliodroidApp.getBrandName() + " (" + flavour + "), tab \""
                    + tabs.getTabHost().getCurrentTabTag() + "\":" + texts
                    + "\nRegistration: " + app.getProvisionStatus() + ", number " + app.getActiveNumber()
                    + (ShadowBaresip2JNILib.isRegistered() ? ", registered with the SIP library" : ", not registered")
                    + "\nScreenshot: " + png + "\n");
        } finally {
            server.stop();
        }
    }

    /** Appends the texts of the shown views under view, in order, one a line (of the keypad its keys). */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof KeyboardView) {
            out.append("\n  keypad:");
            for (Keyboard.Key key : ((KeyboardView) view).getKeyboard().getKeys()) {
                out.append(' ').append(key.label);
            }
        } else if (view instanceof TextView) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            out.append("\n  ").append(id).append('"').append(((TextView) view).getText()).append('"');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
