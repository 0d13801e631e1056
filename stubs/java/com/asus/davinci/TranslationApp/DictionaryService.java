/*
 * Stand-in for the outside translation service that DictionaryActivity binds (the class its bind
 * names); see README.md. It answers from a small Chinese-English word table: the headwords that
 * start with a query, and for a headword its phonetic and an HTML page with its translation.
 */
package com.asus.davinci.TranslationApp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class DictionaryService extends Service {
    /** {Chinese, pinyin, English, English phonetic} */
    private static final String[][] WORDS = {
        {"中", "zhōng", "middle", "ˈmɪdl"},
        {"中国", "zhōng guó", "China", "ˈtʃaɪnə"},
        {"中文", "zhōng wén", "Chinese", "ˌtʃaɪˈniːz"},
        {"你好", "nǐ hǎo", "hello", "həˈləʊ"},
        {"好", "hǎo", "good", "ɡʊd"},
        {"早上好", "zǎo shang hǎo", "good morning", "ɡʊd ˈmɔːnɪŋ"},
        {"我们", "wǒ men", "we", "wiː"},
        {"人", "rén", "person", "ˈpɜːsn"},
    };

    static String[] lookUp(String query) {
        List<String> found = new ArrayList<String>();
        for (String[] w : WORDS) {
            for (String head : new String[] {w[0], w[2]}) {
                if (head.toLowerCase().startsWith(query.toLowerCase()) && !found.contains(head)) {
                    found.add(head);
                }
            }
        }
        return found.isEmpty() ? null : found.toArray(new String[0]);
    }

    static String[] explain(String word) {
        for (String[] w : WORDS) {
            if (w[0].equals(word)) {
                return new String[] {w[1], "<b>" + w[0] + "</b> [" + w[1] + "]<br/>" + w[2], w[0]};
            }
            if (w[2].equalsIgnoreCase(word)) {
                return new String[] {w[3], "<b>" + w[2] + "</b> /" + w[3] + "/<br/>" + w[0], w[2]};
            }
        }
        return new String[] {null, null, null};
    }

    private final IDictionaryService.Stub mBinder = new IDictionaryService.Stub() {
        public String[] getZHtoENWordList(String word) {
            return lookUp(word);
        }

        public String[] getPhoneticAndWebViewContent(String word, boolean toEnglish) {
            return explain(word);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
