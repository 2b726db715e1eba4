/*
 * Pig UDF that maps a member id to a LiX treatment string through an IExecutor. With a test key,
 * the constructor reads the newest Avro snapshot under LIX_TEST for the test's default treatment
 * and ID, then the newest LIX_EXPERIMENT snapshot for the active experiment's DSL and experiment
 * ID. It builds the executor and caches it in a static map under the key, and exec then expects a
 * one-field tuple holding the member id. Without a key, exec expects five fields and builds or
 * reuses a per-instance executor keyed by those parameters. Only simple experiments are accepted.
 */
package telmedex.linkedin.pig.lix;

import com.linkedin.lix.executor.ExecutorFactory;
import com.linkedin.lix.executor.IEUCProvider;
import com.linkedin.lix.executor.IExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.schema.Schema;

public class LiXTests extends EvalFunc<String> {
    
  /**
   * Shared by all instances in the JVM, so a second instance with the same test key skips the HDFS
   * reads.
   */
  private static Map<String, IExecutor> staticExecutors = new HashMap<String, IExecutor>();
  
  /**
   * Per-instance cache keyed by dsl, hashId and defaultTreatment concatenated.
   */
  protected final Map<String, IExecutor> executors = new HashMap<String, IExecutor>();
  /**
   * Null selects the five-field form of exec.
   */
  protected final String currentExecutorKey;
  
  /**
   * Constructor for usage where the test parameters are passed in each input tuple
   */
  public LiXTests() {
      currentExecutorKey = null;
  }
  
  /**
   * Constructor that takes the testKey, loads the matching test or throws an exception if a test with the provided testKey does not exist
   * 
   * @param testKey  The test key
   */
  public LiXTests(String testKey) throws Exception{
    
    IExecutor testExec = staticExecutors.get(testKey);
    if (testExec == null) {
  
      // Order matters: setDefaultTreatment supplies the "id" that setOtherParameters matches
      // against TESTID.
      Map<String, Object> testParams = setDefaultTreatment(testKey);
      setOtherParameters(testKey, testParams);
      
      String dsl = (String) testParams.get("dsl");
      String defaultTreatment = (String) testParams.get("defaultTreatment");
      // EXPERIMENTID is read as a Long and narrowed to int here.
      Integer hashId = ((Long) testParams.get("hashId")).intValue();
      
      // This also stores the executor in the instance map; the static map is what exec reads for
      // the one-field form.
      testExec = getOrCreateExecutor(testKey, dsl, hashId, defaultTreatment);
      staticExecutors.put(testKey, testExec);
      currentExecutorKey = testKey;
    }
    else {
      currentExecutorKey = testKey;
    }
  }

  
  /**
   * Creates an instance of an executor for the provided parameters or fetches it from cache
   */
  protected synchronized IExecutor getOrCreateExecutor(String testKey, String dsl, Integer hashId, String defaultTreatment) {
    
    // E.g. dsl "a", hashId 12 and treatment "control" give the key "a12control".
    String key = dsl + String.valueOf(hashId) + defaultTreatment; // trivial key built by concatenation
    IExecutor executor = executors.get(key);
    if(executor == null ) {
      // The provider hands the executor a context holding only the member id, reusing one map on
      // every call. It reports no internal ids and allows any int id up to Integer.MAX_VALUE.
      executor =  ExecutorFactory.create(new IEUCProvider() {
        private Map<String,Object> euc = new HashMap<String,Object>();
        @Override
        public Map<String, Object> getEuc(Integer id) {
          euc.put("id", id);
          return euc;
        }
        @Override
        public Set<Integer> getAtLinkedinIds() {
          return Collections.emptySet();
        }
        @Override
        public Integer getMaxMemberId() {
          return Integer.MAX_VALUE;
        }
      });
  
      executor.setTest(testKey, hashId, dsl, defaultTreatment);
      // A non-simple test throws before caching, so every later call retries and fails the same
      // way.
      if(!executor.isSimple(testKey)) throw new RuntimeException("Only simple experiments supported as of now!");
      executors.put(key, executor);
    }
    return executor;
  }

  
  /**
   * Gets the default treatment from the LiX database, as found in /data/databases/TARGETING/LIX_TEST
   * @param testKey The test key
   * @return testParams A map that contains the defaultTreatment and the DB id for the testKey
   * 
   */
  protected Map<String, Object> setDefaultTreatment(String testKey) throws Exception
  {
    // Takes the first record in the newest LIX_TEST file whose TESTKEY matches and returns its
    // DEFAULT_TREATMENT and ID; no match throws, and every exit path closes the stream.
    Path latest = getLatestPath("/data/databases/TARGETING/LIX_TEST/");
    DataFileStream<GenericData.Record> stream = getStreamFromPath(latest);
    try {
    for (GenericData.Record r : stream)
      {
        // A record without TESTKEY throws NullPointerException, which the catch closes the stream
        // for and rethrows.
        if (r.get("TESTKEY").toString().equals(testKey))
          {
            stream.close();
            Map<String, Object> testParams = new HashMap<String, Object>();
            testParams.put("defaultTreatment", r.get("DEFAULT_TREATMENT").toString());
            testParams.put("id", (Long) r.get("ID"));
            // Logged to stderr, which ends up in the task logs.
            System.err.printf("set defaultTreatment to %s, id to %d\n", testParams.get("defaultTreatment"), testParams.get("id"));
            return testParams;
          }
      }
    } catch (Exception e) {
      stream.close();
      throw e;
    }
    stream.close();
    throw new Exception("failed to set default treatment for key " + testKey + "\n");
  }
  
  
  /**
   * Loads the other relevant parameters for the current experiment
   * @param testParams - a Map object that contains the defaultTreatment and the DB id for the testKey
   */
  protected void setOtherParameters(String testKey, Map<String, Object> testParams) throws Exception
  {
    Path latest = getLatestPath("/data/databases/TARGETING/LIX_EXPERIMENT/");
    DataFileStream<GenericData.Record> stream = getStreamFromPath(latest);
    // Long.equals matches only when TESTID is also stored as a Long with the same value.
    Long id = (Long) testParams.get("id");
    try {
    for (GenericData.Record r : stream)
      {
        if(r.get("TESTID") != null){
          // The first active record for the test ID wins, so file order decides between several
          // active experiments.
          if (r.get("TESTID") != null && r.get("STATE") != null && r.get("TESTID").equals(id) && r.get("STATE").toString().equals("active"))
            {
              stream.close();
              testParams.put("dsl",  r.get("EXPERIMENT").toString());
              // EXPERIMENTID becomes the hash ID passed to setTest.
              testParams.put("hashId", (Long) r.get("EXPERIMENTID"));
              System.err.printf("set dsl to \"%s\", hashId to %d\n", testParams.get("dsl"), testParams.get("hashId"));
              return;
            }
        }
      }
    } catch (Exception e) {
      stream.close();
      throw e;
    }
    stream.close();
    throw new Exception("failed to set other parameters for key " + testKey + "\n");
  }
      
  
  /**
   * Skips names starting with "_" or ".", such as job marker files and hidden files.
   */
  protected static PathFilter PATH_FILTER = new PathFilter()
  {
    @Override
    public boolean accept(Path path)
    {
      return !(path.getName().startsWith("_") || path.getName().startsWith("."));
    }
  };
  
  /**
   * Returns the most recently modified file under the given path, looking one directory level deep
   */
  protected Path getLatestPath(String p) throws Exception {
    
    GenericDatumReader<GenericData.Record> avroReader = new GenericDatumReader<GenericData.Record>();
    Configuration conf = new Configuration();
    FileSystem fs = FileSystem.get(conf);
    
    ArrayList<FileStatus> allPaths = new ArrayList<FileStatus>();
    // Looks exactly one level deep: files in p are taken directly, files inside its subdirectories
    // are added, and anything deeper is ignored.
    FileStatus[] files = fs.listStatus(new Path(p), PATH_FILTER);
    
    if (files != null) {
      for (FileStatus f : files) {
        if (f.isDir()) {
          for (FileStatus f2 : fs.listStatus(f.getPath(), PATH_FILTER)) {
            allPaths.add(f2);
          }
        }
        else {
          allPaths.add(f);
        }
      }
      // Ascending modification time, so the last element is the newest file, e.g. times 100, 300,
      // 200 pick the one modified at 300.
      Collections.sort(allPaths, new Comparator<FileStatus>() {
        @Override
        public int compare(FileStatus arg0, FileStatus arg1) {
          return Long.valueOf(arg0.getModificationTime()).compareTo(Long.valueOf(arg1.getModificationTime()));

        }
      });
    }
    else {
      return null;
    }
   
    // An empty listing leaves allPaths empty, and this index then throws
    // IndexOutOfBoundsException.
    return allPaths.get(allPaths.size()-1).getPath();
  }

  /**
   * Opens the Avro file at the given path as a record stream
   * @param p - The path to the HDFS file containing the data
   * @return avroDataStream - the Avro data stream over the file
   */
  protected DataFileStream<GenericData.Record> getStreamFromPath(Path p) throws Exception
  {
    GenericDatumReader<GenericData.Record> avroReader = new GenericDatumReader<GenericData.Record>();
    Configuration conf = new Configuration();
    FileSystem fs = FileSystem.get(conf);
    InputStream hdfsInputStream = fs.open(p);
    DataFileStream<GenericData.Record> avroDataStream;
    try {
      // If the file isn't a readable Avro container, the raw stream is closed before rethrowing;
      // on success the caller owns the returned stream and must close it.
      avroDataStream = new DataFileStream<GenericData.Record>(hdfsInputStream, avroReader);
    } catch (IOException e) {
      hdfsInputStream.close();
      throw e;
    }
    return avroDataStream;
  }
      
  
  @Override
  public String exec(Tuple input) throws IOException {
    String testKey;
    String dsl;
    Integer hashId;
    String defaultTreatment;
    Integer memberId;
    IExecutor exec;
    String res;
    
    // Only the one-field form (member id) and the five-field form are accepted.
    if(input == null || (input.size() != 1 && input.size() != 5)) {
      throw new IOException("Input is null or the tuple is the wrong size");
    }
    if (input.size() == 1) {
      if(currentExecutorKey == null) {
        throw new IOException("No test key defined. Use the constructor with the test key");
      }
      // Long ids are narrowed with intValue, so values beyond the int range wrap.
      if (!(input.get(0) instanceof Integer) && !(input.get(0) instanceof Long)) { // Long is actually 64-bit int
        throw new IOException("Input member id should be Integer or Long type");
      }
      memberId = ((Number) input.get(0)).intValue();
      exec = staticExecutors.get(currentExecutorKey);
      res = exec.treatment(memberId, currentExecutorKey);
      return res;
    }
    else {
      // Field order is testKey, dsl, hashId (Integer), defaultTreatment, memberId (Integer); these
      // casts sit outside the try, so a ClassCastException escapes unwrapped.
      testKey = (String) input.get(0);
      dsl = (String) input.get(1);
      hashId = (Integer) input.get(2);
      defaultTreatment = (String) input.get(3);
      memberId = (Integer) input.get(4);
      try{
        // Synchronized on this instance, so concurrent calls cannot create the same executor
        // twice.
        exec = getOrCreateExecutor(testKey, dsl, hashId.intValue(), defaultTreatment);
        res = exec.treatment(memberId, testKey);
        return res;
      } 
      catch (Exception e) {
        throw new IOException("Caught exception processing input of " + this.getClass().getName() + ": " + e.getMessage(), e);
      }
    }
  }

  @Override
  public Schema outputSchema(Schema input) {
    try {
      // A single chararray field named "treatment".
      return new Schema(new Schema.FieldSchema("treatment", DataType.CHARARRAY));
    }
    catch (Exception e) {
      return null;
    }
  }
}
