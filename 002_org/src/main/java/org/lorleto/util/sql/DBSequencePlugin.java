/*
 * Hands out sequence numbers for each key while querying the database only once per block of
 * values. On first use of a key, a SubSequence is built: one query reads the block size, which is
 * the increment, and another reads the next database value. Values are then served from memory
 * until the block runs out, and then the next-value query runs again. Both public getters are
 * synchronized, which guards the shared key map and each block's counters. Subclasses supply the
 * two queries per key, the execution manager and the mapping from SQLException to
 * SequenceException.
 */
package org.lorleto.util.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.lorleto.log.Log;
import org.lorleto.util.Config;
import org.lorleto.util.Plugin;
import org.lorleto.util.Sequence;
import org.lorleto.util.tx.DBExecCallback;
import org.lorleto.util.tx.DBExecContext;
import org.lorleto.util.tx.DBExecManager;
import org.lorleto.util.tx.ITransactionManager;
import org.lorleto.util.tx.TransactionException;

public abstract class DBSequencePlugin implements Sequence, Plugin {

   public static final String MODULE = DBSequencePlugin.class.getName();
   public static final Log log = Log.getLog(MODULE);

   private final Map<Object,SubSequence> _subSequences = new HashMap<Object,SubSequence>();

   @Override
   public synchronized int getNextVal(Object key) throws InvalidKeyException, SequenceException {
      long val = getNextValAsLong(key);
      if (val > (long)Integer.MAX_VALUE || val < (long)Integer.MIN_VALUE) {
         throw new SequenceException("Numeric Overflow");
      }
      return (int) val;
   }

   @Override
   public synchronized long getNextValAsLong(Object key) throws InvalidKeyException, SequenceException {
      // Keys are looked up through HashMap, so they rely on the key's equals and hashCode. A new
      // SubSequence arrives already filled with a block, so the hasNext check below passes on
      // first use without a second query.
      SubSequence s = _subSequences.get(key);
      if(s == null) {
         s = createSubSequence(key, getIncrementSql(key), getSql(key));
         _subSequences.put(key, s);
      }
      // With increment 20 and a database value of 100, values 100 to 119 are served from memory.
      // The call after that reruns getSql(key) and starts a new block at the value it returns.
      if(!s.hasNext()) {
         s.update(getSequenceNextValue(key, getSql(key)));
      }
      return s.next();
   }

   /////////////////////////////////////////////////////////////////////////////
   // abstract methods
   /////////////////////////////////////////////////////////////////////////////

   protected abstract String getSql(Object key) throws InvalidKeyException;

   /**
    * Must return a query whose first column of the first row is the block size. If the query
    * returns no row, createSubSequence throws InvalidKeyException.
    */
   protected abstract String getIncrementSql(Object key) throws InvalidKeyException;

   /////////////////////////////////////////////////////////////////////////////
   // methods
   /////////////////////////////////////////////////////////////////////////////

   protected abstract ITransactionManager getTxMgr();

   /**
    * Runs each query callback; both private helpers reach the database only through it.
    */
   protected abstract DBExecManager getDBExecMgr();

   /////////////////////////////////////////////////////////////////////////////
   // methods
   /////////////////////////////////////////////////////////////////////////////

   @Override
   public void init(Config config) throws Exception {
   }

   @Override
   public void destroy() {
   }

   /////////////////////////////////////////////////////////////////////////////
   // class helpers
   /////////////////////////////////////////////////////////////////////////////

   protected abstract SequenceException handleSQLException(Object key, SQLException sqle) throws SequenceException, InvalidKeyException;

   /**
    * Runs the increment query and, inside the same callback, the first next-value query, and
    * returns a SubSequence that is ready to serve values. doExecute may only declare SQLException
    * and TransactionException, so the key and sequence exceptions are carried out wrapped in
    * TransactionException. The catch below unwraps them back to their own type.
    */
   private SubSequence createSubSequence(final Object key, final String incrementSql, final String currentSql) throws SequenceException, InvalidKeyException {
      try {
         SubSequence res = getDBExecMgr().execute(
            new DBExecCallback<SubSequence>() {
               @Override
               public SubSequence doExecute(DBExecContext dbExecContext) throws SQLException, TransactionException {
                  PreparedStatement stmt = dbExecContext.getDBConnection().prepareStatement(incrementSql);
                  try {
                     ResultSet rs = stmt.executeQuery();
                     SubSequence sub = null;
                     if (rs.next()) {
                        int increment = rs.getInt(1);
                        sub = new SubSequence(increment);
                        // next, get the current value
                        try {
                           sub.update(getSequenceNextValue(key, currentSql));
                        }
                        catch(InvalidKeyException e) {
                           throw new TransactionException(e);
                        }
                        catch(SequenceException e) {
                           throw new TransactionException(e);
                        }
                        // An increment of 1 means a database round trip for every value handed
                        // out, hence the warning.
                        if(increment == 1) {
                           log.warn("Sequence " + key + " has increment = 1");
                        }
                     }
                     return sub;
                  }
                  finally {
                     stmt.close();
                  }
               }
            });
         // The callback returns null only when the increment query yields no row.
         if(res == null) {
            throw new InvalidKeyException("no value returned from: " + incrementSql);
         }
         return res;
      }
      catch (TransactionException ex) {
         // do some conversion here
         if(ex.getCause() instanceof SQLException) {
            // handleSQLException builds the exception that is thrown here; it may also throw one
            // itself.
            throw handleSQLException(key, (SQLException) ex.getCause());
         }
         else if(ex.getCause() instanceof InvalidKeyException) {
            throw (InvalidKeyException) ex.getCause();
         }
         else if(ex.getCause() instanceof SequenceException) {
            throw (SequenceException) ex.getCause();
         }
         else {
            // FIXME: do something better !
            throw new SequenceException(ex);
         }
      }
   }

   /**
    * Runs sql and returns the long in the first column of the first row. An empty result leaves 0,
    * which is rejected below.
    */
   private long getSequenceNextValue(Object key, final String sql) throws SequenceException, InvalidKeyException {
      try {
         Long res = getDBExecMgr().execute(
            new DBExecCallback<Long>() {
               @Override
               public Long doExecute(DBExecContext dbExecContext) throws SQLException, TransactionException {
                  PreparedStatement stmt = dbExecContext.getDBConnection().prepareStatement(sql);
                  try {
                     ResultSet rs = stmt.executeQuery();
                     long current = 0;
                     if (rs.next()) {
                        current = rs.getLong(1);
                     }
                     return current;
                  }
                  finally {
                     stmt.close();
                  }
               }
            });
         // A stored value of 0 cannot be told apart from an empty result, so both raise the same
         // exception.
         if(res == 0) {
            throw new SequenceException("no value returned from: " + sql);
         }
         return res;
      }
      catch (TransactionException ex) {
         // do some conversion here
         if(ex.getCause() instanceof SQLException) {
            throw handleSQLException(key, (SQLException) ex.getCause());
         }
         else {
            throw new SequenceException(ex);
         }
      }
   }

   /**
    * Holds the half-open range from _current up to, but not including, _target of values not yet
    * handed out. Both fields start at 0, so hasNext is false until update is called.
    */
   private class SubSequence {
      private final int _seqIncrement;
      private long _current;
      private long _target;

      private SubSequence(int increment) {
         _seqIncrement = increment;
      }

      private boolean hasNext() {
         return _current < _target;
      }

      /**
       * Returns the current value and then advances it. Callers check hasNext first, so the
       * exception only marks a call on an exhausted block.
       */
      private long next() {
         if(_current < _target) {
            return _current++;
         }
         throw new IllegalStateException("no next value in this sub sequence");
      }

      /**
       * For example, update(100) with increment 20 sets the range to 100 through 119.
       */
      private void update(long newCurrentValue) {
         _current = newCurrentValue;
         _target = newCurrentValue + _seqIncrement;
      }
   }
}
