/*
 * Public face of a transaction: named database connections, the JMS session, commit and end, on
 * top of TxContext.
 */
package org.lorleto.util.tx;

import java.sql.Connection;

import javax.jms.Session;

public interface Transaction extends TxContext
{
    public static final String MODULE = Transaction.class.getName();
    
    Connection getDBConnection(String dbName) throws TransactionException;
    
    /**
     * The manager's execute templates call commit only after the callback returns normally, and
     * always call end afterwards.
     */
    void commit() throws TransactionException;

    void end() throws TransactionException;

    Session getJMSSession() throws TransactionException;
}
