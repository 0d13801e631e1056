/*
 * Builds a fixed list of single-choice rows, one for each enabled layout of an input mode, and
 * gives them to a list view unchanged. Each row carries its layout as its tag and is checked when
 * that layout equals the mode's current layout.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter class used for the listview of keyboard layouts.
 */
public class KeyboardLayoutListAdapter extends BaseAdapter {
    public List<View> mKeyboardLayouts = new ArrayList<View>();

    /**
     * Rows are inflated once, here. Positions count only enabled layouts, so a row's layout must
     * be read from its tag rather than by indexing inputMode.mLayouts.
     */
    public KeyboardLayoutListAdapter(Context context, InputMethods.InputMode inputMode) {
        InputMethods.Layout currentLayout = inputMode.getCurrentLayout();
       
        for (InputMethods.Layout layout: inputMode.mLayouts) {
            if (layout.isEnabled()) {
                CheckedTextView cv = (CheckedTextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, null, false);
                cv.setTag(layout);
                cv.setEnabled(true);
                cv.setTextColor(Color.BLACK);
                cv.setText(layout.mDisplayLayoutName);
                cv.setChecked(currentLayout.equals(layout));
                mKeyboardLayouts.add(cv);
            }
        }
    }
    
    @Override
    public int getCount() {
        return mKeyboardLayouts.size();
    }
    @Override
    public Object getItem(int position) {
        return mKeyboardLayouts.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the prebuilt row and ignores convertView, so rows are never recycled.
        return mKeyboardLayouts.get(position);
    }
}
