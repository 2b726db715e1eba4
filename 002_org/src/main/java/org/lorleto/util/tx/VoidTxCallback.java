/*
 * Transactional work that receives a TxContext and returns no value.
 */
package org.lorleto.util.tx;

import java.sql.SQLException;

public interface VoidTxCallback
{
	void doInTransaction(TxContext txContext) throws SQLException, TransactionException;
}
