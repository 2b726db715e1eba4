package telmedex.linkedin.hadoop.json;

import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.lib.input.SequenceFileInputFormat;

/**
 * Reads the sequence files of serialized JSON key/value pairs that {@link JsonSequenceFileOutputFormat}
 * writes, as BytesWritable pairs; the schemas stay in the files' metadata.
 */
public class JsonSequenceFileInputFormat extends SequenceFileInputFormat<BytesWritable, BytesWritable> {
}
