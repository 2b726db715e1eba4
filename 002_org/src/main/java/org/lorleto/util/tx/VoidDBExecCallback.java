/*
 * Database work that needs only a DBExecContext and returns nothing.
 */
package org.lorleto.util.tx;

import java.sql.SQLException;

public interface VoidDBExecCallback {
	void doExecute(DBExecContext dbCtx) throws SQLException, TransactionException;
}
