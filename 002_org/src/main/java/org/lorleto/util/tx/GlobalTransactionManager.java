/*
 * Holds one current DBExecUnit per thread as a single slot, not a stack: push replaces it and pop
 * sets whatever unit the caller passes back. Two checks guard it. push flags entering a unit of a
 * different manager while another unit is current, and ensureNoCurrentTransaction flags any
 * running unit. A unit marked as allowing cross-manager calls skips both. How loudly problems are
 * reported follows one policy shared by all threads. The policy is read once from a system
 * property when the singleton is built and can be changed afterwards.
 */
package org.lorleto.util.tx;

import org.lorleto.log.Level;
import org.lorleto.log.Log;

/**
 * Keeps track of a thread local current
 * transaction.
 */
public class GlobalTransactionManager
{
    public  static final String  MODULE = GlobalTransactionManager.class.getName();
    public  static final Log     log    = Log.getLog(MODULE);

    public static final GlobalTransactionManager INSTANCE = new GlobalTransactionManager();

    public static GlobalTransactionManager instance()
    {
        return INSTANCE;
    }

    public enum ProblemDetectionPolicy
    {
        noop,
        logWarningMessage,
        logErrorMessage,
        throwException
    };

    private final ThreadLocal<DBExecUnit> _currentTransaction = new ThreadLocal<DBExecUnit>();
    /**
     * volatile so a policy change made on one thread is seen by every thread.
     */
    private volatile ProblemDetectionPolicy _problemDetectionPolicy = ProblemDetectionPolicy.noop;

    /**
     * Example: under throwException, with unit A of manager M1 current, pushing a unit of M2
     * throws and A stays current. Pushing a unit of M1, or pushing while A allows cross calls,
     * passes with no check. Under the logging policies the new unit is stored after the message.
     */
    void push(DBExecUnit newTx) throws TransactionException
    {
        DBExecUnit currentTx = getCurrentTransaction();
        if (currentTx != null &&
            ! currentTx.isAllowingCrossTxMgrCalls() &&
            currentTx.getDBExecMgr() != newTx.getDBExecMgr()) {
            switch (_problemDetectionPolicy) {
            case throwException:
                throw new TransactionException("Transaction accross tx mgrs detected: " + currentTx.getDBExecMgr() + " != " + newTx.getDBExecMgr());
            case logErrorMessage:
                logMessage(Level.ERROR, currentTx, newTx);
                break;
            case logWarningMessage:
                logMessage(Level.WARN, currentTx, newTx);
                break;
            case noop:
                break;
            default:
                throw new RuntimeException("not reached");
            }
        }
        _currentTransaction.set(newTx);
    }

    /**
     * Callers pass the unit that should become current again, or null to leave the thread with
     * none; nothing checks it against the earlier push.
     */
    void pop(DBExecUnit previousTx)
    {
        _currentTransaction.set(previousTx);
    }

	/**
	 * Only the thread's current unit, compared by identity, can be opened up; the flag stays set
	 * on that unit object afterwards.
	 */
	public void allowCrossTxMgrCalls(DBExecContext tx) throws TransactionException
	{
		DBExecUnit currentTx = getCurrentTransaction();
		if (currentTx != tx) throw new TransactionException(tx + " is not the current transaction");
		currentTx.setAllowingCrossTxMgrCalls(true);
	}

	/**
	 * Returns the current unit, possibly null, after the check, so callers see what was running
	 * even when the policy only logged.
	 */
	public DBExecUnit ensureNoCurrentTransaction() throws TransactionException
    {
        DBExecUnit currentTx = getCurrentTransaction();
        if (currentTx != null &&
            ! currentTx.isAllowingCrossTxMgrCalls()
           ) {
            switch (_problemDetectionPolicy) {
            case throwException:
                throw new TransactionException("Running transaction detected: " + currentTx.getDBExecMgr());
            case logErrorMessage:
                logMessage(Level.ERROR, currentTx.getDBExecMgr());
                break;
            case logWarningMessage:
                logMessage(Level.WARN, currentTx.getDBExecMgr());
                break;
            case noop:
                break;
            default:
                throw new RuntimeException("not reached");
            }
        }
        return currentTx;
    }

    DBExecUnit getCurrentTransaction()
    {
        return _currentTransaction.get();
    }

    /**
     * Returns null when nothing is running on this thread.
     */
    public DBExecManager getCurrentTransactionManager()
    {
        DBExecUnit tx = getCurrentTransaction();
        if (tx == null) return null;
        return tx.getDBExecMgr();
    }

    public ProblemDetectionPolicy getProblemDetectionPolicy()
    {
        return _problemDetectionPolicy;
    }

    public void setProblemDetectionPolicy(ProblemDetectionPolicy problemDetectionPolicy)
    {
        _problemDetectionPolicy = problemDetectionPolicy;
    }

    private void logMessage(Level level, DBExecManager txMgr)
    {
        log.log(level, new TransactionException("Running transaction detected: " + txMgr + " [ignored]"));
    }

    private void logMessage(Level level, DBExecUnit previousTx, DBExecUnit newTx)
    {
        log.log(level, new TransactionException("Transaction accross tx mgrs detected: " + previousTx.getDBExecMgr() + " != " +  newTx.getDBExecMgr() + " [ignored]"));
    }

    /**
     * Enum.valueOf is case-sensitive and throws IllegalArgumentException for a value that names no
     * constant, which aborts initialization of this class.
     */
    private GlobalTransactionManager()
    {
        String pdp = System.getProperty(GlobalTransactionManager.class.getName() + ".problemDetectionPolicy");
        if (pdp != null) {
            _problemDetectionPolicy = Enum.valueOf(ProblemDetectionPolicy.class, pdp);
        }
    }
}
