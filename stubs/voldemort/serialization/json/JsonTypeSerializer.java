/*
 * Stand-in for Voldemort's JSON type serializer (voldemort.serialization.json.JsonTypeSerializer),
 * which no registry serves. It does not rebuild Voldemort's binary format: a value is the UTF-8
 * text of a JSON value, read into Maps, Lists and boxed values typed by the schema, a JSON type
 * definition such as {"id":"int64", "name":"string", "tags":["string"]}.
 */
package voldemort.serialization.json;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonTypeSerializer {
    private final Object type;

    public JsonTypeSerializer(String schema) {
        this.type = new JSONTokener(schema).nextValue();
    }

    public Object toObject(byte[] bytes) {
        return convert(type, new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue());
    }

    private static Object convert(Object type, Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type instanceof JSONObject) {
            JSONObject fields = (JSONObject) type;
            JSONObject record = (JSONObject) value;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (String field : fields.keySet()) {
                m.put(field, convert(fields.get(field), record.opt(field)));
            }
            return m;
        }
        if (type instanceof JSONArray) {
            JSONArray items = (JSONArray) value;
            List<Object> l = new ArrayList<Object>(items.length());
            for (int i = 0; i < items.length(); i++) {
                l.add(convert(((JSONArray) type).get(0), items.get(i)));
            }
            return l;
        }
        String name = String.valueOf(type);
        if (name.equals("string")) {
            return value.toString();
        }
        if (name.equals("boolean")) {
            return (Boolean) value;
        }
        Number n = (Number) value;
        if (name.equals("int8")) {
            return n.byteValue();
        }
        if (name.equals("int16")) {
            return n.shortValue();
        }
        if (name.equals("int32")) {
            return n.intValue();
        }
        if (name.equals("int64")) {
            return n.longValue();
        }
        if (name.equals("float32")) {
            return n.floatValue();
        }
        if (name.equals("float64")) {
            return n.doubleValue();
        }
        throw new IllegalArgumentException("unknown type " + name);
    }
}
