package com.linkedin.util.i18n;

import java.net.URL;

/**
 * Loader of a language pack. Resources come only from the parent (the pack's own loader); with a
 * null parent it finds none, and it never falls back to the system's class path.
 */
public class DynamicResourceBundleFallBackClassLoader extends ClassLoader
{
  public DynamicResourceBundleFallBackClassLoader(ClassLoader parent)
  {
    super(parent);
  }

  @Override
  public URL getResource(String name)
  {
    return getParent() == null ? null : getParent().getResource(name);
  }
}
