/*
 * Publishes a ThreadPoolExecutor over JMX as an open MBean. init exposes eleven attributes whose
 * names match the getters below, plus one setCorePoolSize operation, and each getter and the
 * operation delegate directly to the held executor. The executor must be supplied through the
 * constructor or setExecutor before any attribute is read.
 */
package org.lorleto.util.concurrent;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenMBeanOperationInfo;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfo;
import javax.management.openmbean.OpenMBeanParameterInfoSupport;
import javax.management.openmbean.SimpleType;

import org.lorleto.util.jmx.AbstractOpenMBean;

public class ThreadPoolExecutorMBean extends AbstractOpenMBean {

	/**
	 * This stays null after the description-only constructor until setExecutor is called; every
	 * delegating method then throws NullPointerException.
	 */
	private ThreadPoolExecutor _executor;

	public ThreadPoolExecutorMBean(String description) throws MBeanException {
		this(description, null);
	}

	public ThreadPoolExecutorMBean(String description, ThreadPoolExecutor exec) throws MBeanException {
		super(description);
		_executor = exec;
	}

	/**
	 * Sets the executor that the attributes and the operation read and change, which the
	 * description-only constructor leaves unset.
	 */
	public void setExecutor(ThreadPoolExecutor exec) {
		_executor = exec;
	}

	public void init() {
		// A single try covers every registration, so a failure prints its stack trace and skips
		// everything after it, leaving the bean only partly exposed.
		try {

			exposeAttribute("activeCount", "Returns the approximate number of threads that are actively executing tasks.");
			exposeAttribute("completedTaskCount", "Returns the approximate total number of tasks that have completed execution");
			exposeAttribute("corePoolSize", "the core number of threads");
			// Matches getKeepAliveTime, which reports seconds; TimeUnit conversion truncates, so a
			// 1500 ms keep-alive shows as 1.
			exposeAttribute("keepAliveTime", "keep idle thread in pool this long, in seconds");
			exposeAttribute("largestPoolSize", "what was the largest thread pool size seen");
			exposeAttribute("maximumPoolSize", "maximum pool size");
			exposeAttribute("poolSize", "current pool size");
			exposeAttribute("taskCount", "Returns the approximate total number of tasks that have been scheduled for execution");
			exposeAttribute("shutdown", "whether this thread pool executor was shut down");
			exposeAttribute("terminated", "whether this thread pool executor was terminated");
			exposeAttribute("terminating", "whether this thread pool executor is in process of terminating ");

			// methods...
			OpenMBeanParameterInfoSupport paramInfo = new OpenMBeanParameterInfoSupport("corePoolSize",
					"size of the core thread pool", SimpleType.INTEGER);
			// The operation name and its single INTEGER parameter correspond to
			// setCorePoolSize(int) below; the VOID return and ACTION impact describe a
			// state-changing call with no result.
			OpenMBeanOperationInfo info = new OpenMBeanOperationInfoSupport("setCorePoolSize",
					"set size of the core pool", new OpenMBeanParameterInfo[]{paramInfo}, SimpleType.VOID,
					MBeanOperationInfo.ACTION);
			exposeOperation(info);
		}
		catch (OpenDataException e) {
			e.printStackTrace();
		}
		catch (AttributeNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean isTerminating() {
		return _executor.isTerminating();
	}

	public boolean isTerminated() {
		return _executor.isTerminated();
	}

	public boolean isShutdown() {
		return _executor.isShutdown();
	}

	public long getTaskCount() {
		return _executor.getTaskCount();
	}

	public int getPoolSize() {
		return _executor.getPoolSize();
	}

	public int getMaximumPoolSize() {
		return _executor.getMaximumPoolSize();
	}

	public int getLargestPoolSize() {
		return _executor.getLargestPoolSize();
	}

	/**
	 * This is an approximate value, because the executor counts threads while tasks start and
	 * finish.
	 */
	public int getActiveCount() {
		return _executor.getActiveCount();
	}

	public long getCompletedTaskCount() {
		return _executor.getCompletedTaskCount();
	}

	public int getCorePoolSize() {
		return _executor.getCorePoolSize();
	}

	public long getKeepAliveTime() {
		return _executor.getKeepAliveTime(TimeUnit.SECONDS);
	}

	public void setCorePoolSize(int newSize) {
		// ThreadPoolExecutor rejects a negative size with IllegalArgumentException. Lowering the
		// size lets excess threads end when idle, and raising it may start new threads for queued
		// tasks.
		_executor.setCorePoolSize(newSize);

	}
}
