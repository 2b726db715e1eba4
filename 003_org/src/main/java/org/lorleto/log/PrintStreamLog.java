/*
 * Writes each enabled message as one line, "[LEVEL]: name | message | throwable", to a
 * PrintStream. Whether a level is enabled is decided by the owning factory, and a null message or
 * throwable prints as empty.
 */
package org.lorleto.log;

import java.io.PrintStream;

/**
 * A PrintStream Log
 * 
 *
 */
public class PrintStreamLog
    extends AbstractLog
    implements ILog
{

  private final PrintStreamLogFactory _factory;

  private final String _name;

  private final PrintStream _out;
  
  public PrintStreamLog(PrintStreamLogFactory factory, String name, PrintStream out)
  {
    _factory = factory;
    _name = name;
    _out = out;
  }
  
  public PrintStreamLog(PrintStreamLogFactory factory, String name)
  {
    this(factory, name, System.out);
  }

  public boolean isEnabled(Level level)
  {
    return _factory.isEnabled(_name, level);
  }

  public void log(Level level, Object message, Throwable t)
  {
    // The level check is repeated here so disabled levels print nothing even when the caller skips
    // isEnabled. The throwable appears only through its toString, with no stack trace.
    if (isEnabled(level))
      _out.println(
        "[" + level + "]: "
          + _name + " | "
          + (message != null ? message : "") + " | "
          + (t != null ? t : ""));
  }

}
