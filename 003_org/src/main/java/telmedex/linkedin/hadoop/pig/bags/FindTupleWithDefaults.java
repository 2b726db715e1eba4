package telmedex.linkedin.hadoop.pig.bags;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.pig.EvalFunc;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.FrontendException;
import org.apache.pig.impl.logicalLayer.schema.Schema;
import org.apache.pig.impl.util.UDFContext;

/**
 * Returns the tuple of a bag whose field named by the second argument matches
 * the first key; else the tuple matching the second key; else the first tuple
 * of the bag; else null.
 */
public class FindTupleWithDefaults extends EvalFunc<Tuple> {
    /**
     * Key under which outputSchema stores the alias-to-position map in the UDF properties, and
     * from which exec reads it back.
     */
    private static final String FIELD_ALIASES_PROPERTY = "fieldAliases";

    private String signature;

    @Override
    public void setUDFContextSignature(String signature) {
        this.signature = signature;
    }

    // Given the inputs to FindTupleWithDefaults, return an appropriate tuple.
    @Override
    public Tuple exec(Tuple input) throws IOException {
        // A null input yields null rather than an error.
        if (input == null)
            return null;
        // Fewer than four fields is an error. Fields after the fourth are ignored.
        if (input.size() < 4)
            throw new IOException(
                    "FindInBagWithDefaults.exec called with too few inputs");

        // extract the arguments to the function and make sure they are
        // reasonable and further assign them to temp values
        // this function requires 4 args:
        // the bag to be searched, a string denoting the key field name, and
        // two other keys to search for in descending priority order
        if (input.getType(0) != DataType.BAG)
            throw new IOException(
                    "First argument must be the bag you are searching");
        if (input.getType(1) != DataType.CHARARRAY)
            throw new IOException(
                    "Second argument must be the field name to search for");
        // Both defaults are compared against the same key field, so they must share a type. Their
        // type is not otherwise checked.
        if (input.getType(2) != input.getType(3))
            throw new IOException(
                    "Third and fourth arguments must have same type.");
        DataBag theBag = (DataBag) input.get(0);
        String keyFieldAlias = (String) input.get(1);
        Object firstKey = input.get(2);
        Object secondKey = input.get(3);

        // The map exists only if outputSchema ran and stored it in this context. Otherwise this
        // throws.
        Map<String, Integer> fieldAliases = getFieldAliases();
        Integer keyPosition = fieldAliases.get(keyFieldAlias);
        if (keyPosition == null)
            throw new IOException("Field " + keyFieldAlias
                    + " not found in the bag's tuple schema");

        // The real work now begins, loop over the bag and first search
        // for the firstKey,
        // and failing that, for the secondKey,
        // and failing that, return the first tuple of the bag.
        // If none of the above, return null.
        Tuple foundTuple = getTuple(theBag, firstKey, keyPosition);
        // did we find it?
        if (foundTuple == null) {
            // failed to find it so look for second default
            foundTuple = getTuple(theBag, secondKey, keyPosition);
            // did we find the second default?
            if (foundTuple == null) {
                // failed to find second default so grab the first thing in the
                // bag, if anything
                if (theBag.iterator().hasNext()) {
                    // A fresh iterator, so this is the first tuple in the bag's iteration order.
                    foundTuple = theBag.iterator().next();
                } else { // out of options for what to set the tuple to
                    foundTuple = null;
                }
            }
        }
        return foundTuple;
    }

    // Given a valid bagMap and a keyValue to search for,
    // return the whole tuple associated with the matching key.
    // Note: this is really a map structure implemented as a bag
    // so while there should be at most 1 value, this will find the
    // first key match and assume that there will be no more.
    private Tuple getTuple(DataBag bagMap, Object key, Integer keyPosition)
            throws ExecException {
        // Linear scan. The first match wins, so any later tuples with the same key are never
        // returned.
        for (org.apache.pig.data.Tuple innerTuple : bagMap) {
            final Object value = innerTuple.get(keyPosition);
            // A null field value never matches. A null key never matches either, because
            // equals(null) is false.
            if (value != null && value.equals(key)) {
                return innerTuple;
            }
        }
        return null;
    }

    @Override
    public Schema outputSchema(Schema inputSchema) {
        log.debug("Input schema: " + inputSchema);
        // check inputs and verify we got 4 things:
        // a bag, a string, and two generic keys
        try {
            if (inputSchema == null || inputSchema.size() < 4)
                throw new RuntimeException(
                        "FindInBagWithDefaults called with too few inputs");
            if (inputSchema.getField(0).type != DataType.BAG) {
                String actualType = DataType.findTypeName(inputSchema.getField(
                        0).type);
                throw new RuntimeException(
                        "First argument must be the bag you are searching. Found a "
                                + actualType);
            }
            if (inputSchema.getField(1).type != DataType.CHARARRAY) {
                String actualType = DataType.findTypeName(inputSchema.getField(
                        1).type);
                throw new RuntimeException(
                        "Second argument must be a string (the field name to search for). Found a "
                                + actualType);
            }
            if (inputSchema.getField(2).type != inputSchema.getField(3).type) {
                String firstType = DataType.findTypeName(inputSchema.getField(2).type);
                String secondType = DataType.findTypeName(inputSchema.getField(3).type);
                throw new RuntimeException(
                        "Third and fourth arguments must have same type. Found "
                                + firstType + " and " + secondType);
            }
            // Get the schema of the bag that we are searching and return it as the one tuple field.
            Schema tupleSchema = inputSchema.getField(0).schema.getField(0).schema;
            // now store all the input fields for later
            storeInputFields(tupleSchema);

            log.debug("Output schema: " + tupleSchema);
            return new Schema(new Schema.FieldSchema(null, tupleSchema, DataType.TUPLE));
        } catch (FrontendException e) {
            log.error("Problem with schema. Input schema: "
                    + inputSchema.toString());
            throw new RuntimeException(e);
        }
    }

    // Since within the exec method we need access to the position of each input
    // variable using an alias,
    // we will create a map of the Schema fields and stash them away so that
    // when we are parsing through the rows of input
    // in the exec method that we have a fast method of getting things by
    // alias.
    private void storeInputFields(Schema tupleSchema) {
        // keep a list of fields and their positions by alias
        Map<String, Integer> aliases = new HashMap<String, Integer>();
        // Positions are zero-based in schema order. For example, fields (id, name, score) map to
        // id→0, name→1, score→2. A repeated alias keeps the later position.
        int position = 0;
        for (Schema.FieldSchema field : tupleSchema.getFields()) {
            aliases.put(field.alias, position);
            log.debug("Stored alias " + field.alias + " as position "
                    + position);
            position++;
        }
        // stash the aliases in the UDF properties so that when we process each
        // row we can search and find positions by alias
        UDFContext context = UDFContext.getUDFContext();
        // the following allows us the give the properties instance a constant
        // known key that we can recover.
        // since we need the aliases to be per UDF and not across multiple UDFs
        // in plan we pass our determined UDF class and signature.
        Properties properties = context.getUDFProperties(this.getClass(),
                new String[] { signature });
        properties.put(FIELD_ALIASES_PROPERTY, aliases);
    }

    private Map<String, Integer> getFieldAliases() {
        // the following allows us the give the properties instance a constant
        // known key that we can recover.
        // since we need the aliases to be per UDF and not across multiple UDFs
        // in plan we pass our determined UDF class and signature.
        UDFContext context = UDFContext.getUDFContext();
        Properties properties = context.getUDFProperties(this.getClass(),
                new String[] { signature });
        // The cast relies on storeInputFields having stored a HashMap under this key.
        @SuppressWarnings("unchecked")
        Map<String, Integer> aliases = (HashMap<String, Integer>) properties.get(
                FIELD_ALIASES_PROPERTY);
        // A missing map means outputSchema did not store it in this context. The properties are
        // logged to help trace that.
        if (aliases == null) {
            log.error("Properties: " + properties);
            throw new RuntimeException(
                    "Could not retrieve aliases from properties using "
                            + FIELD_ALIASES_PROPERTY);
        }
        return aliases;

    }

}
