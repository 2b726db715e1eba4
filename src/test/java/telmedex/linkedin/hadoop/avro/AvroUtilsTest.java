/*
 * Checks that a schema is read back from Avro data files found by location, and that a typed
 * string map survives a write and read through a byte array stream. The schema test writes dated
 * folders, each with a data file that holds only a schema, under a temporary root, and adds a
 * _logs folder with no data file.
 */
package telmedex.linkedin.hadoop.avro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.SchemaHelper;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericDatumWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telmedex.linkedin.hadoop.writables.StringMapWritable;

public class AvroUtilsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void schemaIsReadBackFromTheLatestFile() throws Exception
  {
    Schema member = SchemaHelper.parse("{\"type\":\"record\",\"name\":\"Member\",\"namespace\":\"t\","
        + "\"fields\":[{\"name\":\"id\",\"type\":\"long\"}]}");
    // Event's field type is Member by name, so Member is given to the parse along with the text.
    Schema event = SchemaHelper.parse("{\"type\":\"record\",\"name\":\"Event\",\"namespace\":\"t\","
        + "\"fields\":[{\"name\":\"who\",\"type\":\"Member\"}]}", member);
    write(member, "data/2014-03-19-00-00/part-0.avro");
    write(event, "data/2014-03-20-00-00/part-0.avro");
    // The underscore sorts after the digits of the dated folders, so the #LATEST assertion
    // requires this folder, which has no data file, not to be chosen.
    new File(tmp.getRoot(), "data/_logs").mkdirs();

    assertEquals(event, AvroUtils.getSchemaFromLocation(tmp.getRoot() + "/data/#LATEST"));
    // A folder named directly gives its own schema, the older Member one here, not the latest.
    assertEquals(member, AvroUtils.getSchemaFromLocation(tmp.getRoot() + "/data/2014-03-19-00-00"));
  }

  @Test
  public void stringMapWritableKeepsTypedValues() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    StringMapWritable.of("n", 1, "big", 2L, "name", "x").write(new DataOutputStream(bytes));
    StringMapWritable read = new StringMapWritable();
    read.readFields(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

    Map<String, Object> expected = new HashMap<String, Object>();
    expected.put("n", 1);
    expected.put("big", 2L);
    expected.put("name", "x");
    assertEquals(expected, read.populateNormalMap(new HashMap<String, Object>()));
    // The Long value written for big comes back as a Long, not converted to the Integer type of n.
    assertEquals(Long.valueOf(2L), read.getLong("big"));
    // A key never written gives null, not a default number.
    assertNull(read.getLong("missing"));
  }

  private void write(Schema schema, String path) throws Exception
  {
    File file = new File(tmp.getRoot(), path);
    file.getParentFile().mkdirs();
    // No records are appended, so the file holds only the header that carries the schema.
    DataFileWriter<Object> writer = new DataFileWriter<Object>(new GenericDatumWriter<Object>(schema));
    writer.create(schema, file);
    writer.close();
  }
}
