/*
 * Runs a Pig script that builds aggregate data for an hourly window and records each attempt as an
 * empty marker file in an output folder. The constructor copies settings from Props into static
 * fields. run compares the latest watermark from a cluster info URL with the newest success,
 * failure and running markers on HDFS to choose the window. It then writes a running marker, runs
 * the script through executePigScript and writes a success marker; on an error it may write a
 * failure marker and then exits with -1. dropDoneFile creates each marker.
 */
package com.linkedin.pinot.hadoop.creators;

import azkaban.common.utils.Props;

import com.linkedin.batch.jobs.AbstractHadoopJob;
import com.linkedin.pinot.hadoop.utils.LatestSegmentRefreshWatermarkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.FsAction;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.log4j.Logger;
import org.apache.pig.ExecType;
import org.apache.pig.PigServer;
import org.apache.pig.backend.hadoop.datastorage.ConfigurationUtil;
import org.apache.pig.scripting.BoundScript;
import org.apache.pig.scripting.Pig;
import org.apache.pig.scripting.ScriptEngine;
import org.apache.pig.scripting.ScriptPigContext;
import org.apache.pig.tools.pigstats.PigStats;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GenerateAggregateData extends AbstractHadoopJob{


    /**
     * Marker states; each one begins a marker name and is passed to getHDFSMaxWaterMark to find
     * the newest marker in that state.
     */
    private static String SUCCESS = "success";
    private static String FAILURE = "failure";
    private static String RUNNING = "running";
    private static String OUTPUT_DIR = "outputDir";
    private static String START_DATE_HOUR = "startDateHour";
    private static String END_DATE_HOUR = "endDateHour";
    private static String PINOT_AGG_GENERATOR = "PinotAggDataGenerator";
    private static String JOB_NAME="jobName";
    /**
     * Ten-digit year-month-day-hour form that the start.date.hour and end.date.hour settings must
     * follow.
     */
    private static String DATE_FORMAT="yyyyMMddHH";
    /**
     * Parameters bound into the Pig script: start hour, end hour, output directory and job name.
     */
    private Map<String, Object> argMap = new HashMap<String, Object>();

    /**
     * These are static, so each job constructed overwrites the values that every instance reads.
     */
    private static String PATH_TO_PIG_SCRIPT;
    private static String DEPS_JAR_PATH;
    private static String PATH_TO_PIG_OUTPUT;
    private static String PATH_TO_OUTPUT;
    private static String START_WATERMARK;
    private static String END_WATERMARK;
    private static String CLUSTER_NAME;
    private static String COLLECTION_NAME;
    private static String CLUSTER_INFO_URL;
    Configuration config;
    private static final Logger LOGGER = Logger.getLogger(GenerateAggregateData.class);
    private static Props prop;

    public GenerateAggregateData(String name, Props props) {
        super(name, props);
        prop = props;
        config = new Configuration();
        // When the environment names a delegation token file, the configuration points at it so
        // that file system and Pig calls can use those credentials.
        if (System.getenv("HADOOP_TOKEN_FILE_LOCATION") != null) {
            config.set("mapreduce.job.credentials.binary", System.getenv("HADOOP_TOKEN_FILE_LOCATION"));
        }
        PATH_TO_PIG_SCRIPT = props.getString("path.to.pigscript");
        PATH_TO_PIG_OUTPUT = props.getString("path.to.pigoutput");
        PATH_TO_OUTPUT = props.getString("path.to.output");
        START_WATERMARK = props.getString("start.date.hour");
        END_WATERMARK = props.getString("end.date.hour");
        CLUSTER_NAME = props.getString("cluster.name");
        COLLECTION_NAME = props.getString("collection.name");
        CLUSTER_INFO_URL = props.getString("cluster.info.url");;
    }

    @Override
    public void run() throws Exception {

        // These are the configured defaults, kept only when no watermark-based window replaces
        // them; a non-numeric value throws here, before the try, so no marker is written.
        Long startDateHour = new Long(START_WATERMARK);
        Long endDateHour = new Long(END_WATERMARK);
        // This becomes true only once a failure marker is wanted: after the running marker is
        // written, or when a previous run appears unfinished.
        boolean dropFailureDoneFile = false;
        StringBuilder doneFileName = new StringBuilder();
        String startDateHourPacific = null;
        String endDateHourPacific = null;
        DateTime dateHourNow = new DateTime();
        DateTimeFormatter format = DateTimeFormat.forPattern(DATE_FORMAT);
        // Marker-name times default to the configured hours, parsed in the default zone and
        // shifted to UTC before formatting.
        String startTime = LatestSegmentRefreshWatermarkUtil.getDateHourFormattedString(format.parseDateTime(START_WATERMARK).withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone("UTC"))));
        String endTime = LatestSegmentRefreshWatermarkUtil.getDateHourFormattedString(format.parseDateTime(END_WATERMARK).withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone("UTC"))));


        try{
            DateTime maxZookeeperDateTime = LatestSegmentRefreshWatermarkUtil.getLatestWatermark(CLUSTER_INFO_URL);
            LOGGER.info("maxZookeeperDateTime: " + maxZookeeperDateTime);
            DateTime maxHDFSSuccessDateTime = LatestSegmentRefreshWatermarkUtil.getHDFSMaxWaterMark(PATH_TO_OUTPUT, SUCCESS);
            DateTime maxHDFSFailureDateTime = LatestSegmentRefreshWatermarkUtil.getHDFSMaxWaterMark(PATH_TO_OUTPUT, FAILURE);
            DateTime maxHDFSRunningDateTime = LatestSegmentRefreshWatermarkUtil.getHDFSMaxWaterMark(PATH_TO_OUTPUT, RUNNING);

            LOGGER.info("maxHDFSSuccessDateTime: " + maxHDFSSuccessDateTime);
            LOGGER.info("maxHDFSFailureDateTime: " + maxHDFSFailureDateTime);
            LOGGER.info("maxHDFSRunningDateTime: " + maxHDFSRunningDateTime);

            // With both watermarks present, the window starts one hour after the newest success
            // marker and ends two hours before now; a newest success at hour 10 with now at hour
            // 14 gives hours 11 to 12.
            if(maxZookeeperDateTime != null && maxHDFSSuccessDateTime != null) {

                DateTime startDateTime = maxHDFSSuccessDateTime.plusHours(1);
                DateTime endDateTime = dateHourNow.minusHours(2);
                Hours hourDiff = Hours.hoursBetween(startDateTime, endDateTime);

                // A gap of more than 24 hours aborts the run; dropFailureDoneFile is still false
                // here, so no failure marker is written.
                if(hourDiff.getHours() > 24) {
                    throw new Exception("Difference between startDateTime("+startDateTime+") and endDateTime("+endDateTime+") is "+hourDiff);
                }

                startTime = LatestSegmentRefreshWatermarkUtil.getDateHourFormattedString(startDateTime);
                endTime = LatestSegmentRefreshWatermarkUtil.getDateHourFormattedString(endDateTime);

                // The Pig script gets the same window converted to Pacific time, while the marker
                // names use startTime and endTime.
                startDateHourPacific = LatestSegmentRefreshWatermarkUtil.getDateHourFormattedString(maxHDFSSuccessDateTime.plusHours(1).withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone("America/Los_Angeles"))));
                endDateHourPacific = LatestSegmentRefreshWatermarkUtil.getDateHourFormattedString(dateHourNow.minusHours(2).withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone("America/Los_Angeles"))));

                if(maxHDFSSuccessDateTime.isBefore(maxZookeeperDateTime)) {
                    throw new Exception("maxZookeeperDateTime,"+maxZookeeperDateTime + " is greater than maxHDFSDateTime, "+maxHDFSSuccessDateTime);
                }
                // A newest running marker later than both the newest success and the newest
                // failure is treated as an unfinished run, and a failure marker is still written
                // for this window.
                if(maxHDFSRunningDateTime.isAfter(maxHDFSSuccessDateTime) && maxHDFSRunningDateTime.isAfter(maxHDFSFailureDateTime)) {
                    dropFailureDoneFile = true;
                    throw new Exception("The job for DateTime, "+maxHDFSRunningDateTime + endDateHour +" is still running..");
                }
            }else if(maxZookeeperDateTime != null && maxHDFSSuccessDateTime == null) {
                throw new Exception("maxHDFSSuccessDateTime is null for maxZookeeperDateTime, "+maxZookeeperDateTime);
            }else if(maxHDFSSuccessDateTime != null && maxZookeeperDateTime == null) {
                throw new Exception("maxZookeeperDateTime is null for maxHDFSSuccessDateTime, "+maxHDFSSuccessDateTime);
            }

            // Both values are yyyyMMddHH numbers, so comparing them as longs orders them as times.
            startDateHour = (!StringUtils.isBlank(startDateHourPacific)) ? Long.parseLong(startDateHourPacific) : startDateHour.longValue();
            endDateHour = (!StringUtils.isBlank(endDateHourPacific)) ? Long.parseLong(endDateHourPacific) : endDateHour.longValue();

            if(startDateHour > endDateHour) {
                throw new Exception("startDateHour (Pacific) , "+startDateHour + " is greater than endDateHour (Pacific) ,"+endDateHour);
            }

            LOGGER.info("startDateHour(Pacific) =" + startDateHour + " endDateHour(Pacific) =" + endDateHour);

            argMap.put(START_DATE_HOUR, startDateHour);
            argMap.put(END_DATE_HOUR, endDateHour);
            argMap.put(OUTPUT_DIR, PATH_TO_PIG_OUTPUT);
            argMap.put(JOB_NAME, PINOT_AGG_GENERATOR);

            // Markers are named state_cluster_collection_start_end; dropDoneFile adds the "__"
            // prefix and the ".done" suffix.
            doneFileName.append(RUNNING).append("_").append(CLUSTER_NAME).append("_").append(COLLECTION_NAME).append("_").append(startTime).append("_").append(endTime);
            dropDoneFile(PATH_TO_OUTPUT, doneFileName.toString());

            // From here on, any failure, including one in the Pig run, leaves a failure marker.
            dropFailureDoneFile = true;
            executePigScript(argMap, PATH_TO_PIG_SCRIPT);

            doneFileName.delete(0, doneFileName.length());
            doneFileName.append(SUCCESS).append("_").append(CLUSTER_NAME).append("_").append(COLLECTION_NAME).append("_").append(startTime).append("_").append(endTime);
            dropDoneFile(PATH_TO_OUTPUT, doneFileName.toString());
        }catch(Throwable ex){

            // A failure marker has a different name from the running marker, so the running marker
            // is left in place.
            if(dropFailureDoneFile) {
                doneFileName.delete(0, doneFileName.length());
                doneFileName.append(FAILURE).append("_").append(CLUSTER_NAME).append("_").append(COLLECTION_NAME).append("_").append(startTime).append("_").append(endTime);
                dropDoneFile(PATH_TO_OUTPUT, doneFileName.toString());
            }
            ex.printStackTrace();
            // The JVM exits with -1 instead of rethrowing, so callers of run never see the
            // exception.
            System.exit(-1);
        }
    }

    public void dropDoneFile(String destFolder, String doneFileName) throws IOException {

        // For example, destFolder "/out" and name "success_x" give "/out/__success_x.done".
        String DONE_FILE_PREFIX = "__";
        String DONE_FILE_SUFFIX = ".done";
        FileSystem fs = FileSystem.get(config);
        String doneFile = destFolder + "/" + DONE_FILE_PREFIX + doneFileName + DONE_FILE_SUFFIX;
        Path doneFilePath = new Path(doneFile);
        Path destFolderPath = new Path(destFolder);

        if (!fs.exists(destFolderPath)) {
            fs.mkdirs(destFolderPath);
        }
        // An existing marker with the same name is deleted and created again, so the file gets a
        // fresh modification time.
        if (fs.exists(doneFilePath)) {
            fs.delete(doneFilePath, true);
        }
        FSDataOutputStream out = fs.create(doneFilePath);
        // The marker holds no content; only its name and its existence matter.
        out.writeBytes("");
        out.close();
        // The owner gets all rights while group and others get read only, which is mode 744.
        fs.setPermission(doneFilePath, new FsPermission(FsAction.ALL,FsAction.READ,FsAction.READ));
        LOGGER.info("Done writing the file " + doneFile);
    }

    public void executePigScript(Map<String, Object> argMap, String pigScriptPath) throws Exception {
        PigServer ps = null;

        try {
            String classpath = System.getProperty("java.class.path");

            LOGGER.info("classpath = " + classpath);

            LOGGER.info("executing the pig script, " + pigScriptPath + " ...");
            Set<String> propKeys = prop.getKeySet();
            Iterator iter = propKeys.iterator();
            while(iter.hasNext()) {
                System.out.println(prop.getString(iter.next().toString()));
            }
            // Runs on MapReduce with the job's Configuration, including any credentials path set
            // in the constructor.
            ps = new PigServer(ExecType.MAPREDUCE, ConfigurationUtil.toProperties(config));
            // The Jython engine is set in the script context before the file is compiled.
            ScriptPigContext.set(ps.getPigContext(), ScriptEngine.getInstance(ScriptEngine.SupportedScriptLang.jython.toString()));
            Pig p = Pig.compileFromFile(PINOT_AGG_GENERATOR, pigScriptPath);
            // bind fills the script's parameters from argMap by name.
            BoundScript qList = p.bind(argMap);
            LOGGER.info("BoundScript: binding done");
            // Each PigStats entry is checked in order, and the first unsuccessful one throws with
            // its error code and message.
            List<PigStats> result = qList.run(ConfigurationUtil.toProperties(config));
            for (int i = 0; i < result.size(); i++) {
                if (!result.get(i).isSuccessful()) {
                    throw new Exception(new StringBuilder().append("There was an error while executing the pig job, ")
                            .append(argMap.get(JOB_NAME)).append(":\n")
                            .append("error code = ").append(result.get(i).getErrorCode()).append(" error message = ").append(result.get(i).getErrorMessage())
                            .toString());
                } else {
                    LOGGER.info("Execution of the pig job, " + argMap.get(JOB_NAME) + ",  is done \n");
                }
            }
        } finally {
            // The server is shut down whether the script succeeds or throws.
            if (ps != null) {
                ps.shutdown();
            }
        }
    }

}
