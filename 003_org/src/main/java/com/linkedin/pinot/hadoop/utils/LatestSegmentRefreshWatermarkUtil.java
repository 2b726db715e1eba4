/*
 * Works out the latest loaded time for a segment collection from two sources. The first is an info
 * endpoint whose JSON max time, counted in hours or days since the epoch, is turned into a UTC
 * DateTime. The second is a set of marker files in an HDFS folder whose names end in a ten-digit
 * YYYYMMddHH stamp. getHDFSMaxWaterMark keeps the latest stamp for a status, and
 * getHDFSWatermarkDateTime parses one name; the retention job deletes .done files older than the
 * success maximum. getDateHourFormattedString writes a DateTime back in the same ten-digit form.
 */
package com.linkedin.pinot.hadoop.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Utility class - to get the low level details for the segment push & refresh job like start date etc.
 * 
 */
public class LatestSegmentRefreshWatermarkUtil {
  private static final Logger LOGGER = Logger.getLogger(LatestSegmentRefreshWatermarkUtil.class);

  /**
   * Timeouts are in milliseconds: 60 seconds to connect and 180 seconds waiting on the socket for
   * data.
   */
  private static int CONNECTION_TIMEOUT = 60000;
  private static final int SO_TIMEOUT = 180000;
  /**
   * These are milliseconds per hour (3,600,000) and per day (86,400,000); a count since the epoch
   * multiplied by one of them gives epoch millis.
   */
  private final static int HOURS_SINCE_EPOCH_TO_DATE_FACTOR = 360 * 10000;
  private final static int DAYS_SINCE_EPOCH_TO_DATE_FACTOR = 360 * 24 * 10000;

  /**
   * These are compared with the lower-cased timeColumnType, so the endpoint's casing does not
   * matter.
   */
  private final static String HOURS_SINCE_EPOCH = "hourssinceepoch";
  private final static String DAYS_SINCE_EPOCH = "dayssinceepoch";

  /**
   * Shared across calls; getHDFSMaxWaterMark sets the credentials file on it each time the
   * environment variable is present.
   */
  private static Configuration config = new Configuration();

  /**
   * method to get the max watermark
   * 
   * @param url
   *          info end point
   * @return DateTime watermark
   * @throws Exception
   */
  public static DateTime getLatestWatermark(String url)
      throws Exception {

    // Stays null when the cluster name is missing or blank, when minTime is Long.MAX_VALUE or
    // maxTime is Long.MIN_VALUE, or when the time column type is neither hours nor days.
    DateTime maxDateTime = null;
    if (StringUtils.isBlank(url)) {
      throw new IllegalArgumentException("url is null/empty");
    }

    HttpParams httpParameters = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
    HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
    // A new client is made for each call; the finally below shuts down its connection manager
    // after the content stream is closed, whether or not the request succeeds.
    HttpClient httpClient = new DefaultHttpClient(httpParameters);

    HttpGet getRequest = new HttpGet(url);
    getRequest.addHeader("accept", "application/json");

    HttpResponse response;
    JSONObject json;
    try {
      response = httpClient.execute(getRequest);
      LOGGER.info("response status =" + response.getStatusLine());
      InputStream content = response.getEntity().getContent();
      try {
        JSONTokener tokener = new JSONTokener(IOUtils.toString(content));
        // The body must parse to a JSON object; the HTTP status is only logged.
        json = (JSONObject) tokener.nextValue();
      } finally {
        IOUtils.closeQuietly(content);
      }
    } finally {
      httpClient.getConnectionManager().shutdown();
    }

    if (json == null) {
      throw new Exception("response json is null for url, " + url);
    }

    boolean validCluster = true;
    String clusterName = null;
    try {
      // A missing clusterName throws JSONException, which is caught here; that case and a blank
      // name both give a null result instead of an exception.
      clusterName = json.getString("clusterName");
      if (StringUtils.isBlank(clusterName)) {
        validCluster = false;
      }
    } catch (JSONException ex) {
      LOGGER.info(ex.getMessage());
      validCluster = false;
    }

    if (validCluster) {
      // Unlike clusterName, a missing collectionName, minTime or maxTime here passes its
      // JSONException to the caller.
      String collectionName = json.getString("collectionName");
      Long minTime = json.getLong("minTime");
      Long maxTime = json.getLong("maxTime");

      // If either bound holds its extreme Long value, the max time is not converted.
      if (!minTime.equals(Long.MAX_VALUE) && !maxTime.equals(Long.MIN_VALUE)) {
        String timeColumnType = json.getString("timeColumnType");
        LOGGER.info("clusterName: " + clusterName + " \n collectionName:" + collectionName + "\n timeColumnType:"
            + timeColumnType + "\n minTime:" + minTime + "\n maxTime:" + maxTime);

        // Example: maxTime 10 in hourssinceepoch gives 10 × 3,600,000 = 36,000,000 ms, which is
        // ten hours after the epoch in UTC.
        if (timeColumnType.toLowerCase().equals(HOURS_SINCE_EPOCH)) {
          maxDateTime =
              new DateTime(new Long(maxTime * HOURS_SINCE_EPOCH_TO_DATE_FACTOR), DateTimeZone.forTimeZone(TimeZone
                  .getTimeZone("UTC")));
          LOGGER.info("product: " + (maxTime * HOURS_SINCE_EPOCH_TO_DATE_FACTOR));
        } else if (timeColumnType.toLowerCase().equals(DAYS_SINCE_EPOCH)) {
          // Example: maxTime 2 in dayssinceepoch gives 172,800,000 ms, which is midnight UTC two
          // days after the epoch.
          maxDateTime =
              new DateTime(new Long(maxTime * DAYS_SINCE_EPOCH_TO_DATE_FACTOR), DateTimeZone.forTimeZone(TimeZone
                  .getTimeZone("UTC")));
          LOGGER.info("product: " + (maxTime * DAYS_SINCE_EPOCH_TO_DATE_FACTOR));
        }

      }
    }
    return maxDateTime;
  }

  /**
   * Manual check that prints the endpoint watermark, the latest HDFS success, failure and running
   * stamps for one folder, and a fixed stamp formatted back to text; each exception is printed,
   * not rethrown.
   */
  public static void main(String[] args) {

    try {
      LOGGER
          .info("maxDateTime: "
              + getLatestWatermark("http://pinot-broker.example:11984/info?clusterName=reportIn&collectionName=adsReportInHourlyMetrics"));

      DateTime maxHDFSSuccessDateTime =
          LatestSegmentRefreshWatermarkUtil.getHDFSMaxWaterMark("/user/jdoe/data/ads/reportin/hourly", "success");
      DateTime maxHDFSFailureDateTime =
          LatestSegmentRefreshWatermarkUtil.getHDFSMaxWaterMark("/user/jdoe/data/ads/reportin/hourly", "failure");
      DateTime maxHDFSRunningDateTime =
          LatestSegmentRefreshWatermarkUtil.getHDFSMaxWaterMark("/user/jdoe/data/ads/reportin/hourly", "running");
      LOGGER.info("maxHDFSSuccessDateTime:" + maxHDFSSuccessDateTime);
      LOGGER.info("maxHDFSFailureDateTime:" + maxHDFSFailureDateTime);
      LOGGER.info("maxHDFSRunningDateTime:" + maxHDFSRunningDateTime);

      DateTimeFormatter format = DateTimeFormat.forPattern("yyyyMMddHH");
      DateTime time = format.parseDateTime("2014031916");

      String str =
          LatestSegmentRefreshWatermarkUtil.getDateHourFormattedString(time.withZone(DateTimeZone.forTimeZone(TimeZone
              .getTimeZone("UTC"))));
      System.out.println("startDt =" + time + " str = " + str);
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the ten-character year, month, day and hour form from the DateTime's own zone fields.
   * Month, day and hour are padded to two digits, so month 3, day 9 and hour 7 follow the year as
   * 030907; the year is not padded.
   */
  public static String getDateHourFormattedString(DateTime dateTime) {
    StringBuilder sb = new StringBuilder();

    int startYear = dateTime.getYear();
    int startMonth = dateTime.getMonthOfYear();
    int startDay = dateTime.getDayOfMonth();
    int startHour = dateTime.getHourOfDay();

    String startMonthStr = (startMonth < 10) ? ("0" + startMonth) : (String.valueOf(startMonth));
    String startDateStr = (startDay < 10) ? ("0" + startDay) : (String.valueOf(startDay));
    String startHourStr = (startHour < 10) ? ("0" + startHour) : (String.valueOf(startHour));

    return sb.append(startYear).append(startMonthStr).append(startDateStr).append(startHourStr).toString();
  }

  /**
   * Returns the latest stamp among plain files in parentFolder whose names start with two
   * underscores and then status, or null if the folder is missing or empty or no file matches.
   */
  public static DateTime getHDFSMaxWaterMark(String parentFolder, String status)
      throws IOException {

    DateTime maxHDFSDateTime = null;
    if (System.getenv("HADOOP_TOKEN_FILE_LOCATION") != null) {
      config.set("mapreduce.job.credentials.binary", System.getenv("HADOOP_TOKEN_FILE_LOCATION"));
    }

    FileSystem fs = FileSystem.get(config);
    Path parentPath = new Path(parentFolder);

    // Hadoop 2 throws on listing a missing folder, where the null below stands for it
    FileStatus[] files = fs.exists(parentPath) ? fs.listStatus(parentPath) : null;
    LOGGER.info("files size: " + (files == null ? 0 : files.length) + " status = " + status);
    if (files != null) {
      for (FileStatus fileStatus : files) {
        // Directories are skipped even when their names match.
        if (!fileStatus.isDir()) {
          String fileName = fileStatus.getPath().getName();
          // With status "success" this matches a name such as __success_<stamp>.done.
          if (fileName.startsWith("__" + status)) {

            // the watermark is the first 10 characters of the last '_'-separated part of the name
            String[] fileNameInfo = fileName.split("_");
            // If the last part is shorter than ten characters, substring throws.
            String maxDateTimeStr = fileNameInfo[fileNameInfo.length - 1].substring(0, 10);

            // Parsed in the default zone; a stamp that does not fit the pattern makes
            // parseDateTime throw IllegalArgumentException.
            DateTimeFormatter format = DateTimeFormat.forPattern("YYYYMMddHH");
            DateTime maxDateTime = format.parseDateTime(maxDateTimeStr);

            // isAfter is strict, so on a tie the first file seen is kept, and both hold the same
            // value.
            if (maxHDFSDateTime == null
                || ((maxHDFSDateTime != null) && maxDateTime.isAfter(maxHDFSDateTime))) {
              maxHDFSDateTime = maxDateTime;
            }
          }
        }
      }
    }
    return maxHDFSDateTime;
  }

  /**
   * for HDFS .done file, get its associated DateTime watermark
   * 
   * @param fileName
   *          A .done file name
   * @return DateTime watermark
   */
  public static DateTime getHDFSWatermarkDateTime(String fileName) {

    // Same parsing as getHDFSMaxWaterMark: __success_<stamp>.done splits into two empty parts, the
    // status, and the stamp with its suffix, and the first ten characters of that last part are
    // parsed. A name with no underscore is parsed as a whole.
    String[] fileNameInfo = fileName.split("_");
    String maxDateTimeStr = fileNameInfo[fileNameInfo.length - 1].substring(0, 10);

    DateTimeFormatter format = DateTimeFormat.forPattern("YYYYMMddHH");
    return format.parseDateTime(maxDateTimeStr);
  }
}
