/*
 * Checks that NameFormatter orders name parts by locale and that StyledNameFormatter applies its
 * style to a map of name parts.
 */
package com.linkedin.domain.formatter.pub;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.lorleto.util.formatters.StyledNameFormatter;
import org.lorleto.util.formatters.UniversalNameFormatter.Style;

public class NameFormatterTest
{
  @Test
  public void namesFollowTheLocaleOrder()
  {
    NameFormatter german = new NameFormatter(Locale.GERMANY, false);
    // In German order the given name comes first, with the maiden name after "geb." in the full
    // style.
    assertEquals("Anna Schmidt geb. Müller", german.format("Anna", "Schmidt", "Müller", Style.FULL_NAME).toString());
    assertEquals("Anna Schmidt", german.format("Anna", "Schmidt").toString());

    NameFormatter japanese = new NameFormatter(Locale.JAPAN, false);
    // In Japanese order the family name comes first, even though it is passed second.
    assertEquals("山田 太郎", japanese.format("太郎", "山田", Style.FULL_NAME).toString());
    // The true flag wraps the formatted name in "!!".
    assertEquals("!!山田 太郎!!", new NameFormatter(Locale.JAPAN, true).format("太郎", "山田").toString());
  }

  @Test
  public void styledFormatterAppliesItsStyles()
  {
    StyledNameFormatter styled = new StyledNameFormatter(new NameFormatter(Locale.US, false), Style.LIST_VIEW);
    Map<String, Object> name = new HashMap<String, Object>();
    name.put(StyledNameFormatter.FIRST, "Jo");
    name.put(StyledNameFormatter.LAST, "Ng");
    // The list view puts the last name first, with a comma.
    assertEquals("Ng, Jo", styled.format(name).toString());
    // a maiden value that is still a placeholder is left out, the styles still apply
    name.put(StyledNameFormatter.MAIDEN, "{maiden}");
    assertEquals("Ng, Jo", styled.format(name).toString());
  }
}
