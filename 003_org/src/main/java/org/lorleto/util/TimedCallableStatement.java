package org.lorleto.util;

import java.sql.CallableStatement;

public class TimedCallableStatement extends FilterCallableStatement {

    public TimedCallableStatement( String connectionIdentity, CallableStatement cStmt, String sql ) {
        // The same statement goes to both the TimedPreparedStatement delegate and the filter
        // itself.
        super( new TimedPreparedStatement( connectionIdentity, cStmt, sql ), cStmt );
    }

}
