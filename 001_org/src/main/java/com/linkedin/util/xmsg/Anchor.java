package com.linkedin.util.xmsg;

import java.util.Map;

/**
 * A link argument. An anchor element of a message writes it as an &lt;a&gt; tag with these attributes
 * (href and the like), so it is never HTML-encoded as text.
 */
public interface Anchor
{
  Map<String, String> getAttributeMap();
}
