/*
 * Base class for SQLData objects that reads and writes attribute values through a DBInterface
 * looked up on each call. Each helper asks GlobalTransactionManager for the current DBExecManager
 * and uses its default DBInterface. When none is current it uses a shared OracleDB instead. Any
 * TransactionException from that lookup is turned into SQLException to fit the SQLData signatures.
 * Locale and enum helpers skip the DBInterface and work on the stream's string value.
 */
package org.lorleto.util.sql;

import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.util.Locale;

import org.lorleto.util.MonthYear;
import org.lorleto.util.Utils;
import org.lorleto.util.enums.EnumCodec;
import org.lorleto.util.tx.DBExecManager;
import org.lorleto.util.tx.GlobalTransactionManager;
import org.lorleto.util.tx.TransactionException;

public abstract class DBO implements SQLData {

    /**
     * A single OracleDB, created when the class loads, serves all DBO objects whenever no
     * transaction manager is current.
     */
    private static final DBInterface DEFAULT_DB_INTERFACE = new OracleDB();

    /**
     * The default reads nothing from the stream, so subclasses read their attributes here in
     * stream order using the helpers below.
     */
    @Override
    public void readSQL(SQLInput sqlInput, String s) throws SQLException {
    }

    /**
     * Any subclass that gets written to the database has to override this, because the default
     * throws and names the concrete class.
     */
    @Override
    public void writeSQL(SQLOutput sqlOutput) throws SQLException {
        throw new UnsupportedOperationException(getClass().getName() + ".writeSQL called");
    }

    protected boolean readBoolean(SQLInput stream) throws SQLException {
        try {
            return  getDBInterface().getBoolean(stream);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

    /**
     * Resolved again on each call rather than cached, so an object read inside a transaction and
     * written outside one uses different interfaces.
     */
    private DBInterface getDBInterface() throws TransactionException {
        DBExecManager currentTxMgr = GlobalTransactionManager.INSTANCE.getCurrentTransactionManager();
        if (currentTxMgr == null) {
            return DEFAULT_DB_INTERFACE;
        } else {
            return currentTxMgr.getDefaultDBInterface();
        }
    }

    protected Integer readIntegerObject(SQLInput stream) throws SQLException {
        try {
            return  getDBInterface().getIntegerObject(stream);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

    /**
     * Reads the next attribute as a string code and builds the Locale through Utils.createLocale,
     * without going through the DBInterface.
     */
    protected Locale readLocale(SQLInput stream) throws SQLException {
        String localeCode = stream.readString();
        return Utils.createLocale(localeCode);
    }

    protected Boolean readBooleanObject(SQLInput stream) throws SQLException {
        try {
            return  getDBInterface().getBooleanObject(stream);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

    protected void writeBoolean(SQLOutput stream, boolean value) throws SQLException {
        try {
            getDBInterface().setBoolean(stream, value);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

    protected void writeBooleanObject(SQLOutput stream, Boolean value) throws SQLException {
        try {
            getDBInterface().setBooleanObject(stream, value);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

    protected void writeIntegerObject(SQLOutput stream, Integer value) throws SQLException {
        try {

            getDBInterface().setIntegerObject(stream, value);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

    protected <T> void writeArray(SQLOutput stream, T[] array) throws SQLException {
        try {
            getDBInterface().writeArray(stream, array);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

    /**
     * Needs the element class so the DBInterface can map the array elements.
     */
    protected <T>T[] readArray(SQLInput stream, Class<T> mappingType) throws SQLException {
        try {
            return getDBInterface().getArray(stream, mappingType);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

    protected MonthYear readMonthYear(SQLInput stream) throws SQLException {
        try {
            return getDBInterface().readMonthYear(stream);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

    protected void writeMonthYear(SQLOutput stream, MonthYear my) throws SQLException {
        try {
            getDBInterface().writeMonthYear(stream, my);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

    /**
     * Enums travel as strings through EnumCodec.DB; readEnum and writeEnum share that codec, so a
     * written constant decodes back to itself.
     */
    protected <T extends Enum<T>>T readEnum(Class<T> enumClass, SQLInput stream) throws SQLException {
        return EnumCodec.DB.decode(enumClass, stream.readString());
    }

    protected <T extends Enum<T>> void writeEnum(SQLOutput stream, T enumObj) throws SQLException {
        stream.writeString(EnumCodec.DB.encode(enumObj));
    }

    /**
     * XML stays a String at this level; the DBInterface decides how it is written to the stream.
     */
    protected void writeXML(SQLOutput stream, String xmlString) throws SQLException {
        try {
            getDBInterface().setXML(stream, xmlString);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

    protected String readXML(SQLInput stream) throws SQLException {
        try {
            return getDBInterface().getXmlAsString(stream);
        } catch (TransactionException e) {
            throw e.toSQLException();
        }
    }

}
