package com.linkedin.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.lorleto.log.Log;

/**
 * The following algorithm will produce a hash map relating every field in a given class
 * hierarchy to it's real (generic) type, even if the generic type is defined by a subclass;
 * example:
 * =========================================================================================
 * class A<U>
 * {
 * 		U value;
 * }
 * -----------------------------------------------------------------------------------------
 * class B extends A<Integer>
 * {
 * }
 * -----------------------------------------------------------------------------------------
 * map<Field - Class> = 
 * {
 * 		A.value - Integer.class;
 * }
 * =========================================================================================
 */
public class FieldTypeMapper
{
    public static final String MODULE = FieldTypeMapper.class.getName();
    private final static Log log = Log.getLog(MODULE);
    
    /**
     * Maps every declared field of clazz and of its superclasses up to Object, including static
     * and private ones. Fields come in order from Object down to clazz. A field typed by a bare
     * type variable gets the class a subclass binds it to. Otherwise the field gets its erased
     * type.
     */
    public static LinkedHashMap<Field, Class> getFieldTypes(Class clazz)
    {
    	List<Class> clazzHierarchyList = new ArrayList<Class>();
    	
    	for (Class superClazz = clazz; superClazz != null; superClazz = superClazz.getSuperclass())
    	{
    		clazzHierarchyList.add(superClazz);
    	}
    	
    	// Root first, so higher indices are subclasses. The subclass search in getFieldType
    	// depends on this order.
    	Collections.reverse(clazzHierarchyList);
    	Class[] clazzHierarchyArr = clazzHierarchyList.toArray(new Class[clazzHierarchyList.size()]);
    	LinkedHashMap<Field, Class> fieldTypeMap = new LinkedHashMap<Field, Class>();
    	for (int i=0; i<clazzHierarchyArr.length; i++)
    	{
    		getFieldTypes(clazzHierarchyArr, i, fieldTypeMap);
    	}
    	
    	return fieldTypeMap;
    }
    
    private static void getFieldTypes(Class[] clazzHierarchyArr, int index, LinkedHashMap<Field, Class> fieldTypeMap)
    {
    	for (Field field: clazzHierarchyArr[index].getDeclaredFields())
    	{
    		Class fieldType = getFieldType(field, clazzHierarchyArr, index);
    		fieldTypeMap.put(field, fieldType);
    	}
    }
    
    private static Class getFieldType(Field field, Class[] clazzHierarchyArr, int index)
    {
    	Class fieldDeclaredClazz = clazzHierarchyArr[index];
    	
    	Class nonGenericType = field.getType();
    	Type genericType = field.getGenericType();
    	// Only a field declared directly as a type variable, such as U, is resolved. A field such
    	// as List<U> keeps its erased type.
    	if (nonGenericType != genericType && genericType instanceof TypeVariable)
    	{
    		if (index == clazzHierarchyArr.length - 1)
    		{
    			// The erasure of the variable, which is its bound, or Object when it has none.
    			return nonGenericType; // field is declared in the most derived class, no subclass can bind the type
    		}
    		
    		TypeVariable[] typeParams = fieldDeclaredClazz.getTypeParameters();
            if (typeParams == null || typeParams.length == 0)
                return nonGenericType;
    		
            // Search the subclasses, nearest first, for one that binds the actual type
    		for (int subclazzIndex=index+1; subclazzIndex<clazzHierarchyArr.length; subclazzIndex++)
    		{
    			Class subclazz = clazzHierarchyArr[subclazzIndex];
    			Type genericSuperclass = subclazz.getGenericSuperclass();
    			if (genericSuperclass != null && genericSuperclass instanceof ParameterizedType)
    			{
    			    // Argument i is matched to type parameter i of the subclass's direct superclass,
    			    // whose parameters are held in typeParams.
    			    Type[] actualTypeArgs = ((ParameterizedType)genericSuperclass).getActualTypeArguments();
    			    if (actualTypeArgs != null && actualTypeArgs.length != 0)
    			    {
    			        for (int i=0; i<typeParams.length; i++)
    		    		{
        					// A subclass that passes on its own variable, as in C<V> extends A<V>,
        					// gives a non-Class argument, which is then followed to further subclasses.
        					if (typeParams[i].equals(genericType))
        					{
        						if (actualTypeArgs[i] instanceof Class)
        						{
        							return (Class)actualTypeArgs[i];
        						}
        						genericType = actualTypeArgs[i];
        						break;
        					}
    		    		}
    			    }
    			}
    			typeParams = subclazz.getTypeParameters();
    		}
    		
    		// No subclass binds the variable to a plain class, for example A<List<String>>.
    		throw new RuntimeException("Cannot find actual type for " + field);
    	}
    	else
    	{
    		return nonGenericType;
    	}
    }
}
