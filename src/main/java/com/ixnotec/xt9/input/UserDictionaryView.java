/*
 * An activity that lists the words of the alpha user dictionary, offers an options-menu item
 * opening a text-entry dialog to add a word, and gives each row a delete button. The adapter reads
 * every word from the AlphaInput instance when it is built and keeps them in a list whose index 0
 * is a blank placeholder, drawn as a "clear all" row. Adding, deleting and clearing each change
 * the list and the AlphaInput store together, then refresh the view. onCreate must set mAlphaInput
 * before building the adapter, because the adapter's constructor reads from it.
 */
package com.ixnotec.xt9.input;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * User dictionary
 */
public class UserDictionaryView extends ListActivity {

    /**
     * The dialog view and its edit field are inflated once and reused each time the add dialog is
     * shown.
     */
    protected EditText input;
    protected View textEntryView;
    protected LayoutInflater factory;

    /**
     * The same value serves as the menu item id and the dialog id.
     */
    private static final int MENU_ADD_ACCOUNT = Menu.FIRST;

    protected AlphaInput mAlphaInput;
    protected DatabaseConfig mDatabaseConfig;
    protected UserWordAdapter mAdapter;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    	
        if (mDatabaseConfig == null){
            mDatabaseConfig = new DatabaseConfig(this);
        }        

        if (mAlphaInput == null) {
            mAlphaInput =  AlphaInput.getInstance(mDatabaseConfig.getDatabaseConfigureFile());
        }        

    	setContentView(R.layout.user_dictionary_view);
    	mAdapter = new UserWordAdapter(this);
        setListAdapter(mAdapter);

        factory = LayoutInflater.from(this);
        // Inflated with no parent; the AlertDialog later takes the view as its content.
        textEntryView = factory.inflate(R.layout.add_userword_dialog, null);
        input = (EditText)textEntryView.findViewById(R.id.userword_edit);

    }

    public boolean onCreateOptionsMenu(Menu menu) {    	
    	MenuItem item = menu.add(Menu.NONE, MENU_ADD_ACCOUNT, Menu.NONE, R.string.add_userword_dialog_title)
        .setIcon(android.R.drawable.ic_menu_add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
             case MENU_ADD_ACCOUNT:
                onAddWordsClicked();
                break;
             
             default:
                handled = super.onOptionsItemSelected(item);
                break;
         }
         return handled;
    }

    /**
     * Clearing first matters because the activity keeps and reshows the dialog built once by
     * onCreateDialog, so old text would otherwise remain.
     */
    private void onAddWordsClicked() {
        input.setText(null);
        showDialog(MENU_ADD_ACCOUNT);
    }

    protected Dialog onCreateDialog(int id) {
        // Any other id gets null.
        if (id == MENU_ADD_ACCOUNT) {
            return new AlertDialog.Builder(this)
                .setIcon(null)
                .setTitle(R.string.add_userword_dialog_title)
                .setView(textEntryView)
                .setPositiveButton(
                    R.string.add_userword_dialog_ok, 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	
                        	String word = input.getText().toString();
                        	// Empty input adds nothing; the field is cleared after either button.
                        	if (word.length() > 0)
                        		mAdapter.addItem(word);
                            input.setText(null);
                        }
                    })            
                .setNegativeButton(
                    R.string.add_userword_dialog_cancel, 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            input.setText(null);
                        }
                    })                
                .create();
        }
        return null;
    }
    
    /**
     * Makes ArrayList's protected removeRange callable from outside, so clearUserWords can drop
     * everything after the placeholder. The start index is removed, the end index is not.
     */
    public class myArrayList<E> extends ArrayList<E>{
    	public void removeBound(int beginIndex, int toIndex) {
    		super.removeRange(beginIndex, toIndex);
    	}
    }
        
    public final class ViewHolder {
        public TextView str;
        public ImageView DelBtn;
    }

    
    public class UserWordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * Index 0 is the "" placeholder added by getData; real words start at index 1.
         */
        private myArrayList<String> mUserWords = new myArrayList<String>();
        /**
         * Buffer that udbGetNext writes into; it is reused for every word, so each one is copied
         * into a new String.
         */
        private StringBuilder mAlphaCurrentUserWord = new StringBuilder(64);

        public UserWordAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            getData();
        }

        public int getCount() {
            return mUserWords.size();
        }

        /**
         * Returns the position rather than the word; the views read words from mUserWords
         * directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Position 0 is type 1, the clear-all row, and every other position is type 0. With two
         * view types, ListView only recycles a view into a row of the same type.
         */
        public int getItemViewType(int index){ 
        	if(index==0)     
        		return 1; 
        	else     
        		return 0; 
        }

        public int getViewTypeCount(){     
        	return 2; 
        }
   
        /**
         * A recycled type-1 view is returned as it is, because the clear-all row has no
         * per-position content; type-0 rows are rebound on every call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
            	Log.i(null,"position="+position);
                int type = getItemViewType(position);
                if(type == 1){
                    convertView = getItemViewType1(mUserWords.get(position));
                }
                else {
                    convertView = getItemViewType0(position, convertView);
                }
        	} else {
        		int type = getItemViewType(position);
        		if (type == 0)
        		convertView = getItemViewType0(position, convertView);
            }

            return convertView;
        }
        
        private View getItemViewType1(String str){
        	TextView specialTV = new TextView(mContext);
        	specialTV.setText(R.string.user_dictionary_clearall);
        	specialTV.setTextSize(18);
        	specialTV.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			clearUserWords();
        		}
        	});
            return specialTV;
        }
        
        /**
         * Uses the holder pattern, keeping the row's views as its tag. The delete listener is
         * attached again on each bind, and at click time it reads the word from the holder on the
         * button's parent. This needs the delete image to be a direct child of the inflated row
         * root.
         */
        private View getItemViewType0(int position, View convertView){
            ViewHolder holder;

        	if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.userwordlist, null);
                holder.str = (TextView) convertView.findViewById(R.id.title);
                holder.DelBtn = (ImageView) convertView.findViewById(R.id.delete);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.str.setText(mUserWords.get(position));
            holder.DelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	ViewHolder holder;
                    holder = (ViewHolder)((View)v.getParent()).getTag();
                    String word = holder.str.getText().toString();
                    mAlphaInput.udbDelete(word);
                    // Removes the first equal string from the list.
                    mUserWords.remove(word);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
        
        /**
         * Looks up every listed word, including the blank placeholder, and deletes those the store
         * finds. It then removes indexes 1 to size-1 and keeps only the placeholder; for example,
         * ["", "foo", "bar"] becomes [""]. With no AlphaInput the store loop is skipped, but the
         * list is still emptied.
         */
        public void clearUserWords(){
            for (int i = 0;mAlphaInput!= null && i < mUserWords.size(); i++){
                if (mAlphaInput.udbFind(mUserWords.get(i))){
                	mAlphaInput.udbDelete(mUserWords.get(i));
                }
            }
            
            mUserWords.removeBound(1, mUserWords.size());
        	notifyDataSetChanged();
        }
        
        /**
         * Calls udbGetNext udbCount times and keeps only the words for which it returns true. For
         * example, a count of 3 with two true results lists two words after the placeholder.
         */
        public void getData( ) {
        	mUserWords.add("");
            for (int i = ((mAlphaInput == null) ? 0 : mAlphaInput.udbCount()); i > 0 ; i--) {
                if ((mAlphaInput != null) && mAlphaInput.udbGetNext(mAlphaCurrentUserWord)) {
                	mUserWords.add(new String(mAlphaCurrentUserWord));
                	notifyDataSetChanged();
                }
            }
        	

        }

        /**
         * The list gains the word whatever udbAdd does with it.
         */
        public void addItem(String str) {
        	mUserWords.add(str); 
        	if (mAlphaInput != null) {
        		mAlphaInput.udbAdd(str);
        	}
        	notifyDataSetChanged();
        }

    }
}
