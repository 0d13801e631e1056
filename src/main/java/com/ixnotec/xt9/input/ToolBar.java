/*
 * Keeps a row of input tool buttons in one of three display states and turns their presses into
 * numeric button ids for a single OnClickAction listener. initViews must run once the child views
 * exist: it looks each button up by id, skips any the layout lacks, records the rest in
 * mAllButtons and ends minimized. showMinimize and showMaximize act only while mPinnedDown is
 * false and set it when they switch, so the slide buttons, unpin or hideAll must clear it before
 * the next switch. updateToolBar stores the language and field info that the maximized view reads
 * to choose which buttons appear.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ToolBar extends LinearLayout {
  /**
   * Receives one of the TOOL_BAR_ ids declared below, e.g. TOOL_BAR_SETTINGS (3) when the settings
   * button is clicked or long-pressed.
   */
  public static interface OnClickAction {
    void onClick(int toolBarButtonId);
    void onLongClick(int toolBarButton);
  }

  public static final int TOOL_BAR_LANGUAGE_BUTTON = 1;
  public static final int TOOL_BAR_KEYBOARD_LAYOUTS = 2;
  public static final int TOOL_BAR_SETTINGS = 3;
  public static final int TOOL_BAR_FULL_SCREEN_HANDWRITING_TOGGLE = 4;
  public static final int TOOL_BAR_HWR_KEYBOARD_TOGGLE = 5;
  public static final int TOOL_BAR_FULLSCREEN_HWR_TOGGLE = 6;

  public static final int HIDDEN_STATE = 0;
  public static final int MINIMIZED_STATE = 1;
  public static final int MAXIMIZED_STATE = 2;

  private View mFullScreenHwrToggleButton;
  private View mKeyboardCyclingButton;
  private View mSettingsButton;
  private View mSlideOpenButton;
  private View mSlideCloseButton;
  private View mLanguageCycleButton;
  private View mHwrKeyboardToggleButton;
  private OnClickAction mOnClickActionListener;
  /**
   * Only the buttons the layout actually contains, in lookup order; the show, hide and reset loops
   * walk this list, so a button absent from it is never touched by them.
   */
  private final List<View> mAllButtons = new ArrayList<View>();
  private InputFieldInfo mInputFieldInfo;
  private InputMethods.Language mCurrentInputLanguage;
  /**
   * One of HIDDEN_STATE, MINIMIZED_STATE or MAXIMIZED_STATE; mPrevShowingState stays HIDDEN_STATE
   * until the first hideAll and afterwards holds the last non-hidden value, for restore.
   */
  private int mShowingState = HIDDEN_STATE;
  private int mPrevShowingState = HIDDEN_STATE;
  /**
   * While true, showMinimize and showMaximize return without any change; each of them sets it
   * after switching.
   */
  private boolean mPinnedDown;

  public ToolBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ToolBar(Context context) {
    this(context, null);
  }

  /**
   * Call after the children are inflated, since findViewById returns null for any absent button
   * and that button is then left out of every later step.
   */
  public void initViews() {
    View button;

    mLanguageCycleButton = findViewById(R.id.tool_bar_language_cycle);
    if (mLanguageCycleButton != null) {
      mAllButtons.add(mLanguageCycleButton);
      mLanguageCycleButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnClickActionListener != null) {
            mOnClickActionListener.onClick(TOOL_BAR_LANGUAGE_BUTTON);
          }
        }
      });
      mLanguageCycleButton.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // The long press is reported as consumed only when a listener is set; with none it
          // returns false, just as the other buttons do.
          boolean result = true;
          if (mOnClickActionListener != null) {
            mOnClickActionListener.onLongClick(TOOL_BAR_LANGUAGE_BUTTON);
          }
          else {
            result = false;
          }
          return result;
        }
      });
    }

    button = findViewById(R.id.tool_bar_slide_open);
    if (button != null) {
      mAllButtons.add(button);
      mSlideOpenButton = button;
      mSlideOpenButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clearing the pin first lets showMaximize switch even though the earlier showMinimize
          // pinned the bar.
          mPinnedDown = false;
          showMaximize();
        }
      });
      mSlideOpenButton.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // Returning true consumes the long press, so Android does not follow it with a click and
          // the bar does not slide.
          return true;
        }
      });
    }

    mHwrKeyboardToggleButton = findViewById(R.id.tool_bar_hwr_keyboard_toggle_button);
    if (mHwrKeyboardToggleButton != null) {
      mAllButtons.add(mHwrKeyboardToggleButton);
      mHwrKeyboardToggleButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnClickActionListener != null) {
            mOnClickActionListener.onClick(TOOL_BAR_HWR_KEYBOARD_TOGGLE);
          }
        }
      });
      mHwrKeyboardToggleButton.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          boolean result = false;
          if (mOnClickActionListener != null) {
            mOnClickActionListener.onLongClick(TOOL_BAR_HWR_KEYBOARD_TOGGLE);
            result = true;
          }
          return result;
        }
      });
    }

    mFullScreenHwrToggleButton = findViewById(R.id.tool_bar_fullscreen_hwr_toggle_button);
    if (mFullScreenHwrToggleButton != null) {
      mAllButtons.add(mFullScreenHwrToggleButton);
      mFullScreenHwrToggleButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnClickActionListener != null) {
            mOnClickActionListener.onClick(TOOL_BAR_FULLSCREEN_HWR_TOGGLE);
          }
        }
      });
      mFullScreenHwrToggleButton.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          boolean result = false;
          if (mOnClickActionListener != null) {
            mOnClickActionListener.onLongClick(TOOL_BAR_FULLSCREEN_HWR_TOGGLE);
            result = true;
          }
          return result;
        }
      });
    }

    mKeyboardCyclingButton = findViewById(R.id.tool_bar_keyboard_cycling_button);
    if (mKeyboardCyclingButton != null) {
      mAllButtons.add(mKeyboardCyclingButton);
      mKeyboardCyclingButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnClickActionListener != null) {
            mOnClickActionListener.onClick(TOOL_BAR_KEYBOARD_LAYOUTS);
          }
        }
      });
      mKeyboardCyclingButton.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          boolean result = false;
          if (mOnClickActionListener != null) {
            mOnClickActionListener.onLongClick(TOOL_BAR_KEYBOARD_LAYOUTS);
            result = true;
          }
          return result;
        }
      });
    }

    mSettingsButton = findViewById(R.id.tool_bar_settings);
    if (mSettingsButton != null) {
      mAllButtons.add(mSettingsButton);
      mSettingsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnClickActionListener != null) {
            mOnClickActionListener.onClick(TOOL_BAR_SETTINGS);
          }
        }
      });
      mSettingsButton.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          boolean result = false;
          if (mOnClickActionListener != null) {
            mOnClickActionListener.onLongClick(TOOL_BAR_SETTINGS);
            result = true;
          }
          return result;
        }
      });
    }

    button = findViewById(R.id.tool_bar_slide_close);
    if (button != null) {
      mAllButtons.add(button);
      mSlideCloseButton = button;
      mSlideCloseButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mPinnedDown = false;
          showMinimize();
        }
      });
      mSlideCloseButton.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          return true;
        }
      });
    }

    // On a first call the pin is still false and the state HIDDEN_STATE, so this minimizes;
    // mInputFieldInfo is still null here, so the language button keeps its layout visibility.
    showMinimize();
  }

  public void setOnClickActionListener(ToolBar.OnClickAction onClickActionListener) {
    mOnClickActionListener = onClickActionListener;
  }

  public void unpin() {
    mPinnedDown = false;
  }

  public int getShowingState() {
    return mShowingState;
  }

  /**
   * Saves the current state only when not already hidden, so a repeat call keeps the earlier saved
   * state; e.g. MAXIMIZED, hideAll, hideAll, restore brings back the maximized buttons. The pin is
   * cleared so restore can reshow.
   */
  public void hideAll() {
    Debug.trace("ToolBar", "hideAll() current state = " + mShowingState + " pinned down = " + mPinnedDown);
    if ( mShowingState != HIDDEN_STATE) {
      mPrevShowingState = mShowingState;
      mShowingState = HIDDEN_STATE;
      mPinnedDown = false;
      for (View b: mAllButtons) {
        b.setVisibility(GONE);
      }
    }
    Debug.trace("ToolBar", "hideAll() new state = " + mShowingState + " pinned down = " + mPinnedDown);
  }

  public void showMaximize() {
    // Whenever the full screen handwriting or keyboard cycling button exists, updateToolBar must
    // have run first, because their checks read mCurrentInputLanguage and mInputFieldInfo.
    if ( !mPinnedDown && mShowingState != MAXIMIZED_STATE) {
      for (View b: mAllButtons) {
        if ( b == mSlideOpenButton) {
          b.setVisibility(View.GONE);
        } else if ( b == mHwrKeyboardToggleButton) {
          updateHwrKeyboardToggleButton();
        } else if ( b == mLanguageCycleButton) {
          updateLanguageButton();
        } else if ( b == mKeyboardCyclingButton) {
          updateKeyboardCycleButton();
        } else if ( b == mFullScreenHwrToggleButton) {
          // Made visible only for an enabled handwriting mode outside password fields; when the
          // test fails its visibility is left as it was.
          if ( mCurrentInputLanguage.getCurrentInputMode().isHandwriting() &&
               mCurrentInputLanguage.getCurrentInputMode().isEnabled() &&
               !mInputFieldInfo.isPasswordField() ) {
            if ( mFullScreenHwrToggleButton.getVisibility() != View.VISIBLE) {
              mFullScreenHwrToggleButton.setVisibility(View.VISIBLE);
            }
          }
        } else {
          // The settings and slide close buttons reach this branch and are always shown.
          b.setVisibility(View.VISIBLE);
        }
      }
      mShowingState = MAXIMIZED_STATE;
      mPinnedDown = true;
    }
  }

  public void showMinimize() {
    if ( !mPinnedDown && mShowingState != MINIMIZED_STATE) {
      // Only the slide open button is shown; every other button goes GONE except the language
      // button, whose visibility is recomputed so it can stay in the minimized bar.
      for (View b: mAllButtons) {
        if ( b == mSlideOpenButton) {
          b.setVisibility(View.VISIBLE);
        } else if ( b == mLanguageCycleButton) {
          updateLanguageButton();
        } else {
          b.setVisibility(View.GONE);
        }
      }
      mShowingState = MINIMIZED_STATE;
      mPinnedDown = true;
    }
  }

  /**
   * Does nothing if hideAll has never run, since mPrevShowingState is then still HIDDEN_STATE;
   * hideAll cleared the pin, so the reshow goes ahead unless the bar was pinned again in between.
   */
  public void restore() {
    if ( mPrevShowingState == MINIMIZED_STATE) {
      showMinimize();
    } else if ( mPrevShowingState == MAXIMIZED_STATE) {
      showMaximize();
    }
  }

  public void updateToolBar(InputMethods.Language inputLanguage, InputFieldInfo inputFieldInfo) {
    // Phone number fields hide the whole toolbar and leave the stored language and field info
    // untouched, so the buttons keep their last settings.
    if ( inputFieldInfo.isPhoneNumberField()) {
      if ( getVisibility() != View.GONE) {
        setVisibility(View.GONE);
      }
    } else {
      if ( getVisibility() != View.VISIBLE) {
        setVisibility(View.VISIBLE);
      }
      mCurrentInputLanguage = inputLanguage;
      mInputFieldInfo = inputFieldInfo;
      updateLanguageButton();
      // The handwriting toggle and keyboard cycle buttons are refreshed here only while maximized;
      // otherwise showMaximize refreshes them when it next runs.
      if (mShowingState == MAXIMIZED_STATE) {
        // Clears the pressed state of every visible button before visibilities are recomputed.
        resetDrawableState();
        if (mHwrKeyboardToggleButton != null) {
          updateHwrKeyboardToggleButton();
        }
        if (mKeyboardCyclingButton != null) {
          updateKeyboardCycleButton();
        }
      }
    }
  }

  private void resetDrawableState() {
    for (View b : mAllButtons) {
      if ( b.getVisibility() == View.VISIBLE) {
        b.setPressed(false);
      }
    }
  }

  /**
   * Only swaps the background between the down and up drawables; visibility is decided in
   * showMaximize.
   */
  public void updateFullScreenHandWriting(boolean isFullScreenHwr) {
    if ( mFullScreenHwrToggleButton != null) {
      if (isFullScreenHwr) {
        mFullScreenHwrToggleButton.setBackgroundResource(R.drawable.tool_bar_fullscreen_hwr_down_background);
      } else {
        mFullScreenHwrToggleButton.setBackgroundResource(R.drawable.tool_bar_fullscreen_hwr_up_background);
      }
    }
  }

  private void updateKeyboardCycleButton() {
    // Hidden in handwriting mode, for fields not of text class, or when the mode has fewer than
    // two keyboard layouts enabled, e.g. one layout leaves nothing to cycle to; assumes the button
    // exists and language and field info are set.
    if ( (mCurrentInputLanguage.getCurrentInputMode().isHandwriting()) ||
        (!mInputFieldInfo.isInputTextClass()) ||
        (mCurrentInputLanguage.getCurrentInputMode().enabledKeyboardLayoutCount() < 2)) {
      if ( mKeyboardCyclingButton.getVisibility() != View.GONE) {
        mKeyboardCyclingButton.setVisibility(View.GONE);
      }
    } else {
      if ( mKeyboardCyclingButton.getVisibility() != View.VISIBLE) {
        mKeyboardCyclingButton.setVisibility(View.VISIBLE);
      }
    }
  }

  private void updateHwrKeyboardToggleButton() {
    // Nothing happens before updateToolBar has supplied a language; mInputFieldInfo is read only
    // after this check.
    if (mCurrentInputLanguage != null) {
      if ( (InputMethods.Language.isChineseLanguageId(mCurrentInputLanguage.mLanguageId) ) ||
           (mInputFieldInfo.isPasswordField()) ) {
        if ( mHwrKeyboardToggleButton.getVisibility() != View.GONE) {
          mHwrKeyboardToggleButton.setVisibility(View.GONE);
        }
      } else {
        // The background follows the current mode: the keyboard drawable while handwriting, the
        // pen drawable otherwise.
        if ( mCurrentInputLanguage.getCurrentInputMode().isHandwriting()) {
          mHwrKeyboardToggleButton.setBackgroundResource(R.drawable.tool_bar_keyboard_background);
        } else {
          mHwrKeyboardToggleButton.setBackgroundResource(R.drawable.tool_bar_pen_background);
        }
        // Shown only when the language has handwriting enabled and at least one keyboard layout;
        // e.g. a layout count of 0 hides it.
        if (mCurrentInputLanguage.isHandWritingEnabled() && mCurrentInputLanguage.enabledKeyboardLayoutCount() > 0) {
          if ( mHwrKeyboardToggleButton.getVisibility() != View.VISIBLE) {
            mHwrKeyboardToggleButton.setVisibility(View.VISIBLE);
          }
        } else {
          if ( mHwrKeyboardToggleButton.getVisibility() != View.GONE) {
            mHwrKeyboardToggleButton.setVisibility(View.GONE);
          }
        }
      }
    }
  }

  private void updateLanguageButton() {
    if (mLanguageCycleButton != null) {
      if ( mInputFieldInfo != null) {
        // Shown only for a text field with suggestions enabled and more than one enabled language
        // mode; a count of 1 gives GONE. With no field info yet, the button keeps its current
        // visibility.
        int visibility = mInputFieldInfo.textInputFieldWithSuggestionEnabled() ? View.VISIBLE : View.GONE;
        if ( visibility == View.VISIBLE && mInputFieldInfo.countEnabledLanguageMode() <= 1) {
          visibility = View.GONE;
        }
        if (mLanguageCycleButton.getVisibility() != visibility) {
          mLanguageCycleButton.setVisibility(visibility);
        }
      }
    }
  }
}
