package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.asus.davinci.TranslationApp.DictionaryService;
import com.ixnotec.xt9.input.xdict.DictionaryActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    private static final ComponentName SERVICE =
            new ComponentName("com.asus.davinci.TranslationApp", DictionaryService.class.getName());
    private ActivityController<DictionaryActivity> dictionary;

    /** The IME's dictionary key opens the activity; the mode is static, so each test starts closed. */
    private DictionaryActivity open(ImeHost host, int languageId) {
        IME.mnDictionaryMode = -1;
        // the system's part: the bind reaches the translation service's stand-in
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(SERVICE,
                Robolectric.setupService(DictionaryService.class).onBind(null));
        host.tap(-24);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(languageId, intent.getIntExtra("languageId", 0));
        dictionary = Robolectric.buildActivity(DictionaryActivity.class, intent).setup();
        DictionaryActivity activity = dictionary.get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private FrameLayout lookUp(DictionaryActivity activity, String word) {
        ((EditText) activity.findViewById(R.id.dictionary_edit_text)).setText(word);
        activity.findViewById(R.id.dictionary_translate_button).performClick();
        ShadowLooper.idleMainLooper();
        return (FrameLayout) activity.findViewById(R.id.dictionary_listview);
    }

    /** Waits in real time for what the service's worker thread posts to the main thread. */
    private static void awaitWorker(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void aWordGivesItsListAndAPickedWordReachesTheField() throws InterruptedException {
        // a device sold in China: the dictionary key opens the Chinese-English word lists
        ShadowSystemProperties.override("ro.product.name", "CN_epad");
        ImeHost host = new ImeHost(0x109);
        DictionaryActivity activity = open(host, 225);
        ListView list = (ListView) lookUp(activity, "中").getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("中国", list.getAdapter().getItem(1));
        // a picked row opens its page, which the service's worker thread fetches
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TextView spell = ReflectionHelpers.getField(activity, "m_wordPhoneticTextView");
        awaitWorker(() -> spell.getText().length() > 0);
        assertEquals("zhōng guó", spell.getText().toString());
        WebView page = ReflectionHelpers.getField(activity, "m_expWebView");
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("China"));
        activity.commitText("中国");
        ShadowLooper.idleMainLooper();
        host.ime.onStartInput(host.info, true); // the field starts again when the dictionary closes
        assertEquals("中国", host.text());
    }

    @Test
    public void anUnknownWordShowsTheNotFoundView() throws InterruptedException {
        // English to the other language: the page is asked for at once, on the worker thread, which
        // waits for the service while its process restarts
        DictionaryActivity activity = open(new ImeHost(0x109), 265);
        ServiceConnection connection = ReflectionHelpers.getField(activity, "mDictionaryServiceConnection");
        connection.onServiceDisconnected(SERVICE);
        FrameLayout frame = lookUp(activity, "xyz");
        connection.onServiceConnected(SERVICE, Robolectric.setupService(DictionaryService.class).onBind(null));
        awaitWorker(() -> frame.getChildCount() > 0);
        TextView notFound = (TextView) frame.getChildAt(0);
        assertEquals(activity.getString(R.string.xdict_word_not_exist), notFound.getText().toString());
        // the keyboard's service, made again while the dictionary is open, has no mode to go back to
        new ImeHost(0x109);
        dictionary.pause().stop();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, IME.mnDictionaryMode);
    }
}
