/*
 * A preference row bound to one input mode: its checkbox shows whether the mode is enabled, and a
 * click writes the new state back into the mode and persists it.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class InputModePreference extends Preference {
    private CheckBox mCheckBox;
    private Context mContext;
    public InputMethods.InputMode mInputMode;

    public InputModePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InputModePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputModePreference(Context context, InputMethods.InputMode inputMode) {
        super(context, null);
        setLayoutResource(R.layout.preference_language_item);
        this.mContext = context;
        this.mInputMode = inputMode;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The checkbox is reset on every bind, so it always reflects the mode's current enabled
        // state rather than a stale view state.
        this.mCheckBox = (CheckBox) view.findViewById(R.id.checkedbox);
        if (this.mCheckBox != null) {
            this.mCheckBox.setChecked(this.mInputMode.isEnabled());
            this.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputModePreference.this.setChecked(InputModePreference.this.mCheckBox.isChecked());
                }
            });
        }
    }

    /**
     * Updates the mode first, then stores the value under this preference's key, tells dependent
     * preferences whether to disable, and refreshes the row.
     */
    private void setChecked(boolean checked) {
        this.mInputMode.setEnabled(checked);
        persistBoolean(checked);
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }
}
