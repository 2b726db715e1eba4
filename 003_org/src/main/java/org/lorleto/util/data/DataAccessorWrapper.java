/*
 * Adds typed getters on top of any DataAccessor: the four DataAccessor methods pass straight
 * through to the wrapped accessor, while the string, numeric, boolean, char and enum getters
 * convert the stored value's toString form. Each typed getter has a form that throws on missing or
 * malformed data and a form taking a default, which catches those failures, logs them at debug
 * level and returns the default. Enum names become keys, and key text becomes enum constants,
 * through the EnumCodec given at construction, EnumCodec.URL by default.
 */
package org.lorleto.util.data;

import org.lorleto.log.Log;
import org.lorleto.util.enums.EnumCodec;

public class DataAccessorWrapper implements DataAccessor {
    public static final String MODULE = DataAccessorWrapper.class.getName();
    /**
     * Shared by all instances; used only for the debug messages of the default-taking getters.
     */
    public static final Log log = Log.getLog(MODULE);

    private final EnumCodec _enumCodec;
    private final DataAccessor _dataAccessor;

    public DataAccessorWrapper(final DataAccessor dataAccessor) {
        this(dataAccessor, EnumCodec.URL);
    }

    public DataAccessorWrapper(final DataAccessor dataAccessor, final EnumCodec enumCodec) {
        _dataAccessor = dataAccessor;
        _enumCodec = enumCodec;
    }

    public DataAccessor getDataAccessor() {
        return _dataAccessor;
    }

    public <T> T getData(String dataName) throws MissingDataException {
        return _dataAccessor.getData(dataName);
    }

    public <T> T getData(String dataName, T defaultValue) {
        return _dataAccessor.getData(dataName, defaultValue);
    }

    public Object getRawData(final String dataName) {
        return _dataAccessor.getRawData(dataName);
    }

    public <T> T findData(String dataName) {
        return _dataAccessor.findData(dataName);
    }

    public String getString(String name) throws MissingDataException {
        // Throws MissingDataException when the name is absent; a name mapped to null gives null
        // here.
        Object res = _dataAccessor.getData(name);
        if(res == null) {
            return null;
        } else {
            return res.toString();
        }
    }

    public <T extends Enum<T>> String getString(T name) throws MissingDataException {
        // The enum constant is encoded to a key by the codec, then read like any named value.
        return getString( _enumCodec.encode(name) );
    }

    public boolean getBoolean(String name) throws MissingDataException, IllegalArgumentException {
        // String.valueOf turns a null value into the text null, which matches no keyword and so
        // ends in IllegalArgumentException; matching ignores case, so TRUE, Yes and ON all give
        // true.
        String param = String.valueOf(getString(name)).toLowerCase();

        if (param.equals("true") || param.equals("yes") || param.equals("on")) {
            return true;
        } else if (param.equals("false") || param.equals("no") || param.equals("off")) {
            return false;
        } else {
            throw new IllegalArgumentException("not a boolean : " + param);
        }
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        try {
            return getBoolean(name);

        } catch (MissingDataException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }

        } catch (IllegalArgumentException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }
        }
        return defaultValue;
    }

    public double getDouble(String name) throws MissingDataException, NumberFormatException {
        String param = getString(name);
        // Double.parseDouble throws NullPointerException on null, which getDouble with a default
        // would not catch; raising NumberFormatException instead keeps that fallback working.
        if (param == null) {
            throw new NumberFormatException("null");
        }
        return Double.parseDouble(param);
    }

    public double getDouble(String name, double defaultValue) {
        try {
            return getDouble(name);

        } catch (MissingDataException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }

        } catch (NumberFormatException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }
        }
        return defaultValue;
    }

    public float getFloat(String name) throws MissingDataException, NumberFormatException {
        String param = getString(name);
        // Same null guard as getDouble, for the same reason with Float.parseFloat.
        if (param == null) {
            throw new NumberFormatException("null");
        }
        return Float.parseFloat(param);
    }

    public float getFloat(String name, float defaultValue) {
        try {
            return getFloat(name);

        } catch (MissingDataException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }

        } catch (NumberFormatException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }
        }
        return defaultValue;
    }

    public byte getByte(String name) throws MissingDataException, NumberFormatException {
        String param = getString(name);
        // Byte.parseByte already rejects null with NumberFormatException, so no guard is needed;
        // out-of-range text such as 300 throws as well.
        return Byte.parseByte(param);
    }

    public byte getByte(String name, byte defaultValue) {
        try {
            return getByte(name);

        } catch (MissingDataException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }

        } catch (NumberFormatException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }
        }
        return defaultValue;
    }

    public char getChar(String name) throws MissingDataException, IllegalArgumentException {
        String param = getString(name);
        // An empty string counts as malformed; only the first character is returned, so abc yields
        // a.
        if (param == null || param.length() == 0) {
            throw new IllegalArgumentException(name + " is empty");
        }
        return param.charAt(0);
    }

    public char getChar(String name, char defaultValue) {
        try {
            return getChar(name);

        } catch (MissingDataException e) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", e);
            }

        } catch (IllegalArgumentException e) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", e);
            }
        }
        return defaultValue;
    }

    public int getInt(String name) throws MissingDataException, NumberFormatException {
        String param = getString(name);
        // Integer.parseInt fails with NumberFormatException on null, on surrounding spaces and on
        // values beyond the int range such as 3000000000.
        return Integer.parseInt(param);
    }

    public int getInt(String name, int defaultValue) {
        try {
            return getInt(name);

        } catch (MissingDataException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }

        } catch (NumberFormatException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }
        }
        return defaultValue;
    }

    public short getShort(String name) throws MissingDataException, NumberFormatException {
        String param = getString(name);
        // Text beyond the short range, such as 40000, throws NumberFormatException.
        return Short.parseShort(param);
    }

    public short getShort(String name, short defaultValue) {
        try {
            return getShort(name);

        } catch (MissingDataException e) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", e);
            }

        } catch (NumberFormatException e) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", e);
            }
        }
        return defaultValue;
    }

    public long getLong(String name) throws MissingDataException, NumberFormatException {
        String param = getString(name);
        return Long.parseLong(param);
    }

    public long getLong(String name, long defaultValue) {
        try {
            return getLong(name);

        } catch (MissingDataException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }

        } catch (NumberFormatException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }
        }
        return defaultValue;
    }

    /**
     * Only a missing name falls back to the default; a name mapped to null returns null, and no
     * format error can occur.
     */
    public String getString(String name, String defaultValue) {
        try {
            return getString(name);

        } catch (MissingDataException ex) {
            if (log.isDebugEnabled()) {
                log.debug("using default value", ex);
            }
            return defaultValue;
        }
    }


    public <T extends Enum<T>> T getEnum(Class<T> enumClass, String name) throws MissingDataException {
        T res = _enumCodec.decode(enumClass, getString(name));
        // A null result from the codec is reported as missing data, not as a format error.
        if(res == null) {
            throw new MissingDataException(name);
        } else {
            return res;
        }
    }

    public <T extends Enum<T>> T getEnum(Class<T> enumClass, String name, T defaultEnum) {
        // A null default makes a missing name and a name mapped to null both end at defaultEnum
        // before any decoding.
        String resAsString = getString(name, null);
        if(resAsString == null) {
            return defaultEnum;
        }
        T res = _enumCodec.decode(enumClass, resAsString);
        // A null result from the codec falls back to the default as well.
        if(res == null) {
           return defaultEnum;
        } else {
            return res;
        }
    }

}
