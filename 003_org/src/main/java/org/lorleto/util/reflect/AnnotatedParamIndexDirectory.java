/*
 * Maps each given method to the position of its one parameter that carries a chosen annotation.
 * The constructor checks that every method carries the method annotation and has exactly one such
 * parameter. A method that breaks either rule stops construction with IllegalArgumentException, so
 * a built directory has an entry for every method passed in. lookup is then a plain map read that
 * returns null for other methods.
 */
package org.lorleto.util.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;

public class AnnotatedParamIndexDirectory
{

    private HashMap<Method, Integer> _param2IndexMapper;
    private Class _methodAnnotation;
    private Class _paramAnnotation;
               
    public AnnotatedParamIndexDirectory(Collection<Method> methodsFromAnnotation, Class methodAnnotation, Class paramAnnotation) {

        _methodAnnotation = methodAnnotation;
        _paramAnnotation = paramAnnotation;
        _param2IndexMapper = new HashMap<Method, Integer>();
        
        for(Method method : methodsFromAnnotation) {
            
            if( method.getAnnotation(_methodAnnotation) == null ) {
                String signature = ReflectUtils.computeSignature(method);
                throw new IllegalArgumentException(
                    "Method with signature '" + signature + "' has no expected annotation " + _methodAnnotation.getName());
            }
            
            Integer index = null;
            int numAnnotatedParam = 0;
            
            Annotation parameterAnnotations[][] = method.getParameterAnnotations();
            for(int i=0; i<parameterAnnotations.length; i++) {
                for(Annotation annotation : parameterAnnotations[i]) {
                    // Matched by annotation class name, not Class identity, so same-named
                    // annotation types from different class loaders also count. For foo(String a,
                    // @P int b), with P as the parameter annotation, index becomes 1 and the count
                    // becomes 1.
                    if( annotation.annotationType().getName().equals(_paramAnnotation.getName()) ) {
                        index = new Integer(i);
                        numAnnotatedParam++;
                    }
                }                
            }
            // Zero annotated parameters and several annotated parameters both fail here, with the
            // count in the message.
            if ( 1 == numAnnotatedParam ) {
                _param2IndexMapper.put(method, index);
            }
            else {
                String signature = ReflectUtils.computeSignature(method);
                throw new IllegalArgumentException(
                        "Method with signature '" + signature + "' has a incorrect number of parameters with annotation " + 
                        _paramAnnotation.getName() +
                        System.getProperty("line.separator") + "The expected number is 1, but " + numAnnotatedParam + " found.");            
            }            
        }        
    }
    
    public Integer lookup(Method method) {
        // Method equality includes the declaring class, so an implementation's method does not
        // match an entry made for the interface method.
        return _param2IndexMapper.get(method);
    }    
}
