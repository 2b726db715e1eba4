package org.lorleto.util.data;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Retrieve JNDI properties
 */
public class JNDIDataAccessor extends AbstractDataAccessor {
    private final Context _context;

    public JNDIDataAccessor(Context context) {
        _context = context;
    }

    /**
     * Create a JNDI context that points to the java:comp/env node
     * @throws NamingException
     */
    public JNDIDataAccessor() throws NamingException {
        // Needs a container that provides java:comp/env; otherwise the lookup throws
        // NamingException out of this constructor.
        this((Context) new InitialContext().lookup("java:comp/env"));
    }

    public Object getRawData(String dataName) {
        try {
            // Every NamingException, not just a name that is not found, is reported as missing
            // data.
            return _context.lookup(dataName);
        } catch (NamingException e) {
            return NullData.INSTANCE;
        }
    }
}
