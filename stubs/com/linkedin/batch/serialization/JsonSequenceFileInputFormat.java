/*
 * Stand-in for the batch library's old-API input format of JSON sequence files
 * (com.linkedin.batch.serialization.JsonSequenceFileInputFormat), which no registry serves:
 * reads sequence files of BytesWritable key/value pairs.
 */
package com.linkedin.batch.serialization;

import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapred.SequenceFileInputFormat;

public class JsonSequenceFileInputFormat extends SequenceFileInputFormat<BytesWritable, BytesWritable> {
}
