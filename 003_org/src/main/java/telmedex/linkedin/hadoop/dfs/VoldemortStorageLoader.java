/*
 * Streams key/value pairs from every input split of a path, one split at a time, using
 * JsonSequenceFileInputFormat through the old mapred API without running a job. The constructor
 * computes all splits up front. next drains the current record reader; when it runs dry, it closes
 * that reader and opens one for the next split, until none remain. A reporter that does nothing
 * satisfies the record-reader factory.
 */
package telmedex.linkedin.hadoop.dfs;

import com.linkedin.batch.serialization.JsonSequenceFileInputFormat;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapred.Counters;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;

public class VoldemortStorageLoader
{
  JobConf conf = new JobConf();
	FileInputFormat inputFormat;

    private final List<InputSplit> inputSplits;
    private RecordReader rr = null;

    protected VoldemortStorageLoader(String path, Configuration config) throws IOException
    {
    	JobConf conf = new JobConf(config);
    	this.conf = conf;
    	inputFormat = new JsonSequenceFileInputFormat();
        JsonSequenceFileInputFormat.setInputPaths(conf, path);
        // getSplits receives 1 as its split-count hint, and the array is copied into a LinkedList
        // so that consumed splits can be removed from the front.
        inputSplits =  new LinkedList<InputSplit>(Arrays.asList(inputFormat.getSplits(conf, 1)));
    }
    
    public static VoldemortStorageLoader loadLocalData(String path) throws IOException {
	    JobConf jobConf = new JobConf();
	    jobConf.set("mapred.job.tracker", "local");
	    jobConf.set("fs.default.name", "file:///");
        return new VoldemortStorageLoader(path, jobConf);
    }

    /**
     * Returns false, with rr left null, once the split list is empty; the previous reader is
     * closed first, so at most one split is open at a time.
     */
    protected boolean nextRecordReader() throws IOException
    {
        if(rr!= null)
        {
            rr.close();
            rr = null;
        }

        if(this.inputSplits.isEmpty()) return false;

        final InputSplit split = this.inputSplits.get(0);
        this.rr = this.inputFormat.getRecordReader(split, conf, new MyReporter());
        this.inputSplits.remove(0);

        return true;
    }

    /**
     * Loops instead of testing once so that splits with no records are skipped: with splits
     * holding 0, 0 and 3 records, the first call opens three readers before returning true.
     */
    public boolean next(BytesWritable key, BytesWritable value) throws IOException
    {
        while(true)
        {
            if(this.rr != null && this.rr.next(key, value)) return true;
            if(!nextRecordReader()) return false;
        }
    }
    
    /**
     * A reporter with no effect: status, counter and progress calls are dropped, and counter and
     * split lookups return null.
     */
    private class MyReporter implements Reporter {
		@Override
		public void setStatus(String status) {
		}
		@Override
		public Counters.Counter getCounter(Enum<?> name) {
			return null;
		}
		@Override
		public Counters.Counter getCounter(String group, String name) {
			return null;
		}
		@Override
		public void incrCounter(Enum<?> key, long amount) {
		}
		@Override
		public void incrCounter(String group, String counter, long amount) {	
		}
		@Override
		public InputSplit getInputSplit()
				throws UnsupportedOperationException {
			return null;
		}
		@Override
		public void progress() {
		}
		@Override
		public float getProgress() {
			return 0;
		}
	}
}
