package com.ixnotec.xt9.input;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

/** Does the system's part only: starts the IME service on a text field, as the device would. */
final class ImeHost {
    final IME ime = Robolectric.buildService(IME.class).create().get();
    final EditText field = newField();
    final EditorInfo info = new EditorInfo();

    /** The text field on an activity's window, so that key events reach it too. */
    private static EditText newField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();
        ShadowViewRootImpl window = Shadow.extract(field.getViewRootImpl());
        window.callWindowFocusChanged(true);
        return field;
    }

    /**
     * The first start sets up the languages; the user's choice of language (e.g. 0x109 English,
     * 225 Chinese) is then saved, and the field starts again, as on the next field.
     */
    ImeHost(int languageId) {
        info.inputType = InputType.TYPE_CLASS_TEXT;
        // this IME is the device's input method
        android.provider.Settings.Secure.putString(ime.getContentResolver(),
                android.provider.Settings.Secure.DEFAULT_INPUT_METHOD, "com.ixnotec.xt9.input/.IME");
        // the window token of the input method's window, and the field's connection
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mWindow"), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        ReflectionHelpers.setField(ime, "mStartedInputConnection", field.onCreateInputConnection(info));
        ime.onCreateInputView();
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
        if (ime.getInputMethods().getCurrentInputLanguage().mLanguageId != languageId) {
            InputMethods.saveLanguage(Settings.getPreferences(ime), languageId);
            restart();
        }
    }

    void restart() {
        ime.onFinishInputView(true);
        ime.onStartInputView(info, true);
        ShadowLooper.idleMainLooper();
    }

    /** Each character goes through the input view's key handling as a tap on its key, one after another. */
    void type(String keys) {
        InputView view = ime.getCurrentInputView();
        for (char c : keys.toCharArray()) {
            if (!view.handleKey(c, false, 0)) {
                view.handleCharKey(c, new int[] {c});
            }
            ShadowLooper.idleMainLooper(); // a key event that a key sends reaches the field first
        }
    }

    /** A finger's tap on the centre of the current keyboard's key with this (first) code. */
    void tap(int code) {
        touch(code, 0);
    }

    /** The finger stays on the key past the long-press time. */
    void longPress(int code) {
        touch(code, 600);
    }

    private void touch(int code, long holdMillis) {
        InputView view = ime.getCurrentInputView();
        for (KeyboardEx.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                float x = key.x + key.width / 2f + view.getPaddingLeft();
                float y = key.y + key.height / 2f + view.getPaddingTop();
                long now = SystemClock.uptimeMillis();
                view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
                view.onTouchEvent(MotionEvent.obtain(now, now + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no key " + code + " on " + view.getKeyboard().getKeys().size() + " keys");
    }

    String text() {
        return field.getText().toString();
    }
}
