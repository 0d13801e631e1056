/*
 * Launches the platform speech recognizer as soon as the activity is created, then hands the top
 * recognized phrase to the IME service and closes itself. Control runs from onCreate to
 * startVoiceRecognitionActivity, through the recognizer activity, and back into onActivityResult,
 * which matches the reply by the request code constant. A cancelled reply, or one with another
 * request code, just finishes the activity.
 */
package com.ixnotec.xt9.input;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class VoiceInputRecognition extends ListActivity 
{
	/**
	 * Request code that ties the recognizer's reply in onActivityResult back to the launch in
	 * startVoiceRecognitionActivity.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	ListView myListView;
	public String mRecognitionResultStr = null;
	/** Called when the activity is first created. */
	   @Override
	    public void onCreate(Bundle savedInstanceState) 
	   {
	        super.onCreate(savedInstanceState);
	        myListView = new ListView(this);
	        startVoiceRecognitionActivity();
	    }

	    /**
	     * Fire an intent to start the voice recognition activity.
	     */
	    private void startVoiceRecognitionActivity() 
	    {
	        try 
	        {
	            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	            // The free-form model is the platform's dictation model, as opposed to its
	            // web-search model.
	            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Begin Voice Recognition");
	            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	        } 
	        catch (ActivityNotFoundException e) 
	        {
	            // Reached when no installed activity handles the recognize-speech intent; a toast
	            // is shown and, as no result will arrive, the activity ends.
	            Toast.makeText(this, "ActivityNotFoundException", Toast.LENGTH_LONG).show();
	            finish();
	        }
	    }

	    /**
	     * Handle the results from the voice recognition activity.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) 
	        {
	            // Pass the best match to the IME service
	            ArrayList<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	            words.size();
	            // The platform orders EXTRA_RESULTS by confidence, so index 0 is the best match.
	            String results = words.get(0);
	            Intent iflag = new Intent();
	            iflag.setClass(this, IME.class);	            
	            Bundle b = new Bundle();
	            // The phrase goes under the "myData" key next to a constant "flag" entry, and both
	            // ride on the service's start intent.
	            b.putString("flag", "FLAG");
	            b.putString("myData", results);	            
	            iflag.putExtras(b);
	            startService(iflag); 
	            finish();
	            stopService(iflag);	          
	        }
	        else
	        {
	        	finish();
	        }
	        super.onActivityResult(requestCode, resultCode, data);
	    }
}
