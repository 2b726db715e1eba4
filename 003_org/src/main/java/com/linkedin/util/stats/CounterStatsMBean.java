/*
 * Publishes a Counter over JMX as open MBean data: a read-only CounterInfo table with one row per
 * event, plus reset and getRatio operations. The constructor builds the row and table types once
 * and registers them through the AbstractOpenMBean helpers. getCounterInfo later fills a new table
 * from a getAll snapshot using that same row type. Config lets the counter and description be
 * supplied as properties.
 */
package com.linkedin.util.stats;

import java.util.Map;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenMBeanAttributeInfo;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.jmx.AbstractOpenMBean;

public class CounterStatsMBean extends AbstractOpenMBean
{
  private static final String DEFAULT_DESCRIPTION = "Counter";
  
  /**
   * The three column arrays are parallel: index 0 is the String event name and index 1 its Long
   * count, and getCounterInfo builds each row in the same order.
   */
  private static final String[] _columnNames =
    {
      "event",
      "count"
    };

  private static final String[] _columnDescriptions =
    {
      "Event name",
      "Number of calls"
    };

  private static final OpenType[] _columnTypes =
    {
      SimpleType.STRING,
      SimpleType.LONG
    };
  
  private final Counter _counter;
  private final TabularType _counterInfoType;

  public CounterStatsMBean(Config config)
    throws AttributeNotFoundException, MBeanException, OpenDataException
  {
    this(config.getCounter(), config.getDescription());
  }

  public CounterStatsMBean(Counter counter, String description)
    throws AttributeNotFoundException, MBeanException, OpenDataException
  {
    super(description);

    _counter = counter;

    // The operation names match the public methods reset and getRatio below.
    exposeOperation("reset", "Resets all the counter data");
    exposeOperation("getRatio", "Return the ratio between two events " +
                      "(#e1 / #e2). If #e2 is 0 returns -1");

    try {
      CompositeType compositeType =
        new CompositeType("Counter Info",
                          "Records counter data",
                          _columnNames,
                          _columnDescriptions,
                          _columnTypes);

      // Indexing on event makes the event name the row key; the keys of getAll's map are distinct,
      // so rows never collide.
      _counterInfoType =
        new TabularType("CounterInfo",
                        "Counters", compositeType,
                        new String[] {"event"});

      // The flags make CounterInfo readable, not writable, and not an is-style getter.
      OpenMBeanAttributeInfo attributeInfo =
        new OpenMBeanAttributeInfoSupport("CounterInfo",
                                          "Counter Info",
                                          _counterInfoType,
                                          true,
                                          false,
                                          false);

      exposeAttribute(attributeInfo);
    }
    catch(OpenDataException exc)
    {
      throw new MBeanException(exc, "Failed to create attribute CounterInfo");
    }
  }

  public float getRatio(String event1, String event2)
  {
    long val2 = _counter.get(event2);
    long val1 = _counter.get(event1);
    
    // Counts 3 and 4 give 0.75, and a zero event2 count gives -1. The two reads are separate
    // calls, so they can see counts from different moments.
    return val2 == 0 ? -1 : (1.0f * val1) / val2;
  }

  public void reset()
  {
    // The map of prior values that reset returns is discarded here.
    _counter.reset();
  }

  public TabularData getCounterInfo()
  {
    TabularDataSupport tabularData = new TabularDataSupport(_counterInfoType);

    try
    {
      for(Map.Entry<String, Long> entry : _counter.getAll().entrySet())
      {
        Object[] data = new Object[2];
        data[0] = entry.getKey();
        data[1] = entry.getValue();

        CompositeDataSupport compositeData =
          new CompositeDataSupport(_counterInfoType.getRowType(), _columnNames, data);

        tabularData.put(compositeData);
      }
    }
    catch(OpenDataException exc)
    {
      // A row whose values do not match the declared column types raises OpenDataException,
      // rethrown unchecked because getCounterInfo declares no checked exception.
      throw new RuntimeException("Error creating OpenMBean data", exc);
    }

    return tabularData;
  }

  public static class Config
  {
    private Counter _counter;
    /**
     * Only the description has a default; the counter field stays null until setCounter is called.
     */
    private String _description = CounterStatsMBean.DEFAULT_DESCRIPTION;

    public Counter getCounter()
    {
      return ConfigHelper.getRequired(_counter);
    }

    public void setCounter(Counter counter)
    {
      _counter = counter;
    }

    public String getDescription()
    {
      return ConfigHelper.getRequired(_description);
    }

    public void setDescription(String description)
    {
      _description = description;
    }
  }
}
