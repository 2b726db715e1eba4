/*
 * Joins DBInterface and Plugin into one type and adds no methods.
 */
package org.lorleto.util.sql;

import org.lorleto.util.Plugin;

public interface DBInterfacePlugin  extends DBInterface, Plugin { 

}
