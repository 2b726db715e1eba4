/*
 * Sample value that reports a type and whether it carries a warning.
 */
package com.linkedin.util.i18n.tracking;

interface TypedValue
{
    public Object getType();
    public boolean hasWarning();
}
