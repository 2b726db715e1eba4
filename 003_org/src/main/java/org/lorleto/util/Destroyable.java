/*
 * Extends Terminable with one no-argument, no-result destroy operation.
 */
package org.lorleto.util;

public interface Destroyable extends Terminable {
    public void destroy();
}
