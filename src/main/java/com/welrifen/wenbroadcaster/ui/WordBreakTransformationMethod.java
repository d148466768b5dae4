/*
 * Swaps hyphens, spaces and slashes in displayed text for non-breaking look-alikes (non-breaking
 * hyphen, no-break space, division slash), so wrapping avoids those points. One shared instance
 * serves every caller.
 */
package com.welrifen.wenbroadcaster.ui;

import android.text.method.ReplacementTransformationMethod;

class WordBreakTransformationMethod extends ReplacementTransformationMethod {
  private static WordBreakTransformationMethod instance = null;

  private static char[] dash = new char[] {'-','\u2011'};
  private static char[] space = new char[] {' ', '\u00A0'};
  private static char[] slash = new char[] {'/', '\u2215'};

  /**
   * original[i] is shown as replacement[i], so both arrays must keep the same length and order.
   */
  private static char original[] = new char[] {dash[0], space[0], slash[0]};
  private static char replacement[] = new char[] {dash[1], space[1], slash[1]};

  private WordBreakTransformationMethod() {
    // nothing to do.
  }

  public static WordBreakTransformationMethod getInstance() {
    if (instance == null)
      instance = new WordBreakTransformationMethod();

    return instance;
  }

  @Override
  protected char[] getOriginal() {
    return original;
  }

  @Override
  protected char[] getReplacement() {
    return replacement;
  }
}
