/*
 * Builds the transactions a transaction manager asks for: leaf transactions bound to one shared
 * DBSource and default connection name, plus mandatory, nested and nested-new wrappers around a
 * parent. Either constructor can be used. The Config form reads its values from a settings bean,
 * where the DBSource goes through ConfigHelper.getRequired and the default name falls back to an
 * empty string when unset.
 */
package org.lorleto.util.tx;

import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.sql.DBSource;

public class TransactionWithDBSourceFactory implements TransactionFactory {
	public static final String MODULE = TransactionWithDBSourceFactory.class.getName();

	private final DBSource _dbSource;
	private final String _defaultDBConnectionName;

	public static class Config {
		private DBSource _dbSource = null;
		private String _defaultDBConnectionName = "";

		public DBSource getDBSource() {
			return (DBSource) ConfigHelper.getRequired(_dbSource);
		}

		public void setDBSource(DBSource dbSource) {
			_dbSource = dbSource;
		}

		public String getDefaultDBConnectionName() {
			return _defaultDBConnectionName;
		}

		public void setDefaultDBConnectionName(String defaultDBConnectionName) {
			_defaultDBConnectionName = defaultDBConnectionName;
		}
	}

	public TransactionWithDBSourceFactory(DBSource dbSource, String defaultDBConnectionName) {
		_dbSource = dbSource;
		_defaultDBConnectionName = defaultDBConnectionName;
	}

	public TransactionWithDBSourceFactory(Config config) {
		this(config.getDBSource(), config.getDefaultDBConnectionName());
	}

	public InternalTransaction createLeafTransaction(InternalTransactionManager txMgr) throws TransactionException {
		// Each call makes a fresh leaf with its own connection state; all of them share the same
		// DBSource and default name.
		return new TransactionWithDBSource(txMgr, _dbSource, _defaultDBConnectionName);
	}

	public Transaction createMandatoryTransaction(InternalTransactionManager txMgr, InternalTransaction parentTransaction)
			throws TransactionException {
		// A mandatory transaction can only join an existing one, so a missing parent raises
		// TransactionRequiredException.
		if (parentTransaction == null)
			throw new TransactionRequiredException();
		return new MandatoryTransaction(txMgr, parentTransaction);
	}

	public InternalTransaction createNestedNewTransaction(InternalTransactionManager txMgr, InternalTransaction parentTransaction,
	                                                      InternalTransaction newTransaction)
			throws TransactionException {
		// A caller-supplied inner transaction is used as it is; otherwise a fresh leaf from this
		// factory becomes the new inner transaction.
		if (newTransaction == null)
			newTransaction = createLeafTransaction(txMgr);
		return new NestedNewTransaction(txMgr, parentTransaction, newTransaction);
	}

	public InternalTransaction createNestedTransaction(InternalTransactionManager txMgr, InternalTransaction parentTransaction)
			throws TransactionException {
		return new NestedTransaction(txMgr, parentTransaction);
	}

	@Override
	public String toString() {
		// Only the DBSource appears in this text, not the default connection name.
		return "TransactionWithDBSourceFactory{" +
				"_dbSource=" + _dbSource +
				'}';
	}
}
