/*
 * Wraps the EditorInfo of the focused field and classifies the field from its inputType,
 * imeOptions and privateImeOptions. It recognises text class and variant, password, email, URL,
 * date, number and phone fields, plus the private dictionary-editor field markers. setAttribute
 * must run first, because most queries read mAttribute directly, and it fixes two suggestion flags
 * for the field. textInputFieldWithSuggestionEnabled then picks one of those flags based on the
 * IME's current language and input mode.
 */
package com.ixnotec.xt9.input;

import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

public class InputFieldInfo {
    private static String TAG = "InputFieldInfo";
    EditorInfo mAttribute;
    IME mIME;
    private boolean mSuggestionEnabledInAlphabetic;
    private boolean mSuggestionEnabledInCKJ;

    /**
     * Alphabetic suggestions are off for a zero inputType and for password, date/time, number,
     * phone, email and URL fields. CKJ suggestions are off only for password, date/time, number
     * and phone fields, so email and URL fields keep them in CKJ input.
     */
    public void setAttribute(EditorInfo attribute, IME ime) {
        this.mAttribute = attribute;
        this.mIME = ime;
        this.mSuggestionEnabledInAlphabetic = (isInputTypeNull() || isPasswordField() || isDateTimeField() || isNumberField() || isPhoneNumberField() || isEmailAddressField() || isURLField()) ? false : true;
        this.mSuggestionEnabledInCKJ = (isPasswordField() || isDateTimeField() || isNumberField() || isPhoneNumberField()) ? false : true;
        if (this.mAttribute.privateImeOptions != null) {
        }
        Log.i("TextType", "TextType = 0x" + Integer.toHexString(getInputVariant()));
    }

    public boolean isUDBSubstitutionField() {
        // The option string is compared ignoring case, and a null attribute or null options gives
        // false.
        if (this.mAttribute == null || this.mAttribute.privateImeOptions == null || !this.mAttribute.privateImeOptions.equalsIgnoreCase("xt9.com.nuance.udbeditor.alpha.substitution")) {
            return false;
        }
        return true;
    }

    public boolean isUDBChineseSimplifyField() {
        if (this.mAttribute == null || this.mAttribute.privateImeOptions == null || !this.mAttribute.privateImeOptions.equalsIgnoreCase("xt9.com.nuance.udbeditor.chinese.simplify.udb")) {
            return false;
        }
        return true;
    }

    public boolean isUDBChineseTraditionalField() {
        if (this.mAttribute.privateImeOptions == null || !this.mAttribute.privateImeOptions.equalsIgnoreCase("xt9.com.nuance.udbeditor.chinese.traditional.udb")) {
            return false;
        }
        return true;
    }

    public int getImeOptions() {
        return this.mAttribute.imeOptions;
    }

    /**
     * The class is the low four bits of inputType and the variant is the next eight. For inputType
     * 0x81 the class is 1 (text) and the variant is 0x80, which isPasswordField accepts.
     */
    public int getInputClass() {
        return this.mAttribute.inputType & InputType.TYPE_MASK_CLASS;
    }

    public int getInputVariant() {
        return this.mAttribute.inputType & InputType.TYPE_MASK_VARIATION;
    }

    public boolean isInputTextClass() {
        return getInputClass() == InputType.TYPE_CLASS_TEXT;
    }

    public boolean textInputFieldWithSuggestionEnabled() {
        // With no IME, input methods or language, inAlphabetic stays false and language id 0 is
        // passed to isCKJ. The CKJ flag is used only for a CKJ language whose current mode is not
        // alphabetic; every other case uses the alphabetic flag.
        InputMethods.Language currentLanguage = null;
        InputMethods inputMethods = this.mIME != null ? this.mIME.getInputMethods() : null;
        if (inputMethods != null) {
            currentLanguage = inputMethods.getCurrentInputLanguage();
        }
        int languageId = currentLanguage != null ? currentLanguage.mLanguageId : 0;
        boolean isChineseLanguage = InputMethods.Language.isCKJ(languageId);
        boolean inAlphabetic = false;
        if (currentLanguage != null) {
            InputMethods.InputMode currentMode = currentLanguage.getCurrentInputMode();
            inAlphabetic = currentMode.isAlphaInputMode();
        }
        return isChineseLanguage && !inAlphabetic ? isSuggestionEnabledInCKJ() : isSuggestionEnabledInAlphabetic();
    }

    public boolean isSuggestionEnabledInAlphabetic() {
        return this.mSuggestionEnabledInAlphabetic;
    }

    public boolean isSuggestionEnabledInCKJ() {
        return this.mSuggestionEnabledInCKJ;
    }

    public boolean isInputTypeNull() {
        return this.mAttribute.inputType == 0;
    }

    public boolean isPasswordField() {
        // Variant checks apply only within the text class, whereas date/time, number and phone
        // fields are decided by the class alone.
        return isInputTextClass() && (getInputVariant() == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || getInputVariant() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || getInputVariant() == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }

    public boolean isEmailAddressField() {
        return isInputTextClass() && getInputVariant() == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    public boolean isURLField() {
        return isInputTextClass() && getInputVariant() == InputType.TYPE_TEXT_VARIATION_URI;
    }

    public boolean isSearchField() {
        return isInputTextClass() && getInputVariant() == InputType.TYPE_TEXT_VARIATION_FILTER;
    }

    public boolean isNameField() {
        return isInputTextClass() && getInputVariant() == InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
    }

    public boolean isShortMessageField() {
        return isInputTextClass() && getInputVariant() == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE;
    }

    public boolean isDateTimeField() {
        return getInputClass() == InputType.TYPE_CLASS_DATETIME;
    }

    public boolean isNumberField() {
        return getInputClass() == InputType.TYPE_CLASS_NUMBER;
    }

    public boolean isPhoneNumberField() {
        return getInputClass() == InputType.TYPE_CLASS_PHONE;
    }

    public boolean isEnterField() {
        return getImeOptions() == 1140850694 || getImeOptions() == 1275068421;
    }

    public boolean suggestionCompletionEnabled() {
        // The result depends on the IME being in fullscreen mode only when this inputType bit is
        // set; otherwise it is false.
        if ((this.mAttribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
            return this.mIME.isFullscreenMode();
        }
        return false;
    }

    public int countEnabledLanguageMode() {
        // Returns 0 when no IME was given.
        if (this.mIME != null) {
            return this.mIME.countEnabledLanguageMode();
        }
        return 0;
    }
}
