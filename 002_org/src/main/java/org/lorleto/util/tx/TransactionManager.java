/*
 * Gives process-wide static access to one TransactionManagerImpl. init builds or replaces the
 * singleton, reset clears it, and instance() throws TransactionException until init has run. All
 * static transaction calls go through instance() and then forward to the held implementation,
 * whose current transaction is kept per thread. init, reset and instance are synchronized on the
 * class, so replacing the singleton does not interleave with these calls.
 */
package org.lorleto.util.tx;

import org.lorleto.log.Log;
import org.lorleto.util.sql.DBInterface;

public class TransactionManager
{
    public static final String MODULE = TransactionManager.class.getName();
    public static final Log log = Log.getLog(MODULE);

    /**
     * Stays null until init and again after reset; only the synchronized static methods assign or
     * read it.
     */
    private static TransactionManager INSTANCE = null;

    private final TransactionManagerImpl _txMgr;

    private TransactionManager(TransactionManagerImpl txMgr)
    {
        _txMgr = txMgr;
    }

    public ITransactionManager getTxMgr()
    {
        return _txMgr;
    }

    /**
     * Goes through instance(), so before init even asking for the current transaction throws
     * instead of returning null.
     */
    public static Transaction current() throws TransactionException
    {
        return TransactionManager.instance()._txMgr.current();
    }

    /**
     * Resets the INSTANCE member.
     */
    public static synchronized void reset()
    {
        INSTANCE = null;
        if (log.isDebugEnabled())
        {
            log.debug("Transaction manager resetted");
        }
    }

    public static synchronized TransactionManager init(TransactionFactory factory, DBInterface dbInterface)
    {
        // The check against a running transaction only happens when replacing an existing
        // instance.
        if (INSTANCE != null)
        {
            if (log.isInfoEnabled())
            {
                log.info("Changing transaction factory");
            }

            try
            {
                // current() is per thread, so this only catches a transaction open on the thread
                // calling init; transactions on other threads are not seen.
                if (TransactionManager.current() != null)
                {
                    throw new IllegalStateException("Cannot change transaction factory " +
                            "while a transaction is in process!");
                }
            }
            catch (TransactionException e)
            {
                // Wrapped unchecked because init does not declare TransactionException.
                throw new RuntimeException(e);
            }
        }

        // A null factory keeps an existing instance. If there is no instance yet, a manager is
        // still built with a null factory, and it fails only when it later needs to create a
        // transaction.
        if (INSTANCE != null && factory == null)
        {
            return INSTANCE;
        }
        // Building the implementation calls dbInterface.initTxMgr, so a null dbInterface fails
        // here with a NullPointerException and the old INSTANCE stays in place.
        INSTANCE = new TransactionManager(new TransactionManagerImpl(factory, dbInterface));

        if (log.isDebugEnabled())
        {
            log.debug("Transaction manager initialized");
        }

        return INSTANCE;
    }

    public static synchronized TransactionManager instance() throws TransactionException
    {
        if (INSTANCE == null)
        {
            throw new TransactionException("Please initialize the transaction manager first");
        }
        return INSTANCE;
    }

    public static Transaction requireTx() throws TransactionException
    {
        return instance()._txMgr.requireTx();
    }

    public static Transaction requireNewTx() throws TransactionException
    {
        return instance()._txMgr.requireNewTx();
    }

    public static Transaction requireNewTx(InternalTransaction newTransaction) throws TransactionException
    {
        return instance()._txMgr.requireNewTx(newTransaction);
    }

    public static Transaction mandatoryTx() throws TransactionException
    {
        return instance()._txMgr.mandatoryTx();
    }

    public static DBInterface getDefaultDBInterface() throws TransactionException
    {
        return instance()._txMgr.getDefaultDBInterface();
    }

    public static <K> K executeInMandatoryTx(TxCallback<K> cb) throws TransactionException
    {
        return instance()._txMgr.executeInMandatoryTx(cb);
    }

    public static void executeInMandatoryTx(VoidTxCallback cb) throws TransactionException
    {
        instance()._txMgr.executeInMandatoryTx(cb);
    }

    public static <K> K executeInNewTx(TxCallback<K> cb) throws TransactionException
    {
        return instance()._txMgr.executeInNewTx(cb);
    }

    public static void executeInNewTx(VoidTxCallback cb) throws TransactionException
    {
        instance()._txMgr.executeInNewTx(cb);
    }

    public static <K> K executeInTx(TxCallback<K> cb) throws TransactionException
    {
        return instance()._txMgr.executeInTx(cb);
    }

    public static void executeInTx(VoidTxCallback cb) throws TransactionException
    {
        instance()._txMgr.executeInTx(cb);
    }
}
