/*
 * Sets a MapReduce job's output key and value classes to BytesWritable and its input and output
 * formats to JsonSequenceFileInputFormat and JsonSequenceFileOutputFormat, then records the two
 * schema strings in the job configuration.
 */
package telmedex.linkedin.hadoop.json;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Job;

public class JsonUtils {
	
	public static void setupJob(Job job, 
				String outputKeySchema,
				String outputValueSchema)
	{ 
		
		// set input and output format
		job.setOutputKeyClass(BytesWritable.class);
		job.setOutputValueClass(BytesWritable.class);
		job.setInputFormatClass(JsonSequenceFileInputFormat.class);
		job.setOutputFormatClass(JsonSequenceFileOutputFormat.class);
		
		Configuration conf = job.getConfiguration();
		
		conf.set("output.key.schema", outputKeySchema);
		conf.set("output.value.schema", outputValueSchema);
		
	}
	
}
