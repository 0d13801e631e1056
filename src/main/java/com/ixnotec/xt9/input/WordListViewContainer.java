/*
 * Lays out the input method's candidate strip. The strip holds a CandidatesListView, a right
 * button that expands the list to several rows, a left button that collapses it to one row, and a
 * tool bar frame that stays hidden. initViews must run first: it finds the child views, inflates
 * the tool bar and converts the 52 dp row height to pixels, and until then requestLayout does no
 * sizing. Each requestLayout recomputes the list height and button visibility from the candidate
 * row count, the stored expanded flag and whether the list can scroll further right. Touch-downs
 * on the two buttons switch between MaximizeLayout and MinimizeLayout.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Extends {@link LinearLayout} to be used as the candidate viewer.
 */

public class WordListViewContainer extends LinearLayout implements android.view.View.OnTouchListener {

	private ToolBar mToolBar;
	private LinearLayout mToolBarFrame = null;
	private CandidatesListView mCandidates;

	private View mButtonRight;

	private View mButtonLeftLayout;

	private View mButtonLeft;

	private View mButtonRightLayout;

	/**
	 * Broadcast action sent each time MinimizeLayout collapses the strip.
	 */
	public static final String CANDIDATE_DOWN = "com.ixnotec.xt9.input.candidate_down";
	static final String TAG = "XT9IME.WordListViewContainer";
	/**
	 * True while expanded; requestLayout reads it so the expanded height survives later relayouts.
	 */
	private boolean isMax = false;
	/**
	 * Row height in dp; initViews converts it to pixels in heightPerLine, so at density 2.0 one
	 * row is 104 px.
	 */
	final int heightPerLineDp = 52;
	int heightPerLine = -1;
	/**
	 * Row cap for the expanded list; requestLayout refreshes it from the candidate list's own
	 * value.
	 */
	int maxExpandLine = 5;

	/**
	 * Starts out GONE; requestLayout makes it VISIBLE once initViews has set up the list.
	 */
	public WordListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Hide the container by default.
		super.setVisibility(View.GONE);
	}

	/**
	 * Initializes references to the views contained in this view.
	 */
	public void initViews() {
		// The guard stops repeat calls from adding the tool bar to its frame a second time, while
		// the list wiring and pixel height below still run on every call.
		if (mCandidates == null) {
			mButtonLeft = findViewById(R.id.candidate_left);
			if (mButtonLeft != null)
				mButtonLeft.setOnTouchListener(this);
			mButtonRightLayout = findViewById(R.id.candidate_right_parent);
			mButtonRight = findViewById(R.id.candidate_right);
			if (mButtonRight != null)
				mButtonRight.setOnTouchListener(this);
			mCandidates = (CandidatesListView) findViewById(R.id.candidates);

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent so it can be added to the tool bar frame with explicit
			// layout params below.
			mToolBar = (ToolBar) inflater.inflate(R.layout.toolbar, null);
			mToolBar.initViews();
			mToolBar.setVisibility(View.GONE);

			mToolBarFrame = (LinearLayout) findViewById(R.id.tool_bar_frame);
			mToolBarFrame.addView(mToolBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT));
			mToolBarFrame.setVisibility(View.GONE);
		}
		mCandidates.setWordListViewContainer(this);
		heightPerLine = (int) (heightPerLineDp * getContext().getResources().getDisplayMetrics().density);
	}

	public ToolBar getToolBar() {
		return mToolBar;
	}

	/**
	 * Runs on every layout request, so any change in the candidates re-derives the list height and
	 * button states before the request passes on to LinearLayout.
	 */
	@Override
	public void requestLayout() {
		if (mCandidates != null && mToolBar != null) {
			if (mCandidates.isShowingNextCandidatesPrediction() || !(mCandidates.wordCount() > 0)) {
				mToolBar.hideAll();
				mToolBarFrame.setVisibility(View.GONE);
			} else {
				mToolBar.hideAll();
				mToolBarFrame.setVisibility(View.GONE);
			}

			maxExpandLine = mCandidates.maxExpandLine;
		}

		if (mCandidates != null) {
			// When the list is not scrolled, the container's width stands in for the list's
			// visible width.
			int nWidth = mCandidates.getWidth();
			if (mCandidates.getScrollX() == 0)
				nWidth = getWidth();

			final int range = mCandidates.computeHorizontalScrollRange();
			final int nextPos = mCandidates.getScrollX() + nWidth;

			// True when content lies past the visible right edge; with scrollX 0, width 480 and
			// range 900, nextPos is 480 < 900. A width of 0 (not yet measured) forces false.
			boolean isWatchMore = (nextPos < range) && (nWidth > 0);

			// With no suggestions the list is one row high and every button is hidden.
			if (mCandidates.mSuggestions.size() == 0) {
				isMax = false;
				super.setVisibility(View.VISIBLE);
				int height = heightPerLine;
				LayoutParams lp = (LayoutParams) mCandidates.getLayoutParams();
				lp.height = height;
				mCandidates.setLayoutParams(lp);
				mCandidates.Minimize();

				mButtonRightLayout.setVisibility(View.GONE);
				mButtonLeft.setVisibility(View.GONE);
				mButtonRight.setVisibility(View.GONE);
			} else if (mCandidates.mMaxCandidateRow == 1) {
				isMax = false;
				super.setVisibility(View.VISIBLE);
				int height = heightPerLine;
				LayoutParams lp = (LayoutParams) mCandidates.getLayoutParams();
				lp.height = height;
				mCandidates.setLayoutParams(lp);
				mCandidates.Minimize();

				mButtonRightLayout.setVisibility(View.VISIBLE);
				mButtonLeft.setVisibility(View.GONE);
				mButtonRight.setVisibility(View.GONE);
			} else {
				super.setVisibility(View.VISIBLE);
				// Expanded height is the row count capped at maxExpandLine: 3 rows under a cap of
				// 5 gives 3 × heightPerLine, and 8 rows gives 5 × heightPerLine.
				if (isMax) {
					int height = heightPerLine * maxExpandLine;
					if ((mCandidates.mMaxCandidateRow < maxExpandLine) && (mCandidates.mMaxCandidateRow > 1))
						height = mCandidates.mMaxCandidateRow * heightPerLine;
					else if (mCandidates.mMaxCandidateRow == 1)
						height = heightPerLine;

					LayoutParams lp = (LayoutParams) mCandidates.getLayoutParams();
					lp.height = height;
					mCandidates.setLayoutParams(lp);
					mCandidates.Maximize();

					mButtonRightLayout.setVisibility(View.VISIBLE);
					mButtonLeft.setVisibility(View.VISIBLE);
					mButtonRight.setVisibility(View.GONE);

					// Pads the collapse button down to the last visible row; with 3 rows of 104 px
					// it sits 208 px from the top.
					int mrow = mCandidates.mMaxCandidateRow > maxExpandLine ? maxExpandLine : mCandidates.mMaxCandidateRow;
					int paddingTop = heightPerLine * (mrow - 1);

					mButtonLeft.setPadding(0, paddingTop, 0, 0);
				} else {
					mButtonRightLayout.setVisibility(View.VISIBLE);
					mButtonLeft.setVisibility(View.GONE);
					mButtonRight.setVisibility(View.VISIBLE);
				}
			}

			if (mButtonRightLayout != null) {
				// This overrides the branch choices above: visible when more content lies to the
				// right, INVISIBLE (keeping its space) when content is wider than the view but
				// already scrolled to the end, otherwise GONE.
				mButtonRightLayout.setVisibility(isWatchMore ? View.VISIBLE : range > nWidth ? View.INVISIBLE : View.GONE);
			}

			// With more content to the right, the list's measured height picks the button rather
			// than isMax: at one row the expand button shows, and taller lists show the collapse
			// button.
			if (isWatchMore) {
				if (mCandidates.getHeight() <= heightPerLine) {
					mButtonLeft.setVisibility(View.GONE);
					mButtonRight.setVisibility(View.VISIBLE);
				} else {
					mButtonLeft.setVisibility(View.VISIBLE);
					mButtonRight.setVisibility(View.GONE);
				}
			}
		}
		super.requestLayout();
	}

	/**
	 * Expands to the smaller of the row count and maxExpandLine rows, swaps the expand button for
	 * the collapse button, and sets isMax so later requestLayout calls keep the expanded height.
	 */
	public void MaximizeLayout() {
		isMax = true;
		int height = heightPerLine * maxExpandLine;

		if (mCandidates.mMaxCandidateRow < maxExpandLine)
			height = mCandidates.mMaxCandidateRow * heightPerLine;

		LayoutParams lp = (LayoutParams) mCandidates.getLayoutParams();
		lp.height = height;
		mCandidates.setLayoutParams(lp);
		mCandidates.Maximize();

		mButtonRightLayout.setVisibility(View.VISIBLE);
		mButtonLeft.setVisibility(View.VISIBLE);
		mButtonRight.setVisibility(View.GONE);

		int mrow = mCandidates.mMaxCandidateRow > maxExpandLine ? maxExpandLine : mCandidates.mMaxCandidateRow;
		int paddingTop = heightPerLine * (mrow - 1);

		mButtonLeft.setPadding(0, paddingTop, 0, 0);
	}

	/**
	 * Returns to one row. Unlike requestLayout, it shows the expand button unconditionally, then
	 * recomputes the right-side frame from the scroll position and announces the collapse by
	 * broadcast.
	 */
	public void MinimizeLayout() {
		isMax = false;

		int height = heightPerLine;
		LayoutParams lp = (LayoutParams) mCandidates.getLayoutParams();
		lp.height = height;
		mCandidates.setLayoutParams(lp);
		mCandidates.Minimize();

		mButtonLeft.setVisibility(View.GONE);
		mButtonRight.setVisibility(View.VISIBLE);

		int nWidth = mCandidates.getWidth();
		if (mCandidates.getScrollX() == 0)
			nWidth = getWidth();

		final int range = mCandidates.computeHorizontalScrollRange();
		final int nextPos = mCandidates.getScrollX() + nWidth;

		boolean isWatchMore = (nextPos < range) && (nWidth > 0);

		if (mButtonRightLayout != null) {
			mButtonRightLayout.setVisibility(isWatchMore ? View.VISIBLE : range > nWidth ? View.INVISIBLE : View.GONE);
		}

		Intent candidatesDown = new Intent(CANDIDATE_DOWN);
		getContext().sendBroadcast(candidatesDown);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == mButtonRight) {
				MaximizeLayout();
			} else if (v == mButtonLeft) {
				MinimizeLayout();
			}
		}
		// Returning false leaves the touch unconsumed, so the buttons' own touch handling still
		// runs after the resize.
		return false;
	}

}
