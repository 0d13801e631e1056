package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** English on the phone keypad (layout 1536): predictive ("ambig") and multitap ("abc") typing. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
    /**
     * The tool bar, slid open, shows the keyboard button: a tap cycles QWERTY to the keypad, a
     * long press opens the layout menu, where the keypad is picked.
     */
    private static ImeHost onKeypad(boolean byMenu) {
        ImeHost host = new ImeHost(0x109);
        ToolBar bar = ReflectionHelpers.getField(host.ime, "mToolBar");
        bar.findViewById(R.id.tool_bar_slide_open).performClick();
        View button = bar.findViewById(R.id.tool_bar_keyboard_cycling_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        if (byMenu) {
            button.performLongClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            ListView menu = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
            menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        } else {
            button.performClick();
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the IME switches the view after
        assertEquals(1536, host.ime.getCurrentInputView().getKeyboard().getKdbId());
        return host;
    }

    @Test
    public void digitKeysOfferTheWordsThatFitThemAndAPickIsCommitted() {
        ImeHost host = onKeypad(false);
        for (char key : "4663".toCharArray()) {
            host.tap(key);
        }
        AlphaInputView view = (AlphaInputView) host.ime.getCurrentInputView();
        CandidatesListView list = ReflectionHelpers.getField(view, "mAlphaWordListView");
        assertEquals("[good, home, gone]", list.mSuggestions.subList(0, 3).toString()); // then longer words
        assertEquals("good", host.text());
        view.selectWord(1, list.mSuggestions.get(1), list);
        assertEquals("home", host.text().trim());
    }

    @Test
    public void theXT9KeyTogglesMultitapWhereTapsOfAKeyCycleItsLetters() {
        ImeHost host = onKeypad(true);
        host.longPress(-19);
        AlphaInputView view = (AlphaInputView) host.ime.getCurrentInputView();
        assertEquals(103, view.getKeyboard().getKeys().get(3).codes[0]); // the 4 key: g h i 4
        host.tap('g');
        host.tap('g');
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS); // the multitap timeout keeps h
        host.tap('d');
        host.tap('d');
        assertEquals("he", host.text());
        host.tap(' ');
        host.longPress(-19);
        assertEquals('4', view.getKeyboard().getKeys().get(3).codes[0]);
    }
}
