/*
 * An Android input view for Pinyin Chinese entry that takes both key taps and gesture traces and
 * passes them to a ChineseTraceInput engine. The engine's results appear in two lists inside one
 * container: a spelling (Pinyin) list and a Chinese candidate list. After each tap, trace or
 * selection, updateListViews rebuilds the spelling list and then the candidates, puts the first
 * candidate into the editor as composing text, and mirrors it in mInlineWord. Picking a spelling
 * narrows the candidates, and picking a candidate commits it. With no active spelling, the
 * candidate list shows predictions built from the text before the cursor. create must run before
 * startInput, createCandidatesView must run before the lists are touched, and a Handler defers
 * hiding the spelling layout.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives word selections from both list views through OnWordSelectActionListener; the view
 * passed to selectWord tells which list was tapped.
 */
public class ChineseTraceInputView extends InputView implements CandidatesListView.OnWordSelectActionListener
{
	private ChineseTraceInput mChineseTraceInput;
	private ChineseKeyboardSwitcher mChineseKeyboardSwitcher;

	/**
	 * The only input mode this view gives the engine, set on every startInput.
	 */
	private static final int INPUT_MODE_PINYIN = 0;

	/**
	 * Mirror of the uncommitted composing word; filled with the first candidate in
	 * updateSuggestions and cleared on every flush, and most handlers test its length to see
	 * whether a word is pending.
	 */
	protected SpannableStringBuilder mInlineWord = new SpannableStringBuilder();
	/**
	 * Spelling of the last trace, or of the last spelling picked while not typing; isTypingInput
	 * compares the engine's single spelling against it to tell typed input from traced input, and
	 * key taps, onText and finishInput reset it to "".
	 */
	protected String mLastestTracedPY = "";
	/**
	 * Set when a new tap or trace commits a pending word; updateSelection consumes it once so the
	 * cursor update caused by that commit does not reset the engine.
	 */
	private boolean mContinuousTrace = false;
	/**
	 * Set after a candidate is committed so the cursor updates caused by that commit skip the
	 * engine reset; cleared by the next update that sees a plain cursor.
	 */
	private boolean mJustTapSelectionList = false;
	/**
	 * Scratch list reused by updateSpellings: filled from the engine, delimiter-substituted,
	 * handed to the spelling view, then cleared.
	 */
	private List<CharSequence> mTappingPY = new ArrayList<CharSequence>();

	private SpellPhraseViewContainer mSpellPhraseViewContainer;
	private SpellListView mPYListView;
	private CandidatesListView mChineseCandidateListView;
	/**
	 * Character shown in spellings in place of the engine's apostrophe syllable separator;
	 * selectWord converts it back before querying the engine.
	 */
	private char mPYDelimiter;

	private SoundEffects mWarningRing; 

	public ChineseTraceInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ChineseTraceInputView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void create(IME ime)
	{
		super.create(ime);

		// The engine is built with the IME's database config file and must exist before startInput
		// remaps the keyboard onto it.
		mChineseTraceInput = ChineseTraceInput.getInstance(ime, ime.getDatabaseConfigFile());
		mChineseTraceInput.create();
		mChineseKeyboardSwitcher = new ChineseKeyboardSwitcher(ime);
		mChineseKeyboardSwitcher.setInputView(this);
		mChineseKeyboardSwitcher.makeKeyboards();
        // An integer resource cast to a char, so the delimiter is configured by its character
        // code.
        mPYDelimiter = (char)(mContext.getResources().getInteger(R.integer.chinese_delimiter));
		
        // Sound effect
        mWarningRing = new SoundEffects(10, ime);
        // This sound is played by handleTrace when recognition returns no result.
        mWarningRing.addSound(R.raw.ping);

		setOnKeyboardActionListener(mIme);
		readStyles(mContext);
	}

	@Override
	public void destroy()
	{
		super.destroy();

		// After destroy, mTappingPY is null, so no spelling update may run on this view again.
		mChineseTraceInput.destroyXT9JNIModule();
		
		mWarningRing.release();
		mWarningRing = null;
		
		mTappingPY.clear();
		mTappingPY = null;
	}

	@Override
	public void startInput(InputFieldInfo inputFieldInfo, boolean restarting)
	{
		boolean enableNameInput = false;

		// Ends any previous session first, so its composing text, pending messages and engine
		// state are cleared before the new field is set up.
		finishInput();

		super.startInput(inputFieldInfo, restarting);

		// Short-message fields get the IM keyboard mode and all others the text mode; name fields
		// also turn on the engine's name attribute further below.
		if (inputFieldInfo.isShortMessageField())
		{
			mChineseKeyboardSwitcher.setKeyboardMode(ChineseKeyboardSwitcher.MODE_IM, inputFieldInfo.getImeOptions(),
					mCurrentInputLanguage);
		}
		else if (inputFieldInfo.isNameField())
		{
			enableNameInput = true;
			mChineseKeyboardSwitcher.setKeyboardMode(ChineseKeyboardSwitcher.MODE_TEXT, inputFieldInfo.getImeOptions(),
					mCurrentInputLanguage);
		}
		else
		{
			mChineseKeyboardSwitcher.setKeyboardMode(ChineseKeyboardSwitcher.MODE_TEXT, inputFieldInfo.getImeOptions(),
					mCurrentInputLanguage);
		}

		InputConnection ic = getCurrentInputConnection();
		if (ic != null) ic.finishComposingText();

		if (mChineseTraceInput != null)
		{
			mChineseTraceInput.resetStatus();
		}
		mInlineWord.clear();
		updateListViews(true, true);
		// The keyboard mode must already be set, because remapRCO receives the keys and key width
		// of whichever keyboard is now current, which the trace recognizer then relies on.
		List<KeyboardEx.Key> keys = getKeyboard().getKeys();
		mChineseTraceInput.remapRCO(keys, getKeyboard().getKeyWidth());
		mChineseTraceInput.start();
		
		setCandidatesViewShown(true);
		mChineseTraceInput.setLanguage(mCurrentInputLanguage.mLanguageId);
		mChineseTraceInput.setInputMode(INPUT_MODE_PINYIN);
		if (enableNameInput)
		{
			mChineseTraceInput.setAttribute(NativeChineseInput.CHINESE_NAME_INPUT, NativeChineseInput.CHINESE_NAME_INPUT_ON);
		}
		else
		{
			mChineseTraceInput.setAttribute(NativeChineseInput.CHINESE_NAME_INPUT, NativeChineseInput.CHINESE_NAME_INPUT_OFF);
		}

		hideSpellView();
		
		// reset the invisible (candidate and spelling) list views
		mChineseCandidateListView.enableHighlight();
		mPYListView.disableHighlight();
		setCandidatesViewShown(!restarting);
		mChineseCandidateListView.setSuggestions(null, false, 0);
		mPYListView.setSuggestions(null, false, 0);	
		mChineseCandidateListView.onDraw(null);
		mPYListView.onDraw(null);
		mSpellPhraseViewContainer.requestLayout();
		mSpellPhraseViewContainer.invalidate();
	}

	@Override
	public void displayCompletions(CompletionInfo[] completions)
	{
		// Shows the candidates view only while a word is pending. Calling isTypingInput first can
		// clear mInlineWord when the spelling list is empty, so the later length test then fails
		// and the view is not shown.
		if(null != mChineseTraceInput && isTypingInput())
		{
			if(mInlineWord.length() > 0)
			{
				setCandidatesViewShown(true);
			}
		}
		else
		{
			if(mInlineWord.length() > 0)
			{
				setCandidatesViewShown(true);
			}
		}
	}

	@Override
	public void finishInput()
	{       
		// Does nothing before create has built the engine.
		if(null != mChineseTraceInput)
		{
			super.finishInput();

			closing();

			// remove the delay handler
			removeDelayHideSpellViewMsg();
			hideSpellView();
        	
        	// clear the spell (PY) list view
        	mPYListView.clear();
    
        	// Drops deferred handler work so no list update runs after the session has ended.
        	mHandler.removeMessages(MSG_GET_MORE_SUGGESTIONS);
        	mHandler.removeMessages(ChineseTraceInputView.UPDATE_CONTEXT_INFO);
			mLastestTracedPY = "";
			mInlineWord.clear();
			mChineseTraceInput.finish();
		}
	}

	@Override
	public void handleCharKey(int primaryCode, int[] keyCodes)
	{
		// A tap clears the traced spelling, so a one-entry spelling list produced by taps counts
		// as typing in isTypingInput.
		mLastestTracedPY = "";
		
		// Fields without suggestions receive the raw character with no engine involvement.
		if (mChineseTraceInput != null && mInputFieldInfo.textInputFieldWithSuggestionEnabled())
		{
			// separator
			if (primaryCode == 10)
			{
				if (mInlineWord.length() > 0)
				{
					flushInlineWord();
					mChineseTraceInput.resetStatus();
					mChineseTraceInput.clearChineseCandidateIDList();
				}
	
				handleSeparator(primaryCode, keyCodes);
			}
			else
			{
				// flush inline word when continuous input is detected
				if ((mInlineWord.length() > 0) && (!isTypingInput()))
				{
					mContinuousTrace = true;
					flushInlineWord();
					mChineseTraceInput.resetStatus();
					mChineseTraceInput.clearChineseCandidateIDList();
				}
	
				// Digits on the letter keyboard, except on layout 2304, start a fresh spelling
				// prefix instead of being inserted as text.
				if (primaryCode >= '0' && primaryCode <= '9' && !mChineseKeyboardSwitcher.isSymbolKeyboard()
						&& mKeyboardLayoutId != Settings.QWERTY_KEYBOARD_LAYOUT)
				// number row shares single tap with alpha keyboard
				{
					mChineseTraceInput.resetStatus();
					mChineseTraceInput.clearChineseCandidateIDList();
					handlePrediction(primaryCode, keyCodes);
				}
				else if(isPunctuationOrSymbol(primaryCode) || mChineseKeyboardSwitcher.isSymbolKeyboard())
				{
					handleSeparator(primaryCode, keyCodes);
					mChineseTraceInput.clearChineseCandidateIDList();
				}
				else if(primaryCode >= 'a' && primaryCode <= 'z')
				{
					// Letters extend the engine's spelling prefix. Key codes matched by none of
					// these branches are dropped, apart from the flush above.
					handlePrediction(primaryCode, keyCodes);
                	
					if(mChineseTraceInput.getSelectStatus()) mChineseTraceInput.setSaveStatus(false);
					mChineseTraceInput.clearChineseCandidateIDList();
				}
			}
		}
		else
		{
			sendKeyChar((char)primaryCode);
		}
	}

	@Override
	public boolean handleKey(int keyCode, boolean longClick, int keyRepeatCount)
	{
		return super.handleKey(keyCode, longClick, keyRepeatCount);
	}
	
	@Override
	public void handleTrace(ArrayList<Point> mPoints)
	{
		// A null result means the trace was not recognised; a non-null result is taken to hold at
		// least one spelling, and the first one is used as the chosen spelling.
		ArrayList<CharSequence> result = mChineseTraceInput.recognize(mPoints);
		if (result != null)
		{
        	// flush inline word when continuous tracing is detected
        	if(mInlineWord.length() > 0)
        	{
            	flushInlineWord();

            	mContinuousTrace = true;
        	}
			
			mLastestTracedPY = result.get(0).toString();
			// Reset first, then load all recognised spellings with the first selected and its
			// candidates added, so the lists show only this trace.
			mChineseTraceInput.resetStatus();
			mChineseTraceInput.setPYList(result);
			mChineseTraceInput.setSelectedPYIndex(0);
			mChineseTraceInput.addHZResult(mLastestTracedPY);
			updateListViews(true, true);
		}
		else
		{       
            // play tracing fail sound
            mWarningRing.play(R.raw.ping);
        }
	}
	
	@Override
	public void onText(CharSequence text)
	{
		mLastestTracedPY = "";

		// Pending composing text is committed before the new text, so the new text lands after it.
		if (mInlineWord.length() > 0)
		{
			flushInlineWord();
		}

		sendText(text.toString());
		mChineseTraceInput.resetStatus();
		mChineseTraceInput.clearChineseCandidateIDList();
		updateListViews(true, true);
	}

	@Override
	public void selectWord(int index, CharSequence suggestion, View view)
	{
		// Cleared first so the list does not show stale entries while the engine recomputes.
		mChineseCandidateListView.clear();
		
		// hit item of final candidate list
		if (view == mChineseCandidateListView)
		{		
			// In prediction mode the engine is not told about the pick; the phrase is just
			// committed.
			if (!isPrediction())	// typing input - insert Chinese word (from input list)
			{
				mChineseTraceInput.setSelectedChineseCandidateIndex(index);
				mChineseTraceInput.handleSpellingList(index, suggestion.toString());
			}
			
			sendText(suggestion.toString());
			updateListViews(true, true);
			// The commit moves the cursor, and this flag makes updateSelection skip the reset that
			// such a move would otherwise cause.
			mJustTapSelectionList = true;
		}
		else	// hit item of spelling candidate list OR inline word which is Pinyin string
		{
			mChineseTraceInput.setSelectedPYIndex(index);
			mChineseTraceInput.addActivePY(suggestion.toString());
			// The spelling list shows the delimiter where the engine uses apostrophes; for example
			// "xi'an" is displayed with the delimiter between "xi" and "an" and is restored to
			// "xi'an" here.
			if(suggestion.toString().contains(Character.toString(mPYDelimiter)))
			{
				mChineseTraceInput.addHZResult(suggestion.toString().replace(mPYDelimiter, '\''));
			}
			else
			{
				mChineseTraceInput.addHZResult(suggestion.toString());
			}
			
			// In traced mode the first candidate becomes the composing text right away, and
			// mLastestTracedPY is set to the picked spelling so isTypingInput keeps treating the
			// input as traced. The candidate list is assumed to be non-empty.
			if(!isTypingInput())
			{
				updateInLineText(mChineseTraceInput.getChineseCandidateList().get(0).toString());
				mLastestTracedPY = suggestion.toString();
			}
			
			// The spelling list is not rebuilt, so the user's choice of spelling stays in view.
			updateListViews(false, true);
		}
		
		if(null != mChineseCandidateListView) mChineseCandidateListView.disableHighlight();
	}	

	@Override
	protected void changeKeyboardMode()
	{
		mChineseKeyboardSwitcher.toggleSymbols();

		// reset the invisible (candidate and spelling) list views
		mChineseCandidateListView.enableHighlight();
		mPYListView.disableHighlight();
		setCandidatesViewShown(true);
		mChineseCandidateListView.setSuggestions(null, false, 0);
		mPYListView.setSuggestions(null, false, 0);	
		mChineseCandidateListView.onDraw(null);
		mPYListView.onDraw(null);
		mSpellPhraseViewContainer.requestLayout();
		mSpellPhraseViewContainer.invalidate();
	}

	@Override
	protected void changeKeyboardEmoticonsMode()
	{
		mChineseKeyboardSwitcher.toggleEmoticons();

		// reset the invisible (candidate and spelling) list views
		mChineseCandidateListView.enableHighlight();
		mPYListView.disableHighlight();
		setCandidatesViewShown(true);
		mChineseCandidateListView.setSuggestions(null, false, 0);
		mPYListView.setSuggestions(null, false, 0);	
		mChineseCandidateListView.onDraw(null);
		mPYListView.onDraw(null);
		mSpellPhraseViewContainer.requestLayout();
		mSpellPhraseViewContainer.invalidate();
	}

	// handle keyboard layout change from emoticons to symbols keyboard
	@Override
	protected void changeKeyboardSymbolsMode()
	{
		mChineseKeyboardSwitcher.toggleSymbolsFromEmotions();
	}	
	
	@Override
	public void handleShift()
	{
		mChineseKeyboardSwitcher.toggleAltSymbolPage();
	}

	@Override
	protected boolean isTraceInputEnabled()
	{
		// Traces are not recognised on the symbol keyboard.
		if (mChineseKeyboardSwitcher.isSymbolKeyboard())
		{
			return false;
		}
		return true;
	}

    @Override
    public View createCandidatesView()
    {
        // The container is inflated once and reused, but both listeners are registered again on
        // every call.
        if (mSpellPhraseViewContainer == null)
        {
        	mSpellPhraseViewContainer = (SpellPhraseViewContainer)mIme.getLayoutInflater().inflate(R.layout.chinese_candidates, null); 
        	mSpellPhraseViewContainer.initViews(this);
            mChineseCandidateListView = (CandidatesListView)mSpellPhraseViewContainer.getPhraseWordListView();	
            mPYListView = (SpellListView)mSpellPhraseViewContainer.getSpellWordListView();
        }
        mChineseCandidateListView.setOnWordSelectActionListener(this);
        mPYListView.setOnWordSelectActionListener(this);
        
        mSpellPhraseViewContainer.setParent(this);
        
        return mSpellPhraseViewContainer;
    }

	@Override
	public void flushCurrentActiveWord()
	{
		super.flushCurrentActiveWord();
	}

	/**
	 * finishComposingText keeps the composing text in the editor as committed text; only the
	 * mirror is cleared.
	 */
	private void flushInlineWord()
	{
		InputConnection ic = getCurrentInputConnection();
		if (ic != null)
		{
			ic.finishComposingText();
		}
		mInlineWord.clear();
	}

	/**
	 * The key's character, such as "n" or "5", is appended to the engine's spelling prefix, and
	 * both lists are rebuilt from the result.
	 */
	private void handlePrediction(int primaryCode, int[] keyCodes)
	{
		mChineseTraceInput.handleSpellPrefix(Character.toString((char) primaryCode));
		updateListViews(true, true);
	}

    private void updateListViews(boolean updateSpells, boolean setEmptyComposingText)
    {
        // Spellings are rebuilt before suggestions because isPrediction and hasActiveKeySeq, used
        // by updateSuggestions, depend on the spelling list.
        if(updateSpells) updateSpellings();
        updateSuggestions();

        // ensure on draw called when there is no input
        mChineseCandidateListView.onDraw(null);
        mPYListView.onDraw(null);
		mSpellPhraseViewContainer.requestLayout();
		mSpellPhraseViewContainer.invalidate();
    }
    
	private void updateSuggestions()
	{		
		// no correction and no next word for chinese
		if (mChineseTraceInput != null && !mChineseKeyboardSwitcher.isSymbolKeyboard())
		{
        	// clear the current suggestion 
        	mInlineWord.clear();
        	
    		// Typing mode: the first candidate becomes both the inline mirror and the editor's
    		// composing text, and the full list goes to the candidate view.
    		if (!isPrediction()) // Chinese input
    		{
				// get Chinese words
				List<CharSequence> wordList = mChineseTraceInput.getChineseCandidateList();
				if (wordList.size() > 0)
				{
					mInlineWord.append(wordList.get(0));
					updateInLineText(wordList.get(0).toString());
					mChineseCandidateListView.setSuggestions(wordList, !hasActiveKeySeq(), 0);
				}
    		}
    		else	// prediction
    		{
    			// Prediction mode refreshes only when updateContext reports a change; if the
    			// context gives no phrases, the context is broken and retried as empty, so generic
    			// phrases are shown instead of an empty list.
    			boolean needupdate = updateContext();
    			if(needupdate)
    			{    				
    				List<CharSequence> wordList = mChineseTraceInput.getPhrases();
    				if (wordList.size() == 0)
    				{
						mChineseTraceInput.breakContext();
						mChineseTraceInput.updateContext("");
						wordList = mChineseTraceInput.getPhrases();
    				}
    				mChineseCandidateListView.setSuggestions(wordList, !hasActiveKeySeq(), 0);
    			}
    		}
            if(null != mChineseCandidateListView) mChineseCandidateListView.enableHighlight();
		}		
	}

    // update layout according to whether pyList has items or not
	private void updateSpellings()
	{
		// spellings handed to the spelling list view, with the delimiter in place of apostrophes
		List<CharSequence> pyList = mChineseTraceInput.getPYList();
		// Copies every engine spelling into the scratch list, then replaces apostrophes with the
		// display delimiter in place.
		for (int i = 0; i < pyList.size(); i++)
		{
			mTappingPY.add(pyList.get(i));
		}
		
        for (int i = 0; i < pyList.size(); i++)
        {
			String spelling = pyList.get(i).toString();
			if(spelling.contains(Character.toString('\'')))
			{
				mTappingPY.set(i, spelling.replace('\'', mPYDelimiter));
			}
		}
        
		// A non-empty list is shown with neither list highlighted; an empty list clears the
		// spelling view and schedules it to hide after a delay.
		if (pyList.size() > 0)
		{
			mPYListView.setSuggestions(mTappingPY, !hasActiveKeySeq(), 0);
			
			// clear after finish invoking setSuggestions
			mTappingPY.clear();
			
			mChineseCandidateListView.disableHighlight();
			mPYListView.disableHighlight();
		}
		else
		{
			mPYListView.clear();
			postDelayHideSpellViewMsg();
			mChineseCandidateListView.disableHighlight();
		}
	}

	private static final int UPDATE_SUGGESTIONS = 0;
	private static final int UPDATE_CONTEXT_INFO = 4;
	private static final int HIDE_SPELL_VIEW = 3;
	
	/**
	 * Processes deferred list updates and spelling-view hiding; posting a message with one of
	 * these codes causes the matching call to run later.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UPDATE_SUGGESTIONS:
				{
					updateSuggestions();
					break;
				}

				case UPDATE_CONTEXT_INFO:
				{
					updateContext();
					updateListViews(true, false);
					break;
				}	
				
				case HIDE_SPELL_VIEW:
				{
					hideSpellView();
					break;
				}
			}
		}
	};
	
	private void removeDelayHideSpellViewMsg()
	{
		mHandler.removeMessages(HIDE_SPELL_VIEW);	
	}
	
	/**
	 * Removing the earlier message first means only one hide is ever pending, and each call
	 * restarts the 5000 ms wait.
	 */
	private void postDelayHideSpellViewMsg()
	{
		// remove the previous one first before posting the new one
		removeDelayHideSpellViewMsg();

		// give it 5 second before hiding the spelling layout
		long delay = 5000;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_SPELL_VIEW), delay);		
	}

    // whether there is an ongoing spelling input
	private boolean hasActiveKeySeq()
	{
		// True while the engine holds any spelling, which blocks context updates and decides how
		// key-downs and key-ups are consumed.
		List<CharSequence> pyList = mChineseTraceInput.getPYList();
		return pyList.size() > 0;
	}
	
	private void hideSpellView()
	{
		// remove the previous one first
		removeDelayHideSpellViewMsg();

		// only hide the spell layout if there is no more input
		if (!isTracing() && mChineseTraceInput.getPYList().size() == 0)
		{
			mSpellPhraseViewContainer.hideSpellLayout();
		}
	}

	private boolean updateContext()
	{
		boolean updated = false;
		// do not update context when there is on going input
		if (null != mChineseTraceInput && !hasActiveKeySeq())
		{
			InputConnection ic = getCurrentInputConnection();
			if (ic != null)
			{
				// get the text right before the cursor
				CharSequence newContext = ic.getTextBeforeCursor(2, 0);
				if(newContext == null)
				{
					updated = mChineseTraceInput.updateContext("");
				}
				else
				{
					updated = mChineseTraceInput.updateContext(newContext);
				}
			}
		}
		
		return updated;
	}

	private void handleSeparator(int primaryCode, int[] keyCodes)
	{
		// The composing word is committed before the separator is sent, so the separator ends up
		// after the word.
		flushInlineWord();
		sendKeyChar((char)primaryCode);
		mChineseTraceInput.resetStatus();
	}

	private void readStyles(Context ctx)
	{
		TypedArray a = ctx.obtainStyledAttributes(R.style.InlineStringChinese, R.styleable.InlineStringChinese);
		int count = a.getIndexCount();
		for (int i = 0; i < count; ++i)
		{
			int attr = a.getIndex(i);
			switch (attr)
			{
			// parse xml for other properties of view
			}
		}
		// The TypedArray goes back to the framework after reading and must not be used afterwards.
		a.recycle();
	}
	
    private void updateInLineText(String inlineText)
    {
		InputConnection ic = getCurrentInputConnection();
        ic.beginBatchEdit();
        // A null argument deletes one character before the cursor instead of setting composing
        // text.
        if(inlineText == null)
        {
        	ic.deleteSurroundingText(1,0);
        	return;
        }
        // A cursor position of 1 places the cursor right after the new composing text.
        ic.setComposingText(inlineText, 1);
        ic.endBatchEdit();
    }
    
    private void sendText(String text)
    {
    	// Commits the text with the cursor after it; a current input connection is expected to
    	// exist.
    	getCurrentInputConnection().commitText(text, 1);
    }

    @Override
    public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart,
            int candidatesEnd)
	{
        // whether the cursor moved away from the composing region
        boolean cursorMoved = (((newSelStart == candidatesEnd && newSelEnd ==candidatesEnd) || (candidatesEnd == -1)) && !(candidatesEnd == -1 && newSelEnd == 0)) ? false : true;
         
        // The cursor left a pending typed word: the word is committed as it is, and the superclass
        // multi-tap session and its indices are cleared so the same letters cannot be committed a
        // second time.
        if((mChineseTraceInput != null) && (hasActiveKeySeq()) && (mInlineWord.length() > 0) && cursorMoved)
		{
        	// user clicked outside inline word, so fix the word
        	flushInlineWord();
			mChineseTraceInput.resetStatus();

        	if(mChineseCandidateListView.mSuggestions.size() > 0)
        	{
            	updateListViews(true, true);
        	}

			// clear the multi-tap session and reset index data to prevent duplicated word
			super.multitapTimeOut();
            mCurrentIndex = -1;
            mInvalidIndex = -1;
            mInvalidTapCount = -1;
		}
        else if((mChineseTraceInput != null) && (mInlineWord.length() == 0) && cursorMoved)
		{
			mChineseTraceInput.resetStatus();
        	if(mChineseCandidateListView.mSuggestions.size() > 0)
        	{
            	updateListViews(true, true);
        	}
		}
		else if((oldSelStart == oldSelEnd) && (oldSelStart == newSelStart && oldSelStart == newSelEnd) &&
        		candidatesStart == -1 && candidatesEnd == -1 && mChineseTraceInput.getPYList().size() != 0)	
        {
			// do an onCompleteText or onComposingText
        	if(mContinuousTrace)
        	{
        		mContinuousTrace = false;
        	}
			else if(!mJustTapSelectionList)	// ongoing inputs
			{
                mChineseTraceInput.resetStatus();

                if(mChineseCandidateListView.mSuggestions.size() > 0)
                {
                	updateListViews(true, true);
                }
			}
        }
        else if(((oldSelStart == oldSelEnd) && (oldSelStart == newSelStart && oldSelStart == newSelEnd) &&
        		(candidatesStart == -1 && candidatesEnd == -1)))	// moving cursor
        {
            // do nothing when moving cursor
        	if(mJustTapSelectionList)
        	{
        		mJustTapSelectionList = false;
        	}
        }
        else if(((oldSelStart == oldSelEnd && newSelStart == newSelEnd) && (oldSelStart != newSelStart) &&
        		(candidatesStart == -1 && candidatesEnd == -1)))	// moving cursor
        {
    		if(mJustTapSelectionList)
    		{
    			mJustTapSelectionList = false;
    		}
    		else
    		{
            	mChineseTraceInput.resetStatus();

            	if(mChineseCandidateListView.mSuggestions.size() > 0)
            	{
                	updateListViews(true, true);            		
            	}
    		}
        }
        else
        {
        	// reset when there is no selection and no composing region
            if (newSelStart == newSelEnd && candidatesStart == -1 && candidatesEnd == -1)
            {
        		mChineseTraceInput.resetStatus();
                updateListViews(true, true);
            }
        }
        
        // clear the popup keyboard
        dismissPopupKeyboard();

		// clear the candidate layout
        if (null != mSpellPhraseViewContainer)
        {
        	// Runs after every selection change, whichever branch above was taken.
        	mSpellPhraseViewContainer.MinimizePhraseLayout();
        	mSpellPhraseViewContainer.MinimizeSpellLayout();
        }
	}

	@Override
	public boolean handleBackspace(int keyRepeatCount)
	{
		// select the current Active key sequence from PYList
        boolean needDefaultChineseBS = true;
    	// The engine's selected spelling decides between editing the spelling and deleting editor
    	// text.
    	String currentPY = mChineseTraceInput.getSelectedPY();
        mChineseTraceInput.clearChineseCandidateIDList();
        
		if(mChineseTraceInput.getSelectStatus()) mChineseTraceInput.setSaveStatus(false);
		// In this branch, if candidates are showing, they are reset and emptied and control falls
		// through to the checks below; with no candidates, the superclass backspace handles the
		// key.
		if(currentPY == "")	// nothing under cursor
		{
			mChineseTraceInput.resetStatus();
        	if(mChineseCandidateListView.mSuggestions.size() > 0)
        	{
            	updateListViews(true, true);
            	
            	// reset the invisible (candidate and spelling) list views
       	        mChineseCandidateListView.enableHighlight();
       	        mPYListView.disableHighlight();
      		    setCandidatesViewShown(true);
       	        mChineseCandidateListView.setSuggestions(null, false, 0);
       	        mPYListView.setSuggestions(null, false, 0);	
              	mChineseCandidateListView.onDraw(null);
              	mPYListView.onDraw(null);
        		mSpellPhraseViewContainer.requestLayout();
        		mSpellPhraseViewContainer.invalidate();
        	}
        	else
        	{
        		return super.handleBackspace(keyRepeatCount);
        	}
        }

        boolean typingStatus = isTypingInput();
       	// For a traced or picked word, backspace drops the whole composing word: empty composing
       	// text removes it from the editor, and the engine is reset.
       	if(!typingStatus)
       	{
       		mInlineWord.clear();
   			updateInLineText(mInlineWord.toString());
   			mChineseTraceInput.resetStatus();
        	if(mChineseCandidateListView.mSuggestions.size() > 0)
        	{
            	updateListViews(true, true);
        	}
       	}
       	else if(!(currentPY.length() < 2))	// Pinyin string backspace
        {
    		// remove one character from the Pinyin string
            currentPY = currentPY.substring(0, currentPY.length()-1);
    		char bSpace = currentPY.charAt(currentPY.length() - 1);
    		if(bSpace >= 'A' && bSpace <= 'Z')
    		{
    			char [] charArray = currentPY.toCharArray();
    			charArray[currentPY.length() - 1] = (char) (bSpace + 32);
    			currentPY = new String(charArray);
    		}  
    		
        	mChineseTraceInput.setSelectedPYIndex(0);
    		mChineseTraceInput.createPY(currentPY);
			if(mChineseCandidateListView.mSuggestions.size() > 0)
			{
				updateListViews(true, true);
			}
    		updateInLineText(mInlineWord.toString());
        }
		else
       	{
			mChineseTraceInput.resetStatus();
        	if(mChineseCandidateListView.mSuggestions.size() > 0)
        	{
            	updateListViews(true, true);
        	}
        	needDefaultChineseBS = super.handleBackspace(keyRepeatCount);
       	}

		return needDefaultChineseBS;
	}

	@Override
	public boolean handleSpace(boolean longClick, int keyRepeatCount)
	{
        // In typing mode on the letter keyboard, space first appends an apostrophe to the spelling
        // prefix, which ends the current syllable, before committing the word.
        String apos = Character.toString('\'');
		mChineseTraceInput.clearChineseCandidateIDList();	
		if ((mChineseTraceInput != null) && isTypingInput())
		{
	   	    if(!mChineseKeyboardSwitcher.isSymbolKeyboard())
	   	    {
				mChineseTraceInput.handleSpellPrefix(apos);
		    	updateListViews(true, true); 
	   	    }
			// With a pending word, space commits it without inserting a space; otherwise a plain
			// space is sent.
			if (mInlineWord.length() > 0)
			{
				flushInlineWord();
			}
			else
			{
				sendKeyChar(' ');
			}
			mChineseTraceInput.resetStatus();
        	updateListViews(true, true);
			mChineseCandidateListView.disableHighlight();
		}
		else
		{
			if (mInlineWord.length() > 0)
			{
				flushInlineWord();
			}
			else
			{
				sendKeyChar(' ');
			}
			mChineseTraceInput.resetStatus();
        	updateListViews(true, true);
			mChineseCandidateListView.disableHighlight();
		}
		
		// Space is always consumed here.
		return true;
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		boolean isHandled = false;
		if(null != mChineseTraceInput)
		{
	        if ((mPYListView != null) && (mChineseCandidateListView != null))
	        {
	        	// With the spelling list hidden, keys go to the candidate list alone; otherwise
	        	// the argument order passed to handleKeyForCandidate depends on which list
	        	// currently holds the highlight.
	        	if(!mPYListView.isShown())	// candidate view has input
	        	{
	                isHandled = handleKeyForCandidate(null, mChineseCandidateListView, null,
	                        keyCode, hasActiveKeySeq());
	        	}
	        	else if(mChineseCandidateListView.isEnableHighlight())
	            {
	                isHandled = handleKeyForCandidate(mPYListView, mChineseCandidateListView, null,
	            	                              keyCode, hasActiveKeySeq());
	            }
	            else
	            {
	                isHandled = handleKeyForCandidate(null, mPYListView, mChineseCandidateListView,
	                                                  keyCode, hasActiveKeySeq());
	                if(isHandled)
	                {
	            		// Left and right moves in the spelling list also select the spelling they
	            		// land on, which refreshes the candidates through selectWord.
	            		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
	            		{
	            			mPYListView.selectActiveWord();
	            		}
	                }
	            }
	        }
	        
	        if(!isHandled) // ignore for spell and phrase view
	        {
	    		// While a spelling is active, unhandled D-pad and Enter keys are swallowed so they
	    		// cannot move the editor cursor or insert a newline.
	    		if(hasActiveKeySeq() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
	    						        || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
	                        			|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER))
	    		{
	    			isHandled = true;
	    		}
	        }
	        
	        // default key behavior for prediction
	        if(!isHandled)
	        {
	        	isHandled = handleKeyForPrediction(keyCode, event);
	        }
	        
	        // Any consumed key ends the continuous-trace state, so the next cursor update is
	        // handled normally.
	        if (isHandled)
	        {
	        	mContinuousTrace = false;
	        }
		}
        return isHandled;
	}
	
	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event)
	{
		boolean isHandled = false;
		
		if(null != mChineseTraceInput)
		{
		    // Swallows the key-up for the D-pad directions whose key-down was consumed during an
		    // active spelling.
		    if(hasActiveKeySeq() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				                     || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN))
		    {
		    	isHandled = true;
		    }
		}		
		
		return isHandled;
	}
	
	private boolean isTypingInput()
	{
		boolean typingStatus = false;
		List<CharSequence> pyList = mChineseTraceInput.getPYList();
		// An empty spelling list also clears the inline mirror, a side effect that callers such as
		// displayCompletions rely on.
		if(pyList.isEmpty())
		{
			mInlineWord.clear();
		}
		else
		{
			CharSequence first_candidate = pyList.get(0);
	        // Typing means exactly one spelling that differs from the last traced one. For
	        // example, a trace giving ["ni", "mi"] is not typing, while a single entry "ni" with
	        // mLastestTracedPY "" is.
	        if((pyList.size() == 1) && (mLastestTracedPY.compareTo(first_candidate.toString()) != 0))
	    	{
	    		typingStatus = true;
	    	}
		}
		
		return typingStatus;
	}
	
	private boolean isPrediction()
	{
		List<CharSequence> pyList = mChineseTraceInput.getPYList();

		// prediction when there is no spelling input or no spelling shown
		return (pyList.isEmpty() || (mPYListView.mSuggestions.size() == 0));
	}
}
