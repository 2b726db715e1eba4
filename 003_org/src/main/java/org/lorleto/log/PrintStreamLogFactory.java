/*
 * Creates PrintStreamLog instances that share one output stream and one mutable set of enabled
 * levels. Because of that shared set, enable and disable take effect at once on every log already
 * handed out.
 */
package org.lorleto.log;

import java.io.PrintStream;
import java.util.EnumSet;
import java.util.Set;

/**
 * A PrintStream LoggerFactory
 * 
 *
 */
public class PrintStreamLogFactory
    implements LogFactory
{

  private final PrintStream _out;

  /**
   * Starts with INFO, WARN, ERROR and FATAL enabled; every other level stays off until enable is
   * called.
   */
  private final Set<Level> _enabledLevels = 
    EnumSet.of(
      Level.INFO,
      Level.WARN,
      Level.ERROR,
      Level.FATAL);
  
  private final IMDC _mdc = new NoOpMDC();

  public PrintStreamLogFactory(PrintStream out)
  {
    _out = out;
  }
  
  public PrintStreamLogFactory()
  {
    this(System.out);
  }

  public ILog getLog(String logName)
  {
    return new PrintStreamLog(this, logName, _out);
  }

  public void enable(Level level)
  {
    _enabledLevels.add(level);
  }

  public void disable(Level level)
  {
    _enabledLevels.remove(level);
  }

  public boolean isEnabled(String name, Level level)
  {
    // The log name is ignored: filtering is by level alone and is the same for every log.
    return _enabledLevels.contains(level);
  }

  /**
   * Returns a no-op MDC.
   * 
   *
   */
  public IMDC getMDC()
  {
    return _mdc;
  }

}
