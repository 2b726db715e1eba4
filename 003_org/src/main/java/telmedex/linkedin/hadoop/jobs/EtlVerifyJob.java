/*
 * Checks the freshness of HDFS datasets as an Azkaban job. run reads a JSON array of entries from
 * verify.spec. For each entry, checkEtl lists the source directory, treats the name of its
 * highest-sorting visible child as a timestamp, and compares that timestamp's age in days with the
 * entry's tolerance. Every entry is checked and logged, and run throws at the end if any check
 * failed.
 */
package telmedex.linkedin.hadoop.jobs;

import azkaban.common.jobs.AbstractJob;
import azkaban.common.utils.Props;

import telmedex.linkedin.hadoop.HadoopUtils;

import java.util.Arrays;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The EtlVerifyJob verifies whether given HDFS paths are fresh up to a configured limit.
 * 
 * Nothing gets written to disk by this job.
 * 
 * To configure a list of paths to validate, add a property called "verify.spec" which contains
 * a JSON array like:
 *
 * [
 *   {
 *    "source" : "/foo/bar/#LATEST",
 *    "tolerance.in.days" : 4
 *   },
 *   {
 *    "source" : "/cat/dog/12345/monkey",
 *    "tolerance.in.days" : 10
 *   }
 * ]
 */
public class EtlVerifyJob extends AbstractJob
{
	private final static Logger logger = Logger.getLogger(EtlVerifyJob.class);
	
  private final Props props;
  
  private final static String VERIFY_SPEC = "verify.spec";
  
  private Configuration config;

  /**
   * Only trimmed off the end of a source path; the directory that remains is the one listed.
   */
  public final static String LATEST_SUFFIX = "#LATEST";
  
  /**
   * Children of a source must be named in this form; the zero-padded fields make the lexicographic
   * order of names match time order.
   */
  public static String COMMON_FILE_DATE_PATTERN = "yyyy-MM-dd-HH-mm";
	
  public EtlVerifyJob(String name, Props props) {
	    super(name);
	    this.props = props;
  }
  
  @Override
  public void run() throws Exception {	
	  info(String.format("Starting %s", getClass().getSimpleName()));
	  info(String.format("Current time: %s", new DateTime()));
	  
	  if (props.get(VERIFY_SPEC) == null) {
		  throw new IllegalArgumentException(String.format("no verify spec [%s] specified.", VERIFY_SPEC));	  
	  }

	  // The Hadoop configuration is built from the job properties and kept in a field because
	  // checkEtl reads it for each entry.
	  config = HadoopUtils.createConfigurationFromProps(props.toProperties());
        
	  JSONArray exportSpec = new JSONArray(props.getString(VERIFY_SPEC));
	  
	  boolean success = true;
	  
	  for (int i=0; i< exportSpec.length(); i++)
	  {
		  JSONObject obj = (JSONObject)exportSpec.get(i);
		  String source = (String)obj.get("source");
		  // getInt throws if tolerance.in.days is missing or not numeric, which ends the run
		  // before later entries are checked; ignore.failures is optional and defaults to false.
		  Integer toleranceInDays = obj.getInt("tolerance.in.days");
		  boolean ignoreFailures = false;
		  if (obj.has("ignore.failures")) {
			  ignoreFailures = obj.getBoolean("ignore.failures");
		  }
		  // checkEtl is placed before the && so it still runs for every entry after a failure;
		  // with success first, short-circuiting would skip the remaining checks.
		  success = checkEtl(source,toleranceInDays, ignoreFailures) && success;
	  }
	  
	  if (!success) {
		  throw new Exception("One or more paths failed verification");
	  }
  }
  
  private boolean checkEtl(String source, Integer toleranceInDays, boolean ignoreFailures) throws Exception {
	  logger.info(String.format("Verifying %s is fresh by at least %d days", source, toleranceInDays));
	  	    
	  FileSystem fs = FileSystem.get(config);
	    
	  // Hides names that begin with _ or ., so marker and hidden files cannot be taken as the
	  // latest entry.
	  PathFilter filter = new PathFilter()
	  {
		  @Override
		  public boolean accept(Path path)
		  {
			  return !path.getName().startsWith("_") && !path.getName().startsWith(".");
		  }
	  };
	    
	  if (source.endsWith(LATEST_SUFFIX)) {
		  source = source.substring(0, source.length() - LATEST_SUFFIX.length());
	  }  
	  
	  FileStatus[] statuses = fs.listStatus(new Path(source),filter);
	  
	  boolean success = true;
	  
	  if (statuses != null && statuses.length > 0) {
		  // FileStatus sorts by path, so the last element has the lexicographically greatest name.
		  Arrays.sort(statuses);
		  
		  // this is the latest timestamp we have
		  Path latestPath = statuses[statuses.length - 1].getPath();
		  
		  // this is the last time it was updated
		  // TODO maybe add some more logic to look at the _SUCCESS file?
		  DateTimeFormatter formatter = DateTimeFormat.forPattern(COMMON_FILE_DATE_PATTERN);
		  // A name that does not match the pattern makes parseDateTime throw, which aborts the
		  // whole run instead of failing just this entry.
		  DateTime latestDateTime = formatter.parseDateTime(latestPath.getName());
		  DateTime now = new DateTime();
		  
		  // Converts milliseconds to fractional days: 129,600,000 ms gives 129,600 s, then 36 h,
		  // then 1.5 days, which fails a tolerance of 1 and passes a tolerance of 2; a value equal
		  // to the tolerance still passes because the test is strict.
		  double stalenessInDays = (now.getMillis() - latestDateTime.getMillis()) / 1000.0 / 3600.0 / 24.0;
		  
		  logger.info(String.format("Latest date: %s (%.2f days old)", latestDateTime, stalenessInDays));
		  
		  if (stalenessInDays > toleranceInDays) {
			  info(String.format("Data is too old!  Latest data is %.2f days old.  The maximum age is %d days.", stalenessInDays, toleranceInDays));
			  
			  // ignore.failures only excuses stale data; a missing or empty source below fails
			  // regardless.
			  success = ignoreFailures;

			  if (ignoreFailures) {
				  info("Path has failed verification but failure will be ignored due to override");
			  }
		  }
	  }
	  else {
		  info(String.format("No data found for %s", source));
		  success = false;
	  }
	  
	  return success;
  }
}
