package org.lorleto.util;

import java.lang.reflect.Array;

import org.lorleto.util.config.EmptyConfig;

/**
 * A filter config
 */

public class FilteredConfig implements Config
{
	/**
	 * Plain parameter lookups pass straight through. Only child configs are re-wrapped, so that
	 * filtering covers the whole subtree.
	 */
	private final Config _config;
	
	/**
	 * Constructor
	 * @param config the config to filter to
	 */
	public FilteredConfig(Config config) {
		_config = config;
	}
	
	public Config getFiltered() {
		return _config;
	}

	@Override
	public Object getObject(String name)
			throws MissingParameterException {
		return _config.getObject(name);
	}

	@Override
	public Object getObject(String name, Object defaultValue) {
		return _config.getObject(name, defaultValue);
	}

	@Override
	public String getString(String name) throws MissingParameterException {
		return _config.getString(name);
	}

	@Override
	public String getString(String name, String defaultValue) {
		return _config.getString(name, defaultValue);
	}

	@Override
	public boolean getBoolean(String name) throws MissingParameterException {
		return _config.getBoolean(name);
	}

	@Override
	public boolean getBoolean(String name, boolean defaultValue) {
		return _config.getBoolean(name, defaultValue);
	}

	@Override
	public int getInt(String name) throws MissingParameterException,
			NumberFormatException {
		return _config.getInt(name);
	}

	@Override
	public int getInt(String name, int defaultValue) {
		return _config.getInt(name, defaultValue);
	}

	@Override
	public long getLong(String name) throws MissingParameterException,
			NumberFormatException {
		return _config.getLong(name);
	}

	@Override
	public long getLong(String name, long defaultValue) {
		return _config.getLong(name, defaultValue);
	}

	@Override
	public double getDouble(String name) throws MissingParameterException,
			NumberFormatException {
		return _config.getDouble(name);
	}

	@Override
	public double getDouble(String name, double defaultValue) {
		return _config.getDouble(name, defaultValue);
	}

	@Override
	public float getFloat(String name) throws MissingParameterException,
			NumberFormatException {
		return _config.getFloat(name);
	}

	@Override
	public float getFloat(String name, float defaultValue) {
		return _config.getFloat(name, defaultValue);
	}

	@Override
	public boolean hasChild(String name) {
		return _config.hasChild(name);
	}

	@Override
	public Config getChild(String name) throws MissingParameterException {
		// The child is wrapped through createInstance, so a subclass also filters everything
		// beneath it.
		return createInstance(_config.getChild(name));
	}

	@Override
	public Config getChildOrNull(String name) {
		// Goes through this class's hasChild and getChild, so subclass overrides of either apply.
		// A missing child yields null instead of an exception.
		if (hasChild(name)) {
			return getChild(name);
		}
		return null;
	}

	@Override
	public Config getChildOrEmpty(String name) {
		if (hasChild(name)) {
			return getChild(name);
		}
		// The shared empty config is returned unwrapped. It is not a FilteredConfig, and subclass
		// filtering does not apply to it.
		return EmptyConfig.INSTANCE;
	}

	@Override
	public Config[] getChildren() {
		return convert(_config.getChildren());
	}

	/**
	 * Convert an array of configs in an array of filtered configs
	 * @param configs the source array
	 * @return the destination array
	 */
	private FilteredConfig[] convert(Config[] configs)
	{
		// The array has the runtime class as its element type. A subclass that keeps the default
		// createInstance would store a plain FilteredConfig into a subclass array and get an
		// ArrayStoreException. Subclasses must override createInstance and createArray together.
		FilteredConfig[] array = createArray(configs.length);
		for (int i=0; i < configs.length; i++) {
			array[i] = createInstance(configs[i]);
		}
		return array;
	}
	
	@Override
	public Config[] getChildren(String name)
			throws MissingParameterException {
		return convert(_config.getChildren(name));
	}

	/**
	 * This method can be used to create an instance of the most specific subclass for the filters.
	 * @param config the config to filter to
	 * @return a FilteredConfig
	 */
	protected FilteredConfig createInstance(Config config) {
		return new FilteredConfig(config);
	}
	
	/**
	 * This method can be used to create an array of the most specific subclass for the filters.
	 * @param size the array length
	 * @return an array of FilteredConfig
	 */
	protected FilteredConfig[] createArray(int size) {
		// The cast holds because the element type is this object's class, which extends
		// FilteredConfig. An empty child list gives a zero-length array.
		return (FilteredConfig[]) Array.newInstance(this.getClass(), size);
	}

	@Override
	public String[] getChildrenParameterNames() {
		return _config.getChildrenParameterNames();
	}

	@Override
	public String[] getParameterNames() {
		return _config.getParameterNames();
	}

}
