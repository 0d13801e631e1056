/*
 * Adds words through the user dictionary activity and follows them into typing. The add helper
 * picks the first menu item, fills the dialog's word field and confirms it. The test checks the
 * list count after an empty add and a real add, checks the new row's title, checks that typing its
 * first letters offers the word, and deletes it from its row. Counts are taken relative to the
 * start.
 */
package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserDictionaryTest {
    private static void add(UserDictionaryView view, String word) {
        // Menu.FIRST opens the add dialog, which is the latest dialog shown.
        shadowOf(view).clickMenuItem(Menu.FIRST);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userword_edit)).setText(word);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addedWordsAreListedOfferedWhenTypingAndDeleted() {
        ImeHost host = new ImeHost(0x109);
        UserDictionaryView view = Robolectric.buildActivity(UserDictionaryView.class).setup().get();
        ListAdapter list = view.getListAdapter();
        int count = list.getCount(); // the engine may hold words of earlier runs in this process
        add(view, "");
        assertEquals("an empty word is refused", count, list.getCount());
        add(view, "xtnine");
        assertEquals(count + 1, list.getCount());
        // The new word appears at index count, so it sits after every word already listed.
        android.view.View row = list.getView(count, null, new FrameLayout(view));
        assertEquals("xtnine", ((android.widget.TextView) row.findViewById(R.id.title)).getText().toString());

        host.type("xtn");
        CandidatesListView words = ReflectionHelpers.getField(host.ime.getCurrentInputView(), "mAlphaWordListView");
        assertTrue(words.mSuggestions.toString(), words.mSuggestions.toString().contains("xtnine"));

        // The row's delete button removes the word, bringing the count back.
        row.findViewById(R.id.delete).performClick();
        assertEquals(count, list.getCount());
    }
}
