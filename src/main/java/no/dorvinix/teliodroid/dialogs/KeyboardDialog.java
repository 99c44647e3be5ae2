/*
 * Shows a dialpad dialog whose keys play DTMF tones and echo the typed characters into a title
 * line. The KeyboardView reports each key through this listener. A press starts a tone for that
 * code, and a release or any swipe stops it. The key callback appends the character to the title.
 * The title is cleared each time the dialog is shown, so every opening starts with an empty line.
 */
package no.dorvinix.teliodroid.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.Styles;
import no.dorvinix.teliodroid.Xmls;
import no.dorvinix.teliodroid.util.DtmfTonePlayer;

public class KeyboardDialog extends Dialog implements KeyboardView.OnKeyboardActionListener {
    private static final String tag = KeyboardDialog.class.getName();
    private TextView titleView;
    private DtmfTonePlayer tonePlayer;

    public KeyboardDialog(Context context, boolean speakerOn) {
        super(context, Styles.dialogTheme);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(Layouts.keyboardDialog);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        KeyboardView keyboardView = (KeyboardView) findViewById(Ids.keyboardView);
        Keyboard keyboard = new Keyboard(context, Xmls.keypad);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setKeyboard(keyboard);
        this.titleView = ((TextView) findViewById(Ids.keyboardTitle));
        this.tonePlayer = new DtmfTonePlayer(true, speakerOn);
    }

    public void onKey(int primaryCode, int[] keyCodes) {
        // The key code is cast straight to a char, so the text shown is the character whose value
        // equals the code.
        String key = String.valueOf((char) primaryCode);
        // The title holds at most 18 characters; once it is full, the oldest is dropped so the
        // newest stays visible. For example, "123456789012345678" plus key '9' becomes
        // "234567890123456789".
        if (this.titleView.length() < 18) {
            this.titleView.append(key);
        } else {
            String shown = this.titleView.getText().toString();
            this.titleView.setText(shown.substring(1) + key);
        }
    }

    public void onPress(int primaryCode) {
        this.tonePlayer.sendDigit(primaryCode);
    }

    public void onRelease(int primaryCode) {
        this.tonePlayer.stop();
    }

    public void onText(CharSequence text) {
    }

    public void show() {
        this.titleView.setText("");
        super.show();
    }

    public void swipeDown() {
        this.tonePlayer.stop();
    }

    public void swipeLeft() {
        this.tonePlayer.stop();
    }

    public void swipeRight() {
        this.tonePlayer.stop();
    }

    public void swipeUp() {
        this.tonePlayer.stop();
    }
}
