package com.linkedin.util;

/**
 * 
 * Exception which is thrown when an operation is attempted and the queue is
 * empty.
 * 
 */
public class EmptyQueueException extends RuntimeException
{
}
