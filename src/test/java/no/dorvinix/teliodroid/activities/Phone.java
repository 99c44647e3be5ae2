package no.dorvinix.teliodroid.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.inputmethodservice.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import java.time.Duration;

import no.dorvinix.stubs.host.*;
import no.dorvinix.teliodroid.*;

import org.robolectric.shadows.ShadowDialog;

/** What the user does on the dialer and the call screen, for the call tests. */
final class Phone {

    static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Presses the key with code on a keypad for millis. */
    static void press(KeyboardView keys, int code, long millis) {
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                touch(keys, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                touch(keys, MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2);
            }
        }
    }

    static KeyboardView pad() {
        return Harness.<MainActivity>tab("dialer").findViewById(Ids.dialpad);
    }

    /** Types the keys on the dialer's keypad ('+' as a long press on 0). */
    static void type(String keys) {
        for (char c : keys.toCharArray()) {
            press(pad(), c == '+' ? '0' : c, c == '+' ? 1000 : 0);
        }
    }

    static void clear() {
        while (!display().isEmpty()) {
            press(pad(), 999, 0);
        }
    }

    static String display() {
        return text(Harness.<MainActivity>tab("dialer").findViewById(Ids.dialDisplay));
    }

    /** Dials (a long press on call: video) and returns the call screen. */
    static CallActivity dial(String number, boolean video) {
        type(number);
        press(pad(), 998, video ? 1000 : 0);
        return Harness.follow(CallActivity.class);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String status(CallActivity call) {
        return text(call.findViewById(Ids.callStatus));
    }

    /** Connected: the call screen shows the running duration. */
    static boolean established(CallActivity call) {
        return status(call).matches("\\d\\d:\\d\\d");
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last dialog shown whose message holds text, or null. */
    static AlertDialog dialog(String text) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    /** Waits for the call screen to close (after the hang-up button if hangUp) and goes back. */
    static void close(CallActivity call, boolean hangUp) {
        if (hangUp) {
            click(call.findViewById(Ids.hangupButton));
        }
        Harness.waitFor("call screen closed", call::isFinishing);
        Host.resume();
    }
}
