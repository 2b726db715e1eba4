package com.linkedin.util.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BannedWordDetectorTest
{
  @Test
  public void bannedWordsAreFoundThroughPunctuationAndTextIsCleaned()
  {
    BannedWordDetector detector = new BannedWordDetector(Arrays.asList("spa+m"), "[\\W_]");
    assertEquals("boob", detector.detect("b.o o-b"));
    assertEquals("spa+m", detector.detect("SPAAAM offer"));
    assertNull(detector.detect("hello world"));
    assertNull(new BannedWordDetector().detect("Sussex"));

    assertEquals("Creme brulee Skoda sas", Asciiizer.getInstance().asciiize("Cr\u00e8me br\u00fbl\u00e9e \u0160koda \u0161a\u0161"));
    assertTrue(new DottedVersion("1.10.2").compareTo(new DottedVersion("1.9")) > 0);
    assertEquals("ab", StringCleaner.stripNonXmlizableChars("a\u0001b"));
  }
}
