/*
 * Calls the user dictionary service as a remote client would. Each binder from onBind is wrapped
 * so that asInterface returns a Proxy, and every call is marshalled through Parcels into the Stub.
 * The config interface lists the dictionary names. The dictionary interface adds, finds, updates,
 * deletes and walks entries. Two tests also restart a running IME after an add to show that typing
 * then offers the new Chinese phrase or alpha shortcut.
 */
package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A client in another process: the calls cross as parcels through each interface's Proxy and Stub. */
@RunWith(RobolectricTestRunner.class)
public class UserDictionaryServiceTest {
    private static IBinder remote(final IBinder local) {
        // The wrapper is a plain Binder, so asInterface finds no local interface on it and builds
        // the Proxy, while onTransact passes each parcel to the real binder.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    private static UserWord word(String text) {
        UserWord w = new UserWord();
        w.setWord(text);
        return w;
    }

    private static IUserDictionary bind(UserDictionaryService service) {
        // The bind intent's action is the interface's class name, and the service returns a binder
        // for that name.
        return IUserDictionary.Stub.asInterface(remote(service.onBind(new Intent(IUserDictionary.class.getName()))));
    }

    /** The words of a dictionary (word and subs or spell), read from getFirst through getNext. */
    private static List<String> walk(IUserDictionary dict, String name) throws RemoteException {
        List<String> words = new ArrayList<String>();
        UserWord w = new UserWord();
        // getFirst fills w and reports whether there was an entry, and getNext moves on until it
        // returns false. An empty dictionary gives an empty list.
        for (boolean more = dict.getFirst(name, w); more; more = dict.getNext(name, w)) {
            // The trim drops the space left after a word with no substitution, so "xtnine" is read
            // back as "xtnine", while a phrase reads as "你们 nimen".
            words.add((w.getWord() + " " + w.getSubs()).trim());
        }
        return words;
    }

    @Test
    public void aBoundClientListsTheDictionariesAndAddsFindsEditsAndDeletesAWord() throws RemoteException {
        UserDictionaryService service = Robolectric.setupService(UserDictionaryService.class);
        IUserDictionaryConfig config = IUserDictionaryConfig.Stub.asInterface(
                remote(service.onBind(new Intent(IUserDictionaryConfig.class.getName()))));
        List<String> dicts = new ArrayList<String>();
        // The "list" query fills the given list with the dictionary names.
        config.query("list", dicts);
        assertTrue(dicts.toString(), dicts.contains("ChineseSimpDictionary") && dicts.contains("AlphaUdbDictionary"));

        IUserDictionary dict = bind(service);
        assertTrue(dict.add("AlphaUdbDictionary", word("xtnine")));
        assertTrue(dict.find("AlphaUdbDictionary", word("xtnine")));
        assertTrue(walk(dict, "AlphaUdbDictionary").contains("xtnine"));
        assertTrue(dict.update("AlphaUdbDictionary", word("xtnine"), word("xteight")));
        // After the update, the old spelling is gone and only "xteight" remains to delete.
        assertFalse(dict.find("AlphaUdbDictionary", word("xtnine")));
        assertTrue(dict.delete("AlphaUdbDictionary", word("xteight")));
        assertFalse(dict.find("AlphaUdbDictionary", word("xteight")));
    }

    @Test
    public void aChinesePhraseIsReadBackAndOfferedWhenItsPinyinOrBopomofoIsTyped() throws RemoteException {
        // The simplified Chinese host (225) starts before the add, so its restart afterwards is
        // what makes the new phrase reachable.
        ImeHost host = new ImeHost(225);
        IUserDictionary dict = bind(Robolectric.setupService(UserDictionaryService.class));
        UserWord phrase = new UserWord();
        phrase.setPhrase("你们");
        phrase.setSpell("nimen");
        assertTrue(dict.add("ChineseSimpDictionary", phrase));
        assertTrue(walk(dict, "ChineseSimpDictionary").contains("你们 nimen"));
        host.restart();
        host.type("nimen");
        CandidatesListView phrases = ReflectionHelpers.getField(host.ime.getCurrentInputView(), "mCandidatesListView");
        assertEquals("你们", phrases.mSuggestions.get(0).toString());
        assertTrue(dict.delete("ChineseSimpDictionary", phrase));
        assertFalse(walk(dict, "ChineseSimpDictionary").contains("你们 nimen"));

        // The traditional Chinese host is 224, where a phrase is keyed by bopomofo with its tones.
        ImeHost traditional = new ImeHost(224);
        phrase.setPhrase("你人");
        phrase.setSpell("ㄋㄧˇㄖㄣˊ");
        assertTrue(dict.add("ChineseTradDictionary", phrase));
        assertTrue(walk(dict, "ChineseTradDictionary").contains("你人 ㄋㄧˇㄖㄣˊ"));
        traditional.restart();
        // The keys -9 and -8 are the tone keys named here.
        for (int key : new int[] {'ㄋ', 'ㄧ', -9, 'ㄖ', 'ㄣ', -8}) { // the tones ˇ and ˊ
            traditional.tap(key);
        }
        phrases = ReflectionHelpers.getField(traditional.ime.getCurrentInputView(), "mCandidatesListView");
        assertEquals("你人", phrases.mSuggestions.get(0).toString());
    }

    @Test
    public void aShortcutIsOfferedAndAcceptedWhenTyped() throws RemoteException {
        ImeHost host = new ImeHost(0x109);
        UserWord shortcut = word("brb");
        shortcut.setSubs("be right back");
        // The shortcut is stored with "be right back" as its substitution, in the dictionary used
        // for substitutions.
        assertTrue(bind(Robolectric.setupService(UserDictionaryService.class)).add("AlphaAsdbDictionary", shortcut));
        host.restart();
        host.type("brb");
        CandidatesListView list = ReflectionHelpers.getField(host.ime.getCurrentInputView(), "mAlphaWordListView");
        assertEquals("be right back", list.mSuggestions.get(1).toString());
        host.type(" ");
        // Space accepts the offered substitution instead of the typed letters.
        assertEquals("be right back ", host.text());
    }
}
