package org.lorleto.util.data;

/**
 * This class wraps a {@link org.lorleto.util.data.DataAccessor} by prefixing every data name with something.
 */
public class PrefixedDataAccessor extends AbstractDataAccessor implements DataAccessor {
    private final DataAccessor _dataAccessor;
    private final String _prefix;

    public PrefixedDataAccessor(final DataAccessor dataAccessor, final String prefix) {
        _dataAccessor = dataAccessor;
        // Ensures exactly one trailing dot: prefixes "db" and "db." both turn name "url" into
        // "db.url".
        _prefix = prefix.endsWith(".") ? prefix : prefix + ".";
    }

    /**
     * @see org.lorleto.util.data.DataAccessor#getRawData(String)
     */
    public Object getRawData(final String dataName) {
        return _dataAccessor.getRawData(_prefix + dataName);
    }
}
