/*
 * Wraps an AlphaInput session as a UserDictionary over its user database, with a nested subclass
 * that sends the same operations to the autosub database along with substitutions. The constructor
 * creates and starts the session and records success in mInitialized. Every add, delete, update,
 * find and fetch checks that flag and returns false without touching AlphaInput when it is unset.
 * Entries are listed by calling getFirst once, then getNext until it returns false, with a reused
 * StringBuilder carrying state from call to call.
 */
package com.ixnotec.xt9.input;

/**
 * User dictionary backed by the AlphaInput user database.
 */
public class AlphaUserDictionary implements UserDictionary {

    protected int mDefaultLanguageId;
    protected int mCurrentLanguageId;
    protected AlphaInput mAlphaInput;
    protected boolean mInitialized;
    /**
     * Shared empty string written into the caller's word before each fetch, so a failed fetch
     * leaves the word empty and the fetch reports false.
     */
    protected String mEmpty = new String();

    private static final String TAG = "AlphaUserDictionary";
    /**
     * Buffer handed to udbGetNext on every call, so whatever one call leaves in it is what the
     * next call receives; getFirst empties it to restart the listing.
     */
    private StringBuilder mCurrentWord = new StringBuilder(64);

    /**
     * Obtains the AlphaInput instance and creates and starts its session.
     */
    public AlphaUserDictionary(int defaultLanguageId, String databaseConfigFile) {
        mDefaultLanguageId = defaultLanguageId;

        // If getInstance returns null, mInitialized keeps its default of false and later calls
        // report failure; start is only tried after create succeeds.
        mAlphaInput = AlphaInput.getInstance(databaseConfigFile);
        if (mAlphaInput != null) {
            if (!mAlphaInput.create()) {
                Debug.error(TAG, "Failed to created AlphaInput Session");
                mInitialized = false;
            } else if (!mAlphaInput.start()) {
                Debug.error(TAG, "Failed to start AlphaInput Session");
                mInitialized = false;
            } else {
                mInitialized = true;
            }
        }
    }

    @Override
    public boolean start(int languageId) {
        // When the session is not initialized, the language is left unchanged and false is
        // returned.
        if (mAlphaInput != null && mInitialized) {
            if (InputMethods.Language.isCKJ(languageId)) { // CJK languages fall back to the
                                                           // default language
                mCurrentLanguageId = mDefaultLanguageId;
            } else {
                mCurrentLanguageId = languageId;
            }
            mAlphaInput.setLanguage(mCurrentLanguageId);
        }
        return mInitialized;
    }

    public boolean add(UserWord userWord) {
        return mInitialized ? mAlphaInput.udbAdd(userWord.getWord()) : false;
    }

    /**
     * Deletes the specified word from the User Database.
     * 
     * @param userWord word to delete
     * @return Whether the deletion was successful.
     */
    public boolean delete(UserWord userWord) {
        return mInitialized ? mAlphaInput.udbDelete(userWord.getWord()) : false;
    }

    /**
     * Updates an existing word in the User Database.
     * 
     * @param oldWord the word to be updated
     * @param newWord the replacement word
     * @return Whether the update was successful.
     */
    public boolean update(UserWord oldWord, UserWord newWord) {
        boolean retVal = false;
        // If the delete fails, nothing is added. If adding newWord fails, oldWord is added back,
        // but false is still returned even when that restore succeeds. add and delete are resolved
        // at run time, so in AutoSubWords they reach the autosub database.
        if (mInitialized && delete(oldWord)) {
            if (add(newWord)) {
                retVal = true;
            } else { // If adding the new word fails, re-add the old one
                add(oldWord);
            }
        }
        return retVal;
    }

    public boolean getFirst(UserWord userWord) {
        mCurrentWord.setLength(0);
        return mInitialized ? getNext(userWord) : false;
    }

    public boolean getNext(UserWord userWord) {
        boolean returnValue = false;
        if (mInitialized) {
            userWord.setWord(mEmpty);
            if (mAlphaInput.udbGetNext(mCurrentWord)) {
                userWord.setWord(new String(mCurrentWord));
            }

            // A true return from udbGetNext that leaves the buffer empty still ends the listing,
            // because only a non-empty word yields true.
            returnValue = userWord.getWord().length() != 0;
        }

        return returnValue;
    }

    /**
     * Determines whether the given word exists in the User Database.
     * 
     * @param targetWord Word to check if exists in the db.
     * @return True if word exists, False otherwise.
     */
    public boolean find(UserWord targetWord) {
        return mInitialized ? mAlphaInput.udbFind(targetWord.getWord()) : false;
    }

    public void finish() {
        mCurrentLanguageId = 0;
        if (mAlphaInput != null) {
            mAlphaInput.finish();
        }
    }

    public boolean hasActiveSequence() {
        return false;
    }

    /**
     * This wrapper class should be used when interacting with the asdb: adding words with their
     * substitutions, finding an entry by word and substitution, or retrieving all entries.
     */
    public static class AutoSubWords extends AlphaUserDictionary {
        /**
         * Buffers private to this subclass and separate from the base class's buffer; both go to
         * asdbGetNext on every call and are cleared together by getFirst.
         */
        private StringBuilder mCurrentWord = new StringBuilder(64);
        private StringBuilder mCurrenSubs = new StringBuilder(64);

        public AutoSubWords(int defaultLanguageId, String databaseConfigFile) {
            super(defaultLanguageId, databaseConfigFile);
        }

        @Override
        public boolean add(UserWord userWord) {
            // Adding stores the substitution with the word, while delete gives only the word to
            // asdbDelete.
            return mInitialized ? mAlphaInput.asdbAdd(userWord.getWord(), userWord.getSubs())
                    : false;
        }

        @Override
        public boolean delete(UserWord userWord) {
            return mInitialized ? mAlphaInput.asdbDelete(userWord.getWord()) : false;
        }

        @Override
        public boolean update(UserWord oldWord, UserWord newWord) {
            boolean retVal = false;
            if (mInitialized && delete(oldWord)) {
                if (add(newWord)) {
                    retVal = true;
                } else { // If adding the new word fails, re-add the old one
                    add(oldWord);
                }
            }
            return retVal;
        }

        @Override
        public boolean find(UserWord targetWord) {
            // Lookup matches on both word and substitution, unlike the base find, which uses the
            // word alone.
            return mInitialized ? mAlphaInput.asdbFind(targetWord.getWord(), targetWord.getSubs())
                    : false;
        }

        @Override
        public boolean getFirst(UserWord userWord) {
            mCurrentWord.setLength(0);
            mCurrenSubs.setLength(0);

            return mInitialized ? getNext(userWord) : false;
        }

        @Override
        public boolean getNext(UserWord userWord) {
            boolean returnValue = false;
            if (mInitialized) {
                userWord.setWord(mEmpty);
                // After this call, userWord should have been updated to current values.
                if (mAlphaInput.asdbGetNext(mCurrentWord, mCurrenSubs)) {
                    userWord.setWord(new String(mCurrentWord));
                    // Copies are made from the reused buffers so later fetches cannot change this
                    // entry; on a failed fetch only the word is cleared and the substitution keeps
                    // its earlier value.
                    userWord.setSubs(new String(mCurrenSubs));
                }

                returnValue = userWord.getWord().length() != 0;
            }

            return returnValue;
        }
    }
}
