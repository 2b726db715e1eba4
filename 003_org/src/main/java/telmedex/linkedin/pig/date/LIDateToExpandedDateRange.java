/*
 * Pig UDF that turns a start and an end date, each a yyyymm-style number, into a bag of one-field
 * tuples holding every month index from start to end inclusive. convertDate maps each date to
 * year*12+month, so consecutive months differ by exactly 1. A null end stands for the current
 * month. Invalid dates give null, and failures are rethrown as IOException.
 */
package telmedex.linkedin.pig.date;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.apache.pig.impl.logicalLayer.FrontendException;
import org.apache.pig.impl.logicalLayer.schema.Schema;

public class LIDateToExpandedDateRange extends EvalFunc<DataBag>
{
  
  @Override
  public DataBag exec(Tuple input) throws IOException
  {
    // Anything other than exactly two arguments yields null rather than an error.
    if (input == null || input.size() != 2) {
      return null;
    }

    try
    {
      Number startNumber = (Number)input.get(0);
      Number endNumber = (Number)input.get(1);
      
      // A null start fails on intValue(); the catch below rethrows that as an IOException.
      int start = convertDate(startNumber.intValue());
      int end;
      if (endNumber == null) {
        // The current month comes from the default-locale Calendar; Calendar.MONTH is zero-based,
        // hence the +1.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        end = convertDate(year*100 + month);
      } else {
        end = convertDate(endNumber.intValue());
      }
      
      // convertDate signals an invalid date (year before 1980, or month outside 1..12) with 0, so
      // either bad bound gives null instead of a bag.
      if (start == 0 || end == 0) { 
        return null;
      }
      
      ArrayList<Tuple> tupleList = new ArrayList<Tuple>();
      // Both bounds are inclusive, e.g. 201011 to 201102 gives 24131..24134, four tuples; if start
      // is after end the bag is empty.
      for (int i=start; i<=end; i++) {
        List tuple = new ArrayList();
        tuple.add(Integer.valueOf(i));
        tupleList.add(TupleFactory.getInstance().newTuple(tuple));
      }

      return BagFactory.getInstance().newDefaultBag(tupleList);
    }
    catch (Exception e)
    {
      throw new IOException("Caught exception processing input of " + this.getClass().getName(), e);
    }
  }

  /**
   * Splits yyyymm by integer division, e.g. 201003 gives year 2010 and month 3, which becomes
   * 2010*12+3 = 24123; 0 marks a rejected date.
   */
  public static int convertDate(int date)
  {
    int year = date / 100;
    int month = date % 100;
    
    if (year < 1980 || month < 1 || month > 12) {
      return 0;
    }

    return year*12 + month;
  }

  @Override
  public Schema outputSchema(Schema input)
  {
    try
    {
      Schema bagSchema = new Schema();
      bagSchema.add(new Schema.FieldSchema("date", DataType.INTEGER));
      // Declares a bag whose tuples carry a single integer field "date", named after the
      // lowercased class name via getSchemaName.
      return new Schema(new Schema.FieldSchema(getSchemaName(getClass().getName().toLowerCase(), input),
                                               bagSchema,
                                               DataType.BAG));
    }
    catch (FrontendException e)
    {
      // shouldn't get here
      throw new RuntimeException("Excepted a Bag Datatype with a Tuple SubSchema");
    }
  }
}
