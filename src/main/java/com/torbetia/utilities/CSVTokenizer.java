package com.torbetia.utilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class is a wrapper class for the StringTokenizer that returns trimmed tokens.
 */
public class CSVTokenizer {

	// member variables
	private final StringTokenizer _stringTokenizer;

	/**
	 * Constructor that utilizes the instantiated <code>StringTokenizer</code> for all methods in this class. The default delimiter used in the instantiated <code>StringTokenizer</code> is a ",".
	 * 
	 * @param csvString
	 *        String: the string containing a comma separated list of tokens.
	 */
	public CSVTokenizer(String csvString) {
		// StringTokenizer treats a run of delimiters as one and ignores quotes, so "a,,b" gives a
		// and b, with no empty field.
		_stringTokenizer = new StringTokenizer(csvString, ",");
	}

	/**
	 * Constructor that utilizes the instantiated <code>StringTokenizer</code> for all methods in this class, with the given delimiter.
	 * 
	 * @param string
	 *        String: the string containing the tokens.
	 * @param delim
	 *        String: A string containing a delimiter for the token list.
	 */
	public CSVTokenizer(String string, String delim) {
		// Every character in delim is a delimiter of its own, so ",;" splits on either.
		_stringTokenizer = new StringTokenizer(string, delim);
	}

	/**
	 * Counts the number of tokens in the token list.
	 * 
	 * @return int: the number of tokens in the token list.
	 */
	public int countTokens() {
		return _stringTokenizer.countTokens();
	}

	/**
	 * Checks for availability of remaining tokens.
	 * 
	 * @return boolean: true if there are any more tokens in the token list. false otherwise.
	 */
	public boolean hasMoreTokens() {
		return _stringTokenizer.hasMoreTokens();
	}

	/**
	 * Returns the next token in the token list, trimmed, and removes it from the list.
	 * 
	 * @return String: the next token in the token list.
	 */
	public String nextToken() {
		// Whitespace around a delimiter is trimmed; a whitespace-only token comes back as "".
		return _stringTokenizer.nextToken().trim();
	}

	/**
	 * Returns the tokens as an <code>ArrayList</code>. Should only be used if all the tokens in the <code>CSVTokenizer</code> are to be retrieved.
	 * 
	 * @return java.util.ArrayList
	 */
	public ArrayList asList() {
		// Create an ArrayList to contain the list of tokens.
		ArrayList alTokens = new ArrayList();

		// Pull the tokens from the string and add them to the list.
		while (hasMoreTokens()) {
			// Tokens already taken with nextToken are not included; afterwards, the tokenizer is
			// empty.
			alTokens.add(nextToken());
		}

		// Return the token list.
		return alTokens;
	}
}
