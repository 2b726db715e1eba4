/*
 * Stand-in for the batch library's Hadoop job base class (com.linkedin.batch.jobs.AbstractHadoopJob),
 * which no registry serves: an Azkaban job built from a name and its Props.
 */
package com.linkedin.batch.jobs;

import azkaban.common.jobs.AbstractJob;
import azkaban.common.utils.Props;

public abstract class AbstractHadoopJob extends AbstractJob {
    /** The jobs read their props themselves; the name names the job's log. */
    public AbstractHadoopJob(String name, Props props) {
        super(name);
    }
}
