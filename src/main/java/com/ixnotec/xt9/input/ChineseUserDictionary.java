/*
 * Implements UserDictionary over the shared ChineseInput engine obtained for a database config
 * file. The constructor creates and starts the engine and records success in mInitialized; the
 * other operations check that flag first and return false, or skip the engine, when it is unset.
 * start picks the engine language, and add, delete and update pass words through to the engine.
 * getFirst and getNext walk the stored words with an index kept in this object, so getFirst must
 * come before a run of getNext calls.
 */
package com.ixnotec.xt9.input;

/**
 * User Dictionary
 *
 * An implementation of UserDictionary
 */
class ChineseUserDictionary implements UserDictionary {

    /**
     * Flag indicating whether UDict was successfully created and started.
     */
    private boolean mInitialized;
    
    /**
     * Default language id.
     */
    private int mDefaultLanguageId;
    /**
     * Last started language id.
     */
    private int mCurrentLanguageId;
    
    /**
     * Engine handle from ChineseInput.getInstance; when it is null mInitialized stays false, so
     * the flag checks keep the other methods away from it.
     */
    private ChineseInput mChineseInput;
    /**
     * Index of the next word getNext asks the engine for; getFirst resets it to 0 and each
     * successful getNext adds 1.
     */
    private int mCurrentWordIndex;

    /**
     * Shared empty value used to clear a word's phrase and spell before each lookup.
     */
    protected String mEmpty = new String();
    /**
     * the buffer to hold the candidate
     */
     protected StringBuilder mPhrase = new StringBuilder( );
     /**
     * the buffer to hold the spell
     */
     protected StringBuilder mSpell = new StringBuilder( );
    
    /**
     * Initializes a new instance of ChineseUserDictionary.
     *
     * @param defaultLanguageId the language id used when a non-Chinese language is started.
     * @param databaseConfigFile the configuration file to be used when creating the UDict.
     */
    public ChineseUserDictionary(int defaultLanguageId, String databaseConfigFile) {
        this.mDefaultLanguageId = defaultLanguageId;
        mChineseInput = ChineseInput.getInstance(databaseConfigFile);
        if(mChineseInput != null) {
            // start is only attempted after create returns true, because && short-circuits;
            // mInitialized stays false if either step fails.
            if (mChineseInput.create() && mChineseInput.start()) {
                mInitialized = true;
            }
        }
    }
    
    /**
     * Set langId for Chinese UDB
     */
    @Override
    public boolean start(int languageId) {   
        if(mChineseInput != null && mInitialized) {
            
            // Any id that is not a Chinese language id falls back to the default id from the
            // constructor, so the engine is handed that id instead.
            if(!InputMethods.Language.isChineseLanguageId(languageId)) {
                mCurrentLanguageId = this.mDefaultLanguageId;
            }
            else {
                mCurrentLanguageId = languageId;
            }
            
            mChineseInput.setLanguage(mCurrentLanguageId);
        }
        // The return value reports only whether the dictionary is initialized, not the outcome of
        // setLanguage, and is false without touching the engine when initialization failed.
        return mInitialized;
    }

    /**
     * Saves a word into the user dictionary.
     * 
     * @param userWord the word to be added.
     * @return true if the word was successfully added to the dictionary.
     */
    @Override
    public boolean add(UserWord userWord) {
        if(!mInitialized) {
            return false;
        }
        
        // Both the phrase and the spell are passed, while delete below identifies a word by its
        // phrase alone.
        return mChineseInput.udbAdd( userWord.getPhrase(), userWord.getSpell() );
    }

    /**
     * Deletes a word from the user dictionary.
     * 
     * @param userWord the word to be deleted.
     * @return true if the word was successfully deleted from the dictionary and false
     * otherwise.
     */
    @Override
    public boolean delete(UserWord userWord) {
        if(!mInitialized) {
            return false;
        }
        
        return mChineseInput.udbDelete( userWord.getPhrase() );
    }

    /**
     * Updates a word in the dictionary.
     * 
     * @param oldWord the word being updated.
     * @param newWord the new, updated word.
     * @return true if the word was successfully updated or false otherwise.
     *
     * @see #add(UserWord)
     * @see #delete(UserWord)
     */
    @Override
    public boolean update(UserWord oldWord, UserWord newWord ) {
        boolean result = false;
        
        if(mInitialized) {
            // Delete runs first; if adding the new word then fails, the old word is added back and
            // false is still returned whatever that re-add gives. If delete fails, nothing is
            // added.
            if(delete(oldWord)){
                if(add(newWord)) {
                    result =  true;
                }
                else {   // recover deletion of old word if failed to add the new word
                    add(oldWord);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Searches a word in the user dictionary. Not supported; always returns false.
     * 
     * @param userWord a template word that is to be matched with the words in the dictionary.
     * @return false
     */
    @Override
    public boolean find(UserWord userWord) {
        if(!mInitialized) {
            return false;
        }
        
        // Lookup is not implemented, so the result is false whether or not the dictionary is
        // initialized.
        return false;
    }

    /**
     * Resets position in the dictionary to the beginning.
     *
     * @param userWord will be filled in with the first word in the dictionary.
     * @return true if the word is filled with first dictionary word. If the dictionary is empty, false is returned
     * and the word's phrase and spell are left empty.
     */
    @Override
    public boolean getFirst(UserWord userWord) {
        boolean result = false;
        
        if(mInitialized) {
            // Resetting the index before delegating makes getFirst the same as getNext from index
            // 0.
            mCurrentWordIndex = 0;
            result = getNext(userWord);
        }
        
        return result;
    }

    /**
     * Moves forward to the next word in the dictionary.
     *
     * @param userWord will be filled in with the next word in the dictionary.
     * @return true if the word is filled with next dictionary word. If the last word has been processed, false
     * is returned and the word's phrase and spell are left empty.
     */
    @Override
     public boolean getNext(UserWord userWord) {
        boolean result = false;
        
        if(mInitialized) {
            // Clearing first means a failed lookup leaves the word with an empty phrase and spell
            // rather than its previous values.
            userWord.setPhrase(mEmpty);
            userWord.setSpell(mEmpty);
            if(mChineseInput.udbGetNext(mCurrentWordIndex, mPhrase, mSpell))
            {
                // The shared buffers are copied into new strings, so later lookups that reuse
                // mPhrase and mSpell do not change the word just returned.
                userWord.setPhrase( new String( mPhrase ) );
                userWord.setSpell( new String( mSpell ) );
                // The index only moves on success, so once the engine reports no word at, say,
                // index 5, further calls keep asking for index 5 and keep returning false.
                mCurrentWordIndex++;
                result = true;
            }
        }
        
        return result;
    }

    /**
     * Finalizes usage of the user dictionary by resetting the current language id.
     */
    @Override
    public void finish() {
        // Only the language id is reset; the engine is not stopped and mInitialized is unchanged,
        // so later calls keep working.
        mCurrentLanguageId = 0;
    }

    /**
     * Reports true only when the dictionary is initialized and the engine's key count is above
     * zero; with mInitialized false the && skips getKeyCount.
     */
    @Override
    public boolean hasActiveSequence() {
        return (mInitialized && mChineseInput.getKeyCount() > 0); 
    }
}
