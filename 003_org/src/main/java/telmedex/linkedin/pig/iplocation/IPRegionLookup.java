/*
 * Pig UDF that looks up an IP address string in a MaxMind GeoIP city database and returns a
 * nine-field location tuple. The database is opened lazily from GeoIPCity.dat, resolved against
 * the working directory, in memory-cache mode. Empty input, or an address with no known location,
 * yields nine nulls. Other failures are wrapped in IOException. outputSchema declares the names
 * and types of the nine fields in the order that exec fills them.
 */
package telmedex.linkedin.pig.iplocation;

import com.maxmind.geoip.Location;
import com.maxmind.geoip.LookupService;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.apache.pig.impl.logicalLayer.schema.Schema;
import org.apache.pig.impl.util.WrappedIOException;

public class IPRegionLookup extends EvalFunc<Tuple>
{

  /**
   * Per-instance service, created on first use; the synchronized loader keeps concurrent first
   * calls from opening the file twice.
   */
  private LookupService LOOKUP;

  private synchronized LookupService loadLookupService() throws IOException
  {
    if (LOOKUP == null)
    {
      LOOKUP = new LookupService("GeoIPCity.dat", LookupService.GEOIP_MEMORY_CACHE);
    }
    return LOOKUP;
  }

  @Override
  public Tuple exec(Tuple input) throws IOException
  {
    // The nine slots match the nine fields declared in outputSchema.
    Tuple output = TupleFactory.getInstance().newTuple(9);
    
    if (input == null || input.size() == 0 )
    {
      for (int i = 0; i < 9; i++)
      {
        output.set(i, null);
      }
      return output;
    }

    try
    {
      LookupService ls = loadLookupService();
      // Non-string input fails the cast and is wrapped below.
      String ip = (String) input.get(0);
      Location loc = ls.getLocation(ip);

      if (loc == null)
      {
        for (int i = 0; i < 9; i++)
        {
          output.set(i, null);
        }
      }
      else
      {
        // Slot order must stay in step with outputSchema, which declares latitude and longitude as
        // floats and the three codes as integers.
        output.set(0, loc.countryName);
        output.set(1, loc.region);
        output.set(2, loc.city);
        output.set(3, loc.postalCode);
        output.set(4, loc.latitude);
        output.set(5, loc.longitude);
        output.set(6, loc.dma_code);
        output.set(7, loc.area_code);
        output.set(8, loc.metro_code);
      }
      
      return output;
    } catch (Exception e) {
      throw WrappedIOException.wrap("Caught exception processing input row ", e);
    }
  }

  @Override
  public Schema outputSchema(Schema input)
  {
    try {
      Schema tupleSchema = new Schema();
      tupleSchema.add(new Schema.FieldSchema("countryName", DataType.CHARARRAY));
      tupleSchema.add(new Schema.FieldSchema("region", DataType.CHARARRAY));
      tupleSchema.add(new Schema.FieldSchema("city", DataType.CHARARRAY));
      tupleSchema.add(new Schema.FieldSchema("postalCode", DataType.CHARARRAY));
      tupleSchema.add(new Schema.FieldSchema("latitude", DataType.FLOAT));
      tupleSchema.add(new Schema.FieldSchema("longitude", DataType.FLOAT));
      tupleSchema.add(new Schema.FieldSchema("dma_code", DataType.INTEGER));
      tupleSchema.add(new Schema.FieldSchema("area_code", DataType.INTEGER));
      tupleSchema.add(new Schema.FieldSchema("metro_code", DataType.INTEGER));
      // Unnamed tuple field; any schema error yields null.
      return new Schema(new Schema.FieldSchema(null, tupleSchema, DataType.TUPLE));
    } catch (Exception e) {
      return null;
    }
  }
}
