/*
 * Builds each JobProcessor reflectively through the class's no-argument constructor, wrapping
 * reflection failures in JobProcessorCreationFailedException with only the message text;
 * destroyJobProcessor does nothing.
 */
package org.lorleto.util;

public class ClassJobProcessorFactory implements JobProcessorFactory {

    private final Class _class;
    
    public ClassJobProcessorFactory(Class clazz) {
        _class = clazz;
    }
    
    public JobProcessor createJobProcessor() throws JobProcessorCreationFailedException {
        try {
            return (JobProcessor)_class.newInstance();
        } catch(InstantiationException ex) {
            throw new JobProcessorCreationFailedException(ex.toString());
        } catch(IllegalAccessException ex) {
            throw new JobProcessorCreationFailedException(ex.toString());            
        }
    }

    public void destroyJobProcessor(JobProcessor processor) {
    }
}
