package no.dorvinix.teliodroid.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.widget.TextView;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.Styles;
import no.dorvinix.teliodroid.Xmls;
import no.dorvinix.teliodroid.util.DtmfTonePlayer;

public class KeyboardDialog extends Dialog implements KeyboardView.OnKeyboardActionListener {
    private static final String tag = KeyboardDialog.class.getName();
    private TextView titleView;
    private DtmfTonePlayer keyHelper;

    public KeyboardDialog(Context paramContext, boolean paramBoolean) {
        super(paramContext, Styles.dialogTheme);
        getWindow().requestFeature(1);
        setContentView(Layouts.keyboardDialog);
        getWindow().setFormat(1);
        getWindow().addFlags(4096);
        KeyboardView localKeyboardView = (KeyboardView) findViewById(Ids.keyboardView);
        Keyboard localKeyboard = new Keyboard(paramContext, Xmls.keypad);
        localKeyboardView.setOnKeyboardActionListener(this);
        localKeyboardView.setKeyboard(localKeyboard);
        this.titleView = ((TextView) findViewById(Ids.keyboardTitle));
        this.keyHelper = new DtmfTonePlayer(true, paramBoolean);
    }

    public void onKey(int paramInt, int[] paramArrayOfInt) {
        String str1 = "onKey=" + paramInt;
        String str2 = String.valueOf((char) paramInt);
        if (this.titleView.length() < 18) {
            this.titleView.append(str2);
        } else {
            String str3 = this.titleView.getText().toString();
            this.titleView.setText(str3.substring(1) + str2);
        }
    }

    public void onPress(int paramInt) {
        this.keyHelper.sendDigit(paramInt);
    }

    public void onRelease(int paramInt) {
        this.keyHelper.stop();
    }

    public void onText(CharSequence paramCharSequence) {
        String str = "onText=" + paramCharSequence;
    }

    public void show() {
        this.titleView.setText("");
        super.show();
    }

    public void swipeDown() {
        this.keyHelper.stop();
    }

    public void swipeLeft() {
        this.keyHelper.stop();
    }

    public void swipeRight() {
        this.keyHelper.stop();
    }

    public void swipeUp() {
        this.keyHelper.stop();
    }
}
