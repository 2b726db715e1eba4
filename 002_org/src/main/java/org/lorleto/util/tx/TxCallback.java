/*
 * Work run inside a transaction, returning a value of type K.
 */
package org.lorleto.util.tx;

import java.sql.SQLException;

public interface TxCallback<K>
{
	K doInTransaction(TxContext txContext) throws SQLException, TransactionException;
}
