/*
 * Reads JSON-serialized records from sequence files under a path and presents them as an iterable
 * of maps. The factory methods either take the schema from the caller or read it from the
 * value.schema metadata of the first plain file in the directory. The local variants point the
 * configuration at the local file system. Each loader wraps one RecordIterator, which pulls raw
 * key/value bytes from VoldemortStorageLoader and decodes each value with JsonTypeSerializer.
 */
package telmedex.linkedin.hadoop.dfs;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;

import voldemort.serialization.json.JsonTypeSerializer;

public class RecordLoader implements Iterable<Map<String,?>>
{
    private final RecordIterator iter;
    
    private RecordLoader(RecordIterator iter)
    {
        this.iter = iter;
    }

    /**
     * Creates a {@link RecordLoader} that is used to iterate over the records in the sequence files
     * residing under the given HDFS path. The schema for this reader is found
     * in one of those files.
     *
     * @param path to HDFS directory containing sequence files
     * @param config configuration needed to access the HDFS
     *
     * @return RecordLoader suitable to iterate the records
     * @throws IOException
     */
    public static RecordLoader createSchemaFreeReader(String path, Configuration config) throws IOException
    {
        String schema = null;

        try
        {
            FileSystem fs = FileSystem.get(config);
            

            // Only the immediate children are listed; subdirectories are skipped rather than
            // searched, and the first plain file in listing order supplies the schema.
            FileStatus[] statuses = fs.listStatus(new Path(path));

            boolean found = false;
            for(FileStatus status: statuses)
            {
                if(status.isDir()) continue;

                SequenceFile.Reader reader = new SequenceFile.Reader(fs, status.getPath(), config);
                SequenceFile.Metadata meta = reader.getMetadata();
                // The reader is opened only to get the header metadata and is closed straight
                // away; no records are read here.
                reader.close();
                Text valueSchema = meta.get(new Text("value.schema"));
                // An empty schema text is rejected; this error and the no-files case below are
                // both wrapped by the catch into an IOException that names the path.
                if (valueSchema.getLength() == 0) {
                	throw new RuntimeException("no value schema loaded");
                }
                schema = valueSchema.toString();
                found = true;
                break;
            }

            if(!found) throw new RuntimeException(String.format("no files found in path [%s]",path));
        }
        catch(Exception e)
        {
            throw new IOException(String.format("failed to load schema [%s]",path),e);
        }

        return new RecordLoader(new RecordIterator(path,schema,config));
    }
    
    public static RecordLoader createLocalSchemaFreeReader(String localPath) throws IOException
    {
        return createSchemaFreeReader(localPath, getLocalJobConf());
    }
    
    public static RecordLoader createLocalReader(String localPath, String schema) throws IOException
    {
        return createReader(localPath, schema, getLocalJobConf());
    }
    
    public static RecordLoader createReader(String path, String schema, Configuration config) throws IOException
    {
        return new RecordLoader(new RecordIterator(path,schema, config));
    }
    
    private static Configuration getLocalJobConf() {
	    Configuration config = new Configuration();
	    config.set("mapred.job.tracker", "local");
	    config.set("fs.default.name", "file:///");
	    return config;
    }

    /**
     * Every call returns the same iterator, so a loader can be walked only once, and a second loop
     * continues from where the first stopped.
     */
    public Iterator<Map<String,?>> iterator()
    {
        return this.iter;
    }

    /**
     * Reads one record ahead: the constructor fetches the first pair, and each next decodes the
     * buffered value and then fetches the following one, so hasNext only reports whether the last
     * fetch succeeded.
     */
    private static class RecordIterator implements Iterator<Map<String,?>>
    {
        private final VoldemortStorageLoader loader;
        private final JsonTypeSerializer deserializer;

        private boolean more = true;

        /**
         * These reused buffers are filled in place by VoldemortStorageLoader on each fetch; only
         * the value is decoded, and the key is read but never returned.
         */
        private final BytesWritable key = new BytesWritable();
        private final BytesWritable value = new BytesWritable();

        private RecordIterator(String path, String schema, Configuration config) throws IOException
        {
        	loader = new VoldemortStorageLoader(path, config);
            deserializer = new JsonTypeSerializer(schema);
            _next();
        }

        private void _next() throws IOException
        {
            assert more;
            more = this.loader.next(key,value);
        }

        public boolean hasNext()
        {
            return more;
        }

        public Map<String,?> next()
        {
            // Returns null once the records are used up.
            if(!more) return null;
            assert value != null;

            // The value must be decoded before _next runs, because the fetch overwrites the shared
            // value buffer with the next record.
            @SuppressWarnings("unchecked")
            Map<String,Object> m = (Map<String,Object>) this.deserializer.toObject(value.get());
            try
            {
                _next();
            }
            catch(IOException e)
            {
                // Iterator.next cannot throw checked exceptions, so a read failure surfaces as a
                // RuntimeException wrapping the IOException.
                throw new RuntimeException(e);
            }

            return m;
        }

        public void remove()
        {
            throw new UnsupportedOperationException("can't remove records with this iterator.");
        }
    }
}
