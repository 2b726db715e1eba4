package com.linkedin.util.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Some simple utilities to look for annotations on class and methods.
 * These utilities will also search the ancestor of the target object, including
 * classes and interfaces.
 */
public class AnnotationUtils
{
  /**
   * Find an annotation on the target class, or any of its ancestor, including interfaces.
   *
   * @param targetClass class on which to look for the annotation. This can be a interface.
   * @param annotationClass the annotation to look for.
   * @return the annotation or null if no annotation where found.
   */
  public static <C extends Annotation> C findAnnotation(Class targetClass, Class<C> annotationClass)
  {
    // getAnnotation also returns @Inherited annotations from superclasses, so those are found
    // before any interface is searched.
    C annotation = (C) targetClass.getAnnotation(annotationClass);
    if (annotation == null)
    {
      // Check interfaces
      List<Class> interfaceClasses = Arrays.asList(targetClass.getInterfaces());
      // Interfaces are searched depth first, including their super-interfaces, before the
      // superclass. The first match wins.
      for (Class interfaceClass : interfaceClasses)
      {
        annotation = findAnnotation(interfaceClass, annotationClass);
        if (annotation != null)
          return annotation;
      }
      // Check super class
      Class superClass = targetClass.getSuperclass();
      // An interface's getSuperclass is null, so recursion through interfaces ends there.
      if (superClass != null)
        return findAnnotation(superClass, annotationClass);
    }
    return annotation;
  }

  /**
   * Find an annotation on a method of the target class, or any of its ancestor, including interfaces.
   *
   * @param method method on which to look for the annotation. Method external to the class are permitted (from an interface for example).
   * @param annotationClass the annotation to look for.
   * @return the annotation or null if no annotation where found.
   */
  public static <C extends Annotation> C findAnnotation(Method method, Class<C> annotationClass)
  {
    C annotation = null;
    annotation = method.getAnnotation(annotationClass);
    if (annotation == null)
    {
      // Check interfaces
      Class<?> declaringClass = method.getDeclaringClass();

      // The interfaces searched are those of the declaring class, not of any subclass the method
      // was looked up on.
      List<Class> interfaceClasses = Arrays.asList(declaringClass.getInterfaces());
      for (Class interfaceClass : interfaceClasses)
      {
        Method interfaceMethod = getMethod(interfaceClass, method);
        if (interfaceMethod != null)
        {
          annotation = findAnnotation(interfaceMethod, annotationClass);
          if (annotation != null)
            return annotation;
        }
      }

      // Check super class
      Class superClass = declaringClass.getSuperclass();
      if (superClass != null)
      {
        // Only the direct superclass is tried. When it does not declare the method itself, the
        // search ends and null is returned.
        Method superClassMethod = getMethod(superClass, method);
        if (superClassMethod != null)
          return findAnnotation(superClassMethod, annotationClass);
      }
    }

    return annotation;
  }

  private static Method getMethod(Class targetClass, Method method)
  {
    try
    {
      // Matches only a method declared directly on targetClass, with the same name and exactly the
      // same parameter types.
      return targetClass.getDeclaredMethod(method.getName(), method.getParameterTypes());
    }
    catch (NoSuchMethodException exc)
    {
      return null;
    }
  }
}
