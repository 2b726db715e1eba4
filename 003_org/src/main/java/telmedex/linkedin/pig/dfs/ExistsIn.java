/*
 * Filter that, on its first exec, reads every record at path through RecordLoader's schema-free
 * local reader and collects each record's value for field into a set. It then keeps input tuples
 * whose single value is in that set. The set is built once per instance and reused for all later
 * calls.
 */
package telmedex.linkedin.pig.dfs;

import telmedex.linkedin.hadoop.dfs.RecordLoader;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.pig.FilterFunc;
import org.apache.pig.data.Tuple;

/**
 * Filter that keeps values found in the given field of the records loaded from a path
 */
public class ExistsIn  extends FilterFunc {

  boolean isInitialized = false;
  String path;
  String schema;
  String field;

  Set<Object> data = new HashSet<Object>();

  public ExistsIn(String path, String field) {
    this.path = path;
    this.field = field;
  }
  
  private void init() throws IOException {
    if (isInitialized) {
      return;
    }
    for (Map<String, ?> m: RecordLoader.createLocalSchemaFreeReader(path)) {
      data.add(m.get(field));
      // Reports progress per record so that a long load is not taken for a hung task.
      reporter.progress();
    }
    
    isInitialized = true;
  }
  
  @Override
  public Boolean exec(Tuple input) throws IOException {
    // Loading runs before the argument check, so even an empty tuple triggers it.
    init();

    if (input == null || input.size() == 0) return null;
    if (input.size() != 1) {
      throw new IllegalArgumentException("expected 1 argument of object to lookup");
    }

    Object value = input.get(0);

    // Matching uses equals/hashCode, so the types must agree: an Integer 5 does not match a loaded
    // Long 5.
    return data.contains(value);
  }
}
