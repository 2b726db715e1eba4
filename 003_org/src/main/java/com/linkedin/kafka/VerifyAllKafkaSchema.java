/*
 * Command-line check that each generated Avro class in a directory is compatible with the latest
 * schema a registry holds under the same name. For each file, the package prefix plus the file
 * name without its extension names a class, and that class's static SCHEMA$ field supplies the new
 * schema. The registry's schema is then fetched and parsed, and the verifier compares old against
 * new, or new against itself when nothing usable is registered. Incompatibilities are counted, and
 * any nonzero count ends the process with -1.
 */
package com.linkedin.kafka;

import com.linkedin.avro.SchemaRegistryClient;
import com.linkedin.schemaregistry.AvroIncompatibleSchemaException;
import com.linkedin.schemaregistry.KafkaSchemaVerifier;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.avro.Schema;

public class VerifyAllKafkaSchema {

    public static void main(String[] args) {
        // Exactly three arguments are required: the registry URL, the directory of generated
        // files, and the package prefix used to build class names.
        if (args.length != 3) {
            System.out
                    .println("Needs three arguments: The schema registry url, the base directory and the class path");
            System.out
                    .println("e.g. http://something generated/com/linkedin/events com.linkedin.events");
            System.exit(-1);
        }
        String url = args[0];
        String dir = args[1];
        String classPath = args[2];
        System.out.println("Using schema registry url:" + url + " dir:" + dir
                + " classpath:" + classPath);

        SchemaRegistryClient client = new SchemaRegistryClient(url);
        KafkaSchemaVerifier verifier = KafkaSchemaVerifier.get();
        File schemaDirectory = new File(dir);
        if (!schemaDirectory.exists()) {
            System.err.println("The schema directory "
                    + schemaDirectory.getAbsolutePath() + " doesn't exist");
            System.exit(-1);
        }
        int count = 0;
        // Only the direct children are scanned; subdirectories are skipped by the isFile check
        // below.
        File[] schemaList = schemaDirectory.listFiles();
        for (File file : schemaList) {
            if (!file.isFile()) {
                continue;
            }
            String fileName = file.getName();
            // Only the last extension is stripped, so "Foo.java" with prefix "a.b" gives class
            // "a.b.Foo"; a name with no dot makes lastIndexOf return -1 and substring throw.
            String fileNameWithoutExtension = fileName.substring(0,
                    fileName.lastIndexOf('.'));
            String className = classPath + "." + fileNameWithoutExtension;
            Class clazz = null;
            Field field = null;
            Schema schema = null;
            try {
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.err.println(className + " not found. Skipping.");
                continue;
            }
            try {
                // Classes without a public SCHEMA$ field are skipped silently, with no message.
                field = clazz.getField("SCHEMA$");
            } catch (Exception e) {
                continue;
            }
            try {
                // SCHEMA$ is read as a static field, which is why the instance argument is null.
                schema = (Schema) field.get(null);
            } catch (Exception e) {
                System.err.println("Error getting schema");
                e.printStackTrace();
                continue;
            }
            Schema oldSchema = null;
            String registeredSchema = null;
            try {
                registeredSchema = client
                        .getLatestSchemaByName(fileNameWithoutExtension);
            } catch (Exception e) {
                System.err
                        .println("Accessing schema from registry has failed for "
                                + fileNameWithoutExtension);
                e.printStackTrace();
                continue;
            }
            // A reply that starts with '<' is not parsed as a schema, so oldSchema stays null and
            // the new schema is compared with itself.
            if (!registeredSchema.startsWith("<")) {
                try {
                    oldSchema = Schema.parse(registeredSchema);
                } catch (Exception e) {
                    System.err.println(fileNameWithoutExtension
                            + " isn't in the registry. " + e.getMessage());
                    oldSchema = null;
                }
            }
            // If old schema doesn't exist try comparing the new to itself.
            try {
                if (oldSchema == null) {
                    System.out.print("Comparing " + fileNameWithoutExtension
                            + " to itself. ");
                    verifier.verifyCompatibility(schema, schema);
                    System.out.print("PASSED\n");
                } else {
                    System.out.print("Comparing " + fileNameWithoutExtension
                            + " to registry. ");
                    // The registered schema goes first and the local one second.
                    verifier.verifyCompatibility(oldSchema, schema);
                    System.out.print("PASSED\n");
                }
            } catch (AvroIncompatibleSchemaException e) {
                System.out.print("FAILED\n");
                System.err.println("ERR: Schema verification has failed for "
                        + fileNameWithoutExtension);
                System.err.println("ERR: " + e.getMessage());
                // Only incompatibility failures are counted; the other failures above skip the file
                // without counting.
                count++;
                if (oldSchema != null) {
                    System.err.println("Old Schema\n" + oldSchema);
                }
                System.err.println("Schema\n" + schema);
            }
        }
        // A nonzero count exits with -1 so that a calling build step sees the failure; otherwise
        // main returns normally.
        if (count > 0) {
            System.err.println("Errors have been found. Total " + count);
            System.exit(-1);
        } else {
            System.out.println("All schemas has passed without incident.");
        }
    }

}
