package org.apache.avro;

import java.util.List;

import java.util.Arrays;

// placed in org.apache.avro package so as to be able to use Schema.parse() function which is package private
public class SchemaHelper {
  /**
   * Parse schema from schema definition
   * @param json schema definition
   * @param includes includes schemas
   * @return parsed schema
   */
  public static Schema parse(final String json, final Schema... includes) {
    // Packs the varargs into a list so both overloads share one parsing path.
    return parse(json, Arrays.asList(includes));
  }
  
  /**
   * Parse schema from schema definition
   * @param json schema definition
   * @param includes includes schemas
   * @return parsed schema
   */
  public static Schema parse(final String json, final List<Schema> includes) {
    final Schema.Names names = new Schema.Names();
    // Each included schema is registered first so that the JSON can refer to its named types.
    for (Schema s : includes)
      names.add(s);
    return Schema.parse(Schema.parseJson(json), names);
  }
}
