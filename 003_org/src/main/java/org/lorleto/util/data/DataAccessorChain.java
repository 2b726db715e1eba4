/*
 * Queries an ordered array of accessors and returns the first raw value that is not NullData, so
 * earlier accessors take priority over later ones. The factory methods drop null and
 * NullDataAccessor entries and collapse small results: no accessor left yields the shared
 * NullDataAccessor, one yields that accessor itself, and only two or more build a chain. When a
 * chain is built with a Log, lookup goes past the first hit to report a later accessor that also
 * holds the name.
 */
package org.lorleto.util.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.lorleto.log.Level;
import org.lorleto.log.Log;

/**
 * Allow to chain several <code>DataAccessor</code>. If an accessor can not handle a request, the next one is queried.
 */
public class DataAccessorChain extends AbstractDataAccessor {
    /**
     * Lookup order; index 0 has the highest priority.
     */
    private final DataAccessor[] _dataAccessors;
    private final Level _level;
    private final Log _log;

    private DataAccessorChain(DataAccessor... dataAccessors) {
        this(null, null, dataAccessors);
    }

    /**
     * A null log means plain first-hit lookup; level is only read when log is non-null.
     */
    private DataAccessorChain(Log log, Level level, DataAccessor... dataAccessors) {
        _dataAccessors = dataAccessors;
        _log = log;
        _level = level;
    }

    /**
     * @return an unmodifiable list of the DataAccessors used in this chain
     */
    public List<DataAccessor> getDataAcessors() {
        return Collections.unmodifiableList(Arrays.asList(_dataAccessors));
    }

    /**
     * @see org.lorleto.util.data.DataAccessor#getRawData(String) 
     */
    public Object getRawData(final String dataName) {
        boolean found = false;
        // Stays NullData if every accessor misses or the array is empty.
        Object res = NullData.INSTANCE;
        for (DataAccessor dataAccessor : _dataAccessors) {
            if (!found) {
                res = dataAccessor.getRawData(dataName);
                if (!(res instanceof NullData)) {
                    found = true;
                }
            } else if (_log == null) {
                // If no log is provided, return the first found element
                break;
            } else {
                // Only the next accessor holding the name is reported, then the loop stops; with
                // A, B and C all holding x, A's value is returned and only B's is logged.
                Object overridden = dataAccessor.getRawData(dataName);
                if (!(overridden instanceof NullData)) {
                    _log.log(_level, "The property " + dataName + " has been overridden. original: " + overridden.toString() + " used: " + res.toString());
                    break;
                }
            }
        }
        return res;
    }

    public static DataAccessor createChain(DataAccessor... dataAccessors) {
        List<DataAccessor> accessors = new ArrayList<DataAccessor>(dataAccessors.length);

        for (DataAccessor dataAccessor : dataAccessors) {
            if (dataAccessor != null && !(dataAccessor instanceof NullDataAccessor)) {
                // Chains without a log are flattened into their members so nesting adds no extra
                // level; a logging chain is kept whole so it still reports overrides.
                if (dataAccessor instanceof DataAccessorChain && ((DataAccessorChain) dataAccessor)._log == null) {
                    DataAccessorChain dataAccessorChain = (DataAccessorChain) dataAccessor;
                    for (DataAccessor pa : dataAccessorChain._dataAccessors) {
                        accessors.add(pa);
                    }
                } else {
                    accessors.add(dataAccessor);
                }
            }
        }
        if (accessors.size() == 0) {
            return NullDataAccessor.INSTANCE;
        } else if (accessors.size() == 1) {
            return accessors.get(0);
        } else {
            return new DataAccessorChain(accessors.toArray(new DataAccessor[accessors.size()]));
        }
    }


    /**
     * Create a DataAccessorChain with a Log. Can be usefull for debugging.
     *
     * @param log       the log
     * @param level     the log level
     * @param dataAccessors the chained DataAccessors
     * @return a new DataAccessorChain
     */
    public static DataAccessor createChainWithLog(Log log, Level level, DataAccessor... dataAccessors) {
        // Unlike createChain, nested chains are added whole here, not flattened.
        List<DataAccessor> accessors = new ArrayList<DataAccessor>(dataAccessors.length);

        for (DataAccessor dataAccessor : dataAccessors) {
            if (dataAccessor != null && !(dataAccessor instanceof NullDataAccessor)) {
                accessors.add(dataAccessor);
            }
        }
        if (accessors.size() == 0) {
            return NullDataAccessor.INSTANCE;
        } else if (accessors.size() == 1) {
            // A single accessor is returned as is, so the log is not attached and no override can
            // be reported.
            return accessors.get(0);
        } else {
            return new DataAccessorChain(log, level, accessors.toArray(new DataAccessor[accessors.size()]));
        }
    }


}
