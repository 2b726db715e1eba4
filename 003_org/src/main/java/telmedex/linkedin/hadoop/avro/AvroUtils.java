/*
 * Helpers for Avro-based MapReduce jobs. One method sets a job to read Avro key input and write
 * BytesWritable pairs through JsonSequenceFileOutputFormat, and stores the output key and value
 * schemas in the job configuration. The other finds the first file under a path and returns the
 * Avro schema held in that file's header.
 */
package telmedex.linkedin.hadoop.avro;

import telmedex.linkedin.hadoop.LatestExpansionFunction;
import telmedex.linkedin.hadoop.json.JsonSequenceFileOutputFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.mapreduce.AvroKeyInputFormat;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Job;
import org.apache.log4j.Logger;

public class AvroUtils {
  private static final Logger logger = Logger.getLogger(AvroUtils.class);

	public static void setupJob(Job job, String outputKeySchema, String outputValueSchema) {
    job.setOutputKeyClass(BytesWritable.class);
    job.setOutputValueClass(BytesWritable.class);
    job.setInputFormatClass(AvroKeyInputFormat.class);
    job.setOutputFormatClass(JsonSequenceFileOutputFormat.class);

    Configuration conf = job.getConfiguration();
    // The two schema strings are stored as plain configuration values under output.key.schema and
    // output.value.schema; nothing here parses or checks them.
    conf.set("output.key.schema", outputKeySchema);
    conf.set("output.value.schema", outputValueSchema);
	}

	public static Schema getSchemaFromLocation(String inputPath)  throws IOException {
		Configuration conf = new Configuration();		
		FileSystem fs = FileSystem.get(conf);
		LatestExpansionFunction lef = new LatestExpansionFunction(fs, logger);
		// The path is rewritten by LatestExpansionFunction before any listing, so the search
		// starts from the rewritten location.
		inputPath = lef.apply(inputPath);
		Path path = new Path(inputPath);
		Path firstFilePath = null;
		LinkedList<Path> stack = new LinkedList<Path>();
		stack.add(path);
		// The list works as a stack because poll takes from the head and push adds to the head, so
		// the walk is depth-first and the last listed child of a directory is visited first; the
		// loop stops at the first plain file, and empty directories add nothing.
		while (firstFilePath == null && stack.isEmpty() == false ) {
			Path currentPath = stack.poll();
			if (fs.isDirectory(currentPath)) {
				FileStatus[] statuses = fs.listStatus(currentPath);
				for (FileStatus fileStatus : statuses) {
					stack.push(fileStatus.getPath());
				}				
			}
			else if (fs.isFile(currentPath)) {
				firstFilePath = currentPath;
			}
		}
		if (firstFilePath == null) {
			throw new IOException("No files can be found at " + inputPath + " and therefore no Avro Schema can be retrieved");
		}
		// Only the container header is read: DataFileStream parses the schema when it is built,
		// and the stream is closed without reading any records; if header parsing fails, the raw
		// stream is closed before the exception is rethrown.
		GenericDatumReader<Object> avroReader = new GenericDatumReader<Object>();
		InputStream hdfsInputStream = fs.open(firstFilePath);
		DataFileStream<Object> avroDataStream;
		try {
			avroDataStream = new DataFileStream<Object>(hdfsInputStream, avroReader);
		} catch (IOException e) {
			hdfsInputStream.close();
			throw e;
		}
		Schema ret = avroDataStream.getSchema();		  
		avroDataStream.close();
		return ret;
	}

	
}
