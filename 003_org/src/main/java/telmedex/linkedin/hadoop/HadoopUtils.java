package telmedex.linkedin.hadoop;

import java.util.Properties;

import org.apache.hadoop.conf.Configuration;

public class HadoopUtils {

  /**
   * A Hadoop configuration (with the defaults and site files on the class path) to which every
   * property is added, overriding those.
   */
  public static Configuration createConfigurationFromProps(Properties props) {
    Configuration conf = new Configuration();
    for (String key : props.stringPropertyNames()) {
      conf.set(key, props.getProperty(key));
    }
    return conf;
  }

  /**
   * Turns a yyyymm date into year*12 + zero-based month, e.g. 201203 -> 2012*12 + 2. A date that
   * is only a year (yyyy), or whose month is outside 1..12 (yyyy00), takes the zero-based
   * defaultMonth instead.
   */
  public static int dateAsMonths(int date, int defaultMonth) {
    if (date < 10000) {
      return date * 12 + defaultMonth;
    }
    int year = date / 100;
    int month = date % 100;
    if (month < 1 || month > 12) {
      return year * 12 + defaultMonth;
    }
    return year * 12 + month - 1;
  }
}
