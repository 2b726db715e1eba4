/*
 * Declares four constant values, auto, active, inactive and disabled, with no behavior.
 */
package com.linkedin.util.i18n;

public enum ImeMode
{
   auto,active,inactive,disabled
}
