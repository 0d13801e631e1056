/*
 * Holds one dictionary entry as package-private fields: word, substitution, term and spell flags,
 * language index and source.
 */
package com.ixnotec.xt9.input;

public class AlphaWord {
	
	/**
	 * Word is a term, used in the autosub dictionary
	 */
	boolean term;
	
	/**
	 * Word is a spellpad word
	 */
	boolean spell;
	
	/**
	 * Language specific information
	 */
	int languageIndex;

	/**
	 * Source of the word
	 */
	int source;
	
	/**
	 * The word itself
	 */
	String word;
	
	/**
	 * Substitution of the word
	 */
	String substitution;
}
