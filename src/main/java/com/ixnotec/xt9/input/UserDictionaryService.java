/*
 * A bound service that answers two binder interfaces, picked in onBind by the intent action, and
 * shares one set of fields between them. The config stub reports which user dictionaries exist and
 * which one fits the saved language. The dictionary stub sends add, delete, find, iteration and
 * session calls, by name, to one of four dictionary objects built in onCreate.
 * loadAvailableLanguages rebuilds the language list, default Chinese modes, selected language and
 * current input mode from InputMethods, and many calls run it first. onCreate must have run before
 * any stub call, because only it fills mDictionaries.
 */
package com.ixnotec.xt9.input;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UserDictionaryService  extends Service

{
    public static String TAG = "UserDictionaryService";

    /**
     * Language ids compared with the saved and available languages; onCreate hands each one to its
     * dictionary, and both alpha dictionaries get DEFAULT_ALPHA_LANGUAGE.
     */
    public static int DEFAULT_ALPHA_LANGUAGE = InputMethods.Language.ENGLISH_LANGUAGEID;
    public static int DEFAULT_CHINESE_TRAD_LANGUAGE = InputMethods.Language.CHINESE_TRAD_LANGUAGEID;
    public static int DEFAULT_CHINESE_SIMP_LANGUAGE = InputMethods.Language.CHINESE_SIMP_LANGUAGEID;

    private Context mContext;
    private DatabaseConfig mDatabaseConfig;
    /**
     * Keys are the four fixed names put in by onCreate; lookups are case-sensitive, and an unknown
     * name gives null, which each stub method turns into false or no action.
     */
    private HashMap<String, UserDictionary> mDictionaries;

    /**
     * Replaced by a new list on every loadAvailableLanguages call; holds every available language
     * id from the last load.
     */
    private volatile LinkedList<Integer> mLanguages;

    /**
     * Id of the current input language at the last load; passed as the fallback to every
     * getSavedLanguage call.
     */
    private int mDefaultLanguageId;
    /**
     * Input modes that start saves when it switches to a Chinese language; loadAvailableLanguages
     * overwrites each with the first enabled mode it finds, and keeps the old value if none is
     * enabled.
     */
    private String mDefaultSimplifyMode = "pinyin";
    private String mDefaultTraditionalMode = "bpmf";

    /**
     * Set only by loadAvailableLanguages; isLanguageChange compares the saved mode against it.
     */
    private String mCurrentInputMode;
    /**
     * Reset to mDefaultLanguageId by every load, then overwritten with the saved language by
     * query("default") and start.
     */
    private int mCurrentUserSelectedLanguageId;

    /**
     * Last word that add or update stored; read by getCurrentUserWord and replaced by an empty
     * word on reset.
     */
    private UserWord mCurrentUserWord = new UserWord();

    private final IUserDictionaryConfig.Stub mIUserDictionaryConfig =

        new IUserDictionaryConfig.Stub() {
            // Appends to the caller's list and never clears it. "list" adds each Chinese name only
            // when its id is among the loaded languages, then both alpha names every time.
            // "default" adds exactly one name, chosen from the saved language; for example, a
            // saved id that isChineseTraditional accepts yields ChineseTradDictionary. Any other
            // filter adds nothing.
            public void query(String filter, List<String> dicts) throws RemoteException{
                
                Debug.trace(TAG, "query(" + filter + ")");
                
                // Reload so the contains checks see the current configuration; it also resets
                // mCurrentUserSelectedLanguageId, which the "default" branch then replaces with
                // the saved choice.
                loadAvailableLanguages();

                if (filter.equalsIgnoreCase("list")){

                    if (mLanguages.contains(DEFAULT_CHINESE_SIMP_LANGUAGE)) {
                      dicts.add("ChineseSimpDictionary");
                    }
                    if (mLanguages.contains(DEFAULT_CHINESE_TRAD_LANGUAGE)) {
                        dicts.add("ChineseTradDictionary");
                    }
                    // English User Dictionary
                    dicts.add("AlphaUdbDictionary");
                    // English Auto WordCompletion Dictionary
                    dicts.add("AlphaAsdbDictionary");
                    
                } else if (filter.equalsIgnoreCase("default")){
                                        
                	mCurrentUserSelectedLanguageId = InputMethods.getSavedLanguage(Settings.getPreferences(mContext), mDefaultLanguageId);

                    if (InputMethods.Language.isChineseSimplified( mCurrentUserSelectedLanguageId ) == true) {
                        dicts.add("ChineseSimpDictionary");
                    } else
                    if (InputMethods.Language.isChineseTraditional( mCurrentUserSelectedLanguageId ) == true) {
                        dicts.add("ChineseTradDictionary");
                    } else {                      	
                        dicts.add("AlphaUdbDictionary");
                    }
                    
                }
                Debug.trace(TAG, "query(" + filter + ") -> " + dicts.toString());
            }

            // The availability call reloads first, so when it is false the right side compares
            // against the current input language's id that the load has just set.
            public boolean isSupportChineseTraditional() {
                return ( isChineseTraditionalAvailable() || ( mCurrentUserSelectedLanguageId == DEFAULT_CHINESE_TRAD_LANGUAGE ) );
            }

            // Reads preferences without reloading or storing anything, so it compares against
            // whatever the last load, query("default") or start left behind. It is true when the
            // saved language differs, or when the tracked id is one of the two Chinese ids and the
            // saved mode differs, ignoring case. A language with no saved mode falls back to
            // mCurrentInputMode and so counts as no change. For example, tracked and saved are
            // both the simplified id, the saved mode is "stroke" and mCurrentInputMode is
            // "pinyin": the result is true.
            public boolean isLanguageChange() {
                int newLang  = InputMethods.getSavedLanguage(Settings.getPreferences(mContext), mDefaultLanguageId);
                
                if (
                    ( mCurrentUserSelectedLanguageId != newLang )
                    ||
                    ( ( ( mCurrentUserSelectedLanguageId == DEFAULT_CHINESE_TRAD_LANGUAGE ) ||
                        ( mCurrentUserSelectedLanguageId == DEFAULT_CHINESE_SIMP_LANGUAGE ) )
                        &&
                        !mCurrentInputMode.equalsIgnoreCase( InputMethods.getSavedInputMode(Settings.getPreferences(mContext), newLang, mCurrentInputMode) )
                    )

                   )
                {                
                    return true;
                } else {
                    return false;
                }
            }


            public boolean isChineseTraditionalAvailable() {
                loadAvailableLanguages();

                return ( ( mLanguages != null )
                    &&
                    mLanguages.contains(DEFAULT_CHINESE_TRAD_LANGUAGE) );
            }

            public boolean isSupportChineseSimplify() {
                return ( isChineseSimplifyAvailable() || ( mCurrentUserSelectedLanguageId == DEFAULT_CHINESE_SIMP_LANGUAGE ) );

            }

            public boolean isChineseSimplifyAvailable() {
                loadAvailableLanguages();
                return ( ( mLanguages != null )
                        &&
                        mLanguages.contains( DEFAULT_CHINESE_SIMP_LANGUAGE ) );
            }

            // Reads the preference directly and leaves mCurrentUserSelectedLanguageId unchanged.
            public int getCurrentUserSelectedLanguageId() {
                return InputMethods.getSavedLanguage(Settings.getPreferences(mContext), mDefaultLanguageId);
            }
        };

    private final IUserDictionary.Stub mIUserDictionary =
        new IUserDictionary.Stub() {

            private final String TAG = "IUserDictionary";

            // Only a successful add records the word as current; a failed add or an unknown name
            // leaves mCurrentUserWord as it was.
            public boolean add(String dict, UserWord word) throws RemoteException{
                UserDictionary entry = mDictionaries.get(dict);
                if (entry != null){
                	if (entry.add(word)) {
                		mCurrentUserWord = word;
                		return true;
                	} else 
                		return false;
                } else {
                    return false;
                }

            }

            // Returns the stored reference as it is; add and update store the caller's object
            // rather than a copy.
            public UserWord getCurrentUserWord() {
                return mCurrentUserWord;
            }
            
            public void resetCurrentUserWord() {
            	mCurrentUserWord = new UserWord();
            }

            public boolean delete(String dict, UserWord word) throws RemoteException{
                UserDictionary entry = mDictionaries.get(dict);
                if (entry != null){
                    return entry.delete(word);
                } else {
                    return false;
                }
            }

            public boolean find(String dict, UserWord word) throws RemoteException{
                UserDictionary entry = mDictionaries.get(dict);
                if (entry != null){
                    return entry.find(word);
                } else {
                    return false;
                }
            }

            // The entry fills the caller's word; for an unknown name the word is left untouched
            // and the result is false.
            public boolean getFirst(String dict, UserWord word) throws RemoteException{
                boolean res = false;
                UserDictionary entry = mDictionaries.get(dict);
                if (entry != null){
                    res = entry.getFirst(word);
                }
                return res;
            }

            public boolean getNext(String dict, UserWord word) throws RemoteException{
                boolean res = false;
                UserDictionary entry = mDictionaries.get(dict);
                if (entry != null){
                    res = entry.getNext(word);
                }
                return res;
            }

            // On success wordNew becomes current. If a known dictionary refuses the update,
            // wordOld becomes current. An unknown name changes nothing.
            public boolean update(String dict, UserWord wordOld, UserWord wordNew) throws RemoteException{
                UserDictionary entry = mDictionaries.get(dict);
                if (entry != null){
                    if (entry.update(wordOld, wordNew)) {
                    	mCurrentUserWord = wordNew;
                    	return true;
                    }
                    
                    mCurrentUserWord = wordOld;
                }

                return false;
            }

            // Reloads languages, then for a known name rereads the saved language. Opening a
            // Chinese dictionary whose language is available but not selected saves that language,
            // together with the default mode from the load, as the user's choice. For example,
            // with an alpha language saved, "ChineseSimpDictionary" and the simplified id
            // available, the saved language becomes the simplified id with mDefaultSimplifyMode,
            // and the entry starts with that id.
            public boolean start(String name) {
            	loadAvailableLanguages();
            	
                UserDictionary entry = mDictionaries.get(name);
                if (entry != null){
                	
                    mCurrentUserSelectedLanguageId = InputMethods.getSavedLanguage(Settings.getPreferences(mContext), mDefaultLanguageId);
                    
                    if (name.equalsIgnoreCase("ChineseSimpDictionary")) {
                    	if ( ( mCurrentUserSelectedLanguageId != DEFAULT_CHINESE_SIMP_LANGUAGE )
                    		 &&
                    		 ( mLanguages != null )
                    		 &&
                    		 mLanguages.contains( DEFAULT_CHINESE_SIMP_LANGUAGE )
                    		)
                    	{
                    		mCurrentUserSelectedLanguageId = DEFAULT_CHINESE_SIMP_LANGUAGE;
                			InputMethods.saveLanguage(Settings.getPreferences(mContext), mCurrentUserSelectedLanguageId);
                			InputMethods.saveInputMode(Settings.getPreferences(mContext), mCurrentUserSelectedLanguageId, mDefaultSimplifyMode);
                    	}
                    } else if (name.equalsIgnoreCase("ChineseTradDictionary")) {
                    	
                    	if (( mCurrentUserSelectedLanguageId != DEFAULT_CHINESE_TRAD_LANGUAGE )
                       		 &&
                       		 ( mLanguages != null )
                       		 &&
                       		 mLanguages.contains( DEFAULT_CHINESE_TRAD_LANGUAGE )
                       		)
                           	{
                               	mCurrentUserSelectedLanguageId = DEFAULT_CHINESE_TRAD_LANGUAGE;
                           		InputMethods.saveLanguage(Settings.getPreferences(mContext), mCurrentUserSelectedLanguageId);
                           		InputMethods.saveInputMode(Settings.getPreferences(mContext), mCurrentUserSelectedLanguageId, mDefaultTraditionalMode);
                           	}
                    }
                    
                    // Alpha dictionaries start with whatever saved language was read above, since
                    // neither Chinese branch applies to them.
                    return entry.start(mCurrentUserSelectedLanguageId);
                }
                return false;
            }

            public void finish(String name) throws RemoteException{
                UserDictionary entry = mDictionaries.get(name);
                if (entry != null){
                    entry.finish();
                }
            }


            // An unknown name reports no active sequence.
            public boolean hasActiveSequence(String name) throws RemoteException{
                UserDictionary entry = mDictionaries.get(name);
                if (entry != null){
                    return entry.hasActiveSequence();
                }
                return false;
            }

            // True only while a Chinese language is saved and its mode is exactly "stroke" or
            // "bpmf". A missing mode defaults to "bpmf" and so counts as true. compareTo is
            // case-sensitive, unlike the check in isLanguageChange.
            public boolean isStrokeOrBPMFMode() {
            	
            	int langId = InputMethods.getSavedLanguage(Settings.getPreferences(mContext), mDefaultLanguageId);
            	
                if (
                	( langId == DEFAULT_CHINESE_SIMP_LANGUAGE )
                    ||
                    ( langId == DEFAULT_CHINESE_TRAD_LANGUAGE )
                   )
                {
                	
                	String mode = InputMethods.getSavedInputMode(Settings.getPreferences(mContext), langId, "bpmf");
                	if ( ( "stroke".compareTo( mode ) == 0 ) || ("bpmf".compareTo( mode ) == 0 ) ) {
                		return true;
                	}
                      
                }
                	
                return false;
            }

            // Same gate as isStrokeOrBPMFMode. Here a missing mode defaults to "pinyin", so a
            // Chinese language with no saved mode reports pinyin.
            public boolean isPinyinMode() {
                if (   
                    ( InputMethods.getSavedLanguage(Settings.getPreferences(mContext), mDefaultLanguageId) == DEFAULT_CHINESE_SIMP_LANGUAGE )
                    ||
                    ( InputMethods.getSavedLanguage(Settings.getPreferences(mContext), mDefaultLanguageId) == DEFAULT_CHINESE_TRAD_LANGUAGE )
                   )
                {
                	
                    String mode = InputMethods.getSavedInputMode(Settings.getPreferences(mContext), InputMethods.getSavedLanguage(Settings.getPreferences(mContext), mDefaultLanguageId), "pinyin");
                    if ( "pinyin".compareTo( mode ) == 0 ) {
                    	return true;
                    }
                }
                    
                return false;
            }


        };

    /**
     * Uses a fresh InputMethods synced with the user configuration. For each Chinese input
     * language it takes the first enabled mode as that script's default, then lists every
     * available language id and takes the default id, selected id and mode from the current input
     * language. Because the selected id is reset here, callers that need the saved choice must
     * reread it afterwards.
     */
    private void loadAvailableLanguages() {

        InputMethods imm = new InputMethods(this);

        // Sync must come before any of the reads below so the lists reflect the current settings.
        imm.syncWithCurrentUserConfiguration();

        // filled first and then published, as binder threads read it at any time
        LinkedList<Integer> languages = new LinkedList<Integer>();

        Iterator<InputMethods.Language> it = imm.getChineseInputLanguages().iterator();
        while (it.hasNext()) {

            InputMethods.Language lang = it.next();

            // Two separate checks, not else-if, so a language that passes both tests sets both
            // defaults.
            if (InputMethods.Language.isChineseSimplified( lang.mLanguageId )) {               	

                Iterator<InputMethods.InputMode> modeIterator = lang.getChineseInputModes().iterator();
                while(modeIterator.hasNext()) {
                    InputMethods.InputMode input = modeIterator.next();
                    if (input.isEnabled()) {
                        mDefaultSimplifyMode = input.mInputMode;
                        break;
                    }
                }
            }
                
            if (InputMethods.Language.isChineseTraditional( lang.mLanguageId )) {

                Iterator<InputMethods.InputMode> modeIterator = lang.getChineseInputModes().iterator();
                while(modeIterator.hasNext()) {
                    InputMethods.InputMode input = modeIterator.next();
                    if (input.isEnabled()) {
                        mDefaultTraditionalMode = input.mInputMode;
                        break;
                    }
                }
            }
        }
        
        
        Iterator<Integer> langIt = imm.getAvailablelanguages().iterator();
        while (langIt.hasNext()) {
            int languageId = langIt.next();
            languages.add(new Integer(languageId));
        }
        mLanguages = languages;

        mDefaultLanguageId = imm.getCurrentInputLanguage().mLanguageId;
        mCurrentUserSelectedLanguageId = mDefaultLanguageId;
        mCurrentInputMode = imm.getCurrentInputLanguage().getCurrentInputMode().mInputMode;
    }
    
    /**
     * mContext is the service itself. All four dictionaries are built from the same database
     * configuration file.
     */
    public void onCreate() {
        mContext = this;
        
        if (mDatabaseConfig == null){
            mDatabaseConfig = new DatabaseConfig(this);
        }

        mDictionaries = new HashMap<String, UserDictionary>();
        mDictionaries.put("AlphaUdbDictionary", new AlphaUserDictionary(DEFAULT_ALPHA_LANGUAGE, mDatabaseConfig.getDatabaseConfigureFile()));
        mDictionaries.put("AlphaAsdbDictionary", new AlphaUserDictionary.AutoSubWords(DEFAULT_ALPHA_LANGUAGE, mDatabaseConfig.getDatabaseConfigureFile()));
        mDictionaries.put("ChineseSimpDictionary", new ChineseUserDictionary(DEFAULT_CHINESE_SIMP_LANGUAGE,  mDatabaseConfig.getDatabaseConfigureFile()));
        mDictionaries.put("ChineseTradDictionary", new ChineseUserDictionary(DEFAULT_CHINESE_TRAD_LANGUAGE,  mDatabaseConfig.getDatabaseConfigureFile()));
    }


    /**
     * After clearing, every stub lookup finds nothing and returns false or does nothing.
     */
    public void onDestroy() {
        super.onDestroy();
        mDictionaries.clear();;
    }
    
    public IBinder onBind(Intent intent) {

        Debug.trace(TAG,"onBind(): action = " + intent.getAction());

        // The action must equal the interface's fully qualified class name. Any other action, or
        // none, gives null, so the client gets no interface.
        return IUserDictionaryConfig.class.getName().equals(intent.getAction())
                ? mIUserDictionaryConfig
                    : IUserDictionary.class.getName().equals(intent.getAction())
                    ? mIUserDictionary
                    : null;
    }


}
