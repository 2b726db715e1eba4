/*
 * Marker annotation with no elements; with no Retention given, it uses the default class-file
 * retention.
 */
package org.lorleto.util.config;

public @interface Required
{
}
