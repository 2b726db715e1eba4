package org.lorleto.util;

/**
 * Marker interface for classes to indicate that they must have their termination method called after application stop.<br>
 * The termination method may be called stop(), unregister() or anything.
 */
public interface Terminable {

}
