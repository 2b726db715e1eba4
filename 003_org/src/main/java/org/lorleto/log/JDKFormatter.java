/*
 * Turns each java.util.logging record into text for a handler; formatMessage fills in the
 * message's parameters, and a record with a throwable gets its stack trace after the line
 * separator.
 */
package org.lorleto.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: time, level, logger name and message, then the stack trace if any.
 */
public class JDKFormatter
    extends Formatter
{

  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  @Override
  public String format(LogRecord record)
  {
    StringBuilder sb = new StringBuilder();
    // A new SimpleDateFormat per record, since one instance cannot be shared between threads
    // calling format at once.
    sb.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
    sb.append(" [").append(record.getLevel().getName()).append("] ");
    sb.append(record.getLoggerName()).append(" - ").append(formatMessage(record));
    sb.append(LINE_SEPARATOR);
    if (record.getThrown() != null) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      record.getThrown().printStackTrace(pw);
      // Closing flushes pw, so the whole trace is in sw before it is appended.
      pw.close();
      sb.append(sw);
    }
    return sb.toString();
  }

}
