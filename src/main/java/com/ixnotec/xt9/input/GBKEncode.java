/*
 * Converts text between two character sets given by the string resources sc_set and tc_set, used
 * as parallel tables. The character at index i of one maps to the character at index i of the
 * other.
 */
package com.ixnotec.xt9.input;

import android.content.Context;

public class GBKEncode {
	private String ScPy;
	private String TcPy;
	public GBKEncode(Context c){
		ScPy = c.getResources().getString(R.string.sc_set);
		TcPy = c.getResources().getString(R.string.tc_set);
	}
	public StringBuilder convertTc2Sc(String st) {
		StringBuilder stReturn = new StringBuilder();
		for (int i = 0; i < st.length(); i++) {
			String temp = String.valueOf(st.charAt(i));
			// Looks up each char in TcPy. If it is found at index 5, the output gets
			// ScPy.charAt(5). Characters not in the table are copied unchanged.
			if (TcPy.indexOf(temp)!=-1) {
				char charTemp = ScPy.charAt(TcPy.indexOf(temp));
				stReturn.append(charTemp);
			} else {
				stReturn.append(temp);
			}
		}
		return stReturn;

	}

	/**
	 * Does the same lookup in the other direction, from ScPy to TcPy.
	 */
	public StringBuilder convertSc2Tc(String st) {
		StringBuilder stReturn = new StringBuilder();
		for (int i = 0; i < st.length(); i++) {
			String temp = String.valueOf(st.charAt(i));
			if (ScPy.indexOf(temp)!=-1) {
				char charTemp = TcPy.charAt(ScPy.indexOf(temp));
				stReturn.append(charTemp);
			} else {
				stReturn.append(temp);
			}
		}
		return stReturn;

	}
}
