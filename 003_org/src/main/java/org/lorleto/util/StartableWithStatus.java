package org.lorleto.util;

/**
 * The combination of Startable and StartableStatusProvider
 */
public interface StartableWithStatus extends Startable, StartableStatusProvider {

}
