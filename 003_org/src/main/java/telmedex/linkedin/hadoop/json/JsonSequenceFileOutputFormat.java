/*
 * Opens a sequence-file writer into the task attempt's work file for each call and wraps it in a
 * RecordWriter that appends every BytesWritable pair unchanged. The two schema strings are read
 * from the job configuration once, when the writer is created, and stored in the file header.
 * Compression follows the job's output-compression settings. Calling close on the returned writer
 * closes the underlying file.
 */
package telmedex.linkedin.hadoop.json;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.DefaultCodec;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.SequenceFileOutputFormat;
import org.apache.hadoop.util.ReflectionUtils;

/**
 * Writes serialized JSON key/value pairs as a sequence file of BytesWritable pairs. The schemas set
 * in the job configuration as "output.key.schema" and "output.value.schema" go into the file's
 * metadata as "key.schema" and "value.schema", where readers find them.
 */
public class JsonSequenceFileOutputFormat extends SequenceFileOutputFormat<BytesWritable, BytesWritable> {

	@Override
	public RecordWriter<BytesWritable, BytesWritable> getRecordWriter(TaskAttemptContext context)
			throws IOException, InterruptedException
	{
		Configuration conf = context.getConfiguration();
		SequenceFile.Metadata meta = new SequenceFile.Metadata();
		// A missing schema setting is stored as an empty string, so both metadata keys are present
		// even when the job sets no schema.
		meta.set(new Text("key.schema"), new Text(conf.get("output.key.schema", "")));
		meta.set(new Text("value.schema"), new Text(conf.get("output.value.schema", "")));

		// Without output compression the file is written uncompressed and codec stays null. With
		// it, the type (record or block) and the codec class come from the job, with DefaultCodec
		// when no class is set.
		SequenceFile.CompressionType type = SequenceFile.CompressionType.NONE;
		CompressionCodec codec = null;
		if (getCompressOutput(context)) {
			type = getOutputCompressionType(context);
			codec = ReflectionUtils.newInstance(getOutputCompressorClass(context, DefaultCodec.class), conf);
		}
		// The empty extension keeps the standard part-file name, inside the task attempt's work
		// directory.
		Path file = getDefaultWorkFile(context, "");
		// The metadata must be passed at creation because a sequence file writes its header,
		// metadata included, when it is opened.
		final SequenceFile.Writer out = SequenceFile.createWriter(conf, SequenceFile.Writer.file(file),
				SequenceFile.Writer.keyClass(BytesWritable.class), SequenceFile.Writer.valueClass(BytesWritable.class),
				SequenceFile.Writer.compression(type, codec), SequenceFile.Writer.metadata(meta));

		return new RecordWriter<BytesWritable, BytesWritable>() {
			@Override
			public void write(BytesWritable key, BytesWritable value) throws IOException {
				out.append(key, value);
			}

			@Override
			public void close(TaskAttemptContext context) throws IOException {
				// The context argument is not used; closing only closes the sequence file.
				out.close();
			}
		};
	}
}
