/*
 * Builds a fixed list of single-choice CheckedTextView rows, one per enabled input mode, and hands
 * those same views to a list through the BaseAdapter methods. build runs once from the constructor
 * and fills mLanguageView. getCount, getItem, isEnabled and getView all index into that list, so
 * the rows stay as they were at construction. Alphabetic rows come first, and only when neither
 * UDB field flag is set; Chinese rows follow. Each row carries its InputMode as its tag, and the
 * check mark is set from the input mode that is current when the adapter is built.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ixnotec.xt9.input.InputMethods.InputMode;
import com.ixnotec.xt9.input.InputMethods.Language;

import java.util.LinkedList;
import java.util.List;

/**
 * Adapter used to build the language list
 */
public class LanguageListAdapter extends BaseAdapter {

	/**
	 * Holds the row views in display order, so a list index is also the adapter position; getView
	 * returns these instances directly.
	 */
	public LinkedList<View> mLanguageView;
	private Context mContext;

	public LanguageListAdapter(Context context, InputMethods languages) {
		mContext = context;
		build(languages);
	}
	
	/**
	 * Convert dip(Device independent pixels) value to px(pixels) value
	 * @param context The android Context 
	 * @param dipValue value to be converted
	 * @return converted value
	 */
	public static int dip2px(Context context, float dipValue){
	    // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 65 dip at
	    // density 1.5 gives 97.5 + 0.5 = 98, and at density 2.0 gives 130.5, which truncates to
	    // 130.
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int)(dipValue * scale + 0.5f);
	}

	/**
	 * Build the language list for input languages with CheckedTextView
	 * @param languages the input methods to list
	 * @return number of items in the list
	 */
    private int build(InputMethods languages){
    	
    	mLanguageView = new LinkedList<View>();

    	// convert dips to pixel, so the list item will be individually 65dip height for all device
    	int itemheight = dip2px(mContext, 65);
    	// The current mode decides which rows are checked below, so it is read once before any row
    	// is built.
    	InputMode currentIMode = languages.getCurrentInputLanguage().getCurrentInputMode();
    	// get Chinese language list
    	List<Language> nChineseLanguages = languages.getChineseInputLanguages();
    	// get Alphabetic language list
    	List<Language> nAlphaLanguages = languages.getAlphabeticInputLanguages();
    	List<InputMode> nInputModes;
  
    	// Alphabetic rows are only added when neither isUDBSimplifyField nor isUDBTraditionalField
    	// is true; otherwise the list holds Chinese rows only.
    	if (!languages.isUDBSimplifyField() && !languages.isUDBTraditionalField()) {
    		for (Language language : nAlphaLanguages) {
    			
    			
    			// in dictionary mode only the English languages are listed
    			if (IME.mnDictionaryMode != -1) {
    				// When dictionary mode is on (mnDictionaryMode is not -1), only languages
    				// whose id is one of these three values get rows, and every other alphabetic
    				// language is skipped.
    				if (language.mLanguageId == Language.ENGLISH_LANGUAGEID
    						|| language.mLanguageId == 17
    						|| language.mLanguageId == 263) {
		    		nInputModes = language.getAmbigousInputModes();
	
		    		for (InputMode imode : nInputModes) {
		    			if (imode.isEnabled()) {
		
		    				// Each row is a new view inflated with no parent, because getView
		    				// returns it as is rather than recycling convertView.
		    				CheckedTextView checkTxtItem = (CheckedTextView)LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, null, false);
		    				checkTxtItem.setTag(imode);
		    				checkTxtItem.setEnabled(true);
		    				checkTxtItem.setHeight(itemheight);  
		    				checkTxtItem.setText("  " + language.mDisplayLanguageName);
		    				
		    				// The check compares language ids, not the modes themselves, so every
		    				// enabled ambiguous mode of the current language shows as checked.
		    				checkTxtItem.setChecked(imode.getLanguageId() == currentIMode.getLanguageId());
		    				mLanguageView.add(checkTxtItem);
		    			}
		    		}
    				}
    			}
    			else {
	    			// Outside dictionary mode, every alphabetic language contributes one row per
	    			// enabled ambiguous mode, set up exactly as in the branch above.
	    			nInputModes = language.getAmbigousInputModes();
	
		    		for (InputMode imode : nInputModes) {
		    			if (imode.isEnabled()) {
		
		    				CheckedTextView checkTxtItem = (CheckedTextView)LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, null, false);
		    				checkTxtItem.setTag(imode);
		    				checkTxtItem.setEnabled(true);
		    				checkTxtItem.setHeight(itemheight);  
		    				checkTxtItem.setText("  " + language.mDisplayLanguageName);
		    				
		    				checkTxtItem.setChecked(imode.getLanguageId() == currentIMode.getLanguageId());
		    				mLanguageView.add(checkTxtItem);
		    			}
		    		}
    			}
    		}
    	}

    	// fill in Chinese language list
    	for (Language language : nChineseLanguages) {
    		mLanguageView.size();
    		nInputModes = language.getChineseInputModes();
    		for (InputMode imode : nInputModes) {

    			// In the normal case every enabled Chinese mode of every Chinese language is
    			// listed; in UDB mode the else branch keeps only languages accepted by
    			// isUDBChinese.
    			if( !languages.isUDBSimplifyField() && !languages.isUDBTraditionalField()) {
    				// for all Chinese Input languages exception for the inputmode of "chinese_alpha"
		    		if (imode.isEnabled()) {
		    			CheckedTextView checkTxtItem = (CheckedTextView)LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, null, false);
		    			checkTxtItem.setEnabled(true);
		    			checkTxtItem.setHeight(itemheight);
		    			checkTxtItem.setText("  " + imode.mDisplayInputMode);
		    			// set checked (current active Input language or INPUTMODE_CHINESE_ALPHA)
		    			if (currentIMode.isAlphaInputMode()) { //INPUTMODE_CHINESE_ALPHA
		    				// While the current mode is the Chinese alpha mode, the check mark
		    				// follows IME.mPreviousInputMode, and it falls back to the current
		    				// mode when no previous mode is recorded.
		    				if (IME.mPreviousInputMode != null) {
		    					checkTxtItem.setChecked(IME.mPreviousInputMode.equals(imode) ? true : false);
		    				}
		    				else {
		    					checkTxtItem.setChecked(currentIMode.equals(imode) ? true : false);
		    				}
		    			}
		    			else {
		    				checkTxtItem.setChecked(currentIMode.equals(imode) ? true : false);
		    			}
		    			
		    			checkTxtItem.setTag(imode);
		    			// The chinese_alpha row is built and tagged but never added, so that mode
		    			// never appears in the list.
		    			if (!imode.mInputMode.equals("chinese_alpha")) {
		    				mLanguageView.add(checkTxtItem);
		    			}
		    		}
    			}
    			else {
    				// Same row setup and check logic as the normal branch, limited to languages
    				// for which isUDBChinese returns true.
    				if (languages.isUDBChinese(language.mLanguageId)) {
			    		if (imode.isEnabled()) {
			    			CheckedTextView checkTxtItem = (CheckedTextView)LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, null, false);
			    			checkTxtItem.setEnabled(true);
			    			checkTxtItem.setHeight(itemheight);
			    			checkTxtItem.setText("  " + imode.mDisplayInputMode);
			    			// set checked (current active Input language or INPUTMODE_CHINESE_ALPHA)
			    			if (currentIMode.isAlphaInputMode()) { //INPUTMODE_CHINESE_ALPHA
			    				if (IME.mPreviousInputMode != null)
			    					checkTxtItem.setChecked(IME.mPreviousInputMode.equals(imode) ? true : false);
			    				else
			    					checkTxtItem.setChecked(currentIMode.equals(imode) ? true : false);
			    			}
			    			else {
			    				checkTxtItem.setChecked(currentIMode.equals(imode) ? true : false);
			    			}
			    			checkTxtItem.setTag(imode);		
			    			if (!imode.mInputMode.equals("chinese_alpha")) {
			    				mLanguageView.add(checkTxtItem);
			    			}
			    		}
    				}
    			}
    		}
    	}
    	// The constructor ignores this count; getCount reads mLanguageView.size() directly.
    	return mLanguageView.size();
    }

	@Override
	public int getCount() {
		return mLanguageView.size();
	}

	@Override
	public boolean areAllItemsEnabled() {

		// Returning false makes the list ask isEnabled for each position. Every row built here is
		// enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Reports the enabled state of the stored view at that position.
		return mLanguageView.get(position).isEnabled();
	}

	@Override
	public Object getItem(int position) {
		return mLanguageView.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, since the rows never change after construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each position always shows the same view instance that build
		// created.
		return mLanguageView.get(position);
	}
}
