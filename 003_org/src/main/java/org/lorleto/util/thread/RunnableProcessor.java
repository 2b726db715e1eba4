/*
 * Handles each job by casting it to Runnable and calling run().
 */
package org.lorleto.util.thread;

import org.lorleto.util.JobProcessor;

public class RunnableProcessor extends JobProcessor
{
    @Override
    protected void processJob(Object job)
    {
        ((Runnable) job).run();
    }
}
