/*
 * Runs a dictionary lookup screen for the keyboard. A typed word goes either straight to an
 * explanation or first to a list of candidate words, depending on the direction and the dictionary
 * index. Lookups are sent as messages to a worker thread. That thread calls the bound
 * IDictionaryService and posts the phonetic, word and HTML back to mHandler on the UI thread,
 * which fills the explain view. The frame m_lv shows one result view at a time, and m_nWhichView
 * records which one, so that rotation, Back and the close paths know what to rebuild. The worker
 * handler must exist before any lookup is sent, and the service must be connected before any
 * remote call, so several methods poll in 50 ms steps until those fields are set.
 */
package com.ixnotec.xt9.input.xdict;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.asus.davinci.TranslationApp.IDictionaryService;
import com.ixnotec.xt9.input.InputMethods;
import com.ixnotec.xt9.input.R;

import java.util.ArrayList;
import java.util.List;

public class DictionaryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener{

	/**
	 * Codes sent to the worker handler: MSG_EXPLAIN only refreshes the explanation already on
	 * screen, while MSG_EXPLAIN_AND_SHOW also switches the frame to the explain view.
	 */
	private static final int MSG_EXPLAIN = 0;
    private static final int MSG_EXPLAIN_AND_SHOW = 1;
	public static final String TAG_WORD = "word";
    public static final String TAG_TRANSLATE_LIST = "translateList";
    public static final String TAG_DICTIONARY_INDEX="dictionaryIndex";
    public static final String TAG_DICTIONARY_TOENGLISH="dictionaryToEnglish";
    public static final String TAG_NEXT_BUTTON_VISIBILITY="nextBtnVisibility";
    public static final String TAG_TRANSLATE_CLICK_ITEM="translateClickItem";
    /**
     * Bundle key telling the UI handler whether the explanation was reached from the candidate
     * list, which decides whether next/prev buttons show and where Back returns.
     */
    private static final String ISFROMLIST="isFromList";
    /**
     * Preferences file and keys written in onStop with the current direction and dictionary index.
     */
    private static final String PREFS_NAME = "XDictPrefsFile";
    private static final String PREFS_TRANSLATE_TO_ENGLISH = "XDictTranslateToEnglish";
    private static final String PREFS_DICTIONARY_INDEX = "XDictDictionaryIndex";
    private static final String EMPTY_STRING = "";
    public static final String TAG_LIBRARY_INSTANCE = "dictInstance";
    /**
     * Bundle keys the worker thread uses to pass results to mHandler.
     */
    private static final String STRPHONETIC = "StrPhonetic";
    private static final String WORD = "Word";
    private static final String STREXP = "StrExp";
    /**
     * Component bound in onCreate; binding uses BIND_AUTO_CREATE, so the service is started if it
     * is not running.
     */
    private static final String DICT_SERVICE_CLASS = "com.asus.davinci.TranslationApp.DictionaryService";
    private static final String DICT_SERVICE_PACKAGE = "com.asus.davinci.TranslationApp";
    /**
     * Codes for mHandler on the UI thread; they share values with the worker codes, but each set
     * only goes to its own handler, so the values never clash.
     */
    private static final int MSG_EXPLAIN_VIEW = 0;
    private static final int MSG_EXPLAIN_AND_SHOW_VIEW = 1;
    /**
     * Equals the number of entries in each of the two path tables below.
     */
    public static final int LANUGAGE_NUM = 10;
    
    /**
     * Two tables of ten paths with the same directory at each index; index 1 names the same file
     * in both.
     */
    public static final String mDictListToEnglish[]=
    {
    	"/system/usr/xt9/xdict/de/deen.ifo",
		"/system/usr/xt9/xdict/en/enen.ifo",
		"/system/usr/xt9/xdict/es/esen.ifo",
		"/system/usr/xt9/xdict/fr/fren.ifo",
		"/system/usr/xt9/xdict/it/iten.ifo",
		"/system/usr/xt9/xdict/ru/ruen.ifo",
		"/system/usr/xt9/xdict/sc/scen.ifo",
		"/system/usr/xt9/xdict/tc/tcen.ifo",
		"/system/usr/xt9/xdict/ja/jaen.ifo",
		"/system/usr/xt9/xdict/kr/ko_en.ifo",
		
    };
    public static final String mDictListFromEnglish[]=
    {
    	"/system/usr/xt9/xdict/de/ende.ifo",
		"/system/usr/xt9/xdict/en/enen.ifo",
		"/system/usr/xt9/xdict/es/enes.ifo",
		"/system/usr/xt9/xdict/fr/enfr.ifo",
		"/system/usr/xt9/xdict/it/enit.ifo",
		"/system/usr/xt9/xdict/ru/enru.ifo",
		"/system/usr/xt9/xdict/sc/ensc.ifo",
		"/system/usr/xt9/xdict/tc/entc.ifo",
		"/system/usr/xt9/xdict/ja/enja.ifo",
		"/system/usr/xt9/xdict/kr/en_ko.ifo",
    };

	private Button m_translateBtn = null;
	private EditText m_meaningsEditText = null;
	/**
	 * Exactly one of these two is made visible, selecting the layout for the current direction;
	 * the left one shows for the non-to-English direction.
	 */
	LinearLayout m_leftTextLinearLayout = null;
	LinearLayout m_rightTextLinearLayout = null;
	LinearLayout m_leftButtonLinearLayout = null; 
	
	TextView m_englishTextView = null;
	/**
	 * m_switchBtn1 belongs to the to-English layout and m_switchBtn2 to the other; m_curSepBtn
	 * tracks whichever is active.
	 */
	Spinner m_switchBtn1 = null;
	Spinner m_switchBtn2 = null;
	Spinner m_curSepBtn = null;
	
	/**
	 * Host frame for the result area; children are swapped by removeAllViews/addView.
	 */
	FrameLayout m_lv = null;

	/**
	 * Which child m_lv holds: -1 nothing, 0 the not-found text, 1 the candidate list, 2 the
	 * explain view.
	 */
	int m_nWhichView=-1;
	/**
	 * Current direction, passed to the service as arg1 (1 for true) and used to pick list or
	 * direct lookup.
	 */
	boolean m_isToEnglish = true;

	/**
	 * Set once in onCreate to the starting direction.
	 */
	boolean m_isCurDictToEnglish = true;
	/**
	 * Selected dictionary index; with m_isToEnglish it chooses list versus direct lookup and which
	 * button row the explain view shows.
	 */
	int m_dictIndex=-1;
	
	
	/**
	 * UI thread handler that shows the translation results
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case MSG_EXPLAIN_VIEW:
				case MSG_EXPLAIN_AND_SHOW_VIEW:
				{
					// update words, phonetic, content.
					Bundle bundle = msg.getData();
						
					// A result without a word means the lookup failed; for a show request that
					// becomes the not-found view and the message stops here.
					String word = bundle.getString(WORD);
					if (word != null){
						m_wordTextView.setText(word);
					}
					else{
						// A refresh request with no word falls through and only replaces phonetic
						// and HTML, leaving the previous word text in place.
						if (msg.what == MSG_EXPLAIN_AND_SHOW_VIEW){
							showNoFindView(m_nHeightOfFrameList);
							break;
						}
					}
						
					// Only show requests swap the frame to the explain view; refresh requests
					// update it in place.
					if (msg.what == MSG_EXPLAIN_AND_SHOW_VIEW){
						// after click on list item, showed explain view.
						showExplainView(word, bundle.getBoolean(ISFROMLIST));
						hideKeyboard();
					}
					
					// The HTML from the service is wrapped in a page with a white background and
					// black text; a null base URL and an about:blank history URL are given to
					// loadDataWithBaseURL.
					m_wordPhoneticTextView.setText(bundle.getString(STRPHONETIC));
					m_expWebView.loadDataWithBaseURL(null, "<html><head><style type=\"text/css\">body{background-color:#ffffff;}</style></head><body><div style=\"color:#000000;\">"+bundle.getString(STREXP)+"</div></body></html>","text/html", "UTF-8", "about:blank");					
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * dictionary service connection and the worker thread that queries it
	 */
    private volatile Looper mDictServiceLooper = null;
    /**
     * Set and cleared by the connection callbacks; the worker handler waits until it is non-null,
     * and translateWithList shows not-found without it.
     */
    private volatile IDictionaryService mDictionaryService = null;
	private DictionaryServiceConnection mDictionaryServiceConnection = null;
	/**
	 * Created by DictThread on the worker thread, so it stays null until that thread has run.
	 */
	private Handler mDictServiceHandler = null;
	/**
	 * Tracks the bound service: it wraps the binder on connect and drops it on disconnect.
	 */
	public final class DictionaryServiceConnection implements ServiceConnection
		{
			@Override
			public void onServiceConnected(ComponentName className, IBinder boundService)
			{
				mDictionaryService = IDictionaryService.Stub.asInterface(boundService);
			}
	
			@Override
			public void onServiceDisconnected(ComponentName className)
			{
				mDictionaryService = null;
			}
		}	
	
	/**
	 * Starts the worker thread, binds the service, builds both the main and explain views, then
	 * picks direction and dictionary index from the launching intent's languageId.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 *  bind to Trans service
		 */
        new Thread(null, new DictThread(), "IMExdict").start();
        
		if (mDictionaryServiceConnection == null)
		{
			mDictionaryServiceConnection = new DictionaryServiceConnection();

			Intent serviceIntent = new Intent();
			serviceIntent.setClassName(DICT_SERVICE_PACKAGE, DICT_SERVICE_CLASS);
			this.bindService(serviceIntent, mDictionaryServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The title feature has to be requested before setContentView or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.xdict_activity);

		initViews();
		
		// The explain layout is inflated now for the current orientation and kept detached until a
		// lookup shows it.
		initExplainViews(this.getResources().getConfiguration().orientation);
		
		Intent mainIntent = this.getIntent();	
		// getExtras must be present; a missing languageId reads as 0, which getLanguageIndex maps
		// to index 1.
		int languageId = mainIntent.getExtras().getInt("languageId", 0);
		boolean toEnglishLayout = true;
		int dictIndex = 0;
		// languageId 265 selects the non-to-English layout with an index chosen from the product
		// name; any other id uses getLanguageIndex, e.g. 225 gives 6.
		if (languageId == InputMethods.Language.ENGLISH_LANGUAGEID){
			toEnglishLayout = false;
			dictIndex = getCountryIndex();
		}
		else{
			toEnglishLayout = true;
			dictIndex = getLanguageIndex(languageId);
		}
		
		if (toEnglishLayout == true){
			m_leftTextLinearLayout.setVisibility(LinearLayout.INVISIBLE);
			m_rightTextLinearLayout.setVisibility(LinearLayout.VISIBLE);
			this.m_curSepBtn = m_switchBtn1;
		}
		else{
			m_leftTextLinearLayout.setVisibility(LinearLayout.VISIBLE);
			m_rightTextLinearLayout.setVisibility(LinearLayout.INVISIBLE);
			m_curSepBtn = m_switchBtn2;
		}
		
		// Both spinners get the same index so switching direction later keeps the selection.
		m_switchBtn2.setSelection(dictIndex);
		m_switchBtn1.setSelection(dictIndex);
		

		m_isToEnglish = toEnglishLayout;
		m_dictIndex=dictIndex;
		m_isCurDictToEnglish = toEnglishLayout;

		// One receiver handles four actions; it is unregistered once, in onDestroy.
		registerReceiver(m_Receiver,new IntentFilter("com.ixnotec.xt9.input.dictionary_close_toggle_keyboard"), RECEIVER_NOT_EXPORTED);
        registerReceiver(m_Receiver,new IntentFilter("com.ixnotec.xt9.input.dictionary_close_not_toggle_ime"), RECEIVER_NOT_EXPORTED);
        registerReceiver(m_Receiver,new IntentFilter("com.ixnotec.xt9.input.keyboard_ui_language_changed"), RECEIVER_NOT_EXPORTED);
        registerReceiver(m_Receiver,new IntentFilter("com.ixnotec.xt9.input.dictionary_ime_enter"), RECEIVER_NOT_EXPORTED);
        
        // Any copy of text to the clipboard closes the dictionary.
        m_clipManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        m_clipManager.addPrimaryClipChangedListener(m_clipListener);
	}
	
	/**
	 * Blocks until the worker thread has created its handler, so later sendMessage calls never see
	 * null.
	 */
	@Override
	protected void onStart()
	{
		
		super.onStart();
		
		// wait until the dictionary thread has created its handler
		while (mDictServiceHandler == null)
		{
			// Nothing calls notify, so each wait simply times out after 50 ms before the field is
			// checked again.
			synchronized (this)
			{
				try
				{
					wait(50);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * Looks up the main views, shares one adapter built from the language array between both
	 * spinners, and wires the translate button and the edit-text touch handler.
	 */
	private void initViews()
	{
		m_translateBtn = (Button) findViewById(R.id.dictionary_translate_button);
		m_translateBtn.setOnClickListener(this);
		m_meaningsEditText = (EditText) findViewById(R.id.dictionary_edit_text);
		m_leftTextLinearLayout = (LinearLayout) findViewById(R.id.text_left_button);
		m_rightTextLinearLayout = (LinearLayout) findViewById(R.id.button_left_text);

		m_switchBtn1 = (Spinner) findViewById(R.id.dictionary_language_button);
		m_switchBtn2 = (Spinner) findViewById(R.id.dictionary_language_button2);
		m_curSepBtn = m_switchBtn1;
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.xdict_language_array, R.layout.xdict_spinnersize);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        m_switchBtn1.setAdapter(adapter);
        m_switchBtn2.setAdapter(adapter);
		
		m_meaningsEditText.requestFocus();
		
		m_switchBtn1.setOnItemSelectedListener(this);
		m_switchBtn2.setOnItemSelectedListener(this);
		
		m_lv = (FrameLayout)findViewById(R.id.dictionary_listview);
		
		// Touching the input clears any result, tells the keyboard to return to input mode and
		// resets m_nWhichView; returning false lets the EditText still handle the touch itself.
		m_meaningsEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_lv.removeAllViews();
				Intent modeInput = new Intent("com.ixnotec.xt9.input.dictionary_mode_input"); 
				modeInput.setPackage(getPackageName());
    			sendBroadcast(modeInput);
				m_nWhichView=-1;
				
				return false;
			}
			
		});
	  
	}

	/**
	 * Unregisters listeners, unbinds and then stops the worker looper.
	 */
	@Override
	public void onDestroy()
	{
		unregisterReceiver(m_Receiver);
		m_clipManager.removePrimaryClipChangedListener(m_clipListener);
		
		super.onDestroy();
		
		if (mDictionaryServiceConnection != null)
		{
			unbindService(mDictionaryServiceConnection);
			mDictionaryServiceConnection = null;
		}
		
		// DictThread stores the looper before creating the handler, so once the handler is
		// non-null the looper is set and quit can be called.
		while (mDictServiceHandler == null)
        {
            synchronized (this)
            {
                try
                {
                    wait(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
		
		// Ends Looper.loop so the worker thread returns.
		mDictServiceLooper.quit();
	}
	
	/**
	 * Sends the word to this package's keyboard as the "keyname" extra; an empty word sends
	 * nothing.
	 */
	public void commitText(String word){
		
		Log.i("DictionaryActivity", "commitText: "+word);
		if (!word.equals(""))
		{
			Intent intent = new Intent("com.ixnotec.xt9.input.dictionary_committext");
			intent.setPackage(getPackageName());
			Bundle bundle = new Bundle();
			bundle.putString("keyname", word);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Dispatches clicks on the translate, next, previous, insert and both cancel buttons.
	 */
	@Override
	public void onClick(View v)
	{	
		
		if (v == m_translateBtn)
		{
			// get the word to translate		
			String word = m_meaningsEditText.getText().toString().trim();

			// Whitespace-only input is ignored; onClickTranslateBtn trims the text again.
			if (!word.equals(""))
			{
				onClickTranslateBtn();
			}
		} else if (v == m_nextBtn)
		{
			//get the next word in the list
			int numberOfWords = m_wordList.size();
			// Steps forward with wrap-around, e.g. with 3 words position 2 goes to 0.
			m_iWordPosition = m_iWordPosition+1 <= numberOfWords-1 ? m_iWordPosition+1:0;
			m_iPosition = m_iWordPosition; // where the explanation starts again after a rotation
			m_strWord = m_wordList.get(m_iWordPosition);
			
			m_wordTextView.setText(m_strWord);
			Message msg = Message.obtain();
			msg.what = MSG_EXPLAIN;
			msg.obj = m_strWord;
			msg.arg1 = (m_isToEnglish?1:0);
			
			// Dropping any queued refresh means fast tapping only fetches the latest word.
			mDictServiceHandler.removeMessages(MSG_EXPLAIN);
			mDictServiceHandler.sendMessage(msg);
		} 
		
		else if (v == m_prevBtn)
		{	
			int numberOfWords = m_wordList.size();
			// Steps backward with wrap-around, e.g. with 3 words position 0 goes to 2.
			m_iWordPosition = m_iWordPosition-1 >= 0 ?  m_iWordPosition-1:numberOfWords-1;
			m_iPosition = m_iWordPosition;
			m_strWord = m_wordList.get(m_iWordPosition);
			
			m_wordTextView.setText(m_strWord);
			Message msg = Message.obtain();
			msg.what = MSG_EXPLAIN;
			msg.obj = m_strWord;
			msg.arg1 = (m_isToEnglish?1:0);
			
			mDictServiceHandler.removeMessages(MSG_EXPLAIN);
			mDictServiceHandler.sendMessage(msg);
		}
		
		else if (v == m_insertBtn)
		{
			// Inserts the word currently shown in the explain view (m_strWord), not the typed
			// text.
			finish();
			
			String word = m_strWord; 
			
			commitText(word);
		}
		
		else if (v==m_cancelBtn1 || v==m_cancelBtn2){
			// Cancel closes the dictionary and toggles the soft keyboard.
			finish();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);      
		}
	}

	/**
	 * Saves direction and index, reports the close to the keyboard and finishes, so the activity
	 * does not survive being stopped.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		SharedPreferences setting = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(PREFS_TRANSLATE_TO_ENGLISH, m_isToEnglish);
		editor.putInt(PREFS_DICTIONARY_INDEX, m_dictIndex);
		editor.commit();
		
		Log.i("Dictionary Activity", "on stop");
		Intent intent = new Intent("com.ixnotec.xt9.input.dictionary_click_home");
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		// Tells the receiver whether the close was commanded by one of the close broadcasts; the
		// flag is then reset.
		bundle.putBoolean("CommandToCloseDictionary", m_bCommandToCloseDictionary);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		m_bCommandToCloseDictionary = false;

		finish();
	}
	
	/**
	 * Picks the stored frame height for the new orientation, then rebuilds the current result view
	 * at that height.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			m_nHeightOfFrameList = m_nHeightOfFrameLand;
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			m_nHeightOfFrameList = m_nHeightOfFrameProt;
		}
		
    	switch(m_nWhichView){
    		case -1:
    			{
    				// With no result shown, turning to landscape restarts the activity; the return
    				// skips the frame resize below.
    				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
    					reload();
    					return;
    				}
    				
    				break;
    			}
    		case 0: 
    			{
    				showNoFindView(m_nHeightOfFrameList);
    				break;
    			}
    		case 1: 
				{
				    hideKeyboard();
				    
					ViewGroup.LayoutParams lp = m_lv.getLayoutParams();
					lp.height = m_nHeightOfFrameList;
					m_lv.setLayoutParams(lp);
					hideKeyboard();
					
				    break;
				}
    		case 2:
				{
		    		// For the explain view the explanation is fetched again for m_strWord with the
		    		// saved from-list flag, so the UI handler rebuilds it at the new height.
		    		// the worker thread waits for the service, which connects on this thread
		    		
					Message msg = Message.obtain();
					msg.what = MSG_EXPLAIN_AND_SHOW;
					msg.obj = m_strWord;
					msg.arg1 = (m_isToEnglish?1:0);
					msg.arg2 = (m_bExplainFromList?1:0);
					
					mDictServiceHandler.removeMessages(MSG_EXPLAIN_AND_SHOW);
					mDictServiceHandler.sendMessage(msg);
    				break;
				}	
		    default:
		    		break;
    	}
    	
    	// Applied for every case that did not return, including 1, which already set it.
    	ViewGroup.LayoutParams lp = m_lv.getLayoutParams();
		lp.height = m_nHeightOfFrameList;
		m_lv.setLayoutParams(lp);
	}	    

	 /**
	  * Restarts the activity with the same intent and no transition animation.
	  */
	 public void reload(){
        Intent intent= getIntent();
        overridePendingTransition(0,0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        
        finish();
        
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

	 
    /**
     * Frame heights used for result views; the two orientation defaults apply until
     * computeListFrameHeight stores a measured value.
     */
    int m_nHeightOfFrameList = 0;
    int m_nHeightOfFrameLand = 394;
    int m_nHeightOfFrameProt = 563;
	/**
	 * Reads the frame's current measured height and stores it as the height for the current
	 * orientation, so later views can reuse it after rotation.
	 */
	private void computeListFrameHeight()
    {
    	m_nHeightOfFrameList = m_lv.getHeight();    
    	Log.i("compute list frame", "mTransResultFrameHeight is " + m_nHeightOfFrameList);
    	
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		m_nHeightOfFrameLand = m_nHeightOfFrameList;
    	}
    	else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
    		m_nHeightOfFrameProt = m_nHeightOfFrameList;
    	}
    }

    /**
     * Case-insensitive match: true when full equals key, or full is key, a space, then a number,
     * e.g. "Run 2" with key "run" gives remainder "2" and true, while "running" gives false.
     */
    boolean isKeyWord(String full, String key)
    {
    	boolean bRet = true;
    	full = full.toLowerCase();
		key = key.toLowerCase();
		if (!full.equals(key))
		{
			if (full.startsWith(key+" ")){
				String suffix = full.substring(key.length());
				suffix = suffix.trim();
				if (!isNumberic(suffix)){
					bRet = false;				
				}
			}
			else{
				bRet = false;	
			}
		}
		return bRet;
    }
    
    /**
     * True for anything Double.parseDouble accepts, such as "2", "1.5" or "1e3"; "" or "abc" give
     * false.
     */
    boolean isNumberic(String s)
    {
    	boolean bRet = false;
    	try
    	{
    		Double.parseDouble(s);
    		bRet = true;
    	}
    	catch(NumberFormatException e)
    	{
    	}
    	
    	return bRet;
    }

    /**
     * Requests a direct explanation: arg2 0 marks it as not from the list, so Back later returns
     * to the input rather than to a list.
     */
    private void translateWithoutList(String strWord){
		hideKeyboard();

		Message msg = null;
		// the worker thread waits for the service, which connects on this thread
		
		msg = Message.obtain();
		msg.what = MSG_EXPLAIN_AND_SHOW;
		msg.obj = strWord;
		msg.arg1 = (m_isToEnglish?1:0);
		msg.arg2 = 0;
			
		mDictServiceHandler.removeMessages(MSG_EXPLAIN_AND_SHOW);
		mDictServiceHandler.sendMessage(msg);
		
    };
    
    /**
     * Fetches candidate words from the service on the UI thread and shows them as a list; a null
     * result shows the not-found view.
     */
    private void translateWithList(String strWord){
    	hideKeyboard();
		try {
			if (mDictionaryService == null) // it connects on this thread, so it cannot be awaited here
				throw new RemoteException();

			String[] strs = mDictionaryService.getZHtoENWordList(strWord);
			 if (strs == null)
			 {
				 	showNoFindView(m_nHeightOfFrameList);				 	
				 }
			 else
			 {					 
				 // Entries are trimmed and kept in m_translateItemList, which next/prev later walk
				 // through.
				 m_translateItemList = new ArrayList<String>(strs.length);
				 for (int i=0;i<strs.length;i++)
				 {
					 m_translateItemList.add(strs[i].trim());
				 }
	
				 // The list is sized to the height just measured by computeListFrameHeight.
				 ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,m_nHeightOfFrameList);
				 m_lvTranslated.setLayoutParams(lp);
				 
				 m_lvTranslated.setDivider(null);
				 
				 TranslateAdapter transAdapter = new TranslateAdapter(this, m_translateItemList);
				 m_lvTranslated.setAdapter(transAdapter);
				 m_lvTranslated.setSelector(getResources().getDrawable(R.drawable.xdict_list_bg_selector));
				 
				 m_lv.removeAllViews();
				 m_lv.addView(m_lvTranslated);
				 m_lv.setVisibility(FrameLayout.VISIBLE);
				 
				 m_nWhichView=1;
				 m_lvTranslated.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					    @Override  
					    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  
							 if (view != null){
								 onClickListItem(position);
							 }
						}  
				 });
				 hideKeyboard();
			 }
		} catch (RemoteException e) {
			showNoFindView(m_nHeightOfFrameList);
		}
    };
    
    /**
     * Rows show one candidate word each with a button that inserts that word straight away.
     */
    public class TranslateAdapter extends ArrayAdapter<String>{
		public TranslateAdapter(Context context, List<String> translateItemList) {
			super(context, R.layout.xdict_translate_item,translateItemList);			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String word = getItem(position);
			
			RelativeLayout item = null;
			// A recycled RelativeLayout row is rebound; any other recycled view is returned
			// unchanged.
			if (convertView == null)
			{
				item = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.xdict_translate_item, parent, false);
			}
			else if (convertView instanceof RelativeLayout)
			{
				item = (RelativeLayout) convertView;
			}
			else
			{
				return convertView;
			}
			TextView textview = (TextView) item.findViewById(R.id.translate_Item_TextView);
			
			textview.setText(word);
			
			Button button=(Button)item.findViewById(R.id.translate_Item_Button);				
			button.setOnClickListener(new View.OnClickListener(){  
			    @Override
			    public void onClick(View v){  	
			    	clickListItemBtn(v, m_lvTranslated);
			    }
			 });  
			
			convertView = item;
			return convertView;
		}
		
		/**
		 * Finds the row holding the clicked button, closes the dictionary and commits that row's
		 * word.
		 */
		public void clickListItemBtn(View v, AdapterView<?> listView)
		{
			if (listView != null){
				finish();
				int p = listView.getPositionForView(v);
				TranslateAdapter translateAdapter = (TranslateAdapter)listView.getAdapter();
				String word = translateAdapter.getItem(p);

				commitText(word);
			}
		}
	}

    /**
     * Builds a fresh ListView, measures the frame, then chooses the lookup path for non-empty
     * trimmed input.
     */
    private void onClickTranslateBtn(){
    	m_lvTranslated = new ListView(this);
    	String word = m_meaningsEditText.getText().toString().trim();
    	
    	if (!word.equals("")){
    		computeListFrameHeight();
			
			// Translate the word
			if (!m_isToEnglish
					|| 1 == m_dictIndex
					|| ((m_isToEnglish && (m_dictIndex < 6))
					    || (m_isToEnglish&& (m_dictIndex == 9))))
			{
				translateWithoutList(word);
			}
			else
			{
				translateWithList(word);
			}
    	}
    };
    
    /**
     * Back is always consumed: in the explain view it closes that view, otherwise it does nothing,
     * so Back never finishes the activity here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    		boolean bRet = false;
    		if (keyCode==KeyEvent.KEYCODE_BACK)
    		{			
    			Log.i("Dictionary activity", "explain view; click back" + m_bExplainFromList);
    			if (2 == m_nWhichView){
    				closeExplainView();
    			}

    			bRet = true;
    		}
    		else
    		{
    			bRet = super.onKeyDown(keyCode, event);
    		}
    		
            return bRet;
    }
    
    /**
     * Fills the frame with a centred 24 sp black not-found message at the given height.
     */
    private void showNoFindView(int height){
    	Log.i("dictionary activity", "not find the word");
		hideKeyboard();
		String word_not_exist = this.getString(R.string.xdict_word_not_exist);
		TextView noFoundTextView = new TextView(this);
		noFoundTextView.setText(word_not_exist);
		noFoundTextView.setTextSize(24);
		noFoundTextView.setTextColor(Color.BLACK); 
		noFoundTextView.setGravity(Gravity.CENTER);  
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,height);
		noFoundTextView.setLayoutParams(lp);
		
		m_lv.removeAllViews();
		m_lv.addView(noFoundTextView);
		m_lv.setVisibility(FrameLayout.VISIBLE);
		
		m_nWhichView = 0;
		hideKeyboard();
    }
    
    /**
     * Moving focus to the translate button takes it off the EditText before the soft keyboard is
     * hidden.
     */
    void hideKeyboard(){
    	m_meaningsEditText.clearFocus();
    	m_translateBtn.requestFocus();
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(m_meaningsEditText.getWindowToken(), 0);
    }
    
    /**
     * Stores the clicked row so loadExplainViewContent can start next/prev from it, then requests
     * an explanation with arg2 1 to mark it as from the list.
     */
    public void onClickListItem(int position){
    	m_iPosition = position; // for show explanation

		TranslateAdapter translateAdapter = (TranslateAdapter)m_lvTranslated.getAdapter();
		String strItemWord = translateAdapter.getItem(position);
		
		if (!strItemWord.equals(""))
		{
			// the worker thread waits for the service, which connects on this thread
			Message msg = Message.obtain();
			msg.what = MSG_EXPLAIN_AND_SHOW;
			msg.obj = strItemWord;
			msg.arg1 = (m_isToEnglish?1:0);
			msg.arg2 = 1;
			
			mDictServiceHandler.removeMessages(MSG_EXPLAIN_AND_SHOW);
			mDictServiceHandler.sendMessage(msg);
		}		
    }
    
    /**
     * Fills the explain layout, sizes it to the frame height and makes it the only child of m_lv.
     */
    private void showExplainView(String resultword, boolean bFromList){
    	hideKeyboard();
    	
    	ViewGroup.LayoutParams lp = null;
    	loadExplainViewContent(resultword, bFromList);
    	lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,m_nHeightOfFrameList);
  
    	m_explainLayout.setLayoutParams(lp);
    	
    	m_lv.removeAllViews();
    	m_lv.addView(m_explainLayout);
    	m_lv.setVisibility(FrameLayout.VISIBLE);
		
    	m_nWhichView=2;
		hideKeyboard();
    }
    
    /**
     * Returns from the explain view to the list if it came from one; otherwise it clears the frame
     * and brings the keyboard back, then broadcasts input mode in both cases.
     */
    void closeExplainView(){
    	// return to list view
		if (m_bExplainFromList){
			backToListView();
		}
		else{
			m_lv.removeAllViews();
			m_meaningsEditText.requestFocus();
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);      
			m_nWhichView=-1;
		}
		
		Intent modeInputIntent = new Intent("com.ixnotec.xt9.input.dictionary_mode_input"); 
		modeInputIntent.setPackage(getPackageName());
		sendBroadcast(modeInputIntent);
    }
    
    /**
     * Reattaches the existing candidate list, keeping its adapter and scroll state, at the current
     * frame height.
     */
    void backToListView(){
    	hideKeyboard();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,m_nHeightOfFrameList);
		m_lvTranslated.setLayoutParams(lp);
		
		m_lv.removeAllViews();
		m_lv.addView(m_lvTranslated);
		m_lvTranslated.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    @Override  
		    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  
				 if (view != null){
					 onClickListItem(position);
				 }
			}  
		 });
		
		m_nWhichView=1;
		hideKeyboard();
    }
    
    ListView m_lvTranslated = null;
	private Button m_cancelBtn1;
	private LinearLayout m_insertCanceLayout;
	private LinearLayout m_doneCancelLayout;
	
    /**
     * Last clicked list row; -1 until a row is clicked.
     */
    private int m_iPosition = -1;
    private int m_iWordPosition;
    private LinearLayout m_explainLayout = null;
	private TextView m_wordTextView = null;
	private TextView m_wordPhoneticTextView  = null;
	private Button m_nextBtn = null;
	private Button m_prevBtn = null;
	private Button m_insertBtn = null;
	private Button m_cancelBtn2 = null;
	private FrameLayout m_wvFrameLayout = null;
	
	private WebView m_expWebView = null;
	boolean m_bExplainFromList;
	/**
	 * Set to the same list object as m_translateItemList when an explanation is shown.
	 */
	private ArrayList<String> m_wordList;
	private String m_strWord = EMPTY_STRING;
	List<String> m_translateItemList;
	
	@Override
	public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
    /**
     * Runs on the worker thread: waits for the service, calls getPhoneticAndWebViewContent and
     * posts a bundle to mHandler.
     */
    private final class DictServiceHandler extends Handler
    {
        public DictServiceHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {        	
            // Inside this loop, this is the handler, so the 50 ms waits do not block the
            // activity's monitor.
            while (mDictionaryService == null)
            {
                synchronized (this)
                {
                    try
                    {
                        wait(50);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
            
            String[] strPhoneticAndContent;
            String strWord;
            
            switch(msg.what){
        		case MSG_EXPLAIN:
        			try
        			{
        				strWord = (String)msg.obj;
            			strPhoneticAndContent = mDictionaryService.getPhoneticAndWebViewContent(strWord, (msg.arg1==1?true:false)); 
            			
            			Bundle bundle = new Bundle();
            			// Result index 2 is the word, 1 the HTML, 0 the phonetic; with no word a
            			// no-detail message is sent without a WORD key, so the screen keeps its
            			// current word.
            			if (strPhoneticAndContent[2] == null){
            				String word_not_exist = getString(R.string.xdict_no_detail_description);
            				String html = "<font size=\"4\">"+word_not_exist+"</font>";
            				bundle.putString(STREXP, html);
            				bundle.putString(STRPHONETIC, "");
            			}
            			else{
	    					bundle.putString(WORD, strPhoneticAndContent[2]);
	    					bundle.putString(STREXP, strPhoneticAndContent[1]);
	    					bundle.putString(STRPHONETIC, strPhoneticAndContent[0]);
	    				}
            			
            			Message viewMessage = Message.obtain();
	    				viewMessage.what = MSG_EXPLAIN_VIEW;
	    				viewMessage.setData(bundle);
	    				
	    				mHandler.removeMessages(MSG_EXPLAIN_VIEW);
						mHandler.sendMessage(viewMessage);
            			
            		} 
                    catch (RemoteException e)
                    {
                    	
                    }
        			break;
        			
        		case MSG_EXPLAIN_AND_SHOW:
        			try
        			{
        				strWord = (String)msg.obj;
        				
        				strPhoneticAndContent = mDictionaryService.getPhoneticAndWebViewContent(strWord, (msg.arg1==1?true:false)); 
            			
            			Bundle bundle = new Bundle();
            			// With no word, a list click still gets an explain view using the clicked
            			// word and a no-detail message; a direct lookup sends an empty bundle,
            			// which the UI handler turns into the not-found view.
            			if (strPhoneticAndContent[2] != null){
	    					bundle.putString(WORD, strPhoneticAndContent[2]);
	    					bundle.putString(STREXP, strPhoneticAndContent[1]);
	    					bundle.putString(STRPHONETIC, strPhoneticAndContent[0]);
	    					bundle.putBoolean(ISFROMLIST, (msg.arg2==1?true:false));
        				}
            			else if (msg.arg2 == 1){
            				bundle.putString(WORD, strWord);
        					String html = "<font size=\"4\">"+getString(R.string.xdict_no_detail_description)+"</font>";
        					bundle.putString(STREXP, html);
        					bundle.putString(STRPHONETIC, "");
        					bundle.putBoolean(ISFROMLIST, true);
            			}
            			
            			Message viewMessage = Message.obtain();
            			viewMessage.setData(bundle);
	    				viewMessage.what = MSG_EXPLAIN_AND_SHOW_VIEW;
	    				
	    				mHandler.removeMessages(MSG_EXPLAIN_AND_SHOW_VIEW);
						mHandler.sendMessage(viewMessage);
        			} 
                    catch (RemoteException e)
                    {
                    	mHandler.sendEmptyMessage(MSG_EXPLAIN_AND_SHOW_VIEW); // no word: not found
                    }
        			break;
        			
        		default:
        			break;
            }
        }
    }
    
    /**
     * Gives the worker thread a looper; the looper field is set before the handler so a non-null
     * handler implies a usable looper.
     */
    private final class DictThread implements Runnable {
        @Override
        public void run() {
        	Looper.prepare();
        	mDictServiceLooper = Looper.myLooper();
            mDictServiceHandler = new DictServiceHandler(mDictServiceLooper);
            Looper.loop();
        }
    }
    
    /**
     * Inflates the explain layout for the orientation, carries the phonetic text over from any
     * previous layout, moves the single WebView into the new frame and wires its buttons.
     */
    void initExplainViews(int orient){
    	LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
		if (orient ==Configuration.ORIENTATION_LANDSCAPE){
			m_explainLayout = (LinearLayout)li.inflate(R.layout.xdict_explain_activity_land, null);
		}
		else{
			m_explainLayout = (LinearLayout)li.inflate(R.layout.xdict_explain_activity_port, null);
		}
    	
    	String phonetic = "";
    	if (m_wordPhoneticTextView != null){
    		phonetic = m_wordPhoneticTextView.getText().toString();
    	}
    	
		m_wordTextView =  (TextView) m_explainLayout.findViewById(R.id.WordTextView);
		m_wordPhoneticTextView = (TextView)m_explainLayout.findViewById(R.id.SpellTextView);
		
		m_wordTextView.setText(m_strWord);
    	
    	m_wordPhoneticTextView.setText(phonetic);
    	
    	// Clearing the old frame detaches the WebView, since a view can only have one parent
    	// before it is added again below.
    	if (m_wvFrameLayout != null){
    		m_wvFrameLayout.removeAllViews();
    		m_wvFrameLayout = null;
    	}
    	
    	m_wvFrameLayout = (FrameLayout)m_explainLayout.findViewById(R.id.webviewFrame);
    	
		if (m_expWebView == null){			
			m_expWebView = new MyWebView(this);
			// The WebView is drawn with a software layer.
			m_expWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
		}
		
		m_wvFrameLayout.removeAllViews();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		m_wvFrameLayout.addView(m_expWebView, params);
		
		
		m_nextBtn = (Button) m_explainLayout.findViewById(R.id.NextButton);
		m_prevBtn = (Button)m_explainLayout.findViewById(R.id.PreviewButton);		
		m_nextBtn.setOnClickListener(this);
		m_prevBtn.setOnClickListener(this);

		m_insertBtn = (Button) m_explainLayout.findViewById(R.id.InsertButton);
		m_insertBtn.setOnClickListener(this);
		
		m_insertCanceLayout = (LinearLayout)m_explainLayout.findViewById(R.id.insert_cancel_relativelayout);
		m_doneCancelLayout = (LinearLayout)m_explainLayout.findViewById(R.id.done_cancel_relativelayout);

		m_cancelBtn1 = (Button) m_explainLayout.findViewById(R.id.CancelButton);
		m_cancelBtn1.setOnClickListener(this);		
		m_cancelBtn2 = (Button) m_explainLayout.findViewById(R.id.CancelButton2);
		m_cancelBtn2.setOnClickListener(this);
    }
    
    /**
     * Copies the chosen word, list and position into the fields next/prev use, and sets which
     * buttons show.
     */
    void loadExplainViewContent(String strWord, boolean bIsFromList){
    	m_wordList = (ArrayList<String>) m_translateItemList;
    	m_iWordPosition = m_iPosition;
    	
    	m_strWord = strWord;
    	m_bExplainFromList = bIsFromList;
    	
    	int nextBtnVisibility = Button.INVISIBLE;
    	// Next and previous show only for an explanation from a list with at least two words, e.g.
    	// 3 items show them, 1 item hides them.
    	if (!bIsFromList){
    		nextBtnVisibility = Button.INVISIBLE;
    	}
    	else{
    		if (m_translateItemList.size() <= 1){
    			nextBtnVisibility = Button.INVISIBLE;
    		}
    		else{
    			nextBtnVisibility = Button.VISIBLE;
    		}
    	}
    	
    	// Index 1 or the to-English direction shows the insert/cancel row; otherwise the
    	// done/cancel row shows.
    	if (m_dictIndex == 1){
			m_insertCanceLayout.setVisibility(LinearLayout.VISIBLE);
			m_doneCancelLayout.setVisibility(LinearLayout.GONE);
		}
		else if (m_isToEnglish == true){
			m_insertCanceLayout.setVisibility(LinearLayout.VISIBLE);
			m_doneCancelLayout.setVisibility(LinearLayout.GONE);
		}
		else{
			m_insertCanceLayout.setVisibility(LinearLayout.GONE);
			m_doneCancelLayout.setVisibility(LinearLayout.VISIBLE);
		}
    	
    	m_nextBtn.setVisibility(nextBtnVisibility);
    	m_prevBtn.setVisibility(nextBtnVisibility);
    	m_wordTextView.setText(m_strWord);
    	
    	Intent modeExplain = new Intent("com.ixnotec.xt9.input.dictionary_mode_explain"); 
		modeExplain.setPackage(getPackageName());
		sendBroadcast(modeExplain);
    }
    
    /**
     * Maps six specific language ids to dictionary indices, e.g. 224 to 7 and 263 to 0; any other
     * id gives 1.
     */
    private int getLanguageIndex(int argument){
		int languageIndex = 1;
		switch(argument){
		case InputMethods.Language.CHINESE_TRAD_LANGUAGEID:
			languageIndex = 7;
			break;
		case InputMethods.Language.CHINESE_SIMP_LANGUAGEID:
			languageIndex = 6;
			break;
		case 263:
			languageIndex = 0;
			break;
		case 266:
			languageIndex = 2;
			break;
		case 268:
			languageIndex = 3;
			break;
		case 272:
			languageIndex = 4;
			break;
		default:
			break;
		}
		
		return languageIndex;
	}
	
	/**
	 * Reads the ro.product.name system property: two known names give 1, one gives 6, one gives 7
	 * and any other value gives 1.
	 */
	int getCountryIndex(){
		int index = 1;
		String country = SystemProperties.get("ro.product.name");
		
		Log.i("!!!!!!!!xdict ct", country);
		
		if (country.equals("WW_epad")){
			index = 1;
		}
		else if (country.equals("US_epad")){
			index = 1;
		}
		else if (country.equals("CN_epad")){
			index = 6;
		}
		else if (country.equals("TW_epad")){
			index = 7;
		}
		
		return index;
	}
	
	ClipboardManager m_clipManager; 
	/**
	 * Closes the dictionary and toggles the soft keyboard as soon as the clipboard holds text.
	 */
	ClipboardManager.OnPrimaryClipChangedListener m_clipListener = new ClipboardManager.OnPrimaryClipChangedListener(){

		@Override
		public void onPrimaryClipChanged() {
				if (m_clipManager.hasText()){
					finish();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);      
				}
		}
		
	};
	
	/**
	 * Set by the two close broadcasts and read once in onStop.
	 */
	boolean m_bCommandToCloseDictionary = false;	
    /**
     * Index 1 switches a to-English screen to the other direction with the product-based index,
     * and does nothing if that direction is already active; any other index becomes the to-English
     * selection.
     */
    private void changeLanguage(int language)
    {
    	int dictIndex = getLanguageIndex(language);
    	if (dictIndex == 1){
    		if (m_isToEnglish == true){
    			m_leftTextLinearLayout.setVisibility(LinearLayout.VISIBLE);
    			m_rightTextLinearLayout.setVisibility(LinearLayout.INVISIBLE);
    			
    			m_dictIndex = getCountryIndex();
    			m_switchBtn2.setSelection(m_dictIndex);
    			this.m_curSepBtn = m_switchBtn2;
    			m_isToEnglish = false;
    		}
    	}
    	else{
    		 m_dictIndex = dictIndex;
    	     m_switchBtn1.setSelection(m_dictIndex);
    	     if (m_isToEnglish == false){
    	    	 m_leftTextLinearLayout.setVisibility(LinearLayout.INVISIBLE);
    	    	 m_rightTextLinearLayout.setVisibility(LinearLayout.VISIBLE);
    	    	 
    	    	 this.m_curSepBtn = m_switchBtn1;
    	    	 m_isToEnglish = true;
    		 }
    	}
    }
    
    /**
     * Handles the keyboard's close, language-change and enter broadcasts.
     */
    private final BroadcastReceiver m_Receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	Log.i("Dict receive bc", intent.getAction());	
        	if (intent.getAction().equals("com.ixnotec.xt9.input.dictionary_close_toggle_keyboard"))
        	{
        		m_bCommandToCloseDictionary = true;
        		finish();
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);                			
        	} else if (intent.getAction().equals("com.ixnotec.xt9.input.dictionary_close_not_toggle_ime"))
        	{
        		m_bCommandToCloseDictionary = true;
        		finish();
        	}else if (intent.getAction().equals("com.ixnotec.xt9.input.keyboard_ui_language_changed"))
        	{
        		int language = intent.getExtras().getInt("languageId");
        		int countryIndex = getCountryIndex();
        		int languageIndex = getLanguageIndex(language);
        		
        		// Closes when the new language's index differs from the product index, unless the
        		// id is 265; e.g. product index 1 and language 224 (index 7) closes.
        		if (countryIndex != languageIndex && language != InputMethods.Language.ENGLISH_LANGUAGEID){
        			finish();
        			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        		}
        		else{
        			m_meaningsEditText.setText(EMPTY_STRING);
        			m_lv.removeAllViews();
        			
        			changeLanguage(language);
        		}
        	}
        	else if (intent.getAction().equals("com.ixnotec.xt9.input.dictionary_ime_enter")){
        		// The keyboard's enter key acts like the translate button.
        		onClickTranslateBtn();
        	}
        } 
    };
}
