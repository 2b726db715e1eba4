package org.lorleto.util.reflect;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lorleto.log.Log;

/**
 * ----------------------------------------------------------------------------
 * Before reading this code, please get familiar with Java APIs for reflection,
 * particularly with classes Class, Method and Annotation.
 * ----------------------------------------------------------------------------
 *
 * This class allows for faster metadata exploration of a set of interfaces and their
 * derived methods: it discovers metadata (i.e. which methods are annotated with a particular
 * annotation class) per interface and then on subsequent calls it yields a cached result
 * for improved performance.
 *
 * The client can, for instance, classify individual remoting connectors into one of a
 * couple of supported communication channels (e.g. HTTP, HTTPS, TLS2, etc.) by assigning
 * the desired annotation to a custom metadata interface, which can then be used to discover 
 * which methods of this interface have been assigned channel annotations. All applicable 
 * abstract interfaces, annotations classes and default annotations are passed on in the 
 * constructor, assuming that they *did* indeed exist at the time of construction. Since the
 * constructor is *not* aware of any additional interfaces, any attempt to get annotations
 * associated with methods of such case would lead to undecided result. In this particular
 * module 'undecided' means that the client would be required to use the default channel 
 * since it can't figure out the desired channel from the given method. Although every 
 * client can get the actual, assigned 'undecided' annotation from calling 
 * getAssignedMethodAnnotation() with appropriate parameters, it is OK to treat the
 * 'undecided' case as being equal to the default channel in this particular module.
 */
public class MethodAnnotationMapper
{
   private static final Log log = Log.getLog(MethodAnnotationMapper.class.getName());

   //NOTE: The client of this class is required to provide a parameter to the constructor of this class
   // to indicate which annotation class is the actual default. This must be one of the 
   // annotationClazzes provided to the constructor.  We should allow null default annotations --
   // in which case if a method has not been assigned an annotation, we have no clue on which L1 channel
   // to associate it with.
   
   private final Class _iFaces[];
   private final Class _annotationClazzes[];
   private final Class _defaultAnnotationClazz;   
   /**
    * One bucket per given annotation class, keyed by that class. init creates them all before any
    * pass runs, so a lookup by any given annotation finds a bucket.
    */
   private final Map<Class, AnnotatedMethodsCollection> _annotationToMethodsCollMap;
   /**
    * Built from the buckets only after the conflict check has passed, then extended by
    * adjustUnannotatedMethods.
    */
   private final Map<Method, Class> _methodToAnnotationMap;
   /**
    * Filled when the default annotation is null, and with methods whose signature another bucket
    * holds. It is a List, in the order the passes met the methods.
    */
   private final List<Method> _unannotatedMethods;

   
   /**
    * Holds the methods of one annotation and their signatures side by side. Method.equals takes
    * the declaring interface into account, so a method redeclared in a super and a derived
    * interface is two entries in _methods but one in _signatures.
    */
   private static class AnnotatedMethodsCollection
   {
      private final Class _annotationClazz;
      private final Set<Method> _methods;
      private final Set<String> _signatures;
      
      public AnnotatedMethodsCollection(Class annotationClazz)
      {
         _annotationClazz = annotationClazz;
         _methods = new HashSet<Method>();
         _signatures = new HashSet<String>();
      }
      
      public void add(Method method)
      {
         _methods.add(method);
         _signatures.add(ReflectUtils.computeSignature(method));
      }
      
      public Class getAnnotationClazz()
      {
         return _annotationClazz;
      }
      
      public Set<Method> getMethods()
      {
         return _methods;
      }
      
      public Set<String> getSignatures()
      {
         return _signatures;
      }
      
      public boolean containsMethod(Method method)
      {
         return _methods.contains(method);
      }
   }

   /**
    * Maps the methods of the given interfaces (and their super interfaces) to one of the given
    * annotation classes. Methods without an annotation are assigned the default annotation,
    * or kept as unannotated if the default annotation is null.
    * 
    * This class can be used to partition RMI connectors to the minimum number of processing
    * classes that can distribute connecting methods to the appropriate channel (e.g one 
    * connector per channel).
    */
   public MethodAnnotationMapper(Class[] iFaces, Class[] annotationClazzes, Class defaultAnnotationClazz)
   {
      _iFaces = iFaces;
      _annotationClazzes = annotationClazzes;
      _defaultAnnotationClazz = defaultAnnotationClazz;
      _annotationToMethodsCollMap = new HashMap<Class, AnnotatedMethodsCollection>();
      _methodToAnnotationMap = new HashMap<Method, Class>();
      _unannotatedMethods = new ArrayList<Method>();
      // init validates the arguments and fills every map, so the mapping is fixed once
      // construction returns.
      init();
   }
   
   /** 
    * Allows for quick retrieval of assigned annotations for iFaces of interest.
    *
    * @param method -- one of the methods from the set of methods being mapped to their
    * annotations. 
    *
    * @return -- the assigned annotation class that annotates a given method, or null if a given
    * method was not associated with any of the annotation classes in the annotation set.
    */
   public Class getAssignedMethodAnnotation(Method method)
   {
      // Null for methods of interfaces not given to the constructor. Also null for unannotated
      // methods when there is no default annotation.
      return _methodToAnnotationMap.get(method);
   }
   
   /**
    * Use this method to retrieve assigned methods for the specified annotation class.
    * @param annotationClazz
    * @return
    */
   public Collection<Method> getMethodsFromAnnotation(Class annotationClazz)
   {
      if (null == annotationClazz) {
         return null;
      }
      // The view is read-only but reflects the bucket's own set.
      return Collections.unmodifiableCollection(_annotationToMethodsCollMap.get(annotationClazz).getMethods());
   }
   
   
   /**
    * @param method must not be null
    * @param annotationClazz 
    * @return true iff the specified annotation has been assigned to the specified method
    * as a result of analyzing the metadata classes being passed into this mapper class.
    */
   public boolean isAnnotationAssignedToMethod(Method method, Class annotationClazz)
   {
      // annotationClazz must not be null, since equals is called on it. An unmapped method yields
      // false.
      return annotationClazz.equals(_methodToAnnotationMap.get(method));
   }

   private void init()
   {
      for (int i=0; i<_iFaces.length; i++) {
         Class iFace = _iFaces[i];
         if (iFace == null) {
            throw new IllegalArgumentException("Null interface class at index " + i + " of" +
                  " iFaces array: " + Arrays.toString(_iFaces));
         }
         if (!iFace.isInterface()) {
            throw new IllegalArgumentException("Class " + iFace.getName() + " at index " + i +
                  " of iFaces array is not an interface: " + Arrays.toString(_iFaces));
         }
      }
      boolean foundDefaultAnnotationClazz = false;
      for (int i=0; i<_annotationClazzes.length; i++) {
         Class annotationClazz = _annotationClazzes[i];
         if (annotationClazz == null) {
            throw new IllegalArgumentException("Null annotation class at index " + i + ": " +
                  Arrays.toString(_annotationClazzes));
         }
         // A null default never matches here, and null is allowed. In that case unannotated
         // methods go to _unannotatedMethods.
         if (annotationClazz.equals(_defaultAnnotationClazz)) {
            foundDefaultAnnotationClazz = true;  // _defaultAnnotationClazz must be one of annotationClazzes
         }
         _annotationToMethodsCollMap.put(annotationClazz, new AnnotatedMethodsCollection(annotationClazz));
      }
      if (_defaultAnnotationClazz != null && !foundDefaultAnnotationClazz) {
         throw new IllegalArgumentException("defaultAnnotationClazz " + _defaultAnnotationClazz + " is not" +
               " present in annotationClazzes array: " + Arrays.toString(_annotationClazzes));
      }
      
      // Order matters: each later pass takes only methods that no bucket holds yet. Method
      // annotations therefore win over interface annotations, and both win over the default.
      initFromMethodAnnotations();
      initFromInterfaceAnnotations();
      initFromDefaultAnnotation();
      // Runs after all three passes, so the default bucket takes part in the comparison.
      checkAnnotationConflictBySignature();
      
      for (AnnotatedMethodsCollection annoMethodsColl : _annotationToMethodsCollMap.values()) {
         Class annotationClazz = annoMethodsColl.getAnnotationClazz();
         for (Method method : annoMethodsColl.getMethods()) {
            _methodToAnnotationMap.put(method, annotationClazz);
         }
      }

      // because methods of the same signature could have been annotated in another derived/super
      // interface, unannotated methods with such a signature take over that annotation
      adjustUnannotatedMethods();
   }
   
   
   /**
    * First pass -- find all methods that have been associated with channel annotations.
    */
   private void initFromMethodAnnotations()
   {
      for (Class iFace : _iFaces) {
         initFromMethodAnnotations(iFace);
      }
   }
   
   /**
    * First pass -- find all methods that have been associated with channel annotations.
    */
   private void initFromMethodAnnotations(Class iFace)
   {
      for (AnnotatedMethodsCollection annoMethodsColl : _annotationToMethodsCollMap.values()) {
         // getDeclaredMethods returns only the methods declared on this interface; inherited ones
         // are reached by the recursion below. A method carrying two of the annotations lands in
         // both buckets, and the conflict check then rejects it.
         for (Method method : iFace.getDeclaredMethods()) {
            if (method.isAnnotationPresent(annoMethodsColl.getAnnotationClazz())) {
               annoMethodsColl.add(method);
            }
         }
      }
      // A super interface shared by several given interfaces is visited once per path. The buckets
      // are sets, so a repeat visit adds nothing twice.
      for (Class superIFace : iFace.getInterfaces()) {
         initFromMethodAnnotations(superIFace);
      }
   }
   
   
   /**
    * Second pass -- find methods from all interfaces annotated with an annotation and the
    * annotation presence applied to the interface. These are then all members of the class 
    * of this annotation. Note, that the method annotation has precedence over an interface 
    * annotation and is processed before this step.
    */
   private void initFromInterfaceAnnotations()
   {
      for (Class iFace : _iFaces) {
         initFromInterfaceAnnotations(iFace);
      }
   }
   
   
   /**
    * Second pass -- find methods from all interfaces annotated with an annotation and the
    * annotation presence applied to the interface. These are then all members of the class 
    * of this annotation. Note, that the method annotation has precedence over an interface 
    * annotation and is processed before this step.
    */
   private void initFromInterfaceAnnotations(Class iFace)
   {
      for (AnnotatedMethodsCollection annoMethodsColl : _annotationToMethodsCollMap.values()) {
         // An interface annotation covers only the methods declared on that interface. Methods of
         // its super interfaces are judged by their own annotations in the recursion.
         if (iFace.isAnnotationPresent(annoMethodsColl.getAnnotationClazz())) {
            for (Method method : iFace.getDeclaredMethods()) {
               if (!isAnyAnnotationAssignedToMethod(method)) {
                  annoMethodsColl.add(method);
               }
            }
         }
      }
      for (Class superIFace : iFace.getInterfaces()) {
         initFromInterfaceAnnotations(superIFace);
      }
   }
   
   
   /**
    * Third pass -- find all remaining methods that are part of the mapping by forcing 
    * them into the default channel.
    */
   private void initFromDefaultAnnotation()
   {
      for (Class iFace : _iFaces) {
         initFromDefaultAnnotation(iFace);
      }
   }
   
   
   /**
    * Third pass -- find all remaining methods that are part of the mapping by forcing 
    * them into the default channel.
    */
   private void initFromDefaultAnnotation(Class iFace)
   {
      // Null when there is no default annotation; in that case it is never dereferenced.
      AnnotatedMethodsCollection annoMethodsDefaultAnnoColl = _annotationToMethodsCollMap.get(_defaultAnnotationClazz);
      for (Method method : iFace.getDeclaredMethods()) {
         if (!isAnyAnnotationAssignedToMethod(method)) {
            if (_defaultAnnotationClazz == null) {
               // if there is no default annotation, we can't place the method in any of the
               // mined lists. Right now it qualifies as unannotated, but this can still be
               // changed later by data mined in other interfaces
               if (!_unannotatedMethods.contains(method)) {
                  _unannotatedMethods.add(method);
               }
            }
            else if (isAnySignatureAssigned(method)) {
               // a method of this signature is annotated in a derived/super interface, whose
               // annotation adjustUnannotatedMethods then gives to this one as well
               _unannotatedMethods.add(method);
            }
            else {
               // if the default annotation is specified, we can just place the method in there
               annoMethodsDefaultAnnoColl.add(method);
            }
         }
      }
      for (Class superIFace : iFace.getInterfaces()) {
         initFromDefaultAnnotation(superIFace);
      }
   }
   
   
   /**
    * Compares Method objects, so a method with the same signature from another interface does not
    * count as assigned.
    */
   private boolean isAnyAnnotationAssignedToMethod(Method method)
   {
      for (AnnotatedMethodsCollection annoMethodsColl : _annotationToMethodsCollMap.values()) {
         if (annoMethodsColl.containsMethod(method)) {
            return true;
         }
      }
      return false;
   }
   
   private boolean isAnySignatureAssigned(Method method)
   {
      String signature = ReflectUtils.computeSignature(method);
      for (AnnotatedMethodsCollection annoMethodsColl : _annotationToMethodsCollMap.values()) {
         if (annoMethodsColl.getSignatures().contains(signature)) {
            return true;
         }
      }
      return false;
   }
   

   /**
    * This method throws IllegalArgumentException if it finds any methods which have the same signatures but
    *  have been annotated by more than one annotations.   
    */
   private void checkAnnotationConflictBySignature()
   {
      // Each pair of buckets is compared in both orders, and the first shared signature aborts
      // construction. The default pass never causes this, since it leaves a method whose
      // signature is already in a bucket to adjustUnannotatedMethods.
      for (Map.Entry<Class,AnnotatedMethodsCollection> outerAnnoMethodsCollEntry : _annotationToMethodsCollMap.entrySet()) {
         Class outerAnnoClazz = outerAnnoMethodsCollEntry.getKey();
         for (Map.Entry<Class,AnnotatedMethodsCollection> innerAnnoMethodsCollEntry : _annotationToMethodsCollMap.entrySet()) {
            Class innerAnnoClazz = innerAnnoMethodsCollEntry.getKey();
            if (innerAnnoClazz.equals(outerAnnoClazz)) {
               continue;
            }
            String conflictingMethodSig = findFirstIntersectingValue(outerAnnoMethodsCollEntry.getValue().getSignatures(),
                                                                     innerAnnoMethodsCollEntry.getValue().getSignatures());
            if (conflictingMethodSig != null) {
               log.info("conflict found ************************");
               throw new IllegalArgumentException("Method with signature '" + conflictingMethodSig + "' has been " +
                  "declared with conflicting annotations: " + outerAnnoClazz.getName() + " and " + innerAnnoClazz.getName());
            }
         }
      }
   }

   
   /**
    * This method returns all of those methods that were found in the interfaces provided without any channel 
    * annotation. This is only possible when defaultAnnotation was 'null' (indicating that there is no default channel).
    * Otherwise, there is no simple means of partitioning methods into channels. 
    *
    * @return -- a collection of methods that have been found in the interfaces but not assigned any channel annotations.
    * This collection will be always empty when defaultAnnotationClazz param in constructor is not null.
    */
   public Collection<Method> getUnannotatedMethods()
   {
      // A read-only view of the internal list.
      return Collections.unmodifiableList(_unannotatedMethods);
   }
   
   
   /**
    * Returns the first element of values1 that is also in values2, in values1's iteration order.
    * Returns null when there is none or either set is empty.
    */
   private static String findFirstIntersectingValue(Set<String> values1, Set<String> values2)
   {
      for (String value1 : values1) {
         if (values2.contains(value1)) {
            return value1;
         }
      }
      return null;
   }

   
   /**
    * Since we know that the derived/super interfaces contain methods that have signatures that are commons
    * with some methods added to the 'unannotated' list, we can now transfer those methods to their correct
    * annotation buckets.
    */
   private void adjustUnannotatedMethods()
   {
      // Indices are collected in ascending order, since i only grows.
      ArrayList<Integer> removeList = new ArrayList<Integer>();
      for (int i=0; i<_unannotatedMethods.size(); ++i) {
         Method unannotatedMethod = _unannotatedMethods.get(i);
         // The conflict check guarantees that a signature sits in at most one bucket, so the first
         // match settles the annotation.
         for (Method annotatedMethod : _methodToAnnotationMap.keySet()) {
            if (!ReflectUtils.computeSignature(unannotatedMethod).equals(ReflectUtils.computeSignature(annotatedMethod))) {
               continue;
            }
            // now we know that we have two methods that matched signatures. replicate the specified annotation for this method.
            removeList.add(Integer.valueOf(i));
            Class annotationClazz = _methodToAnnotationMap.get(annotatedMethod);
            _methodToAnnotationMap.put(unannotatedMethod, annotationClazz);
            AnnotatedMethodsCollection annoMethodsColl = _annotationToMethodsCollMap.get(annotationClazz);
            annoMethodsColl.add(unannotatedMethod);
            // no point in looking for more than one match, so jump off
            break;
         }
      }  // for
      int count = removeList.size();
      // Removal runs from the highest index down so that earlier indices stay valid. E.g. for
      // indices [1, 3], removing 1 first would shift the method at 3 to index 2.
      for (int i=count; i>0; --i) {
         Method method = _unannotatedMethods.remove(removeList.get(i-1).intValue());
         log.info("Unannotated method (" + method + ") transfered from the un-annotated list to annotated method map " +
                  "because another method of the same signature found in super/derived interface.");
         if (log.isDebugEnabled()) {
            log.debug("Unannotated method (" + method + ") transfered from the un-annotated list to annotated method map " + 
                     "because another method of the same signature found in super/derived interface.");
         }
      }
   }

   
   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      boolean firstAnnotation = true;
      // Bucket order follows the HashMap and may differ between runs. Signatures are shown, not
      // declaring interfaces.
      for (AnnotatedMethodsCollection annoMethodsColl : _annotationToMethodsCollMap.values()) {
         if (!firstAnnotation) {
            sb.append("; ");
         }
         sb.append(annoMethodsColl.getAnnotationClazz().getSimpleName());
         sb.append(": ");
         sb.append(annoMethodsColl.getSignatures().toString());
         firstAnnotation = false;
      }  
      return sb.toString();
   }

}
