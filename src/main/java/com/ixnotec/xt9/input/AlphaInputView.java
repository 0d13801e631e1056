/*
 * Turns key taps, swipe traces, spaces, backspaces and committed text into calls on a
 * word-prediction engine (AlphaInput), and writes the results back to the editor as styled
 * composing text plus a candidate list. Most typing flows through handleCharKey or handleTrace
 * into the engine, then updateSuggestions pulls the word list and default index, rebuilds
 * mInlineWord and shows the candidates; selectWord commits a word and clearedAllKeys resets the
 * shared inline, suggested-word and key state. The static EditState state machine is consulted and
 * advanced at nearly every step, and mLastInput remembers the previous input kind. Recapture
 * re-opens the word before the cursor on backspace or on a selection. A Handler defers tips and
 * the double-tap recapture. create must run before startInput, since it builds the engine and
 * keyboard switcher that the other methods use.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AlphaInputView extends InputView implements CandidatesListView.OnWordSelectActionListener{

	private final boolean PROFILING = false;

	/**
	 * Selectors for the switch in perfornamceForOneWord and profilingMethodDescription; each names
	 * the code path a profiled key press goes through.
	 */
	private final int PROFILING_USING_HANDLE_CHAR_METHOD = 0;
	private final int PROFILING_USING_HANDLE_PREDICTION_METHOD = 1;
	private final int PROFILING_USING_JNI_METHOD = 2;

	static final String TAG = "XT9IME.AlphaInputView";
	/**
	 * Minimum candidate count passed to updateSuggestions before the list view is refreshed; with
	 * 1, any non-empty word list is shown.
	 */
	private static final int WORD_CANDIDATES_DISPLAY_THRESHOLD = 1;
	private static final int RESELECT_WORD_CANDIATES_DISPLAY_THRESHOLD = 1;
	private static final int MSG_PROFILING = 4;

	private AlphaInput mAlphInput;
	private AlphaKeyboardSwitcher mKeyboardSwitcher;

	private SoundEffects mSoundEffects;

	/**
	 * Loaded by loadSettings (default 3) and pushed to the engine as attribute 101 in
	 * startInputSession.
	 */
	protected int mWordCompletionPoint;
	/**
	 * Loaded by loadSettings (default 0), pushed as attribute 100, and swapped with 0 by
	 * setCorrectionLevel when the input mode changes between "ambig" and "abc".
	 */
	protected int mAutoCorrectionMode;
	protected boolean mTextInputPredictionOn;
	protected boolean mAutoPunctuationOn;
	/**
	 * True when either the correction mode or the completion point is non-zero, then masked off
	 * for fields that disallow suggestions.
	 */
	protected boolean mKeyboardInputSuggestionOn;
	protected boolean mTraceInputSuggestionOn;
	protected boolean mNextWordPredictionOn;
	protected boolean mRecaptureOn;	
	protected boolean mLangModel;

	/**
	 * Span objects built by readStyles and reused for every inline word; the list variant is a
	 * darker, more saturated form of the error colour.
	 */
	private ForegroundColorSpan mFGWordErrorSpan;
	private ForegroundColorSpan mFGWordListErrorSpan;
	private BackgroundColorSpan mBKWordErrorSpan;

	private ForegroundColorSpan mFGNextWordPredictionSpan;
	private BackgroundColorSpan mBKNextWordPredictionSpan;

	private ForegroundColorSpan mFGMultiptappingCharSpan;
	private BackgroundColorSpan mBKMultiptappingCharSpan;

	private ForegroundColorSpan mFGWordStemSpan;
	private BackgroundColorSpan mBKWordStemSpan;

	private CompletionInfo[] mCompletions;

	/**
	 * One shared underline span applied to the whole composing word in updateSuggestions and
	 * updateInlineTextFromSelectedWord.
	 */
	private final UnderlineSpan mWordComposeSpan = new UnderlineSpan(); 

	private WordListViewContainer mAlphaWordListViewContainer;

	private CandidatesListView mAlphaWordListView;

	/**
	 * Last list returned by the engine's getWords; mSuggestedWordIndex and the candidate view's
	 * selected index both index into it.
	 */
	protected List<CharSequence> mWordList;

	private static final int LAST_INPUT_UNDEFINED = 0;
	private static final int LAST_INPUT_TAP = 1;
	private static final int LAST_INPUT_TRACE = 2;
	private static final int LAST_INPUT_SPACE = 3;
	private static final int LAST_INPUT_BACKSPACE = 4;
	/**
	 * Kind of the most recent input; it drives the space-key tips in handleKey, the auto space
	 * before a tap in handlePrediction, and blocks the automatic space before a trace right after
	 * a backspace.
	 */
	protected int mLastInput = LAST_INPUT_UNDEFINED;

	/**
	 * Reused buffers filled by extractContextAndRecaptureWordsFromBeforeCursor: the recapture
	 * buffer holds the word ending at the cursor and the context buffer the word before it.
	 */
	private final StringBuilder mContextBuffer = new StringBuilder();
	private final StringBuilder mRecaptureBuffer = new StringBuilder();
	/**
	 * Composing text written to the editor with spans; mSuggestedWord holds the engine's default
	 * word, which is committed on space or punctuation.
	 */
	protected SpannableStringBuilder mInlineWord = new SpannableStringBuilder();
	protected SpannableStringBuilder mSuggestedWord = new SpannableStringBuilder();
	/**
	 * Mutable holder that getWords fills with the default word's index; -1 means no word is
	 * suggested, and selectWord and clearedAllKeys reset it to -1.
	 */
	private final Int mSuggestedWordIndex = new Int(-1);

	public AlphaInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphaInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static final int MSG_TOAST_MULTITAP_TOGGLE = 5;
	private static final int MSG_TOAST_TRACE_AUTO_ACCEPT = 6;
	private static final int MSG_TOAST_TRACE_INPUT = 7;
	private static final int MSG_CLEAR_UPDATING_INLINE = 8;
	private static final int MSG_DOUBLE_TAP_RECAPTURE = 9;

	/**
	 * Hides any visible quick toast and drops a pending message of the given kind.
	 */
	private void removeToastMsg(int msg) {		
		QuickToast.hide();
		mHandler.removeMessages(msg);
	}

	/**
	 * Shows the tip 250 ms later; removing first means a burst of triggers results in a single
	 * pending tip.
	 */
	private void postToastMsg(int msg) {
		removeToastMsg(msg);
		mHandler.sendEmptyMessageDelayed(msg, 250);
	}

	/**
	 * Toasts are placed using this view's height plus the candidate list height so they clear
	 * both.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_TOAST_MULTITAP_TOGGLE:
				QuickToast.show(mContext, getResources().getString(R.string.multitap_toggle_tip), 1,
						AlphaInputView.this.getHeight() + mAlphaWordListView.getHeight());
				break;
			case MSG_TOAST_TRACE_AUTO_ACCEPT:
				QuickToast.show(mContext, getResources().getString(R.string.trace_auto_accept_tip), 1,
						AlphaInputView.this.getHeight() + mAlphaWordListView.getHeight());
				break;
			case MSG_TOAST_TRACE_INPUT:
				QuickToast.show(mContext, getResources().getString(R.string.trace_input_tip), 1,
						AlphaInputView.this.getHeight() + mAlphaWordListView.getHeight());
				break;
			// Fallback reset: updateSelection normally clears the flag itself, but if no selection
			// callback follows a composing write, this message clears it 10 ms later.
			case MSG_CLEAR_UPDATING_INLINE:
				mUpdatingInline = false;
				break;
			case MSG_DOUBLE_TAP_RECAPTURE:
				handleDoubleTapRecapture((DoubleTapRecaptureMsg)msg.obj);
				break;
			case MSG_PROFILING:
				profilingWordList();
				break;
			}
		}
	};

	private void removeDoubleTapRecaptureMsg() {
		mHandler.removeMessages(MSG_DOUBLE_TAP_RECAPTURE);
	}
	/**
	 * Defers the recapture by 10 ms and replaces any pending one; callers pass new String copies
	 * so later reuse of the shared buffers does not change the queued request.
	 */
	private void postDoubleTapRecaptureMsg(CharSequence context, CharSequence recapture) {
		removeDoubleTapRecaptureMsg();
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DOUBLE_TAP_RECAPTURE, new DoubleTapRecaptureMsg(context, recapture)), 10);
	}

	/**
	 * Runs only for a non-empty word the engine accepts for recapture. The candidates are fetched
	 * and shown without writing composing text, and then the inline and key state is cleared.
	 * Setting the last selection to -1 makes the next updateSelection compare against no prior
	 * range.
	 */
	private void handleDoubleTapRecapture(DoubleTapRecaptureMsg msg) {
		if (msg.mRecaptureBuffer != null && msg.mRecaptureBuffer.length() > 0) {
			if (recapture(msg.mContextBuffer, msg.mRecaptureBuffer)) {
				EditState.reselectToReplace();
				mWordList = mAlphInput.getWords(mSuggestedWord, mSuggestedWordIndex, isUDBShortcutSubstitutionField());
				mAlphaWordListView.setSuggestions(mWordList, false, mSuggestedWordIndex.getVal());
				updateCandidateContainerLayout();

				clearedAllKeys();
				mLastSelStart = -1;
				mLastSelEnd = -1;
			}
		}
	}

	@Override
	public void create(IME ime) {
		super.create(ime);

		mSoundEffects = new SoundEffects(10, ime);
		mSoundEffects.addSound(R.raw.ping);


		mAlphInput = AlphaInput.getInstance(mIme.getDatabaseConfigFile());
		if(mAlphInput == null) {
			throw new ClassCastException("parameter input is not an instance of AlphaInput");
		}
		mAlphInput.create();

		mKeyboardSwitcher = new AlphaKeyboardSwitcher(mIme);
		mKeyboardSwitcher.setInputView(this);
		mKeyboardSwitcher.makeKeyboards();

		setOnKeyboardActionListener(mIme);	
		setCandidatesViewShown(true);
		readStyles(mContext);

	}

	@Override
	public void destroy() {
		super.destroy();
		if(mAlphInput != null) {
			mAlphInput.destroy();
		}
		mSoundEffects.release();
		mAlphInput = null;
		mSoundEffects = null;
		mKeyboardSwitcher = null;
	}

	@Override
	public View createCandidatesView() {
		if (mAlphInput != null) {
			if (mAlphaWordListViewContainer == null) {
				mAlphaWordListViewContainer = (WordListViewContainer) mIme.getLayoutInflater().inflate(
						R.layout.candidates, null);
				mAlphaWordListViewContainer.initViews();
				mAlphaWordListViewContainer.requestLayout();
				mAlphaWordListView = (CandidatesListView) mAlphaWordListViewContainer.findViewById(R.id.candidates);
			}
			mAlphaWordListView.setOnWordSelectActionListener(this);
			setCandidatesViewShown(true);
			return mAlphaWordListViewContainer;
		}
		return null;
	}

	@Override
	public void startInput(InputFieldInfo inputFieldInfo, boolean restarting) {
		if (mAlphInput == null) return;

		if (restarting && EditState.current() == 2) {
			return;
		}
		EditState.startSession();

		dismissPopupKeyboard();
		flushCurrentActiveWord();
		removeDoubleTapRecaptureMsg();

		super.startInput(inputFieldInfo, restarting);

		loadSettings();

		boolean isInputTextEmpty = false;
		// A field whose inputType is TYPE_NULL is treated as having no text, which hides the
		// candidates.
		if (inputFieldInfo.mAttribute.inputType == InputType.TYPE_NULL) {
			isInputTextEmpty = true;									
		}

		// Candidates show only for ordinary text fields typed on the soft keyboard: phone,
		// password, email, URL and number fields and a present hardware keyboard all hide them.
		setCandidatesViewShown(!inputFieldInfo.isPhoneNumberField() && 
				!inputFieldInfo.isPasswordField() && 
				!inputFieldInfo.isEmailAddressField() &&
				!inputFieldInfo.isURLField() &&
				!mIme.isHardwareKeyboardPresented() &&
				!inputFieldInfo.isNumberField() &&
				!isInputTextEmpty);

		mKeyboardSwitcher.makeKeyboards();
		// The keyboard mode number depends on the field type. Date/time, number and phone fields
		// pass false for the suggestion flag, and only the plain-text default branch also resets
		// shift to 0.
		if (inputFieldInfo.isDateTimeField() || inputFieldInfo.isNumberField()) {
			mKeyboardSwitcher.setKeyboardMode(AlphaKeyboardSwitcher.MODE_TEXT, inputFieldInfo.getImeOptions(), mCurrentInputLanguage, false);
		} else if (inputFieldInfo.isPhoneNumberField()) {
			mKeyboardSwitcher.setKeyboardMode(AlphaKeyboardSwitcher.MODE_PHONE, inputFieldInfo.getImeOptions(), mCurrentInputLanguage, false);
		} else if (inputFieldInfo.isEmailAddressField()) {
			mKeyboardSwitcher.setKeyboardMode(AlphaKeyboardSwitcher.MODE_EMAIL, inputFieldInfo.getImeOptions(), mCurrentInputLanguage,
					mKeyboardInputSuggestionOn);
		} else if (inputFieldInfo.isURLField()) {
			mKeyboardSwitcher.setKeyboardMode(AlphaKeyboardSwitcher.MODE_URL, inputFieldInfo.getImeOptions(), mCurrentInputLanguage,
					mKeyboardInputSuggestionOn);
		} else if (inputFieldInfo.isShortMessageField()) {
			mKeyboardSwitcher.setKeyboardMode(AlphaKeyboardSwitcher.MODE_IM, inputFieldInfo.getImeOptions(), mCurrentInputLanguage,
					mKeyboardInputSuggestionOn);
		} else if (inputFieldInfo.isPasswordField()) {
			mKeyboardSwitcher.setKeyboardMode(AlphaKeyboardSwitcher.MODE_PASSWORD, inputFieldInfo.getImeOptions(), mCurrentInputLanguage,
					mKeyboardInputSuggestionOn);
		} else {
			mKeyboardSwitcher.setKeyboardMode(AlphaKeyboardSwitcher.MODE_TEXT, inputFieldInfo.getImeOptions(), mCurrentInputLanguage,
					mKeyboardInputSuggestionOn);
			mKeyboardSwitcher.setShiftState(XT9Keyboard.SHIFT_OFF);
		}


		if (inputFieldInfo.isInputTextClass()) {
			updateShiftKeyState(inputFieldInfo.mAttribute);
		}

		// Editor-supplied completions belong to the previous field, so they are dropped.
		mCompletions = null;

		// Must follow loadSettings, because startInputSession reads mTextInputPredictionOn and the
		// correction settings.
		startInputSession();

		setMultitapOrAmbigMode();
		updateMultitapDeadkey(false);

		PreloadUDBWords();

		super.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing unless prediction is on. It pushes language, completion point (101), correction
	 * mode (100) and the trace auto-accept flag (104, as 1 or 0) to the engine. It then clears the
	 * remembered selection and seeds engine context from the word before the cursor.
	 */
	private void startInputSession() {
		if (mTextInputPredictionOn && mAlphInput != null) {
			mAlphInput.start();
			InputMethods.Language language = mCurrentInputLanguage; 
			if (mCurrentInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
				language = getAlphaLanguage(mCurrentInputLanguage.mParent);
			}
			mAlphInput.setLanguage(language.mLanguageId);

			mAlphInput.setAttribute(NativeAlphaInput.WORD_COMPLETION_POINT, mWordCompletionPoint);

			mAlphInput.setAttribute(NativeAlphaInput.AUTO_CORRECTION_MODE, mAutoCorrectionMode);
			mAlphInput.setAttribute(NativeAlphaInput.AUTO_SPACE, (mCurrentInputLanguage != null && mCurrentInputLanguage.getCurrentInputMode().isTraceAutoAcceptEnabled()) ? 1 : 0);

			mLastSelStart = -1;
			mLastSelEnd = -1;

			updateContextBufferIfNecessary(getCurrentInputConnection());
		}
	}

	/**
	 * Context is broken before the engine session is finished, so the next session starts with no
	 * carried-over word.
	 */
	private void endInputSession() {
		if (mTextInputPredictionOn && mAlphInput != null) {
			mAlphInput.breakContext();
			mAlphInput.finish();
		}
	}

	@Override
	public void finishInput() {
		if (mAlphInput == null) return;
		EditState.endSession();
		closing();
		flushCurrentActiveWord();
		endInputSession();
		super.setVisibility(View.GONE);
	}

	@Override
	public void flushCurrentActiveWord() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.beginBatchEdit();
			ic.finishComposingText();
			clearSuggestions();
			clearedAllKeys();
			ic.endBatchEdit();
		}
	}

	/**
	 * True from just before this view writes composing text until the next updateSelection or the
	 * 10 ms fallback message; it stops the view's own edits from being read as user cursor moves.
	 */
	private boolean mUpdatingInline;
	/**
	 * Selection reported by the previous updateSelection; -1 forces the next reported range to
	 * count as new.
	 */
	private int mLastSelStart;
	private int mLastSelEnd;

	@Override
	public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart,
			int candidatesEnd) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) return;
		if (mAlphInput != null) {
			boolean cursorMoved = true;
			CharSequence charBeforeCusor = ic.getTextBeforeCursor(1, 0);
			if (!(charBeforeCusor == null || charBeforeCusor.length() == 0)) {
				if (mAlphInput.getKeyCount() == 0 && EditState.breakContextState()) {
					mAlphInput.breakContext();
				}
			} else {
				mAlphInput.breakContext();
			}
			EditState.cursorChanged(charBeforeCusor);
			// A cursor sitting at the end of the composing text is not treated as a move.
			if ((newSelStart == candidatesEnd && newSelEnd == candidatesEnd)
					&& !(candidatesEnd == -1 && newSelEnd == 0))
				cursorMoved = false;

			// Flushes only for a user move while candidates are shown. With no engine keys, such
			// as a next-word prediction, the composing text is first removed so it is not
			// committed.
			if ((!mUpdatingInline) && cursorMoved && mAlphaWordListView.wordCount() > 0) {
				ic.beginBatchEdit();
				if (mAlphInput.getKeyCount() == 0) {
					clearCurrentInline(getCurrentInputConnection());
				}
				flushCurrentActiveWord();
				EditState.start();
				ic.endBatchEdit();
			} else if (mRecaptureOn) {
				// Needs a non-empty range whose start and end both differ from the last reported
				// selection, so repeated callbacks for the same selection are ignored.
				if (newSelEnd > newSelStart && mLastSelStart != newSelStart && mLastSelEnd != newSelEnd) {
					ic.beginBatchEdit();
					// The cursor is moved to the selection end so that the text before the cursor
					// ends at the selected word; the selection is restored afterwards.
					ic.setSelection(newSelEnd, newSelEnd);
					extractContextAndRecaptureWordsFromBeforeCursor(mContextBuffer, mRecaptureBuffer);

					//Must sync recapture buffer with the selection text size
					if (mRecaptureBuffer.length() > (newSelEnd - newSelStart)) {
						// Example: selecting "word" inside "keyword" extracts "keyword" (7 chars),
						// and the buffer is cut to its last 4 chars, "word".
						String strRecapture = mRecaptureBuffer.substring(mRecaptureBuffer.length() - (newSelEnd - newSelStart));
						mRecaptureBuffer.setLength(0);
						mRecaptureBuffer.append(strRecapture);
					}
					//Restore original selection
					ic.setSelection(newSelStart, newSelEnd);
					if ((newSelStart == 0 && (newSelStart != 0 || mContextBuffer.length() != 0)) || mRecaptureBuffer.length() <= 0) {
						if (mAlphaWordListView.wordCount() > 0) {
							flushCurrentActiveWord();
						}
					} else {
						postDoubleTapRecaptureMsg(new String(mContextBuffer), new String(mRecaptureBuffer));
					}
					ic.endBatchEdit();
				}
			}
		}
		// Recorded on every call, even without an engine, so the recapture check compares against
		// the most recent range.
		mLastSelStart = newSelStart;
		mLastSelEnd = newSelEnd;
		mUpdatingInline = false;
		mHandler.removeMessages(MSG_CLEAR_UPDATING_INLINE);

		dismissPopupKeyboard();

		// While multitapping, shift is left as it is, so the char being cycled keeps its case.
		if (!isMultitapping()) {
			updateShiftKeyState(getCurrentInputEditorInfo());
		}
		if (mAlphaWordListViewContainer != null)
			mAlphaWordListViewContainer.MinimizeLayout();
		if (mAlphaWordListView.wordCount() == 0) {
		}
	}

	@Override
	public void displayCompletions(CompletionInfo[] completions) {
		if (!mCompletionOn) return;
		mCompletions = completions;
		if (completions == null) {
			clearSuggestions();
			return;
		}
		List<CharSequence> stringList = new ArrayList<CharSequence>();
		for (int i = 0; i < (completions != null ? completions.length : 0); i++) {
			CompletionInfo ci = completions[i];
			if (ci != null)
				stringList.add(ci.getText());
		}
		mAlphaWordListView.setSuggestions(stringList, true, 0);
		updateCandidateContainerLayout();
		setCandidatesViewShown(mTextInputPredictionOn || mCompletionOn);
	}

	@Override
	public boolean handleKey(int primaryCode, boolean quickPressed, int repeatedCount) {
		boolean consumed = true;
		removeToastMsg(MSG_TOAST_MULTITAP_TOGGLE);
		Log.v(null, "primarycode = " + primaryCode);
		switch (primaryCode) {
		case -19:
			if (mKeyboardInputSuggestionOn) {
				postToastMsg(MSG_TOAST_MULTITAP_TOGGLE);
			}
			break;
		case 32:
			if (isTraceInputEnabled()) {
				// Example: the fifth space after a trace word brings the counter to 5, resets it
				// to 0, and shows the auto-accept tip if it has been shown fewer than 4 times and
				// trace suggestions are on.
				if (mLastInput == LAST_INPUT_TRACE && mCurrentInputLanguage.getCurrentInputMode().isTraceAutoAcceptEnabled()) {
					EditState.mAutoAcceptTipCount++;
					if (EditState.mAutoAcceptTipCount >= 5) {
						EditState.mAutoAcceptTipCount = 0;						
						if (EditState.mAutoAcceptTipDisplayCount < 4 && mTraceInputSuggestionOn) {
							EditState.mAutoAcceptTipDisplayCount++;
							postToastMsg(MSG_TOAST_TRACE_AUTO_ACCEPT);
						}
					}
				} else if (mLastInput == LAST_INPUT_TAP && mSuggestedWordIndex.getVal() != -1 && mCurrentInputLanguage.getCurrentInputMode().isTraceEnabled()) {
					EditState.mTraceTipCount++;
					if (EditState.mTraceTipCount >= 10) {
						EditState.mTraceTipCount = 0;						
						if (EditState.mTraceTipDisplayCount < 4 && mKeyboardInputSuggestionOn) {
							EditState.mTraceTipDisplayCount++;
							postToastMsg(MSG_TOAST_TRACE_INPUT);
						}
					}
				}
			}
			consumed = handleSpace(quickPressed, repeatedCount);
			break;
		default:
			consumed = super.handleKey(primaryCode, quickPressed, repeatedCount);
		}
		return consumed;
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = super.handleKeyDown(keyCode, event);
		if (!consumed && mAlphInput != null) {
			consumed = handleKeyForCandidate(null, mAlphaWordListView, null, keyCode, false);
			if (consumed && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
				updateInlineTextFromSelectedWord();
			}
			if (!consumed && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
					keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
				commitSuggestedWord();
			}
			if (!consumed) {
				consumed = handleKeyForPrediction(keyCode, event);
			}
		}
		return consumed;
	}

	/**
	 * True for punctuation or symbols that are not word compounders; such a char ends the current
	 * word instead of joining it.
	 */
	private boolean isWordAcceptingSymbol(char ch) {
		return isPunctuationOrSymbol((char) ch) && !isWordCompounder((char) ch);
	}

	@Override
	public void onText(CharSequence inText) {
		Log.v("robin", "Alpha Inputview onText " + inText);
		InputConnection ic = getCurrentInputConnection();
		if(ic != null 
				&& inText!=null 
				&& inText.length()!=0) {

			if (mAlphInput != null && mTextInputPredictionOn) {
				if(inText.length() > 1 || isWordAcceptingSymbol(inText.charAt(inText.length()-1))) {
					ic.beginBatchEdit();
					if (composingState()) {
						String selectedWord = mSuggestedWord.toString();
						selectWord(mSuggestedWordIndex.getVal(), selectedWord, null);
					} else {
						clearCurrentInline(getCurrentInputConnection());
						clearedAllKeys();
						clearSuggestions();
					}
					ic.commitText(inText, 1);
					EditState.punctuationOrSymbols();
					ic.endBatchEdit();
				} else if(isDigit(inText.charAt(inText.length()-1)) && !composingState()) {					
					ic.beginBatchEdit();
					clearCurrentInline(getCurrentInputConnection());
					clearedAllKeys();
					clearSuggestions();
					ic.commitText(inText, 1);
					EditState.punctuationOrSymbols();
					ic.endBatchEdit();					
				} else {
					if(!composingState()) {
						clearCurrentInline(getCurrentInputConnection());
						clearedAllKeys();
						clearSuggestions();
					}
					mAlphInput.addExplicit(inText.toString().toCharArray(), inText.length(), getShiftState());
					updateSuggestions(WORD_CANDIDATES_DISPLAY_THRESHOLD);
				}
			} else {
				ic.beginBatchEdit();
				// Without prediction, committed text is uppercased as a whole when shift is on.
				if (isShifted()) {
					inText = inText.toString().toUpperCase();
				}
				Log.v("robin", "Alpha Inputview onText " + inText);
				ic.commitText(inText, 1);
				ic.endBatchEdit();
			}
			updateShiftKeyState(getCurrentInputEditorInfo());
			updateMultitapDeadkey(true);
		}
	}

	/**
	 * ASCII digits only; other Unicode digits return false.
	 */
	boolean isDigit(char code) {
		return ('0' <= code &&  code <= '9');
	}

	@Override
	public void handleCharKey(int primaryCode, int[] nearByKeyCodes) {
		super.handleCharKey(primaryCode, nearByKeyCodes);
		Log.v("robin", "AlphaInputView handle char key primarycode " + primaryCode);
		removeToastMsg(MSG_TOAST_MULTITAP_TOGGLE);
		if (mAlphInput != null && mTextInputPredictionOn) {
			if(isWhiteSpace((char)primaryCode)) {
					handleWhiteSpaces(primaryCode);
			} else if (isMultitapping()) {
				handlePrediction(primaryCode, nearByKeyCodes);
			} else if (isDigit((char) primaryCode) && mKeyboardSwitcher.isAlphabetMode() && mKeyboardLayoutId == Settings.KEYPAD_KEYBOARD_LAYOUT) {
				handlePrediction(primaryCode, nearByKeyCodes);
			} else if ((isGreekSymbol((char) primaryCode)&& getKeyboard().getKdbId() == 2559) || !isWordAcceptingSymbol((char)primaryCode)) {
				if ((!isDigit((char) primaryCode) && !isWordCompounder((char) primaryCode)) || composingState()) {
					handlePrediction(primaryCode, nearByKeyCodes);
				} else {
					handlePunctOrSymbol(primaryCode);
				}
			} else {
				handlePunctOrSymbol(primaryCode);
			}
		} else {
			// Without prediction, a multitap char is shown alone as composing text in the multitap
			// colours; later taps replace it until onMultitapTimeout commits it.
			EditState.end();
			if (isShifted()) {
				primaryCode = Character.toUpperCase(primaryCode);
			}

			if (!isMultitapping()) {
				sendKeyChar((char) primaryCode);
			} else {
				mInlineWord.clear();
				mInlineWord.clearSpans();
				mInlineWord.append((char)primaryCode);
				mInlineWord.setSpan(mBKMultiptappingCharSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mInlineWord.setSpan(mFGMultiptappingCharSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				InputConnection ic = getCurrentInputConnection();
				if(ic != null) {
					ic.setComposingText(mInlineWord, 1);
				}
			}
			updateShiftKeyState(getCurrentInputEditorInfo());
		}

		if (!isMultitapping()) {
			updateShiftKeyState(getCurrentInputEditorInfo());
		}
		// Typing a compounder while composing on a non-alphabet keyboard switches back to the
		// alphabet keyboard, so the word can continue.
		if (isWordCompounder((char) primaryCode)) {
			if (composingState() && !mKeyboardSwitcher.isAlphabetMode() && mKeyboardSwitcher.supportsAlphaMode()) {
				toggleKeyboardMode();
			}
		}

		if (isMultitapping()) {
			updateMultitapDeadkey(true);
		}
	}

	/**
	 * Calls onDraw with a null canvas, which the candidate view must accept, and then relayouts
	 * and repaints the container.
	 */
	private void updateCandidateContainerLayout() {
		mAlphaWordListView.onDraw(null);
		mAlphaWordListViewContainer.requestLayout();
		mAlphaWordListViewContainer.invalidate();
	}

	/**
	 * True only when candidates are shown, the engine holds keys for the current word, and
	 * EditState is not in state 8.
	 */
	private boolean composingState() {
		return (mAlphaWordListView != null	&& mAlphaWordListView.wordCount() > 0	&& mAlphInput.getKeyCount() > 0 && EditState.current() != 8);
	}

	@Override
	public void handleTrace(ArrayList<Point> trace) {
		boolean bAddSpace = false;
		EditState.mTraceTipCount = 0;
		
		InputConnection ic = getCurrentInputConnection();
		if(ic != null) {			
			ic.beginBatchEdit();
			if (mCurrentInputLanguage.getCurrentInputMode().isTraceAutoAcceptEnabled()) {
				updateContextBufferIfNecessary(ic);
				// Up to 100 chars are read and lowercased, so the "www" check below also matches
				// uppercase text.
				CharSequence strSeqBefore = ic.getTextBeforeCursor(100, 0);
				if (strSeqBefore == null) {
					ic.endBatchEdit();
					return;
				} else {
					strSeqBefore = strSeqBefore.toString().toLowerCase();
				}
				
				int iAcceptType = mAlphInput.isAutoSpaceBeforeTrace(getKeyboard().getKdbId(), trace);
				if (iAcceptType == 2) {
					bAddSpace = true;
				} else if (iAcceptType == 1) {
					selectWord(mSuggestedWordIndex.getVal(), mSuggestedWord.toString(), null);
				} else if (mLastInput != LAST_INPUT_BACKSPACE && mAlphInput.getKeyCount() == 0 && mSuggestedWordIndex.getVal() == -1 &&
							strSeqBefore.length() > 0 && !isWhiteSpace(strSeqBefore.charAt(strSeqBefore.length() - 1))) {
				
					String strJoiners = "_@";
					bAddSpace = true;
				
					if (!mInURLEmail) {
						if (strSeqBefore.charAt(strSeqBefore.length() - 1) == '.') {
							for (int i = strSeqBefore.length() - 1; i >= 0; i--) {
								if ((!bAddSpace) || isWhiteSpace(strSeqBefore.charAt(i))) {
									break;
								}
							
								if (strSeqBefore.charAt(i) == '@' || (i >= 3 && strSeqBefore.charAt(i) == '.' && 
										strSeqBefore.charAt(i - 1) == 'w' && strSeqBefore.charAt(i - 2) == 'w' && strSeqBefore.charAt(i - 3) == 'w')) {
									bAddSpace = false;
								}
							}
						} else if (strJoiners.contains(String.valueOf(strSeqBefore.charAt(strSeqBefore.length() - 1)))) {
							bAddSpace = false;
						}
					} else if (!Character.isLetter(strSeqBefore.charAt(strSeqBefore.length() - 1))) {
						bAddSpace = false;
					}
				}
			}				
			
			if (bAddSpace) {
				EditState.mAutoAcceptTipCount = 0;
				int iShiftState = mKeyboardSwitcher.getCurrentShiftState();
				selectWord(mSuggestedWordIndex.getVal(), mSuggestedWord.toString(), null);
				handleSpace(false, 1);
				
				// Committing the word and the space recompute shift, so a single-shift state set
				// before the trace is restored for the traced word.
				if (iShiftState == XT9Keyboard.SHIFT_ON) {
					mKeyboardSwitcher.setShiftState(iShiftState);
				}
			}
			
			// Exact-type snapshots before and after processTrace show whether the trace began with
			// a punctuation or symbol char.
			StringBuilder oldExactBuffer = new StringBuilder();
			mAlphInput.getExactType(oldExactBuffer);
			mAlphInput.getKeyCount();
			Calendar.getInstance().getTimeInMillis();
			
			mAlphInput.processTrace(getKeyboard().getKdbId(), trace, getShiftState());
			
			StringBuilder newExactBuffer = new StringBuilder();
			mAlphInput.getExactType(newExactBuffer);
			// A trace starting with punctuation removes the automatic space just added. If the
			// trace appended a symbol right after the existing exact letters, the engine's key is
			// cleared, the pending word committed, and the trace processed again as a new word.
			if (bAddSpace && newExactBuffer.length() > 0 && isPunctuationOrSymbol(newExactBuffer.charAt(0))) {
				sendBackspace(1);
			} else if (!bAddSpace && oldExactBuffer.length() > 0 && newExactBuffer.length() > 0  && oldExactBuffer.length() < newExactBuffer.length() &&
				isPunctuationOrSymbol(newExactBuffer.charAt(oldExactBuffer.length()))) {
				mAlphInput.clearKey();
				selectWord(mSuggestedWordIndex.getVal(), mSuggestedWord.toString(), null);
				mAlphInput.processTrace(getKeyboard().getKdbId(), trace, getShiftState());
			}

			// A trace that yields no candidates plays the ping sound instead of updating shift.
			if (updateSuggestions(WORD_CANDIDATES_DISPLAY_THRESHOLD) > 0) {
				updateShiftKeyState(getCurrentInputEditorInfo());
			} else {
				mSoundEffects.play(R.raw.ping);
			}
			
			mLastInput = LAST_INPUT_TRACE;
			ic.endBatchEdit();
		}
	}
	
	@Override
	public void setKeyboard(KeyboardEx keyboard) {
		super.setKeyboard(keyboard);
		if (getKeyboard() != null) {
			mAlphInput.initTrace(getKeyboard().getKdbId(), getKeyboard().getMinWidth(), getKeyboard().getHeight());
		}
	}

	/**
	 * Aborts any pending key from the old keyboard, then re-applies the saved multitap or
	 * ambiguous preference for the new one.
	 */
	private void toggleKeyboardMode() {
		mKeyboardSwitcher.changeKeyboardMode();
		abortKey();
		setMultitapOrAmbigMode();
	}

	/**
	 * While multitapping, backspace only drops the engine's last key (when prediction is on) and
	 * is reported handled; no editor text is deleted here.
	 */
	private boolean handleBackspaceDuringMultitap() {
		boolean handled = isMultitapping();
		if (handled) {
			if (mTextInputPredictionOn && mAlphInput.getKeyCount() > 0) {
				mAlphInput.clearKey();
			}
		}
		return handled;
	}

	@Override
	public boolean handleBackspace(int repeatedCount) {
		boolean handled = false;
		InputConnection ic = getCurrentInputConnection();
		if(mAlphInput != null && ic != null) {
			handled = true;
			if(EditState.current() == 8) {
				if (mAlphaWordListView.wordCount() > 0) {
					clearCurrentInline(ic);
					clearSuggestions();
					updateCandidateContainerLayout();
				}
				clearedAllKeys();
				EditState.start();
				EditState.backSpace();
				sendBackspace(repeatedCount);
				updateShiftKeyState(getCurrentInputEditorInfo());
			} else if(mKeyboardSwitcher.getCurrentInputMode() != "abc" 
					&& EditState.canDoRecapture() &&
					mSuggestedWordIndex.getVal() == -1 && mTextInputPredictionOn && mRecaptureOn) {
				// Two chars before the cursor are required. Example: "hello|" reads "lo" before
				// and "" after, so recapture is tried, while "a|" at the start of the text has
				// only one char and gets a plain backspace.
				CharSequence cSeqBefore = ic.getTextBeforeCursor(2, 0);
				CharSequence cSeqAfter = ic.getTextAfterCursor(1, 0);
				if(cSeqBefore != null && cSeqAfter != null) {
					if(repeatedCount < 2 && cSeqBefore.length() == 2 && (cSeqAfter.length() == 0 || isWhiteSpace(cSeqAfter.charAt(0))) //only invokes recapture when the cursor is at the word end.
							&& !isWhiteSpace(cSeqBefore.charAt(1)) && !isPunctuationOrSymbol(cSeqBefore.charAt(1))) {
						// A successful recapture consumes the backspace without deleting anything,
						// because the word reappears as the composition instead.
						if(handleRecapture()) {
							EditState.recapture();
							return handled;
						} else {
							EditState.canNotRecapture();
						}
					}
				}
				mLastInput = LAST_INPUT_BACKSPACE;
				EditState.backSpace();
				sendBackspace(repeatedCount);
				updateShiftKeyState(getCurrentInputEditorInfo());
			} else if (handleBackspaceDuringMultitap()) {
				handled = true;
			} else if (mAlphInput.getKeyCount() > 0) {
				mAlphInput.clearKey();
				if (mAlphInput.getKeyCount() > 0) {
					updateSuggestions(WORD_CANDIDATES_DISPLAY_THRESHOLD);
				} else {
					mLastInput = LAST_INPUT_BACKSPACE;
					// Committing an empty string replaces the composing region with nothing,
					// ending the composition once the last key is gone.
					ic.commitText("", 0);
					clearSuggestions();
					clearedAllKeys();
					EditState.backSpace();
					if(EditState.current() == 1) EditState.start();
					updateShiftKeyState(getCurrentInputEditorInfo());
				}
			} else {
				if (mAlphaWordListView.wordCount() > 0) {
					mLastInput = LAST_INPUT_BACKSPACE;
					ic.commitText("", 0);
					clearSuggestions();
					clearedAllKeys();
					EditState.backSpace();
					if(EditState.current() == 1) EditState.start();
					updateShiftKeyState(getCurrentInputEditorInfo());
				} else {
					mLastInput = LAST_INPUT_BACKSPACE;
					updateShiftKeyState(getCurrentInputEditorInfo());
					clearedAllKeys();
					EditState.backSpace();
					// Returning false here leaves the actual deletion to the caller.
					handled = false;
				}
			}
		} else {
			// Without an engine or connection the backspace is sent straight through.
			mLastInput = LAST_INPUT_BACKSPACE;
			sendBackspace(repeatedCount);
			updateShiftKeyState(getCurrentInputEditorInfo());
		}
		return handled;
	}

	@Override
	public boolean handleSpace(boolean quickPressed, int repeatedCount) {
		mLastInput = LAST_INPUT_SPACE;
		boolean ret = true;
		InputConnection ic = getCurrentInputConnection();
		if (mAlphInput != null && ic != null) {
			boolean addSpace = true;
			ic.beginBatchEdit();

			boolean displayNWP = false;
			if (mSuggestedWordIndex.getVal() != -1) {
				displayNWP = mNextWordPredictionOn;																
				String selectedWord = mSuggestedWord.toString();
				selectWord(mSuggestedWordIndex.getVal(), selectedWord, null);
			} else if (mAlphaWordListView.wordCount() > 0 && EditState.current() == 8) {
				CharSequence currentHightlighted = mAlphaWordListView.getCurrentHighlighted();
				if (currentHightlighted != null) {
					selectWord(-2, currentHightlighted, null);
					ic.endBatchEdit();
					return true; //consume the space
				}
			}

			// Auto-punctuation on the first press of a quick space. Example: "word " followed by a
			// quick second space becomes "word. ", because the char before is a space and the one
			// before that is neither a space nor punctuation.
			if (quickPressed && repeatedCount < 2  && mAutoPunctuationOn && mTextInputPredictionOn) {
				CharSequence cSeqBefore = ic.getTextBeforeCursor(2, 0);
				if (cSeqBefore != null && cSeqBefore.length() == 2) { 
					if(isWhiteSpace(cSeqBefore.charAt(1)) && !isWhiteSpace(cSeqBefore.charAt(0)) && !isPunctuationOrSymbol(cSeqBefore.charAt(0))) {
						handleAutoPunct();
						addSpace = false; 
					}
				} 
			}

			if(addSpace) {
				// EditState is advanced before the space is typed, so compound-word detection
				// reads text that still ends at the word.
				processSpaceKeyState(ic);

				sendKeyChar(' ');
			} else {
				//Auto punctuation was applied, so start a new input sequence.
				EditState.start();
			}

			// After a space the keyboard returns to the alphabet layout when one is supported.
			if(!mKeyboardSwitcher.isAlphabetMode() && mKeyboardSwitcher.supportsAlphaMode()) {
				toggleKeyboardMode();
			}
			updateShiftKeyState(getCurrentInputEditorInfo());
			updateMultitapDeadkey(true);
			// Refreshing after the space shows predictions for the next word with no keys typed.
			if (displayNWP) {
				updateSuggestions(WORD_CANDIDATES_DISPLAY_THRESHOLD);
			}
			ic.endBatchEdit();	
		} else {
			sendSpace();
			updateShiftKeyState(getCurrentInputEditorInfo());
		}
		return ret;
	}

	@Override
	public void handleClose() {
		flushCurrentActiveWord();
		super.handleClose();
	}

	// CandidatesListView.OnWordSelectActionListener implementation.
	@Override
	public void selectWord(int index, CharSequence word, View view) {
		InputConnection ic = getCurrentInputConnection();

		if (index == mSuggestedWordIndex.getVal()) {
			word = mSuggestedWord.toString();
		}		
		EditState.selectWord(word, mSuggestedWord.toString());
		if (mCompletionOn) {
			if (mCompletions != null && index >= 0 && index < mCompletions.length) {
				CompletionInfo ci = mCompletions[index];
				if (ic != null)
					ic.commitCompletion(ci);
				clearSuggestions();
				clearedAllKeys();
				updateShiftKeyState(getCurrentInputEditorInfo());
				return;
			}
		}
		if (ic != null) {
			ic.commitText(word.toString(), 1);
		}
		mSuggestedWordIndex.setVal(-1);
		clearSuggestions();
		updateShiftKeyState(getCurrentInputEditorInfo());
		mAlphInput.wordSelected(index);
		if (!isUDBShortcutSubstitutionField()) {		
			int count = mAlphInput.udbCount();
			mAlphInput.addWordToUserDictionary(word.toString().toCharArray(), word.length());

			if (mAlphInput.udbCount() != count) {
				//tell user that the word has been added.
				Toast.makeText(mContext, mContext.getResources().getString(R.string.add_userword_to_dictionary_toast),
						Toast.LENGTH_LONG).show();
			}
		}
		clearedAllKeys();
	}

	@Override
	protected void changeKeyboardMode() {
		Log.v(null, "change Key board symbols mode ");
		mKeyboardSwitcher.changeKeyboardMode();
		setMultitapOrAmbigMode();
		updateShiftKeyState(getCurrentInputEditorInfo());
		updateMultitapDeadkey(true);
	}

	@Override
	protected void changeKeyboardEmoticonsMode() {
		Log.v(null, "change Key board Emotions mode ");
		mKeyboardSwitcher.changeKeyboardEmoticonsMode();
		setMultitapOrAmbigMode();
		updateShiftKeyState(getCurrentInputEditorInfo());
		updateMultitapDeadkey(true);
	}

	@Override
	protected void changeKeyboardSymbolsMode() {
		Log.v(null, "change Key board Emotions mode ");
		mKeyboardSwitcher.changeKeyboardSymbolsMode();
		setMultitapOrAmbigMode();
		updateShiftKeyState(getCurrentInputEditorInfo());
		updateMultitapDeadkey(true);
	}

	/**
	 * Sets the special key's state and code: suggestions off gives state -1 and code -21; "abc"
	 * mode with keys pending gives 2 and -21; "abc" with no keys gives 0 and -19; other modes give
	 * 1 and -19. Code -19 is the one handleKey answers with the toggle tip. Skipped for layout
	 * 2304.
	 */
	public void updateMultitapDeadkey(boolean invalidateKeyNow) {
		if (mKeyboardLayoutId == Settings.QWERTY_KEYBOARD_LAYOUT) {
			return;
		}

		XT9Keyboard keyboard = (XT9Keyboard) getKeyboard();
		KeyboardEx.Key key = null;

		if (keyboard  != null) {
			if (!mKeyboardInputSuggestionOn) {
				key = keyboard.setXT9KeyState(-1);
				if (key != null) {
					key.codes[0] = -21;
				}
			} else {
				if (mKeyboardSwitcher.getCurrentInputMode() == "abc" ) {
					if (mAlphInput.getKeyCount() > 0) {
						key = keyboard.setXT9KeyState(2);
						if (key != null) {
							key.codes[0] = -21;
						}
					} else {
						key = keyboard.setXT9KeyState(0);
						if (key != null) {
							key.codes[0] = -19;
						}
					}
				} else {
					key = keyboard.setXT9KeyState(1);
					if (key != null) {
						key.codes[0] = -19;
					}
				}
			}

			if (key != null && invalidateKeyNow) {
				invalidateKey(key);
			}
		}
	}

	@Override
	public void handleMultitapToggle() {
		mKeyboardSwitcher.toggleAmbigMode();
		String inputMode = mKeyboardSwitcher.getCurrentInputMode();

		setCorrectionLevel(inputMode);

		Settings.setMultitapMode(Settings.getPreferences(mContext), inputMode.equals("abc"));			

		if (mSuggestedWord.length() > 0) {
			String selectedWord = mSuggestedWord.toString();
			selectWord(mSuggestedWordIndex.getVal(), selectedWord, null);
		}

		updateMultitapDeadkey(true);
	}

	@Override
	public void onMultitapTimeout() {
		boolean flush = false;
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			if (mAlphInput == null || (mInlineWord.length() > 0 && mAlphInput.getKeyCount() == 0)) {
				mInlineWord.clearSpans();
				ic.commitText(mInlineWord, 1);
				mInlineWord.clear();
			} else {
				mInlineWord.removeSpan(mBKMultiptappingCharSpan);
				mInlineWord.removeSpan(mFGMultiptappingCharSpan);					
				mInlineWord.setSpan(mBKWordStemSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mInlineWord.setSpan(mFGWordStemSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ic.setComposingText(mInlineWord, 1);
				if (mSuggestedWord.length() > 0) {
					char lastSymbol = mSuggestedWord.charAt(mSuggestedWord.length() - 1);
					if (isWordAcceptingSymbol(lastSymbol)) {
						flush = true;
					} else if (mSuggestedWord.length() == 1 && isPunctuationOrSymbol(lastSymbol)) {
						flush = true;
					}
					if (flush) {
						String selectedWord = mSuggestedWord.toString();
						selectWord(mSuggestedWordIndex.getVal(), selectedWord, null);
						EditState.punctuationOrSymbols();
					}
				}				
			}
			updateShiftKeyState(getCurrentInputEditorInfo());
		}
		return;
	}

	/**
	 * Takes the last whitespace-delimited token of the trimmed text before the cursor, reading up
	 * to 65 chars. It is added to the user dictionary when it is longer than the word just
	 * selected, at most 64 chars, and not already there. Example: selecting "mail" in "see e-mail"
	 * yields the token "e-mail" (6 > 4), which is added.
	 */
	private void AddCommpoundingWord(InputConnection ic, CharSequence wordJustSelected) {
		CharSequence seqBeforCusor;
		if(ic != null 
				&& (seqBeforCusor = ic.getTextBeforeCursor(65, 0)) != null) {

			// Trimming drops the space typed after the word, so the backward scan starts on the
			// word itself.
			seqBeforCusor = seqBeforCusor.toString().trim();
			int length = seqBeforCusor.length()-1;
			if(length > 0) {
				for(; 
				length > 0 && !isWhiteSpace( seqBeforCusor.charAt(length)); length--) {}

				// The scan stops on the whitespace before the token, so the start index moves one
				// char forward; if no whitespace is found, the whole text is the token.
				if(isWhiteSpace(seqBeforCusor.charAt(length))) length++;

				String compoundWord = seqBeforCusor.toString().substring(length);
				if (compoundWord.length() > wordJustSelected.length() && (compoundWord.length() <= 64) 
						&& !isUDBShortcutSubstitutionField()
						&& !mAlphInput.udbFind(compoundWord.toString())) {
					int count = mAlphInput.udbCount();
					mAlphInput.addWordToUserDictionary(compoundWord.toString().toCharArray(), compoundWord.length());

					if (mAlphInput.udbCount() != count) {
						//tell user that the word has been added.
						Toast.makeText(mContext, (String) "Added to User Dictionary",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * A space that moves EditState into state 6 triggers the compound-word check for the word just
	 * selected.
	 */
	private void processSpaceKeyState(InputConnection ic) {
		EditState.spaceKey();
		if(6 == EditState.current()) {
			AddCommpoundingWord(ic, EditState.selectedWord());
		}
	}

	/**
	 * If the saved preference is multitap and the keyboard is in "ambig", the keyboard is toggled
	 * to "abc" with correction off; otherwise an "ambig" keyboard gets the configured correction.
	 * Skipped for layout 2304.
	 */
	private void setMultitapOrAmbigMode() {
		if (mKeyboardLayoutId == Settings.QWERTY_KEYBOARD_LAYOUT) {
			return;
		}

		if(Settings.getMultitapMode(Settings.getPreferences(mContext), false) 
				&& mKeyboardSwitcher.getCurrentInputMode().equals("ambig")) {
			mKeyboardSwitcher.toggleAmbigMode();
			setCorrectionLevel("abc");
		} else if(mKeyboardSwitcher.getCurrentInputMode().equals("ambig")) {
			setCorrectionLevel("ambig");
		}
	}

	/**
	 * Only applies when keyboard suggestions are on: "ambig" uses the configured correction mode
	 * and "abc" forces 0; other modes leave it unchanged.
	 */
	private void setCorrectionLevel(String inputMode) {
		if(mKeyboardInputSuggestionOn) {
			if(inputMode.equals("ambig")) {
				mAlphInput.setAttribute(NativeAlphaInput.AUTO_CORRECTION_MODE, mAutoCorrectionMode);
			} else if(inputMode.equals("abc")) {
				mAlphInput.setAttribute(NativeAlphaInput.AUTO_CORRECTION_MODE, NativeAlphaInput.AUTO_CORRECTION_MODE_OFF);
			}
		}
	}

	/**
	 * Reads up to 192 chars and works only when the char before the cursor is not whitespace.
	 * Example: "the cat|" gives recapture "cat", then the remaining "the " gives context "the".
	 * Results made only of digits, symbols or spaces are cleared, and so is an empty one.
	 */
	private void extractContextAndRecaptureWordsFromBeforeCursor(StringBuilder contextBuffer, StringBuilder recapture) {

		CharSequence cSeq;
		contextBuffer.setLength(0);
		recapture.setLength(0);

		InputConnection ic = getCurrentInputConnection();
		if (ic != null && (cSeq = ic.getTextBeforeCursor(192, 0)) != null
				&& cSeq.length() > 0 && !isWhiteSpace(cSeq.charAt(cSeq. length() - 1))) {				
			extractWordBeforeCursor(cSeq, recapture);
			// Context is extracted only when text remains before the recaptured word; otherwise it
			// stays empty.
			if (recapture.length() > 0 && cSeq.length() > recapture.length()) {
				cSeq = cSeq.subSequence(0, cSeq.length() - recapture.length());
				extractWordBeforeCursor(cSeq, contextBuffer);
			}
			if (isNumberAndSymbolOnly(recapture)) {
				recapture.setLength(0);
			}
			if (isNumberAndSymbolOnly(contextBuffer)) {
				contextBuffer.setLength(0);
			}
		}
	}

	/**
	 * Needs a word of at least 2 chars that the engine accepts. The word is deleted from the
	 * editor and shown again as the composition. If no candidates come back, it is committed back
	 * as it was and the keys are cleared.
	 */
	private boolean handleRecapture() {
		boolean handled = false;
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			extractContextAndRecaptureWordsFromBeforeCursor(mContextBuffer, mRecaptureBuffer);
			if(mRecaptureBuffer.length() > 1) {
				if(recapture(mContextBuffer, mRecaptureBuffer)) {
					ic.beginBatchEdit();
					ic.deleteSurroundingText(mRecaptureBuffer.length(), 0);
					if(updateSuggestions(WORD_CANDIDATES_DISPLAY_THRESHOLD) >= 1) {
						EditState.appendCharacterTyped(mRecaptureBuffer);
						handled = true;
					} else {
						ic.commitText(mRecaptureBuffer, 1);
						clearedAllKeys();
					}
					ic.endBatchEdit();
					mAlphInput.breakContext();
				}
			}	
		}

		return handled;
	}

	/**
	 * A null or empty context breaks the engine context instead of setting an empty one.
	 */
	private void changeContext(final CharSequence contextBuffer) {
		if(contextBuffer != null && contextBuffer.length() >= 1) {
			mAlphInput.setContext(contextBuffer.toString().toCharArray());
		} else {
			mAlphInput.breakContext();
		}
	}

	/**
	 * Context is set first, then the word is passed to the engine's recapture with the current
	 * keyboard id.
	 */
	private boolean recapture(CharSequence contextBuffer, CharSequence capture) {
		changeContext(contextBuffer);
		return mAlphInput.recaptureWord(getKeyboard().getKdbId(), capture.toString().toCharArray(), capture.length());
	}

	/**
	 * Runs only with no keys pending. The word before the cursor is deleted and re-fed char by
	 * char as explicit keys, with shift 1 when the engine marks the char as uppercase. Without
	 * candidates, the word is committed back unchanged.
	 */
	private boolean handleExplicitRecapture() {
		boolean handled = false;
		InputConnection ic = getCurrentInputConnection();
		if(ic != null && mAlphInput.getKeyCount() <= 0) {
			extractContextAndRecaptureWordsFromBeforeCursor(mContextBuffer, mRecaptureBuffer);
			if (mRecaptureBuffer.length() == 0) {
				updateShiftKeyState(getCurrentInputEditorInfo());
				return handled;
			}
			char lower = 0;

			ic.beginBatchEdit();
			ic.deleteSurroundingText(mRecaptureBuffer.length(), 0);
			EditState.recapture();
			changeContext(mContextBuffer);
			for (int iCharPos = 0; iCharPos < mRecaptureBuffer.length(); iCharPos++) {
				lower = mRecaptureBuffer.charAt(iCharPos);
				char[] arrayLower = String.valueOf(lower).toCharArray();
				if (mAlphInput.isSymbolUpperCase(mRecaptureBuffer.charAt(iCharPos))) {
					mAlphInput.addExplicit(arrayLower, 1, 1);
				} else {
					mAlphInput.addExplicit(arrayLower, 1, 0);
				}
			}				
			if(updateSuggestions(WORD_CANDIDATES_DISPLAY_THRESHOLD) >= 1) {
				EditState.appendCharacterTyped(mRecaptureBuffer);
				handled = true;
				ic.endBatchEdit();
			} else {
				ic.commitText(mRecaptureBuffer, 1);
				clearedAllKeys();
				ic.endBatchEdit();
			}
		}


		return handled;
	}

	/**
	 * Counts digits, punctuation, symbols and whitespace; true when all chars are of those kinds,
	 * and also for empty text, since 0 >= 0.
	 */
	private boolean isNumberAndSymbolOnly(CharSequence text) {
		final int length = text.length();
		int deleted = 0;
		for(int iCandPos = 0; iCandPos < length; iCandPos++) {
			char ch = text.charAt (iCandPos);
			if(isPunctuationOrSymbol(ch) || isDigit(ch) || isWhiteSpace(ch)) {
				deleted++;
			}
		}

		return deleted >= length;
	}

	/**
	 * Replaces the space before the cursor with ". ": the space is deleted, "." committed, then a
	 * space typed and shift recomputed.
	 */
	private void handleAutoPunct() {
		InputConnection ic = getCurrentInputConnection();
		if(ic != null) {
			ic.deleteSurroundingText(1, 0);
			CharSequence autopunct = ".";
			ic.commitText(autopunct, 1);
			sendKeyChar(' ');
			updateShiftKeyState(getCurrentInputEditorInfo());
		}
	}

	/**
	 * Used when the engine rejects a key: the composition is flushed and the raw char sent,
	 * uppercased when shifted.
	 */
	private void sendBackCharOnFailProcess (char ch) {
		flushCurrentActiveWord();
		sendKeyChar(isShifted()?Character.toUpperCase(ch):ch);
	}

	/**
	 * Skips trailing whitespace, then walks back to the previous whitespace. Example: "one two  "
	 * gives "two". If any char of the token other than its last fails isValidAlphabeticChar, the
	 * result stays empty.
	 */
	private void extractWordBeforeCursor(CharSequence seqBeforCusor, StringBuilder word) {
		int length, start, end;
		word.setLength(0);
		if (seqBeforCusor != null && (length = seqBeforCusor.length()) > 0) {

			for( end = length - 1; end >= 0 && isWhiteSpace(seqBeforCusor.charAt(end)); end--) {}
			if (end >= 0) {
				boolean valideSeq = true;
				for(start = end - 1; start >= 0 && !isWhiteSpace(seqBeforCusor.charAt(start)); start--) {
					if (!isValidAlphabeticChar(seqBeforCusor.charAt(start))) {
						valideSeq = false;
						break;
					}
				}
				if (valideSeq) {
					word.append(seqBeforCusor.subSequence(start+1,end+1));
				}				
			}
		}
	}

	/**
	 * Reads up to 128 chars; when the text is null or empty, the engine context is left untouched.
	 */
	private void updateContextBufferIfNecessary(InputConnection ic) {
		if(EditState.current() == 0) {//only in the start state the context buffer is updated.
			CharSequence seqBeforeCursor = ic.getTextBeforeCursor(128, 0);
			if (seqBeforeCursor != null && seqBeforeCursor.length() > 0) {
				extractWordBeforeCursor(seqBeforeCursor, mContextBuffer);
				if (mContextBuffer.length() > 0) {
					mAlphInput.setContext(mContextBuffer.toString().toCharArray());
				} else {
					mAlphInput.breakContext();
				}
			}
		}
	}

	/**
	 * Outside "abc" mode, when EditState rules out recapture, the word before the cursor is re-fed
	 * by handleExplicitRecapture. Otherwise, after a trace with no pending word and no space
	 * before the cursor, the trace is committed and a space added before the tapped letter. The
	 * key then goes to the engine lowercased with the shift state; if the engine rejects it, the
	 * raw char is sent instead.
	 */
	private void handlePrediction(int primaryCode, int[] keyCodes) {
		InputConnection ic = getCurrentInputConnection();
		if(ic == null) return ;

		if(mKeyboardSwitcher.getCurrentInputMode() != "abc" && !EditState.canDoRecapture() && mTextInputPredictionOn){
			handleExplicitRecapture();
		} else {
			updateContextBufferIfNecessary(ic);
			if (mCurrentInputLanguage.getCurrentInputMode().isTraceAutoAcceptEnabled() && mSuggestedWordIndex.getVal() == -1 && mLastInput == LAST_INPUT_TRACE) {
				String strTextBefore;
				CharSequence seqTextBeforeCursor = ic.getTextBeforeCursor(1, 0);
				
				if (seqTextBeforeCursor != null)
					strTextBefore = seqTextBeforeCursor.toString().toLowerCase();
				else
					strTextBefore = null;
				
				if (strTextBefore == null || strTextBefore.length() == 0 || !isWhiteSpace(strTextBefore.charAt(0))) {
					int iShiftState = mKeyboardSwitcher.getCurrentShiftState();
					selectWord(mSuggestedWordIndex.getVal(), mSuggestedWord.toString(), null);
					handleSpace(false, 1);
					if (iShiftState == XT9Keyboard.SHIFT_ON) {
						mKeyboardSwitcher.setShiftState(iShiftState);
					}
				}
			}
		}
		// Only the first key of a word marks the input as a tap, so a word that continues keeps
		// its earlier kind until it gets keys.
		if (mAlphInput.getKeyCount() == 0) {
			mLastInput = LAST_INPUT_TAP;
		}
		if(mAlphInput.processKey(getKeyboard().getKdbId(), Character.toLowerCase(primaryCode), getShiftState())) {
			EditState.characterTyped((char) primaryCode);
			updateSuggestions(WORD_CANDIDATES_DISPLAY_THRESHOLD);
		} else {
			sendBackCharOnFailProcess((char) primaryCode);
		}
	}

	/**
	 * Space (32) goes to handleSpace; other whitespace such as tab or newline is typed as a
	 * punctuation char.
	 */
	private void handleWhiteSpaces(int primaryCode) {
		if(primaryCode == 32) {
			handleSpace(false, 1);
		} else {
			handlePunctOrSymbol(primaryCode);
		}
	}

	/**
	 * Replaces the composing region with empty text, only when there is an inline word to remove.
	 */
	private void clearCurrentInline(InputConnection ic) {
		if (mInlineWord != null && mInlineWord.length() > 0 && ic != null) {
			ic.setComposingText("", 0);
		}
	}

	/**
	 * Commits the pending word and checks it as a compound, or else drops the inline word. State
	 * is cleared before the char is typed, so the char is never part of a composition.
	 */
	private void handlePunctOrSymbol(int primaryCode) {
		if(primaryCode == 32) {
			handleSpace(false, 1);
		} else {
			if(mAlphInput != null && composingState()){
				InputConnection ic = getCurrentInputConnection();
				String selectedWord = mSuggestedWord.toString();
				selectWord(mSuggestedWordIndex.getVal(), selectedWord, null);
				AddCommpoundingWord(ic, selectedWord);
			} else {
				clearCurrentInline(getCurrentInputConnection());
			}
			clearSuggestions();
			clearedAllKeys();
			EditState.punctuationOrSymbols();
			sendKeyChar((char) primaryCode);
			updateMultitapDeadkey(true);
			mLastInput = LAST_INPUT_TAP;
		}
	}

	private void clearSuggestions() {
		mAlphaWordListView.setSuggestions(null, false, 0);
		updateCandidateContainerLayout();
	}

	/**
	 * Rebuilds the suggestion and inline word from the engine and returns the candidate count; a
	 * count of 0 flushes the composition. Inline colours: no keys uses next-word-prediction
	 * colours; an unknown inline word not at index 0 uses error colours; anything else uses stem
	 * colours. While multitapping, the last char also gets the multitap colours.
	 */
	private int updateSuggestions(int wordCandidatesDisplayThreshold) {
		int wordCandidatesCount = 0;
		InputConnection ic = getCurrentInputConnection();
		if (mAlphInput != null && ic != null && mAlphaWordListView != null) {
			mSuggestedWord.clear();
			mSuggestedWord.clearSpans();
			mInlineWord.clear();
			mInlineWord.clearSpans();
			mWordList = mAlphInput.getWords(mSuggestedWord, mSuggestedWordIndex, isUDBShortcutSubstitutionField());
			wordCandidatesCount = mWordList.size();
			if (wordCandidatesCount > 0) {
				StringBuilder inlineText = new StringBuilder();
				mAlphInput.getInlineText(inlineText);
				mInlineWord.append(inlineText);
				// On layout 2304 with explicit input preferred, a suggestion that differs from the
				// engine's inline text is replaced by the first list entry at index 0.
				if (mPreferExplicit && mKeyboardLayoutId == Settings.QWERTY_KEYBOARD_LAYOUT &&
						!inlineText.toString().equals(mWordList.get(mSuggestedWordIndex.getVal()).toString())) {
					mInlineWord.clear();	//Reset so it won't show OOV
					mInlineWord.append(mWordList.get(0));
					mSuggestedWordIndex.setVal(0);
					mSuggestedWord.clear();
					mSuggestedWord.append(mInlineWord);
				}
				EditState.compose();
				if (mInlineWord.length() > 0) {
					mInlineWord.setSpan(mWordComposeSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (mAlphInput.getKeyCount() == 0) {
						mInlineWord.setSpan(mBKNextWordPredictionSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mInlineWord.setSpan(mFGNextWordPredictionSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (!mAlphInput.isInlineKnown() && mSuggestedWordIndex.getVal() != 0) {
						mInlineWord.setSpan(mBKWordErrorSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mInlineWord.setSpan(mFGWordErrorSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The first list entry is tinted too, but only when it equals the inline
						// word and is a SpannableStringBuilder that can take a span.
						if (mWordList.get(0).toString().equals(mInlineWord.toString()) && mWordList.get(0) instanceof SpannableStringBuilder) {
							((SpannableStringBuilder)mWordList.get(0)).setSpan(mFGWordListErrorSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} else {
						mInlineWord.setSpan(mBKWordStemSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mInlineWord.setSpan(mFGWordStemSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}					
					if (isMultitapping()) {
						mInlineWord.setSpan(mBKMultiptappingCharSpan, mInlineWord.length() - 1, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mInlineWord.setSpan(mFGMultiptappingCharSpan, mInlineWord.length() - 1, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					// The flag is set, and its fallback reset queued, before the composing text is
					// written, so the selection callback it causes does not flush the word.
					mHandler.removeMessages(MSG_CLEAR_UPDATING_INLINE);
					mHandler.sendEmptyMessageDelayed(MSG_CLEAR_UPDATING_INLINE, 10);
					mUpdatingInline = true;
					ic.setComposingText(mInlineWord, 1);
					
					if (mInlineWord.toString().compareTo("ActivateKlingonMode") == 0) {
						Toast.makeText(mContext, "QoS 'oH 'oHbe' chenmoHta'", Toast.LENGTH_LONG).show();
					}
				}
				// The list view is updated only when the count reaches the threshold; the inline
				// text has already been written either way.
				if (wordCandidatesCount >= wordCandidatesDisplayThreshold) {
					mAlphaWordListView.setSuggestions(mWordList, false, mSuggestedWordIndex.getVal());
					updateCandidateContainerLayout();
					setCandidatesViewShown(mTextInputPredictionOn || mCompletionOn);
				}
			} else {
				flushCurrentActiveWord();
			}
		}
		return wordCandidatesCount;
	}

	/**
	 * Resets inline, suggestion and index to -1, clears the engine's keys, and refreshes the
	 * special key, which shows a different state when no keys are pending.
	 */
	private void clearedAllKeys() {
		mInlineWord.clearSpans();
		mInlineWord.clear();
		mSuggestedWord.clearSpans();
		mSuggestedWord.clear();
		mSuggestedWordIndex.setVal(-1);
		if (mAlphInput != null) {
			mAlphInput.clearAllKeys();
		}
		mUpdatingInline = false;
		updateMultitapDeadkey(true);
	}

	public void hideCandidateView() {
		setCandidatesViewShown(false);
	}

	/**
	 * Only in alphabet mode. A caps-lock state (2) is kept; otherwise the editor's caps mode
	 * decides, with CAP_MODE_CHARACTERS giving 2, any other non-zero mode 1 and zero 0. Example:
	 * after "Hi. " with sentence caps, the mode is non-zero, so shift becomes 1. Caps mode is read
	 * only when auto-cap is on and the field has a real input type.
	 */
	private void updateShiftKeyState(EditorInfo attr) {
		InputConnection ic = getCurrentInputConnection();
		if (attr != null && mKeyboardSwitcher.isAlphabetMode() && ic != null) {
			int caps = 0;
			EditorInfo ei = getCurrentInputEditorInfo();
			if (mAutoCap && ei != null && ei.inputType != InputType.TYPE_NULL) {
				caps = ic.getCursorCapsMode(attr.inputType);
			}
			int currentShiftState = mKeyboardSwitcher.getCurrentShiftState();
			if (currentShiftState != XT9Keyboard.SHIFT_LOCKED) {
				if (caps != TextUtils.CAP_MODE_CHARACTERS)  {
					if (caps == 0) {
						currentShiftState = XT9Keyboard.SHIFT_OFF;
					} else {
						currentShiftState = XT9Keyboard.SHIFT_ON;
					}
				} else {
					currentShiftState = XT9Keyboard.SHIFT_LOCKED;
				}
			}
			mKeyboardSwitcher.setShiftState(currentShiftState);
			setShifted(getKeyboard().isShifted());
		}
	}

	@Override
	public void handleShift() {
		mKeyboardSwitcher.toggleShiftState();
		invalidateAll();
	}

	/**
	 * Maps the keyboard's state to the engine's shift argument.
	 */
	private int getShiftState() {
		return ((XT9Keyboard) getKeyboard()).isShiftLocked() ? AlphaInput.LOCKED : ((XT9Keyboard) getKeyboard())
				.isShifted() ? AlphaInput.SHIFTED : AlphaInput.UNSHIFTED;
	}

	/**
	 * Switches between caps lock (2) and no shift (0), on alphabet keyboards only.
	 */
	private void toggleCapsLock() {
		if (mKeyboardSwitcher.isAlphabetMode()) {
			int currentShiftState = ((XT9Keyboard) getKeyboard()).getCurrentShiftState() == XT9Keyboard.SHIFT_LOCKED
					? XT9Keyboard.SHIFT_OFF
							: XT9Keyboard.SHIFT_LOCKED;
			((XT9Keyboard) getKeyboard()).setShiftState(currentShiftState);
		}
	}
	
	/**
	 * Holding shift while locked goes through the normal toggle; otherwise it locks caps.
	 */
	private void handleShiftPressedHold() {
		if (((XT9Keyboard) getKeyboard()).getCurrentShiftState() == XT9Keyboard.SHIFT_LOCKED) {
			handleShift();
		} else {
			toggleCapsLock();
		}
		invalidateAll();
	}

	/**
	 * Example: correction 0 with completion point 3 still turns keyboard suggestions on. Recapture
	 * and next-word prediction also need prediction on. The last two lines mask both suggestion
	 * flags for fields that disallow suggestions.
	 */
	private void loadSettings() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		mAutoCorrectionMode = Settings.getAutoCorrectionMode(sp, 0);
		mWordCompletionPoint = Settings.getWordCompletionPoint(sp, 3);
		mTraceInputSuggestionOn = Settings.getEnableTrace(sp, false);
		mKeyboardInputSuggestionOn = (mAutoCorrectionMode != 0 || mWordCompletionPoint != 0);
		mAutoPunctuationOn = sp.getBoolean("auto_punctuation", true);
		mTextInputPredictionOn = mInputFieldInfo.textInputFieldWithSuggestionEnabled() && (mTraceInputSuggestionOn || mKeyboardInputSuggestionOn); //doesn't allow field with both disabled.
		mRecaptureOn = Settings.getRecaptureEnabled(sp, true) && mTextInputPredictionOn;
		mNextWordPredictionOn = Settings.getNextWordPredictionEnabled(sp, false) && mTextInputPredictionOn;
		mKeyboardInputSuggestionOn &= mInputFieldInfo.textInputFieldWithSuggestionEnabled();
		mTraceInputSuggestionOn &= mInputFieldInfo.textInputFieldWithSuggestionEnabled();
	}

	@Override
	protected boolean onLongPress(KeyboardEx.Key key) {
		if (key.codes[0] == KeyboardEx.KEYCODE_SHIFT || key.codes[0] == KeyboardEx.KEYCODE_SHIFT2) {
			handleShiftPressedHold();
			return true;
		} else {
			return super.onLongPress(key);
		}
	}

	@Override
	protected boolean isTraceInputEnabled() {
		return mTextInputPredictionOn && mTraceInputSuggestionOn && mKeyboardSwitcher.isAlphabetMode() && getKeyboard().getKdbId() != 65535;
	}

	/**
	 * Builds the spans from the InlineStringAlpha style. The next-word-prediction colours are
	 * fixed at light grey and transparent, whatever the attribute value. The list error colour
	 * doubles the saturation and scales the value by 0.75; for example, value 1.0 becomes 0.75.
	 */
	private void readStyles(Context context) {
		TypedArray a =
				context.obtainStyledAttributes(
						R.style.InlineStringAlpha, R.styleable.InlineStringAlpha);


		final int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);

			switch (attr) {
			case R.styleable.InlineStringAlpha_wordStemForegroundColor:
				mFGWordStemSpan = new ForegroundColorSpan(a.getColor(attr, Color.WHITE));
				break;
			case R.styleable.InlineStringAlpha_wordStemBackgroundColor:
				mBKWordStemSpan = new BackgroundColorSpan(a.getColor(attr, Color.BLACK));
				break;
			case R.styleable.InlineStringAlpha_wordNextWordPredictionForegroundColor:
				mFGNextWordPredictionSpan = new ForegroundColorSpan(Color.LTGRAY);
				break;
			case R.styleable.InlineStringAlpha_wordNextWordPredictionBackgroundColor:
				mBKNextWordPredictionSpan = new BackgroundColorSpan(Color.TRANSPARENT);
				break;
			case R.styleable.InlineStringAlpha_wordErrorForegroundColor:
				mFGWordErrorSpan = new ForegroundColorSpan(a.getColor(attr, Color.RED));
				float[] hsv = new float[3];
				Color.colorToHSV(mFGWordErrorSpan.getForegroundColor(), hsv);
				hsv[1] *= 2;
				hsv[2] *= 0.75;
				mFGWordListErrorSpan = new ForegroundColorSpan(Color.HSVToColor(hsv));
				break;
			case R.styleable.InlineStringAlpha_wordErrorBackgroundColor:
				mBKWordErrorSpan = new BackgroundColorSpan(a.getColor(attr, Color.TRANSPARENT));
				break;
			case R.styleable.InlineStringAlpha_multitapForegroundColor:
				mFGMultiptappingCharSpan = new ForegroundColorSpan(a.getColor(attr, Color.WHITE));
				break;
			case R.styleable.InlineStringAlpha_multitapBackgroundColor:
				mBKMultiptappingCharSpan = new BackgroundColorSpan(a.getColor(attr, Color.RED));
				break;
			}//end switch
		}//end for
		// The TypedArray is recycled after the loop; reading from it after this is not allowed.
		a.recycle();
	}

	private void PreloadUDBWords() {
		if (mAlphInput != null) {
		}
	}

	private void profilingWordList() {
	}

	/**
	 * Each string from the iterator becomes a PerfForOneWord that is timed and stored in perfData.
	 */
	private void profiling(Iterator<String> itKeys, PerfData perfData) {
		while(itKeys.hasNext()) {
			PerfForOneWord word = new PerfForOneWord(itKeys.next());
			perfData.mPerfWords.add(word);
			perfornamceForOneWord(word, perfData);
		}
	}

	/**
	 * Times each key with uptimeMillis through the path chosen by mProfilingMethod and records the
	 * resulting candidate count. A final space commits the word so the next word starts clean.
	 */
	private void perfornamceForOneWord(PerfForOneWord word, PerfData perfData) {
		Iterator<PerfForOneKey> it = word.mPerfKeys.iterator();
		while(it.hasNext()) {
			PerfForOneKey key = it.next();

			int wordCount = 0;
			long start = SystemClock.uptimeMillis();
			switch (perfData.mProfilingMethod) { 
			case PROFILING_USING_JNI_METHOD:	
				mAlphInput.processKey(perfData.mKdbId, key.mCh, 0);
				mSuggestedWord.clear();
				mSuggestedWord.clearSpans();
				List<CharSequence> wordList = mAlphInput.getWords(mSuggestedWord, mSuggestedWordIndex, isUDBShortcutSubstitutionField());
				wordCount = wordList.size();
				break;
			case PROFILING_USING_HANDLE_PREDICTION_METHOD:
				handlePrediction(key.mCh, null);
				wordCount = mAlphaWordListView.wordCount();
				break;
			case PROFILING_USING_HANDLE_CHAR_METHOD:
				handleCharKey(key.mCh, null);
				wordCount = mAlphaWordListView.wordCount();
				break;
			default:
				break;
			}
			key.mSpellTime = SystemClock.uptimeMillis() - start;
			key.mWordCount = wordCount;
		}
		handleSpace(false, 1);
	}

	/**
	 * Text label for a profiling method, used in the log header.
	 */
	private String profilingMethodDescription(int profilingMethod) {
		String des;
		switch(profilingMethod) {
		case PROFILING_USING_JNI_METHOD:
			des = "No symbol/numb and list view display overhead, but with java/JNI and word copies"; 
			break;
		case PROFILING_USING_HANDLE_PREDICTION_METHOD:
			des = "With list view displaying overhead, and java/JNI and word copies";
			break;
		case PROFILING_USING_HANDLE_CHAR_METHOD:
			des = "With symbol/number check and list view display overhead, and java/JNI and word copies";
			break;
		default:
			des = "huh?";
			break;
		}
		return des;
	}

	/**
	 * Writes a header with method, language, keyboard id (in hex), correction level and completion
	 * point, then one line per key with candidate count and time.
	 */
	private void logPerfData(PerfData perfData) {
		final String TAG = "PerfLog";

		Log.i(TAG, "\n================================================================\n"
				+ "Profiling method = "+perfData.mProfilingMethod+"("+profilingMethodDescription(perfData.mProfilingMethod) + ")"
				+ "\nLanguage = 0x0"+Integer.toHexString(perfData.mLanguageId)
				+ "\nKdb = 0x0"+Integer.toHexString(perfData.mKdbId)
				+ "\nCorrection level = " + perfData.mCorrectionLevel
				+ "\nWord completion point = " + perfData.mWordCompletionPoint);

		Iterator<PerfForOneWord> it = perfData.mPerfWords.iterator();
		while(it.hasNext()) {
			PerfForOneWord word = it.next();
			Log.i(TAG, "\n\tPerfLog for spelling '"+word.mWord+"'");
			Iterator<PerfForOneKey> itKeys = word.mPerfKeys.iterator();
			while(itKeys.hasNext()) {
				PerfForOneKey perKey = itKeys.next();
				Log.i(TAG, "\n\t\tKey = '"+perKey.mCh+"', word list count = "+perKey.mWordCount+", time = "+perKey.mSpellTime+"ms");
			}
		}
	}

	/**
	 * Profiling record for one word, holding one key record per char in typing order.
	 */
	static final class PerfForOneWord {
		String mWord;
		LinkedList<PerfForOneKey> mPerfKeys = new LinkedList<PerfForOneKey>();
		public PerfForOneWord(String word) {
			mWord = word;
			for( int i = 0; i < mWord.length(); i++) {
				mPerfKeys.add(new PerfForOneKey(mWord.charAt(i)));
			}
		}
	}


	/**
	 * Time in milliseconds and candidate count measured after one key of a profiled word.
	 */
	static final class PerfForOneKey {
		char mCh;
		int mWordCount;
		long mSpellTime;
		public PerfForOneKey(char ch) {
			mCh = ch;
		}
	}

	/**
	 * Settings and per-word results for a profiling run, read by logPerfData.
	 */
	static final class PerfData {
		LinkedList<PerfForOneWord> mPerfWords = new LinkedList<PerfForOneWord>();
		int mLanguageId;
		int mKdbId;
		int mProfilingMethod;
		int mCorrectionLevel;
		int mWordCompletionPoint;
	}

	@Override
	public void finalize() {
		Log.d("AlphaInputView", "AlphaInputView.finalize()");
	}

	/**
	 * Makes the candidate selected by D-pad navigation the suggested word and composing text.
	 * Unlike updateSuggestions, only the underline span is applied. As in updateSuggestions,
	 * layout 2304 with explicit input preferred falls back to the first entry.
	 */
	private void updateInlineTextFromSelectedWord() {
		int wordCandidatesCount;
		if (mWordList != null) {
			wordCandidatesCount = mWordList.size();
		} else {
			wordCandidatesCount = 0;
		}

		int selectedIndex;
		if (mAlphaWordListView != null) {
			selectedIndex = mAlphaWordListView.getSelectedIndex();
		} else {
			selectedIndex = -1;
		}

		InputConnection ic = getCurrentInputConnection();

		if (mAlphInput != null && ic != null && selectedIndex < wordCandidatesCount && selectedIndex >= 0) {
			mSuggestedWord.clear();
			mSuggestedWord.clearSpans();
			mInlineWord.clear();
			mInlineWord.clearSpans();
			if (wordCandidatesCount > 0) {
				mSuggestedWord.append(mWordList.get(selectedIndex));
				mSuggestedWordIndex.setVal(selectedIndex);
				mInlineWord.append(mWordList.get(selectedIndex));
				if (mPreferExplicit && mKeyboardLayoutId == Settings.QWERTY_KEYBOARD_LAYOUT) {
					mInlineWord.clear();	//Reset so it won't show OOV
					mInlineWord.append(mWordList.get(0));
					mSuggestedWordIndex.setVal(0);
					mSuggestedWord.clear();
					mSuggestedWord.append(mInlineWord);
				}
				EditState.compose();
				if (mInlineWord.length() > 0) {					

					mInlineWord.setSpan(mWordComposeSpan, 0, mInlineWord.length(), Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					mHandler.removeMessages(MSG_CLEAR_UPDATING_INLINE);
					mHandler.sendEmptyMessageDelayed(MSG_CLEAR_UPDATING_INLINE, 10);
					mUpdatingInline = true;
					ic.setComposingText(mInlineWord, 1);
					if (mInlineWord.toString().compareTo("ActivateKlingonMode") == 0) {
						Toast.makeText(mContext, "QoS 'oH 'oHbe' chenmoHta'", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				flushCurrentActiveWord();
			}
		}
	}

	/**
	 * Commits the suggestion when keys are pending; otherwise a shown list, such as a next-word
	 * prediction, is dismissed along with its inline text.
	 */
	private void commitSuggestedWord() {			
		if (mSuggestedWord != null && mSuggestedWord.length() > 0 && mAlphInput.getKeyCount() > 0) {
			String selectedWord = mSuggestedWord.toString();
			selectWord(mSuggestedWordIndex.getVal(), selectedWord, null);
		} else if (mAlphaWordListView.wordCount() > 0) {
			clearCurrentInline(getCurrentInputConnection());
			clearedAllKeys();
			clearSuggestions();
		}
	}

	/**
	 * Snapshot of the context and recapture words carried by a delayed double-tap recapture
	 * message.
	 */
	private static class DoubleTapRecaptureMsg {
		CharSequence mContextBuffer;
		CharSequence mRecaptureBuffer;

		DoubleTapRecaptureMsg(CharSequence contextBuffer, CharSequence recaptureBuffer) {
			mContextBuffer = contextBuffer;
			mRecaptureBuffer = recaptureBuffer;
		}
	}
}
