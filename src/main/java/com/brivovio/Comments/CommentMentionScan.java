package com.brivovio.Comments;

/**
 * Whether the word being typed is a mention, and where it runs: wordStart inclusive, wordEnd
 * exclusive.
 */
public class CommentMentionScan {

  public boolean containsMention;
  public int wordStart;
  public int wordEnd;

  public CommentMentionScan(boolean containsMention, int wordStart, int wordEnd) {
    this.containsMention = containsMention;
    this.wordStart = wordStart;
    this.wordEnd = wordEnd;
  }

  public int getWordStart() {
    return wordStart;
  }

  public int getWordEnd() {
    return wordEnd;
  }
}
