package org.lorleto.util;

/**
 * A Shutdownable that exposes its Shutdown status.
 */
public interface ShutdownableWithStatus 
    extends Shutdownable, ShutdownableStatusProvider
{
}
