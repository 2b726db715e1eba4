/*
 * Stand-in for Azkaban's job base class (azkaban.common.jobs.AbstractJob), which no registry
 * serves: a named job whose run() the caller invokes, logging through log4j.
 */
package azkaban.common.jobs;

import org.apache.log4j.Logger;

public abstract class AbstractJob {
    private final Logger log;

    protected AbstractJob(String id) {
        this.log = Logger.getLogger(id);
    }

    public abstract void run() throws Exception;

    protected void info(String message) {
        log.info(message);
    }
}
