/*
 * Base for a DynamicMBean whose attributes and operations are chosen by the subclass and described
 * with open types. The constructor introspects the runtime class once. The subclass then calls
 * exposeAttribute and exposeOperation, which find JavaBeans property or method descriptors, map
 * Java types to OpenTypes through getOpenType, and record the info in two maps keyed by name.
 * getAttribute, setAttribute and invoke check those maps, then call the getter, setter or method
 * reflectively on this instance, wrapping failures in MBeanException. The first getMBeanInfo call
 * builds and caches the descriptor, after which any further expose call throws
 * IllegalStateException.
 */
package org.lorleto.util.jmx;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenMBeanAttributeInfo;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenMBeanOperationInfo;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfo;
import javax.management.openmbean.OpenMBeanParameterInfoSupport;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

public abstract class AbstractOpenMBean implements DynamicMBean
{
    private String _description;
    /**
     * Introspection result for the runtime class, computed in the constructor; every property and
     * method lookup searches it by name.
     */
    private BeanInfo _beanInfo;
    /**
     * Null until getMBeanInfo first runs; once set it marks the instance as committed, so the
     * expose methods refuse further changes.
     */
    private MBeanInfo _mBeanInfo;
    /**
     * Exposed attributes keyed by the name given when exposing; getAttribute and setAttribute
     * reject names absent here even when a matching bean property exists.
     */
    private Map<String, OpenMBeanAttributeInfo> _attributes = new HashMap<String, OpenMBeanAttributeInfo>();
    /**
     * Exposed operations keyed by method name; invoke accepts only these names.
     */
    private Map<String, OpenMBeanOperationInfo> _operations = new HashMap<String, OpenMBeanOperationInfo>();

    //------------------------------------------------------------------------------------------------------------------
    public AbstractOpenMBean(final String description) throws MBeanException
    {
        _description = description;
        try
        {
            // getClass() yields the concrete subclass, so its getters, setters and public methods
            // are found along with inherited ones.
            _beanInfo = Introspector.getBeanInfo(getClass());
        }
        catch (IntrospectionException exc)
        {
            throw new MBeanException(getRootCause(exc), "Failed to obtain BeanInfo from Introspector for " + getClass().getName());
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    protected void exposeAttribute(final String attributeName, final String description)
            throws AttributeNotFoundException, OpenDataException
    {
        checkMBeanInfoCommitted();
        PropertyDescriptor property = getPropertyDescriptor(attributeName);
        if (property == null)
        {
            throw new AttributeNotFoundException("MBean attribute " + attributeName + " not found for " + getClass().getName());
        }
        // The open type comes from the getter's return type, so the property needs a read method;
        // for example, getCount returning long yields SimpleType.LONG.
        Method readMethod = property.getReadMethod();
        // The attribute is always readable, writable only when a setter exists, and flagged as an
        // is-getter when the read method name begins with "is", as with isActive.
        OpenMBeanAttributeInfo attributeInfo = new OpenMBeanAttributeInfoSupport(
                attributeName,
                description,
                getOpenType(readMethod.getReturnType()),
                true,
                (property.getWriteMethod() != null),
                readMethod.getName().startsWith("is")
        );
        exposeAttribute(attributeInfo);
    }

    //------------------------------------------------------------------------------------------------------------------
    private void checkMBeanInfoCommitted()
    {
        if (_mBeanInfo != null)
        {
            throw new IllegalStateException("MBeanInfo already generated for this instance");
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    protected void exposeAttribute(final OpenMBeanAttributeInfo attributeInfo)
    {
        checkMBeanInfoCommitted();
        // Exposing the same name a second time replaces the earlier info.
        _attributes.put(attributeInfo.getName(), attributeInfo);
    }

    //------------------------------------------------------------------------------------------------------------------
    protected void exposeOperation(final String operationName, final String description)
            throws AttributeNotFoundException, OpenDataException
    {
        checkMBeanInfoCommitted();
        MethodDescriptor methodDescriptor = getMethodDescriptor(operationName);
        if (methodDescriptor == null)
        {
            throw new AttributeNotFoundException("MBean operation " + operationName + " not found for " + getClass().getName());
        }
        Method method = methodDescriptor.getMethod();
        Class[] parameterTypes = method.getParameterTypes();
        OpenMBeanParameterInfo[] parameterInfos = new OpenMBeanParameterInfo[parameterTypes.length];
        // Parameter names come from position, so a method taking (String, int) gets arg0 typed
        // STRING and arg1 typed INTEGER.
        for (int x = 0; x < parameterInfos.length; x++)
        {
            OpenMBeanParameterInfoSupport parameter = new OpenMBeanParameterInfoSupport(
                    "arg" + x,
                    "arg" + x, // SMELL this is a wretched implementation of getting the parameter's name.
                    getOpenType(parameterTypes[x])
            );
            parameterInfos[x] = parameter;
        }
        // Every operation built here is declared with impact ACTION, and its return type goes
        // through the same mapping, so void methods report SimpleType.VOID.
        OpenMBeanOperationInfo operationInfo = new OpenMBeanOperationInfoSupport(
                operationName,
                description,
                parameterInfos,
                getOpenType(method.getReturnType()),
                MBeanOperationInfo.ACTION
        );
        exposeOperation(operationInfo);
    }

    //------------------------------------------------------------------------------------------------------------------
    public void exposeOperation(final OpenMBeanOperationInfo operationInfo)
    {
        checkMBeanInfoCommitted();
        _operations.put(operationInfo.getName(), operationInfo);
    }

    //------------------------------------------------------------------------------------------------------------------
    private OpenType getOpenType(final Class type) throws OpenDataException
    {
        // Maps only String, the primitive and boxed int, long, float, double and boolean, Date and
        // void, plus arrays whose innermost component is primitive or one of these; anything else,
        // such as Short or a custom class, ends in IllegalArgumentException.
        if (type == String.class)
        {
            return SimpleType.STRING;
        }
        else if (type == int.class || type == Integer.class)
        {
            return SimpleType.INTEGER;
        }
        else if (type == long.class || type == Long.class)
        {
            return SimpleType.LONG;
        }
        else if (type == float.class || type == Float.class)
        {
            return SimpleType.FLOAT;
        }
        else if (type == double.class || type == Double.class)
        {
            return SimpleType.DOUBLE;
        }
        else if (type == boolean.class || type == Boolean.class)
        {
            return SimpleType.BOOLEAN;
        }
        else if (type == Date.class)
        {
            return SimpleType.DATE;
        }
        else if (type == void.class)
        {
            return SimpleType.VOID;
        }
        else if (type.isArray())
        {
            // Counts the nesting depth. For Long[][], componentType ends as Long and
            // dimensionCount is 2, giving ArrayType(2, LONG). Primitive arrays such as long[][]
            // get the matching primitive array type.
            Class componentType = type.getComponentType();
            int dimensionCount = 1;
            while (componentType.isArray())
            {
                dimensionCount++;
                componentType = componentType.getComponentType();
            }
            // A primitive innermost component, as in int[][], sends the whole array class to
            // ArrayType.getPrimitiveArrayType, which keeps the primitive element type instead of
            // boxing it.
            if (componentType.isPrimitive())
            {
                return ArrayType.getPrimitiveArrayType(type);
            }
            // Otherwise the element open type is resolved recursively; an unsupported element
            // class makes that recursive call throw IllegalArgumentException.
            return new ArrayType(dimensionCount, getOpenType(componentType));
        }
        throw new IllegalArgumentException("OpenType could not be determined for " + type.getName());
    }

    //------------------------------------------------------------------------------------------------------------------
    private PropertyDescriptor getPropertyDescriptor(final String attributeName)
    {
        // Attribute names may be given capitalised in the JMX style, e.g. "Count", and are
        // converted to the bean property name "count" before matching.
        String propertyName = tweakPropertyName(attributeName);
        for (PropertyDescriptor property : _beanInfo.getPropertyDescriptors())
        {
            if (property.getName().equals(propertyName))
            {
                return property;
            }
        }
        return null;
    }

    //------------------------------------------------------------------------------------------------------------------
    /**
     * The JavaBeans spec says that
     * > "Normally the case of the property name matches the case of
     * > the get/set methods.  However Java does allow you to use uppercase
     * > characters anywhere in a Java function name.  So we provide some special rules
     * > to let use handle method names with an initial sequence of more than one upper
     * > case letter. Here are some examples:
     * >
     * >* getFred -> fred
     * >* getURL -> URL
     * >* getI -> I
     * >* getCanoncialName -> canonicalName"
     *
     * @param propertyName The name to fixup
     * @return The tweaked name
     */
    private String tweakPropertyName(final String propertyName)
    {
        // Lowercases the first character unless the second one is uppercase: "Fred" gives "fred",
        // "URL" is kept, a one-character "X" gives "x", and an empty name makes setCharAt throw
        // StringIndexOutOfBoundsException.
        if (propertyName.length() < 2 || !Character.isUpperCase(propertyName.charAt(1)))
        {
            StringBuilder builder = new StringBuilder(propertyName);
            builder.setCharAt(0, Character.toLowerCase(builder.charAt(0)));
            return builder.toString();
        }
        return propertyName;
    }

    //------------------------------------------------------------------------------------------------------------------
    private MethodDescriptor getMethodDescriptor(final String methodName)
    {
        // Matches on name only and returns the first hit, so with overloaded methods the one
        // chosen depends on the order in which BeanInfo reports them.
        for (MethodDescriptor descriptor : _beanInfo.getMethodDescriptors())
        {
            if (descriptor.getName().equals(methodName))
            {
                return descriptor;
            }
        }
        return null;
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public Object getAttribute(final String attributeName)
            throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        // The map is keyed by the name as exposed, while the descriptor lookup applies
        // tweakPropertyName, so the two names can differ in the case of the first letter.
        OpenMBeanAttributeInfo info = _attributes.get(attributeName);
        if (info == null)
        {
            throw new AttributeNotFoundException("MBean attribute " + attributeName + " not exposed for " + getClass().getName());
        }
        PropertyDescriptor property = getPropertyDescriptor(attributeName);
        if (property == null)
        {
            // Cannot happen for names exposed through the String overload, which has already found
            // the property; it can happen for infos passed directly to
            // exposeAttribute(OpenMBeanAttributeInfo).
            throw new IllegalStateException("MBean property " + attributeName + " exposed but not found for " + getClass().getName());
        }
        try
        {
            return property.getReadMethod().invoke(this);
        }
        catch (Exception exc)
        {
            // Reflection wraps a getter's exception in InvocationTargetException; getRootCause
            // unwraps one level, so the MBeanException carries the getter's own exception.
            throw new MBeanException(getRootCause(exc), "MBean attribute " + attributeName + " could not be read");
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void setAttribute(final Attribute attribute)
            throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
        String attributeName = attribute.getName();
        OpenMBeanAttributeInfo info = _attributes.get(attributeName);
        if (info == null)
        {
            throw new AttributeNotFoundException("MBean attribute " + attributeName + " not exposed for " + getClass().getName());
        }
        PropertyDescriptor property = getPropertyDescriptor(attributeName);
        if (property == null)
        {
            throw new IllegalStateException("MBean property " + attributeName + " exposed but not found for " + getClass().getName());
        }
        try
        {
            // The value reaches the setter unconverted, so its class must fit the parameter type,
            // or reflection throws IllegalArgumentException, which ends up inside the
            // MBeanException.
            property.getWriteMethod().invoke(this, attribute.getValue());
        }
        catch (Exception exc)
        {
            throw new MBeanException(getRootCause(exc), "MBean attribute " + attributeName + " could not be set");
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public AttributeList getAttributes(final String[] attributeNames)
    {
        // A bad name never makes this throw: the caught exception itself becomes that attribute's
        // value, so callers must check value types to detect failures.
        AttributeList values = new AttributeList(attributeNames.length);
        for (String attributeName : attributeNames)
        {
            Object result;
            try
            {
                result = getAttribute(attributeName);
            }
            catch (Exception exc)
            {
                result = exc;
            }
            values.add(new Attribute(attributeName, result));
        }
        return values;
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public AttributeList setAttributes(final AttributeList attributeList)
    {
        // Each attribute is set on its own; successes are echoed back with the value sent,
        // failures are replaced by an Attribute holding the exception, and earlier successes are
        // not undone.
        Iterator iterator = attributeList.iterator();
        AttributeList newValues = new AttributeList(attributeList.size());
        while (iterator.hasNext())
        {
            Attribute attribute = (Attribute) iterator.next();
            try
            {
                setAttribute(attribute);
            }
            catch (Exception exc)
            {
                attribute = new Attribute(attribute.getName(), exc);
            }
            newValues.add(attribute);
        }
        return newValues;
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public Object invoke(final String operationName, final Object[] params, final String[] signature)
            throws MBeanException, ReflectionException
    {
        // Operations are found by name alone; params go straight to Method.invoke in the order
        // given.
        OpenMBeanOperationInfo info = _operations.get(operationName);
        if (info == null)
        {
            throw new MBeanException(new IllegalArgumentException("MBean operation " + operationName + " was not exported for " + getClass().getName()));
        }
        MethodDescriptor descriptor = getMethodDescriptor(operationName);
        if (descriptor == null)
        {
            throw new MBeanException(new IllegalArgumentException("MBean method " + operationName + " exposed but not found for " + getClass().getName()));
        }
        try
        {
            // Failures, including a wrong argument count or an exception thrown by the method,
            // come out as MBeanException with one layer unwrapped.
            return descriptor.getMethod().invoke(this, params);
        }
        catch (Exception exc)
        {
            throw new MBeanException(getRootCause(exc), "MBean operation " + operationName + " failed for " + getClass().getName());
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    private Exception getRootCause(final Exception exc)
    {
        // Unwraps exactly one level, and only when the cause is an Exception: an
        // InvocationTargetException around an IOException yields the IOException, while an Error
        // cause leaves the original exception in place.
        Exception exception = exc;
        Throwable throwable = exc.getCause();
        if (throwable != null && throwable instanceof Exception)
        {
            exception = (Exception) exc.getCause();
        }
        return exception;
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public MBeanInfo getMBeanInfo()
    {
        // Built once and cached; from then on checkMBeanInfoCommitted blocks every expose call, so
        // all exposure has to happen before the MBean is registered or first queried.
        if (_mBeanInfo != null)
        {
            return _mBeanInfo;
        }
        String className = getClass().getName();
        // The constructor and notification arrays are null, so the MBean advertises neither;
        // attributes and operations appear in HashMap iteration order.
        _mBeanInfo = new MBeanInfo(
                className,
                _description,
                _attributes.values().toArray(new MBeanAttributeInfo[_attributes.size()]),
                null, // constructors
                _operations.values().toArray(new MBeanOperationInfo[_operations.size()]),
                null // notifications
        );
        return _mBeanInfo;
    }
}
