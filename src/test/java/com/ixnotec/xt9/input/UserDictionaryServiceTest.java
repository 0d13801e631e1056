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

/** A client in another process: the calls cross as parcels through each interface's Proxy and Stub. */
@RunWith(RobolectricTestRunner.class)
public class UserDictionaryServiceTest {
    private static IBinder remote(final IBinder local) {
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

    @Test
    public void aBoundClientListsTheDictionariesAndAddsFindsEditsAndDeletesAWord() throws RemoteException {
        UserDictionaryService service = Robolectric.setupService(UserDictionaryService.class);
        IUserDictionaryConfig config = IUserDictionaryConfig.Stub.asInterface(
                remote(service.onBind(new Intent(IUserDictionaryConfig.class.getName()))));
        List<String> dicts = new ArrayList<String>();
        config.query("list", dicts);
        assertTrue(dicts.toString(), dicts.contains("ChineseSimpDictionary") && dicts.contains("AlphaUdbDictionary"));

        IUserDictionary dict = IUserDictionary.Stub.asInterface(
                remote(service.onBind(new Intent(IUserDictionary.class.getName()))));
        assertTrue(dict.add("AlphaUdbDictionary", word("xtnine")));
        assertTrue(dict.find("AlphaUdbDictionary", word("xtnine")));
        UserWord first = new UserWord();
        assertTrue(dict.getFirst("AlphaUdbDictionary", first));
        assertEquals("xtnine", first.getWord());
        assertTrue(dict.update("AlphaUdbDictionary", word("xtnine"), word("xteight")));
        assertFalse(dict.find("AlphaUdbDictionary", word("xtnine")));
        assertTrue(dict.delete("AlphaUdbDictionary", word("xteight")));
        assertFalse(dict.find("AlphaUdbDictionary", word("xteight")));
    }
}
