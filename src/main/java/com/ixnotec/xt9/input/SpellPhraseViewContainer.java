/*
 * Holds the spell candidate row and the phrase candidate row, each with left and right arrow
 * buttons, plus a tool bar frame, and keeps their heights and arrows in step with what the lists
 * hold. initViews must run before the other methods, because it looks up the child views, inflates
 * the tool bar and computes the per-line height in pixels. A touch on any arrow expands or
 * collapses both rows together. requestLayout re-derives each row's height and arrow visibility
 * from list size, row count and the isMax and isSpellMax flags on every layout request. onLayout
 * passes the right arrow's width to the spell list so that its scrolling can allow for the arrow.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SpellPhraseViewContainer extends LinearLayout implements
	View.OnTouchListener
{
    /**
     * Action of the broadcast sent each time a row is collapsed through MinimizeSpellLayout or
     * MinimizePhraseLayout.
     */
    public static final String CANDIDATE_DOWN = "com.ixnotec.xt9.input.candidate_down";
    /**
     * Whether the phrase row is expanded; requestLayout reads this to keep the expanded height
     * across layout passes.
     */
    private boolean isMax = false;
    /**
     * Whether the spell row is expanded, read by requestLayout in the same way as isMax.
     */
    private boolean isSpellMax = false;
    private KeyboardViewEx mKeyboardView;

    private SpellListView mSpellCandidates;
    private CandidatesListView mPhraseCandidates;
    private View mSpellLayout;
    private View mSpellButtonLeft;
    private View mSpellButtonRight;
    private View mSpellButtonRightLayout;
    private View mSpellButtonLeftLayout;
    private View mPhraseLayout;
    private View mPhraseButtonLeft;
    private View mPhraseButtonRight;
    private View mPhraseButtonRightLayout;
    private View mPhraseButtonLeftLayout;
    private LinearLayout mToolBarFrame;
    private ToolBar mToolBar;

    private InputView mParent;



    public SpellPhraseViewContainer (Context context, AttributeSet attrs)
    {
	super(context, attrs);
    }

    public void initViews (KeyboardViewEx keyboardView)
    {
        mKeyboardView = keyboardView;
    	// Views are looked up only on the first call, while the phrase list is still null. Later
    	// calls only rebind the phrase list to this container and recompute the line height.
    	if (mPhraseCandidates == null)
    	{
    	    mSpellLayout = findViewById(R.id.spell_layout_window);
    	    mSpellButtonLeftLayout = findViewById(R.id.spell_candidate_left_parent);
    	    mSpellButtonLeft = findViewById(R.id.spell_candidate_left);
    	    if (mSpellButtonLeft != null)
                ((View) mSpellButtonLeft).setOnTouchListener(this);
    	    mSpellButtonRightLayout = findViewById(R.id.spell_candidate_right_parent);
    	    mSpellButtonRight = findViewById(R.id.spell_candidate_right);
    	    if (mSpellButtonRight != null)
                ((View) mSpellButtonRight).setOnTouchListener(this);

    	    mSpellCandidates = (SpellListView)findViewById(R.id.spell_candidates);

    	    if(mSpellCandidates != null)
    	    {
    	        mSpellCandidates.setVisibility(View.VISIBLE);
    	    }

    	    mPhraseLayout = findViewById(R.id.phrase_layout_window);
    	    mPhraseButtonLeftLayout = mPhraseLayout.findViewById(R.id.phrase_candidate_left_parent);
    	    mPhraseButtonLeft = mPhraseLayout.findViewById(R.id.phrase_candidate_left);
    	    if(mPhraseButtonLeft != null)
            ((View)mPhraseButtonLeft).setOnTouchListener(this);
    	    mPhraseButtonRightLayout = findViewById(R.id.phrase_candidate_right_parent);
    	    mPhraseButtonRight = findViewById(R.id.phrase_candidate_right);
    	    if(mPhraseButtonRight != null)
            ((View) mPhraseButtonRight).setOnTouchListener(this);

    	    mPhraseCandidates = (CandidatesListView)findViewById(R.id.phrase_candidates);
            // On the first call heightPerLine has not been computed yet, so this assigns its
            // initial -1, which LinearLayout reads as MATCH_PARENT. Later, requestLayout sets the
            // height from the computed value.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPhraseCandidates.getLayoutParams();
            params.height = heightPerLine;
            mPhraseCandidates.setLayoutParams(params);

    	    // The phrase row starts collapsed, so its collapse arrow is hidden.
    	    mPhraseButtonLeft.setVisibility(View.GONE);

            // Set ToolBar View
            mToolBar = (ToolBar) ((LayoutInflater) this.getContext().getSystemService(
                                   Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolbar, null);
            // The tool bar is inflated with no parent and then added to the frame; both the tool
            // bar and the frame start hidden.
            mToolBar.initViews();
            mToolBar.setVisibility(View.GONE);
            mToolBarFrame = (LinearLayout) findViewById(R.id.tool_bar_frame);
            mToolBarFrame.addView(mToolBar, new FrameLayout.LayoutParams(
                                  FrameLayout.LayoutParams.WRAP_CONTENT,
                                  FrameLayout.LayoutParams.MATCH_PARENT));
            mToolBarFrame.setVisibility(View.GONE);
    	}
        // Runs on every call, so the phrase list always points back to this container.
        mPhraseCandidates.setWordListViewContainer(this);
        // Converts 52 dp to pixels. For example, at density 2.0 one line is 104 px.
        heightPerLine = (int)(heightPerLineDp * this.getContext().getResources().getDisplayMetrics().density);
    }

    private boolean isPortrait()
    {
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    final int heightPerLineDp = 52;
    /**
     * Stays -1 until initViews computes it from heightPerLineDp.
     */
    int heightPerLine = -1;

    public ToolBar getToolBar()
	{
    	return mToolBar;
	}

    public void hideSpellLayout()
    {
      // Clears the key offsets before hiding the spell row, as requestLayout also does whenever it
      // first shows that row.
      mKeyboardView.clearKeyOffsets();
      mSpellLayout.setVisibility(View.GONE);
    }
    @Override
	public void requestLayout()
	{
       Log.v("SpellPharaseViewContainer", "requestLayout");

       // The spell block runs only after initViews has found both views.
       if (mSpellLayout != null && mSpellCandidates != null)
       {
           int viewAreaWidth = mSpellCandidates.getWidth();
           int barWidth = mSpellCandidates.computeHorizontalScrollRange();
           int scrollX = mSpellCandidates.getScrollX();

           boolean showRightArrowKey;

           // The right arrow shows only when content extends past the visible area. Example:
           // scroll 0, width 480 and range 700 give true. A width of 0, before measuring, gives
           // false.
           showRightArrowKey = (scrollX + viewAreaWidth < barWidth) && (viewAreaWidth > 0);

           if (mSpellCandidates.getListSize() > 0) {
             if (mSpellLayout.getVisibility() != View.VISIBLE)
             {
               mKeyboardView.clearKeyOffsets();
               mSpellLayout.setVisibility(View.VISIBLE);
             }

             if(mSpellButtonLeftLayout != null)
             {
               // the left arrow is left as it is
             }
             if(mSpellButtonRightLayout != null)
               mSpellButtonRightLayout.setVisibility(showRightArrowKey ? View.VISIBLE : View.GONE);
           } else {
             mSpellButtonRightLayout.setVisibility(View.GONE);
           }
           // There are three cases, chosen by list size and mMaxCandidateRow. An empty list
           // collapses and hides the row. A row count of 1 fixes the height at one line with the
           // expand arrow. Larger counts follow the expanded or collapsed state kept in
           // isSpellMax.
           if(mSpellCandidates.getListSize() == 0)
           {
              isSpellMax = false;
              mSpellLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSpellCandidates.getLayoutParams();
            params.height = heightPerLine;
            mSpellCandidates.setLayoutParams(params);
            mSpellCandidates.Minimize();
            mSpellButtonRightLayout.setVisibility(View.GONE);
            mSpellButtonLeft.setVisibility(View.GONE);
            mSpellButtonRight.setVisibility(View.GONE);
           }
           else if( mSpellCandidates.mMaxCandidateRow == 1 )
           {
               isSpellMax = false;
               mSpellLayout.setVisibility(View.VISIBLE);
               int height = heightPerLine;

               LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSpellCandidates.getLayoutParams();
               params.height = height;
               mSpellCandidates.setLayoutParams(params);
               mSpellCandidates.Minimize();
               mSpellButtonRightLayout.setVisibility(View.VISIBLE);
               mSpellButtonLeft.setVisibility(View.GONE);
               mSpellButtonRight.setVisibility(View.VISIBLE);
           }
           else
           {
               mSpellLayout.setVisibility(View.VISIBLE);
      	       if( isSpellMax == true)
      	       {
      		   // The expanded height is maxExpandLine lines, or mMaxCandidateRow lines when that
      		   // count lies between 2 and maxExpandLine - 1. Example: with maxExpandLine 5 and 3
      		   // rows, the height is 3 lines.
      		   int height = heightPerLine * mSpellCandidates.maxExpandLine;
      		   if( (mSpellCandidates.mMaxCandidateRow < mSpellCandidates.maxExpandLine ) && mSpellCandidates.mMaxCandidateRow>1)
      		   {
                      height = mSpellCandidates.mMaxCandidateRow * heightPerLine;
      		   }
      		   else if( mSpellCandidates.mMaxCandidateRow == 1) {
      		       height = heightPerLine;
      		   }
               LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSpellCandidates.getLayoutParams();
               params.height = height;
               mSpellCandidates.setLayoutParams(params);
               mSpellCandidates.Maximize();

               mSpellButtonRightLayout.setVisibility(View.VISIBLE);
      	           mSpellButtonLeft.setVisibility(View.VISIBLE);
      	           mSpellButtonRight.setVisibility(View.GONE);
          	   // Pushes the collapse arrow down to the last visible line. Example: 3 rows with
          	   // maxExpandLine 2 gives diff_line 1, so the padding is one line height.
          	   int diff_line = (mSpellCandidates.mMaxCandidateRow > mSpellCandidates.maxExpandLine ? mSpellCandidates.maxExpandLine - 1:mSpellCandidates.mMaxCandidateRow-1);
          	   mSpellButtonLeft.setPadding(0, diff_line*heightPerLine, 0, 0);
             }
             else
             {
              mSpellButtonRightLayout.setVisibility(View.VISIBLE);
              mSpellButtonLeft.setVisibility(View.GONE);
              mSpellButtonRight.setVisibility(View.VISIBLE);
             }
          }
          // Repeats the arrow check after the branches. As a result, the right arrow layout ends
          // up following showRightArrowKey even where a branch above set it VISIBLE.
          if (mSpellCandidates.getListSize() > 0) {
            if (mSpellLayout.getVisibility() != View.VISIBLE)
            {
              mKeyboardView.clearKeyOffsets();
              mSpellLayout.setVisibility(View.VISIBLE);
            }
           if(mSpellButtonRightLayout != null)
            mSpellButtonRightLayout.setVisibility(showRightArrowKey ? View.VISIBLE : View.GONE);
          } else {
            mSpellButtonRightLayout.setVisibility(View.GONE);
          }
       }

       if(mPhraseCandidates != null)
       {
      	int viewAreaWidth = mPhraseCandidates.getWidth();
          int barWidth = mPhraseCandidates.computeHorizontalScrollRange();
          int scrollX = mPhraseCandidates.getScrollX();

           // For the phrase row, the right arrow also needs at least one suggestion.
           boolean showRightArrowKey = (scrollX + viewAreaWidth < barWidth) && (viewAreaWidth > 0) && (mPhraseCandidates.mSuggestions.size() > 0);

       if(mPhraseButtonRightLayout != null)
           mPhraseButtonRightLayout.setVisibility(showRightArrowKey ? View.VISIBLE : View.GONE);
       // Same three cases as the spell row, using isMax, except that the container itself is made
       // visible in every case.
       if(mPhraseCandidates.mSuggestions.size() == 0)
       {
      	    isMax = false;
      	    super.setVisibility(View.VISIBLE);
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPhraseCandidates.getLayoutParams();
          params.height = heightPerLine;
          mPhraseCandidates.setLayoutParams(params);
          mPhraseCandidates.Minimize();
          mPhraseButtonRightLayout.setVisibility(View.GONE);
            mPhraseButtonLeft.setVisibility(View.GONE);
            mPhraseButtonRight.setVisibility(View.GONE);
       }
       else if( mPhraseCandidates.mMaxCandidateRow == 1 )
       {
               isMax = false;
                 super.setVisibility(View.VISIBLE);
               int height = heightPerLine;

               LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPhraseCandidates.getLayoutParams();
               params.height = height;
               mPhraseCandidates.setLayoutParams(params);
               mPhraseCandidates.Minimize();
               mPhraseButtonRightLayout.setVisibility(View.VISIBLE);
               mPhraseButtonLeft.setVisibility(View.GONE);
               mPhraseButtonRight.setVisibility(View.VISIBLE);
       }
       else
       {
               super.setVisibility(View.VISIBLE);
            if( isMax == true)
           {
            // Same height rule as the spell row. For example, 4 rows with maxExpandLine 3 keep 3
            // lines.
            int height = heightPerLine * mPhraseCandidates.maxExpandLine;
            if(mPhraseCandidates.mMaxCandidateRow < mPhraseCandidates.maxExpandLine && mPhraseCandidates.mMaxCandidateRow > 1)
            {
                      height = mPhraseCandidates.mMaxCandidateRow * heightPerLine;
            }
            else if( mPhraseCandidates.mMaxCandidateRow == 1)
            {
                height = heightPerLine;
            }
               LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPhraseCandidates.getLayoutParams();
               params.height = height;
               mPhraseCandidates.setLayoutParams(params);
               mPhraseCandidates.Maximize();
               mPhraseButtonRightLayout.setVisibility(View.VISIBLE);
               mPhraseButtonLeft.setVisibility(View.VISIBLE);
               mPhraseButtonRight.setVisibility(View.GONE);

            int diff_line = (mPhraseCandidates.mMaxCandidateRow > mPhraseCandidates.maxExpandLine ? mPhraseCandidates.maxExpandLine - 1:mPhraseCandidates.mMaxCandidateRow-1);
            mPhraseButtonLeft.setPadding(0, diff_line*heightPerLine, 0, 0);

           }
           else
           {
            mPhraseButtonRightLayout.setVisibility(View.VISIBLE);
            mPhraseButtonLeft.setVisibility(View.GONE);
            mPhraseButtonRight.setVisibility(View.VISIBLE);
           }
       }
       // As with the spell row, the final right-arrow state is the scroll test, which overrides
       // the settings made in the branches.
       if(mPhraseButtonRightLayout != null)
           mPhraseButtonRightLayout.setVisibility(showRightArrowKey ? View.VISIBLE : View.GONE);
      }

      if(mSpellLayout != null && mPhraseCandidates != null)
      {
      	  if(mToolBar != null)
      	  {
              // Both branches hide all tool bar items and the frame, so the tool bar stays hidden
              // whatever the prediction state or word count.
              if (mPhraseCandidates.isShowingNextCandidatesPrediction() || mPhraseCandidates.wordCount() <= 0)
              {
                  mToolBar.hideAll();
                  mToolBarFrame.setVisibility(View.GONE);
              }
              else
              {
                  Log.v("SpellPharaseViewContainer", "hideAll");
                  mToolBar.hideAll();
                  mToolBarFrame.setVisibility(View.GONE);
              }
      	  }
      }
       if(mSpellCandidates != null && mPhraseCandidates != null )
       {
            // The caps are set after the heights above are computed, so they take effect on the
            // next pass. In portrait with spell candidates, the spell row may expand to 2 lines
            // and the phrase row to 3; otherwise each row may expand to 5.
            if(isPortrait() && mSpellCandidates.mSuggestions.size() > 0)
            {
               mSpellCandidates.maxExpandLine = 2;
               mPhraseCandidates.maxExpandLine = 3;
            }
            else
            {
                mSpellCandidates.maxExpandLine = 5;
                mPhraseCandidates.maxExpandLine = 5;
            }
       }
		// Called last, so the layout params changed above are used in the coming layout.
		super.requestLayout();
	}

	public void MaximizeSpellLayout()
    {
  	  // Set first, so that later requestLayout passes keep the spell row expanded.
  	  isSpellMax = true;
  	  // showing state 2: the tool bar is pinned
  	  if(this.mToolBar.getShowingState() == 2)
  	  {
        	this.mToolBar.unpin();
        	this.mToolBar.showMinimize();
      }

  	  // Same height rule as in requestLayout. Example: 4 rows with maxExpandLine 2 gives 2 lines.
  	  int height = heightPerLine * mSpellCandidates.maxExpandLine;
  	  if( (mSpellCandidates.mMaxCandidateRow < mSpellCandidates.maxExpandLine ) && mSpellCandidates.mMaxCandidateRow>1)
  	  {
  	      height = mSpellCandidates.mMaxCandidateRow * heightPerLine;
  	  }
  	  else if( mSpellCandidates.mMaxCandidateRow == 1)
  	  {
  	      height = heightPerLine;
		  }
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSpellCandidates.getLayoutParams();
      params.height = height;
      mSpellCandidates.setLayoutParams(params);
      mSpellCandidates.Maximize();
        mSpellButtonRightLayout.setVisibility(View.VISIBLE);
  	  mSpellButtonLeft.setVisibility(View.VISIBLE);
  	  mSpellButtonRight.setVisibility(View.GONE);
      // In portrait with spell candidates, the collapse arrow drops to the spell row's last shown
      // row; for example, 4 rows with an expand limit of 2 give a padding of 1 line. Otherwise it
      // lines up with the taller row, as found by getMaxExpandLine.
      if(isPortrait() && mSpellCandidates != null && mSpellCandidates.mSuggestions.size() > 0)
      {
          int diff_line = (Math.min(mSpellCandidates.mMaxCandidateRow, mSpellCandidates.maxExpandLine) - 1);
          mSpellButtonLeft.setPadding(0, diff_line*heightPerLine, 0, 0);
      }
      else
      {
          int diff_line = getMaxExpandLine() - 1;
          mSpellButtonLeft.setPadding(0, diff_line*heightPerLine, 0, 0);
      }
    }

    public void MinimizeSpellLayout()
    {
    	// Collapses the spell row to one line and swaps the collapse arrow for the expand arrow.
    	isSpellMax = false;
    	if(this.mToolBar.getShowingState()== 2)
    	{
          this.mToolBar.unpin();
          this.mToolBar.showMinimize();
      }
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSpellCandidates.getLayoutParams();
      params.height = heightPerLine;
      mSpellCandidates.setLayoutParams(params);
      mSpellCandidates.Minimize();
  	  mSpellButtonLeft.setVisibility(View.GONE);
  	  mSpellButtonRight.setVisibility(View.VISIBLE);

        int viewAreaWidth = mSpellCandidates.getWidth();
        int barWidth = mSpellCandidates.computeHorizontalScrollRange();
        int scrollX = mSpellCandidates.getScrollX();

        boolean showRightArrowKey;
        // The right arrow layout follows the same overflow test as in requestLayout.
        showRightArrowKey = (scrollX + viewAreaWidth < barWidth) && (viewAreaWidth > 0);

        if(mSpellButtonRightLayout != null)
            mSpellButtonRightLayout.setVisibility(showRightArrowKey ? View.VISIBLE : View.GONE);

        // notify keyboard
        Intent intent = new Intent(CANDIDATE_DOWN);
        // Sent on every collapse of the spell row, whether or not it was expanded.
        this.getContext().sendBroadcast(intent);

    }

    public void MaximizePhraseLayout()
    {
  	  isMax = true;
    	if(this.mToolBar.getShowingState() == 2)
    	{
          this.mToolBar.unpin();
          this.mToolBar.showMinimize();
      }

  	  // Same height rule as the spell row. For example, with 1 row the height stays one line.
  	  int height = heightPerLine * mPhraseCandidates.maxExpandLine;
  	  if(mPhraseCandidates.mMaxCandidateRow < mPhraseCandidates.maxExpandLine && mPhraseCandidates.mMaxCandidateRow > 1)
  	  {
  	      height = mPhraseCandidates.mMaxCandidateRow * heightPerLine;
  	  }
  	  else if( mPhraseCandidates.mMaxCandidateRow == 1)
  	  {
        height = heightPerLine;
  	  }
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPhraseCandidates.getLayoutParams();
      params.height = height;
      mPhraseCandidates.setLayoutParams(params);
      mPhraseCandidates.Maximize();
        mPhraseButtonRightLayout.setVisibility(View.VISIBLE);
  	  mPhraseButtonLeft.setVisibility(View.VISIBLE);
  	  mPhraseButtonRight.setVisibility(View.GONE);
  	  // Unlike the spell row, the collapse arrow offset here always comes from getMaxExpandLine,
  	  // so it lines up with the taller of the two rows.
  	  int diff_line = getMaxExpandLine() - 1;
  	  mPhraseButtonLeft.setPadding(0, diff_line*heightPerLine, 0, 0);
    }

    public void MinimizePhraseLayout()
    {
  	  // Clears the flag so that requestLayout keeps the phrase row collapsed.
  	  isMax = false;
    	if(this.mToolBar.getShowingState()== 2)
    	{
          this.mToolBar.unpin();
          this.mToolBar.showMinimize();
      }

      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPhraseCandidates.getLayoutParams();
      params.height = heightPerLine;
      mPhraseCandidates.setLayoutParams(params);
      mPhraseCandidates.Minimize();
  	  mPhraseButtonLeft.setVisibility(View.GONE);
  	  mPhraseButtonRight.setVisibility(View.VISIBLE);
        int viewAreaWidth = mPhraseCandidates.getWidth();
        int barWidth = mPhraseCandidates.computeHorizontalScrollRange();
        int scrollX = mPhraseCandidates.getScrollX();

        boolean showRightArrowKey;
        // Same overflow test as for the spell row, without the suggestion-count check used in
        // requestLayout.
        showRightArrowKey = (scrollX + viewAreaWidth < barWidth) && (viewAreaWidth > 0);

        if(mPhraseButtonRightLayout != null)
            mPhraseButtonRightLayout.setVisibility(showRightArrowKey ? View.VISIBLE : View.GONE);

        // notify keyboard
        Intent intent = new Intent(CANDIDATE_DOWN);
        this.getContext().sendBroadcast(intent);
    }

    private int getMaxExpandLine()
    {
        // Caps each row's row count at its maxExpandLine and returns the larger of the two.
        // Example: spell with 4 rows and cap 2 gives 2, phrase with 2 rows and cap 3 gives 2, so
        // the result is 2. Before both views exist it returns 5.
        int  diff_line = mSpellCandidates != null && mPhraseCandidates != null ?
        Math.max( (mSpellCandidates.mMaxCandidateRow > mSpellCandidates.maxExpandLine ? mSpellCandidates.maxExpandLine : mSpellCandidates.mMaxCandidateRow),
          (mPhraseCandidates.mMaxCandidateRow > mPhraseCandidates.maxExpandLine ? mPhraseCandidates.maxExpandLine : mPhraseCandidates.mMaxCandidateRow)
        ) : 5;
        return diff_line;
    }

    @Override
    public boolean onTouch (View v, MotionEvent event)
    {
        // Only ACTION_DOWN acts. An arrow on either row expands or collapses both rows, starting
        // with the touched row. Returning false lets the view's own touch handling run as well.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
      	if (v == mSpellButtonRight)
      	{
      	    MaximizeSpellLayout();
      	    MaximizePhraseLayout();
      	}
      	else if (v == mSpellButtonLeft)
      	{
      	    MinimizeSpellLayout();
      	    MinimizePhraseLayout();
      	}
        else if (v == mPhraseButtonRight)
      	{
      	    MaximizePhraseLayout();
      	    MaximizeSpellLayout();
        }
      	else if (v == mPhraseButtonLeft)
      	{
      	    MinimizePhraseLayout();
      	    MinimizeSpellLayout();
      	}
        }

        return false;
    }

    public View getSpellWordListView()
    {
      return mSpellCandidates;
    }

    public View getPhraseWordListView()
    {
      return mPhraseCandidates;
    }

    public void setParent (InputView parentInputView)
    {
        mParent = parentInputView;
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right,
	    int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Only the right arrow's width is reported; the left width is always 0. The right width is
        // also 0 while the right arrow layout is not shown.
        int leftWidth =0;
        int rightWidth = 0;
        if(mSpellButtonRightLayout != null && mSpellButtonRightLayout.isShown())
        {
            rightWidth = mSpellButtonRightLayout.getWidth();
        }
        // mSpellCandidates is dereferenced here, so initViews must have found it before the first
        // layout.
        mSpellCandidates.setArrowWidth(leftWidth, rightWidth);
    }
}
