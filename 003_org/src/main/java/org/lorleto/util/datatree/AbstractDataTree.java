/*
 * Builds every typed read of a DataTree on top of the subclass's getString, hasChild and getChild.
 * Each typed getter fetches the raw string and parses it. Each overload that takes a default first
 * calls hasValue, then returns the default if parsing fails, logging the cause at debug level.
 * hasValue itself probes by calling getString and treats MissingDataException as absence, so a
 * subclass with a cheaper lookup can override it. Enum keys and enum values pass through the
 * EnumCodec held in _enumCodec. Child lookups fall back to a given default or to
 * EmptyDataTree.INSTANCE.
 */
package org.lorleto.util.datatree;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.XMLIndent;
import org.lorleto.util.data.MissingDataException;
import org.lorleto.util.datatree.serializers.DataSerializer;
import org.lorleto.util.datatree.serializers.DataSerializerException;
import org.lorleto.util.enums.EnumCodec;

public abstract class AbstractDataTree implements DataTree {
  public static final String MODULE = AbstractDataTree.class.getName();
  public static final Log    log    = Log.getLog(MODULE);

  /**
   * The codec that turns enum constants into string keys and string values back into constants; it
   * is fixed at construction and shared by every enum overload.
   */
  protected final EnumCodec _enumCodec;

  /**
   * Uses EnumCodec.URL when no codec is supplied.
   */
  public AbstractDataTree() {
    this(EnumCodec.URL);
  }

  public AbstractDataTree(final EnumCodec enumCodec_) {
    _enumCodec = enumCodec_;
  }

  /**
   * Encodes the constant into a key, then reads it like any string key, so it throws
   * MissingDataException on the same terms.
   */
  public <T extends Enum<T>> String getString(final T name_) throws MissingDataException {
    return getString(_enumCodec.encode(name_));
  }

  /**
   * Matching ignores case, so "Yes" and "ON" give true and "Off" gives false. Any other text, the
   * empty string included, throws IllegalArgumentException.
   */
  public boolean getBoolean(final String name_) throws MissingDataException, IllegalArgumentException {
    final String param = getString(name_).toLowerCase();
    if (param.equals("true") || param.equals("yes") || param.equals("on")) {
      return true;
    }
    else {
      if (param.equals("false") || param.equals("no") || param.equals("off")) {
        return false;
      }
      else {
        throw new IllegalArgumentException("not a boolean : " + param);
      }
    }
  }

  /**
   * An absent key returns the default without logging. A present but unrecognised value, such as
   * "maybe", is logged at debug level and also returns the default.
   */
  public boolean getBoolean(final String name_, final boolean defaultValue_) {
    if (!hasValue(name_)) {
      return defaultValue_;
    }
    try {
      return getBoolean(name_);
    }
    catch (IllegalArgumentException ex) {
      if (log.isDebugEnabled()) {
        log.debug("using default value", ex);
      }
      return defaultValue_;
    }
  }

  /**
   * Double.parseDouble trims surrounding whitespace and accepts exponents, so " 1e3 " reads as
   * 1000.0.
   */
  public double getDouble(final String name_) throws MissingDataException, NumberFormatException {
    final String param = getString(name_);
    return Double.parseDouble(param);
  }

  public double getDouble(final String name_, final double defaultValue_) {
    if (!hasValue(name_)) {
      return defaultValue_;
    }
    try {
      return getDouble(name_);
    }
    catch (NumberFormatException ex) {
      if (log.isDebugEnabled()) {
        log.debug("using default value", ex);
      }
      return defaultValue_;
    }
  }

  public float getFloat(final String name_) throws MissingDataException, NumberFormatException {
    final String param = getString(name_);
    return Float.parseFloat(param);
  }

  public float getFloat(final String name_, final float defaultValue_) {
    if (!hasValue(name_)) {
      return defaultValue_;
    }
    try {
      return getFloat(name_);
    }
    catch (NumberFormatException ex) {
      if (log.isDebugEnabled()) {
        log.debug("using default value", ex);
      }
      return defaultValue_;
    }
  }

  /**
   * Only -128 to 127 parse, so "200" throws NumberFormatException here, and the defaulted overload
   * returns its default for it.
   */
  public byte getByte(final String name_) throws MissingDataException, NumberFormatException {
    final String param = getString(name_);
    return Byte.parseByte(param);
  }

  public byte getByte(final String name_, final byte defaultValue_) {
    if (!hasValue(name_)) {
      return defaultValue_;
    }
    try {
      return getByte(name_);
    }
    catch (NumberFormatException ex) {
      if (log.isDebugEnabled()) {
        log.debug("using default value", ex);
      }
      return defaultValue_;
    }
  }

  /**
   * Only the first character counts, so "abc" gives 'a'. The empty string has no first character,
   * so it is rejected explicitly.
   */
  public char getChar(final String name_) throws MissingDataException, IllegalArgumentException {
    final String param = getString(name_);
    if (param.length() == 0) {
      throw new IllegalArgumentException(name_ + " is empty");
    }
    return param.charAt(0);
  }

  public char getChar(final String name_, final char defaultValue_) {
    if (!hasValue(name_)) {
      return defaultValue_;
    }
    try {
      return getChar(name_);
    }
    catch (IllegalArgumentException e) {
      if (log.isDebugEnabled()) {
        log.debug("using default value", e);
      }
      return defaultValue_;
    }
  }

  /**
   * Integer.parseInt does not trim, so "42 " throws NumberFormatException, unlike getDouble.
   */
  public int getInt(final String name_) throws MissingDataException, NumberFormatException {
    final String param = getString(name_);
    return Integer.parseInt(param);
  }

  public int getInt(final String name_, final int defaultValue_) {
    if (!hasValue(name_)) {
      return defaultValue_;
    }
    try {
      return getInt(name_);
    }
    catch (NumberFormatException ex) {
      if (log.isDebugEnabled()) {
        log.debug("using default value", ex);
      }
      return defaultValue_;
    }
  }

  /**
   * Only -32768 to 32767 parse; "40000" throws NumberFormatException.
   */
  public short getShort(final String name_) throws MissingDataException, NumberFormatException {
    final String param = getString(name_);
    return Short.parseShort(param);
  }

  public short getShort(final String name_, final short defaultValue_) {
    if (!hasValue(name_)) {
      return defaultValue_;
    }
    try {
      return getShort(name_);
    }
    catch (NumberFormatException e) {
      if (log.isDebugEnabled()) {
        log.debug("using default value", e);
      }
      return defaultValue_;
    }
  }

  /**
   * Decimal digits only, so "0x10" throws NumberFormatException.
   */
  public long getLong(final String name_) throws MissingDataException, NumberFormatException {
    final String param = getString(name_);
    return Long.parseLong(param);
  }

  public long getLong(final String name_, final long defaultValue_) {
    if (!hasValue(name_)) {
      return defaultValue_;
    }
    try {
      return getLong(name_);
    }
    catch (NumberFormatException ex) {
      if (log.isDebugEnabled()) {
        log.debug("using default value", ex);
      }
      return defaultValue_;
    }
  }

  /**
   * No parsing step exists, so once hasValue passes, the stored string is returned as it stands.
   */
  public String getString(final String name_, final String defaultValue_) {
    if (!hasValue(name_)) {
      return defaultValue_;
    }
    return getString(name_);
  }

  /**
   * Hands this whole tree to the serializer, so it may read several keys or children rooted at
   * name_.
   */
  public <T> T getData(final DataSerializer<T> dataSerializer_, final String name_) throws MissingDataException, DataSerializerException {
    return dataSerializer_.deserialize(this, name_);
  }

  /**
   * Skips the hasValue check that the typed getters use. A missing entry and a failed
   * deserialization both end in the default, after debug logging.
   */
  public <T> T getData(final DataSerializer<T> dataSerializer_, final String name_, final T defaultValue_) {
    try {
      return dataSerializer_.deserialize(this, name_);
    }
    catch (DataSerializerException e) {
      if (log.isDebugEnabled()) {
        log.debug("using default value", e);
      }
    }
    catch (MissingDataException e) {
      if (log.isDebugEnabled()) {
        log.debug("using default value", e);
      }
    }
    return defaultValue_;
  }

  /**
   * Never returns null: a missing child yields EmptyDataTree.INSTANCE, so lookups chain, e.g.
   * getObject("a").getObject("b").getInt("c", 0).
   */
  public DataTree getObject(final String name_) {
    return getChildOrEmpty(name_);
  }

  public boolean hasValue(final String name_) {
    try {
      getString(name_);
      return true;
    }
    catch (MissingDataException e) {
      return false;
    }
  }

  /**
   * True when name_ holds either a value or at least one child.
   */
  public boolean hasEntry(final String name_) {
    return hasValue(name_) || hasChild(name_);
  }

  public <T extends Enum<T>> boolean hasValue(final T name_) {
    return hasValue(_enumCodec.encode(name_));
  }

  /**
   * Checks hasChild first, so getChild is only reached when it will succeed.
   */
  public DataTree getChildOrNull(final String name_) {
    if (hasChild(name_)) {
      return getChild(name_);
    }
    return null;
  }

  public DataTree getChild(final String name_, final DataTree defaultChild_) {
    try {
      return getChild(name_);
    }
    catch (MissingDataException ex) {
      if (log.isDebugEnabled()) {
        log.debug("using default child", ex);
      }
      return defaultChild_;
    }
  }

  /**
   * Falls back to the shared EmptyDataTree singleton instead of allocating a new empty tree.
   */
  public DataTree getChildOrEmpty(final String name_) {
    return getChild(name_, EmptyDataTree.INSTANCE);
  }

  /**
   * Text that the codec cannot match to a constant comes back as null and is reported as
   * MissingDataException with the key name, the same as an absent key.
   */
  public <T extends Enum<T>> T getEnum(final Class<T> enumClass_, final String name_) throws MissingDataException {
    final T res = _enumCodec.decode(enumClass_, getString(name_));
    if (res == null) {
      throw new MissingDataException(name_);
    }
    return res;
  }

  public <T extends Enum<T>> T getEnum(final Class<T> enumClass_, final String name_, final T defaultEnum_) {
    // Passing null as the default lets an absent key be told apart from a present value.
    String resAsString = getString(name_, null);
    if (resAsString == null) {
      return defaultEnum_;
    }
    // An undecodable value falls back to the default just as an absent key does, without logging.
    final T res = _enumCodec.decode(enumClass_, resAsString);
    if (res == null) {
      return defaultEnum_;
    }
    return res;
  }

  public String toString() {
    // Renders the whole subtree, so the cost grows with the size of the tree.
    return Utils.dumpDataTree(new XMLIndent(), this);
  }
}
