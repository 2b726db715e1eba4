/*
 * Adapts a plain Callable so that each call runs inside a transaction started through executeInTx
 * on the given transaction manager. SQLException and TransactionException pass through unchanged.
 * Any other exception, checked or unchecked, is wrapped in a TransactionException. The nested
 * Config bean supplies both values to the second constructor, each one through
 * ConfigHelper.getRequired.
 */
package org.lorleto.util.tx;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.lorleto.util.config.ConfigHelper;

public class TxCallable<V> implements Callable<V> {
	private final ITransactionManager _txMgr;
	private final Callable<V> _callable;

	public TxCallable(ITransactionManager txMgr, Callable<V> callable) {
		_txMgr = txMgr;
		_callable = callable;
	}

	public V call() throws SQLException, TransactionException {
		return _txMgr.executeInTx(new TxCallback<V>() {
			public V doInTransaction(TxContext txContext) throws SQLException, TransactionException {
				try {
					return _callable.call();
				} catch (SQLException e) {
					throw e;
				} catch (TransactionException e) {
					throw e;
				} catch (Exception e) {
					throw new TransactionException(e);
				}
			}
		});
	}

	public static class Config<V> {
		private ITransactionManager _txMgr;
		private Callable<V> _callable;

		public ITransactionManager getTxMgr() {
			return (ITransactionManager) ConfigHelper.getRequired(_txMgr);
		}

		public void setTxMgr(ITransactionManager txMgr) {
			_txMgr = txMgr;
		}

		public Callable<V> getCallable() {
			return (Callable) ConfigHelper.getRequired(_callable);
		}

		public void setCallable(Callable<V> callable) {
			_callable = callable;
		}
	}

	public TxCallable(Config<V> config) {
		this(config.getTxMgr(), config.getCallable());
	}
}
