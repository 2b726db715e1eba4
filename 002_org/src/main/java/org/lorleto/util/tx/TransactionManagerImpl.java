/*
 * Keeps each thread's innermost transaction in a ThreadLocal and mirrors every change onto the
 * GlobalTransactionManager stack. requireTx joins the current transaction or creates a leaf,
 * requireNewTx starts a separate one, and mandatoryTx asks the factory to wrap the current one
 * without making it current. The execute templates get a transaction, run the callback, commit
 * only if it returns normally, and always end it. end(tx) asks the transaction which one should be
 * current next and restores it. Each require call must therefore be paired with exactly one end on
 * the same thread.
 */
package org.lorleto.util.tx;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.sql.DBInterface;

public class TransactionManagerImpl implements InternalTransactionManager, ITransactionManager
{
    public static final String MODULE = TransactionManagerImpl.class.getName();
    public static final Log log = Log.getLog(MODULE);
    public static final Log stackTraceLog = Log.getLog(MODULE + "_stackTrace");

    private final TransactionFactory _factory;
    private final DBInterface _dbInterface;
    /**
     * Innermost active transaction of each thread; null when the thread has none.
     */
    private final ThreadLocal<Transaction> _currentTx = new ThreadLocal<Transaction>();
    
    public TransactionManagerImpl(TransactionFactory factory, DBInterface dbInterface)
    {
        _factory = factory;
        _dbInterface = dbInterface;
        // Registers this manager with the DB interface inside the constructor, so the interface
        // receives it before construction has finished.
        _dbInterface.initTxMgr(this);
    }

    /**
     * With pop true, the global stack is popped and given the transaction that becomes current,
     * which may be null. Otherwise the transaction is pushed, and if the push fails it is rolled
     * back before the error is rethrown.
     */
    private void setCurrentTransaction(InternalTransaction transaction, boolean pop) throws TransactionException
    {
        if(pop)
        {
            GlobalTransactionManager.instance().pop(transaction);
        }
        else
        {
            // Captured before the push so a failed push can put the global stack back to this
            // transaction.
            DBExecUnit currentGlobalTransaction = GlobalTransactionManager.instance().getCurrentTransaction();
            try
            {
                GlobalTransactionManager.instance().push(transaction);
            }
            catch(TransactionException e)
            {
                // end the new transaction and restore the previous global transaction
                endTransactionLogError(transaction);
                GlobalTransactionManager.instance().pop(currentGlobalTransaction);
                // Rethrowing here skips the thread-local update that follows.
                throw e;
            }
        }
        // After a pop this is the restored parent, or null once the outermost transaction has
        // ended.
        _currentTx.set(transaction);
    }
    
    /**
     * Ending errors are logged and swallowed so the original push failure is the exception that
     * reaches the caller.
     */
    private void endTransactionLogError(InternalTransaction transaction)
    {
        try
        {
            transaction.end();
        }
        catch(Throwable t)
        {
            log.error("Error ending transaction (ignored)", t);
        }
    }

    public Transaction current() throws TransactionException
    {
        return _currentTx.get();
    }

    /**
     * Creates a new transaction or joins the existing one.
     * 
     * @throws TransactionException if unexpected error occurrs.
     * @return The newly created transaction
     */
    public Transaction requireTx() throws TransactionException
    {
        // The cast holds because setCurrentTransaction is the only writer of the thread-local and
        // stores InternalTransaction values.
        InternalTransaction currentTransaction = (InternalTransaction)current();

        if (currentTransaction == null)
        {
            currentTransaction = _factory.createLeafTransaction(this);
        }
        else
        {
            // Joins through the current transaction; a nested transaction forwards this to its
            // parent, so the request reaches the transaction that owns the resources.
            currentTransaction = currentTransaction.internalBegin();
        }
        setCurrentTransaction(currentTransaction, false);
        debugLog("requireTx", currentTransaction);

        return currentTransaction;
    }

    private void debugLog(String op, InternalTransaction tx)
    {
        if (log.isDebugEnabled())
        {
            // Logs the manager, the thread, the operation and the transaction's identity hash in
            // hex, for example "[requireTx] : 1b6d3586", so begin and end lines for one
            // transaction can be matched.
            log.debug(Utils.shortIdentityString(this) + "@" + Thread.currentThread() +
                    ": [" + op + "] : " + Integer.toHexString(System.identityHashCode(tx)));
            logStackTrace();
        }
    }

    private void logStackTrace()
    {
        // Reached only from debugLog, so a stack trace needs debug enabled on both the main log
        // and the _stackTrace log.
        if (stackTraceLog.isDebugEnabled())
        {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement ste : stackTrace)
            {
                sb.append(' ').append(ste).append('\n');
            }
            stackTraceLog.debug(Thread.currentThread() + "\n" + sb);
        }
    }
    
    public Transaction requireNewTx() throws TransactionException
    {
        InternalTransaction currentTransaction = (InternalTransaction)current();

        if (currentTransaction == null)
        {
            currentTransaction = _factory.createLeafTransaction(this);
        }
        else
        {
            // Unlike requireTx, this asks the current transaction for a separate new transaction
            // instead of joining it.
            currentTransaction = currentTransaction.internalBeginNew();
        }
        setCurrentTransaction(currentTransaction, false);
        debugLog("requireNewTx", currentTransaction);

        return currentTransaction;
    }

    public Transaction requireNewTx(InternalTransaction newTransaction) throws TransactionException
    {
        InternalTransaction currentTransaction = (InternalTransaction)current();

        // The supplied transaction is always wrapped, even when no transaction is current, in
        // which case the parent passed is null.
        currentTransaction = _factory.createNestedNewTransaction(this, currentTransaction, newTransaction);
        setCurrentTransaction(currentTransaction, false);

        return currentTransaction;
    }

    public Transaction mandatoryTx() throws TransactionException
    {
        InternalTransaction currentTransaction = (InternalTransaction)current();
        debugLog("mandatoryTx", currentTransaction);
        // The result is not made current and nothing is pushed on the global stack; the factory
        // decides what to do when currentTransaction is null.
        return createMandatoryTransaction(currentTransaction);
    }

    public DBInterface getDefaultDBInterface() throws TransactionException
    {
        return _dbInterface;
    }

    public DBInterface getDBInterface() throws TransactionException
    {
        return _dbInterface;
    }

    public <K> K executeInTx(TxCallback<K> cb) throws TransactionException
    {
        K result = null;
        try
        {
            Transaction tx = requireTx();
            try
            {
                // If the callback or commit throws, commit is skipped, but end in the finally
                // block still runs and pops this transaction.
                result = cb.doInTransaction(tx);
                tx.commit();
            } finally
            {
                tx.end();
            }
        } catch (TransactionException e)
        {
            throw e;
        } catch (Throwable t)
        {
            throw new TransactionException(t);
        }
        return result;
    }

    public void executeInTx(VoidTxCallback cb) throws TransactionException
    {
        try
        {
            Transaction tx = requireTx();
            try
            {
                cb.doInTransaction(tx);
                tx.commit();
            } finally
            {
                tx.end();
            }
        } catch (TransactionException e)
        {
            throw e;
        } catch (Throwable t)
        {
            throw new TransactionException(t);
        }
    }

    /**
     * Same pattern as executeInTx, but for DBExecCallback; it joins or creates a transaction
     * through requireTx.
     */
    public <K> K execute(DBExecCallback<K> cb) throws TransactionException
    {
        K result = null;
        try
        {
            Transaction tx = requireTx();
            try
            {
                result = cb.doExecute(tx);
                tx.commit();
            } finally
            {
                tx.end();
            }
        } catch (TransactionException e)
        {
            throw e;
        } catch (Throwable t)
        {
            throw new TransactionException(t);
        }
        return result;
    }

    public void execute(VoidDBExecCallback cb) throws TransactionException
    {
        try
        {
            Transaction tx = requireTx();
            try
            {
                cb.doExecute(tx);
                tx.commit();
            } finally
            {
                tx.end();
            }
        } catch (TransactionException e)
        {
            throw e;
        } catch (Throwable t)
        {
            throw new TransactionException(t);
        }
    }

    public <K> K executeInNewTx(TxCallback<K> cb) throws TransactionException
    {
        K result = null;
        try
        {
            // Each call gets its own transaction from requireNewTx even inside an outer one, so
            // this commit and end do not wait for the caller's transaction.
            Transaction tx = requireNewTx();
            try
            {
                result = cb.doInTransaction(tx);
                tx.commit();
            } finally
            {
                tx.end();
            }
        } catch (TransactionException e)
        {
            throw e;
        } catch (Throwable t)
        {
            throw new TransactionException(t);
        }
        return result;
    }

    public void executeInNewTx(VoidTxCallback cb) throws TransactionException
    {
        try
        {
            Transaction tx = requireNewTx();
            try
            {
                cb.doInTransaction(tx);
                tx.commit();
            } finally
            {
                tx.end();
            }
        } catch (TransactionException e)
        {
            throw e;
        } catch (Throwable t)
        {
            throw new TransactionException(t);
        }
    }

    public <K> K executeInMandatoryTx(TxCallback<K> cb) throws TransactionException
    {
        K result = null;
        try
        {
            // Neither commits nor ends the mandatory transaction; this only runs the callback
            // within it.
            Transaction tx = mandatoryTx();
            result = cb.doInTransaction(tx);
        } catch (TransactionException e)
        {
            throw e;
        } catch (Throwable t)
        {
            throw new TransactionException(t);
        }
        return result;
    }

    public void executeInMandatoryTx(VoidTxCallback cb) throws TransactionException
    {
        try
        {
            Transaction tx = mandatoryTx();
            cb.doInTransaction(tx);
        } catch (TransactionException e)
        {
            throw e;
        } catch (Throwable t)
        {
            throw new TransactionException(t);
        }
    }

    public void end(InternalTransaction tx) throws TransactionException
    {
        debugLog("end", tx);
        // The transaction chooses its successor, for example the parent for nested kinds, and that
        // becomes current both globally and on this thread.
        InternalTransaction currentTransaction = tx.internalEnd();
        setCurrentTransaction(currentTransaction, true);
    }

    public InternalTransaction createNestedTransaction(InternalTransaction parent) throws TransactionException
    {
        return _factory.createNestedTransaction(this, parent);
    }

    public InternalTransaction createNestedNewTransaction(InternalTransaction parent) throws TransactionException
    {
        // Passes null as the new transaction, so the factory must accept a missing inner
        // transaction here.
        return _factory.createNestedNewTransaction(this, parent, null);
    }

    public Transaction createMandatoryTransaction(InternalTransaction parent) throws TransactionException
    {
        return _factory.createMandatoryTransaction(this, parent);
    }

    @Override
    public String toString()
    {
        return "TransactionManagerImpl{" +
                "_factory=" + _factory +
                '}';
    }
    
    /**
     * Holds constructor settings; each getter goes through ConfigHelper.getRequired before the
     * value is used.
     */
    public static class Config
    {
        private TransactionFactory _transactionFactory;
        private DBInterface _dbInterface;

        public TransactionFactory getTransactionFactory()
        {
            return (TransactionFactory) ConfigHelper.getRequired(_transactionFactory);
        }

        public void setTransactionFactory(TransactionFactory transactionFactory)
        {
            this._transactionFactory = transactionFactory;
        }

        public DBInterface getDbInterface()
        {
            return (DBInterface) ConfigHelper.getRequired(_dbInterface);
        }

        public void setDbInterface(DBInterface dbInterface)
        {
            _dbInterface = dbInterface;
        }
    }

    public TransactionManagerImpl(Config config)
    {
        // The factory is read before the DB interface, so a missing factory is reported first.
        this(config.getTransactionFactory(), config.getDbInterface());
    }
}
