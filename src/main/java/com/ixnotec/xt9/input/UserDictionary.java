/*
 * Declares the operations a user word store offers: adding, deleting, updating and finding
 * UserWord entries, walking them with getFirst and getNext, plus start, finish and
 * hasActiveSequence; most calls report success as a boolean.
 */
package com.ixnotec.xt9.input;

interface UserDictionary {
  boolean add(final UserWord userWord);

  boolean delete(final UserWord userWord);

  boolean getFirst(final UserWord userWord);

  boolean getNext(final UserWord userWord);

  /**
   * Looks up the supplied word in the dictionary.
   *
   * @param userWord to compare
   * @return true if a match is found.
   */
  boolean find(final UserWord userWord);

  boolean start(int dictionary);

  void finish();

  boolean update(final UserWord oldUserWord, final UserWord newUserWord);

  boolean hasActiveSequence();
}
