/*
 * Supplies loggers for the RPC code: a shared one under this class's name, and one child logger
 * per class.
 */
package org.lorleto.util.rpc;

import org.lorleto.log.Log;

public class RPCLog
{
    public static final String MODULE = RPCLog.class.getName();
    public static final Log log = Log.getLog(MODULE);

    public static Log getLog(Class moduleClass)
    {
        return Log.getLog(MODULE + "." + moduleClass.getSimpleName());
    }
}
