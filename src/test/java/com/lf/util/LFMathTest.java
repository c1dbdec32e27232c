/*
 * Checks that LFMath returns the exact decimal answer with a delta of 0, where plain double math
 * gives 0.30000000000000004 for 0.1 plus 0.2. It covers division to ten places by default, half-up
 * rounding such as 2.345 to 2.35, and the rejection of negative scales.
 */
package com.lf.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LFMathTest {

  @Test
  public void arithmeticGivesTheDecimalAnswers() {
    assertEquals(0.3, LFMath.add(0.1, 0.2), 0);
    assertEquals(0.1, LFMath.sub(1.0, 0.9), 0);
    assertEquals(3.3, LFMath.mul(1.1, 3), 0);
    assertEquals(0.3333333333, LFMath.div(1, 3), 0);
    assertEquals(0.67, LFMath.div(2, 3, 2), 0);
    assertEquals(2.35, LFMath.round(2.345, 2), 0);
  }

  @Test(expected = IllegalArgumentException.class)
  public void negativeDivScaleThrows() {
    LFMath.div(1, 3, -1);
  }

  @Test(expected = IllegalArgumentException.class)
  public void negativeRoundScaleThrows() {
    LFMath.round(1.5, -1);
  }

  /**
   * Grouped output uses commas, rounds half up (1234.5 to 1,235), and text that is not a number
   * reads as 0.
   */
  @Test
  public void formatsGroupRoundHalfUpAndReadBadTextAsZero() {
    assertEquals("1,234,567.89", LFMath.getNumberForDisplayWithApart("1234567.891", 2));
    assertEquals("1,235", LFMath.getNumberForDisplayWithApart("1234.5", 0));
    assertEquals("1234567.90", LFMath.getNumberForInputWithoutApart("1234567.895", 2));
    assertEquals("3", LFMath.getNumberForInputWithoutApart("2.5", 0));
    assertEquals("0.00", LFMath.getNumberForInputWithoutApart("abc", 2));
  }
}
