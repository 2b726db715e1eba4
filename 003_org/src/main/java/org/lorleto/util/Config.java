package org.lorleto.util;

/**
 * A Config object stores parameters (name -> value association). These
 * parameters can be child objects of the main object, in which case the Config
 * object will be hierarchical.
 */
public interface Config {

    /**
     * Returns the parameter object, can be a string, number, exotic objects...
     * 
     * @param name
     *            The name of the parameter
     * @return The parameter object
     * @throws Config.MissingParameterException if object does not exist
     */
    public Object getObject(String name) throws MissingParameterException;

    /**
     * Returns the given parameter as an object, user specifies a default
     * 
     * @param name Name of the parameter
     * @param defaultValue Default value
     * @return The parameter object, returns defaultValue if does not exist
     */
    public Object getObject(String name, Object defaultValue);
    
    /**
     * Returns the parameter as a string
     * @param name
     * @return The parameter string
     * @throws Config.MissingParameterException if object does not exist
     */
    public String getString(String name) throws MissingParameterException;

    /**
     * Returns the given parameter as a string, user specifies a default
     * 
     * @param name Name of the parameter
     * @param defaultValue Default value
     * @return The parameter object, returns defaultValue if does not exist
     */
    public String getString(String name, String defaultValue);
    
    /**
     * Returns the parameter as a boolean
     * @param name The name of the parameter
     * @return The boolean parameter
     * @throws Config.MissingParameterException if not exists
     * @throws IllegalArgumentException if is not a boolean
     */
    public boolean getBoolean(String name) throws MissingParameterException,
            IllegalArgumentException;

    /**
     * Returns the parameter with default
     * 
     * @param name Name of parameter
     * @param defaultValue Default value if does not exists of is invalid
     * @return The parameter boolean, default if does not exist or is invalid
     */
    public boolean getBoolean(String name, boolean defaultValue);
    
    /**
     * Returns the int parameter
     * @param name The name of the parameter
     * @return int contained by the object
     * @throws Config.MissingParameterException if not exists
     * @throws NumberFormatException if is not a valid int
     */
    public int getInt(String name) throws MissingParameterException, NumberFormatException;
    
    /**
     * Returns the int parameter with default
     * @param name The name of the parameter
     * @param defaultValue default if does not exist or is invalid
     * @return int contained by the object. Default if invalid (or doesn't exist)
     */
    public int getInt(String name, int defaultValue);
    
    /**
     * Returns the long parameter
     * @param name The name of the parameter
     * @return The long parameter
     * @throws Config.MissingParameterException if not exists
     * @throws NumberFormatException if is not a valid number
     */
    public long getLong(String name) throws MissingParameterException, NumberFormatException;

    /**
     * Returns the long parameter with default
     * @param name The name of the parameter
     * @param defaultValue Default value if does not exist or is not valid
     * @return Long parameter, returns default if does not exist or is not valid
     */
    public long getLong(String name, long defaultValue);
    
    /**
     * Returns the float parameter
     * @param name The name of the parameter
     * @return The float parameter
     * @throws Config.MissingParameterException if not exists
     * @throws NumberFormatException if is not a valid number
     */
    public float getFloat(String name) throws MissingParameterException, NumberFormatException;

    /**
     * Returns the float parameter. If not exists or not valid, default will be
     * used
     * @param name The name of the parameter
     * @param defaultValue Default value
     * @return The float parameter
     */
    public float getFloat(String name, float defaultValue);

    /**
     * Returns the double parameter
     * @param name The name of the parameter
     * @return the double parameter
     * @throws MissingParameterException if does not exist
     * @throws NumberFormatException if is not a valid double number
     */
    public double getDouble(String name) throws MissingParameterException, NumberFormatException;
    
    /**
     * Returns the double parameter with default
     * @param name name of the parameter
     * @param defaultValue the default value
     * @return the double parameter
     */
    public double getDouble(String name, double defaultValue);
    
    /**
     * Returns the child parameter object
     * @param name the name of the parameter
     * @return the child config
     * @throws MissingParameterException if does not exist
     */
    public Config getChild(String name) throws MissingParameterException;
    
    /**
     * Returns the child parameter object
     * @param name the name of the parameter
     * @return The child config. Null if does not exists
     */
    public Config getChildOrNull(String name);
    
    /**
     * Returns the child parameter object
     * @param name the name of the parameter
     * @return The child config. Empty config if does not exists
     */
    public Config getChildOrEmpty(String name);
    
    /**
     * Returns true if a parameter of the given name is a child of the current object
     * @param name the name of the parameter
     * @return true if the given parameter is a child object
     */
    public boolean hasChild(String name);
    
    /**
     * Returns the children of this config
     * @return the children of this configuration object
     */
    public Config[] getChildren();
    
    /**
     * Returns the same as getChild, but it will return any array of one
     * @param name the name of the parameter
     * @return An array with the children of the parameter name
     * @throw MissingParameterException if parameter does not exists
     */
    public Config[] getChildren(String name) throws MissingParameterException;

    /**
     * Returns the children names of this configuration object
     * @return An array of all the names of the children parameters
     */
    public String[] getChildrenParameterNames();

    /**
     * Get the names of the parameters of this configuration object.
     * @return An array of the parameter names
     */
    public String[] getParameterNames();

    /**
     * MissingParameterException is thrown by the config when a parameter is missing.
     * It will probably come up in getObject, or if needed with getBoolean(), getInt(), etc.
     */
    public static class MissingParameterException extends IllegalArgumentException {

        public MissingParameterException() {
            super();
        }

        public MissingParameterException(String msg) {
            super(msg);
        }

    }

}
