/*
 * Ties the static TransactionManager singleton to a component lifecycle. Constructing it runs
 * TransactionManager.init, which replaces any existing singleton and is refused if the
 * constructing thread has a transaction open. It then keeps the resulting manager and delegates
 * every ITransactionManager call to it. destroy() resets the singleton.
 */
package org.lorleto.util.tx;

import org.lorleto.util.Destroyable;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.sql.DBInterface;

public class TransactionManagerLifecycle implements ITransactionManager, Destroyable
{
    public static final String MODULE = TransactionManagerLifecycle.class.getName();

    /**
     * Fetched once at construction rather than looked up per call, so calls here keep reaching
     * that manager even after destroy or after a later init replaces the singleton.
     */
    ITransactionManager _txMgr;

    public TransactionManagerLifecycle(Config config)
    {
        this(config.getTransactionFactory(), config.getDBInterface());
    }

    public TransactionManagerLifecycle(TransactionFactory factory, DBInterface dbInterface)
    {
        // Going through Config, the factory is required. Called directly with a null factory while
        // a singleton exists, init returns the existing one and this object delegates to it.
        _txMgr = TransactionManager.init(factory, dbInterface).getTxMgr();
    }

    public void destroy()
    {
        // Clears whatever singleton is current, even if a later init replaced the one this object
        // created.
        TransactionManager.reset();
    }

    public Transaction current() throws TransactionException
    {
        return _txMgr.current();
    }

    public <K> K executeInMandatoryTx(TxCallback<K> cb) throws TransactionException
    {
        return _txMgr.executeInMandatoryTx(cb);
    }

    public void executeInMandatoryTx(VoidTxCallback cb) throws TransactionException
    {
        _txMgr.executeInMandatoryTx(cb);
    }

    public <K> K executeInNewTx(TxCallback<K> cb) throws TransactionException
    {
        return _txMgr.executeInNewTx(cb);
    }

    public void executeInNewTx(VoidTxCallback cb) throws TransactionException
    {
        _txMgr.executeInNewTx(cb);
    }

    public <K> K executeInTx(TxCallback<K> cb) throws TransactionException
    {
        return _txMgr.executeInTx(cb);
    }

    public void executeInTx(VoidTxCallback cb) throws TransactionException
    {
        _txMgr.executeInTx(cb);
    }

    public <K> K execute(DBExecCallback<K> cb) throws TransactionException
    {
        return _txMgr.execute(cb);
    }

    public void execute(VoidDBExecCallback cb) throws TransactionException
    {
        _txMgr.execute(cb);
    }

    public DBInterface getDefaultDBInterface() throws TransactionException
    {
        return _txMgr.getDefaultDBInterface();
    }

    public DBInterface getDBInterface() throws TransactionException
    {
        return _txMgr.getDBInterface();
    }

    public Transaction mandatoryTx() throws TransactionException
    {
        return _txMgr.mandatoryTx();
    }

    public Transaction requireNewTx() throws TransactionException
    {
        return _txMgr.requireNewTx();
    }

    public Transaction requireNewTx(InternalTransaction newTransaction) throws TransactionException
    {
        return _txMgr.requireNewTx(newTransaction);
    }

    public Transaction requireTx() throws TransactionException
    {
        return _txMgr.requireTx();
    }

    /**
     * Unset values fail in the getters through ConfigHelper.getRequired; the constructor reads the
     * factory first.
     */
    public static class Config
    {
        private TransactionFactory _transactionFactory = null;
        private DBInterface _dbInterface = null;

        public DBInterface getDBInterface()
        {
            return (DBInterface) ConfigHelper.getRequired(_dbInterface);
        }

        public void setDBInterface(DBInterface dbInterface)
        {
            this._dbInterface = dbInterface;
        }

        public TransactionFactory getTransactionFactory()
        {
            return (TransactionFactory) ConfigHelper.getRequired(_transactionFactory);
        }

        public void setTransactionFactory(TransactionFactory transactionFactory)
        {
            this._transactionFactory = transactionFactory;
        }
    }
}
