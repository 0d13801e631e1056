/*
 * A parcelable pair of strings, subs and word, passed in and out of the user dictionary binder
 * calls. The spell and phrase accessors are aliases for subs and word. The parcel is written and
 * read in the same order, subs then word, and the two sides must stay matched.
 */
package com.ixnotec.xt9.input;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserWord implements Parcelable {

	private String mSubs;
	private String mWord;
	
	public UserWord() {
		mSubs = mEmpty;
		mWord = mEmpty;
	}
	
	/**
	 * Although declared after the constructor, this initializer runs before the constructor body,
	 * so a new UserWord starts with both fields holding this empty string.
	 */
	private final String mEmpty = new String();
	
	public String getSubs() {
		return mSubs;
	}
	
	public void setSubs(String subs) {
		mSubs = subs;
	}

	public String getWord() {
		return mWord;
	}

	public void setWord(String word) {
		mWord = word;
	}

	public String getSpell() {
		return getSubs();
	}
	
	public void setSpell(String spell) {
		setSubs(spell);
	}
	
	public String getPhrase() {
		return getWord();
	}
	
	public void setPhrase(String phrase) {
		setWord(phrase);
	}
	
	public static final Parcelable.Creator<UserWord> CREATOR = new Parcelable.Creator<UserWord>() {
	    public UserWord createFromParcel(Parcel in) {
	        return new UserWord(in);
	    }
	
	    public UserWord[] newArray(int size) {
	        return new UserWord[size];
	    }
	};
	
	/**
	 * Used by CREATOR. readFromParcel is also public, so an existing object can be refilled from a
	 * parcel.
	 */
	private UserWord(Parcel parcel) {
	    readFromParcel(parcel);
	}
	
	public void writeToParcel(Parcel out) {
	    out.writeString(mSubs);
	    out.writeString(mWord);
	}
	
	public void readFromParcel(Parcel in) {

		mSubs = in.readString();
	    mWord = in.readString();
	}

	@Override
	public int describeContents() {
	    return 0;
	}

	/**
	 * Ignores flags and writes the same two strings as the single-argument overload.
	 */
	public void writeToParcel(Parcel dest, int flags) {
	    writeToParcel(dest);
	}
}
