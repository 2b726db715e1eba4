/*
 * Routes partition keys to instances. The constructor turns instance-to-range configuration into a
 * range-to-instance lookup, rejects ranges of unrelated kinds or ranges that overlap, and records
 * an optional default instance and a set of excluded instance ids. After construction, this
 * class's own methods only read those maps. get scans the registered ranges for one that contains
 * the key and falls back to the default when none does. The set and bucket lookups call get once
 * per key, and getPartitionsWithOverlap tests each registered range against a query range.
 * Excluded ids are dropped from getAll and are passed to each descriptor's getInstanceNoIdMatch
 * when an instance is resolved.
 */
package com.linkedin.util.partitions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;

public class BasePartitionMgr<T> implements PartitionMgr<T>
{
    private static final String MODULE = BasePartitionMgr.class.getName();
    private static final Log log = Log.getLog(MODULE);

    // Map of each range to the instance it is assigned to
    private final Map<PartitionRange, PartitionInstanceDescriptor<T>> _instances = new HashMap<PartitionRange, PartitionInstanceDescriptor<T>>();
    // Map of each instance to the ranges assigned to it
    private final Map<PartitionInstanceDescriptor<T>, List<PartitionRange>> _instanceMap = new HashMap<PartitionInstanceDescriptor<T>, List<PartitionRange>>();
    // The default instance, irrespective of the type of the ranges
    private final PartitionInstanceDescriptor<T>  _defaultInstance;
    
    // The set of ALL instances, both the range-based instances and the default (if there is one).
    // Some instances may not be configured with a range
    private final Set<PartitionInstanceDescriptor<T>> _allInstances = new HashSet<PartitionInstanceDescriptor<T>>();
    
    // Set of excluded instances - by their name(id)
    private final Set<String> _excludedInstances = new HashSet<String>();
    
    /**
     * Falls back to "unknown" when the configured name is empty; it is used only in the startup
     * summary and in the warning about a missing default.
     */
    private final String _clientName;
    
    /**
     * Bean form of the five constructor arguments; BasePartitionMgr(Config) passes each getter
     * straight through, so the same null and empty handling applies.
     */
    public static class Config
    {
        private String clientName;
        /**
         * Keys may be PartitionInstanceDescriptor objects or raw instances; the constructor wraps
         * raw ones with PartitionInstanceDescriptor.create.
         */
        private Map<Object, List<PartitionRange>> _instanceMap;
        /**
         * Shortcut for instances with one range; the constructor skips a range that the list map
         * has already claimed.
         */
        private Map<Object, PartitionRange> _instanceSingleRangeMap;
        private Object _defaultInstance;
        /**
         * Comma-separated instance ids; for example, "a, b" excludes a and b once each part is
         * trimmed.
         */
        private String _excludeInstances;
        
        // The name of the client using the partition mgr
        public String getClientName()
        {
            return clientName;
        }
        public void setClientName(String clientName)
        {
            this.clientName = clientName;
        }
       
        // Set a list of partitions/instance mappings
        public Map<Object, List<PartitionRange>> getInstanceMap()
        {
            return _instanceMap;
        }
        public void setInstanceMap(
                Map<Object, List<PartitionRange>> instanceMap)
        {
            _instanceMap = instanceMap;
        }

        // Set a list of partitions/instance mappings
        public Map<Object, PartitionRange> getInstanceSingleRangeMap()
        {
            return _instanceSingleRangeMap;
        }
        public void setInstanceSingleRangeMap(
                Map<Object, PartitionRange> instanceSingleRangeMap)
        {
            _instanceSingleRangeMap = instanceSingleRangeMap;
        }

        // Set the default instance
        public Object getDefaultInstance()
        {
            return _defaultInstance;
        }
        public void setDefaultInstance(Object defaultInstance)
        {
            _defaultInstance = defaultInstance;
        }

        // Set the list of instances to exclude
        public String getExcludeInstances()
        {
            return _excludeInstances;
        }
        public void setExcludeInstances(String excludeInstances)
        {
            _excludeInstances = excludeInstances;
        }
        
        
    }
    
    /**
     * Returns the internal map itself rather than a copy; get and getPartitionsWithOverlap read
     * _instances, so edits made here do not change routing.
     */
    protected Map<PartitionInstanceDescriptor<T>, List<PartitionRange>> getInstanceMap()
    {
        return _instanceMap;
    }
    
    /**
     * Utility to build out from a config bean
     * @param config
     */
    public BasePartitionMgr(Config config)
    {
        this(config.getClientName(), config.getInstanceMap(), config.getInstanceSingleRangeMap(), config.getDefaultInstance(),config.getExcludeInstances());
    }
    
    public BasePartitionMgr(String clientName,
            Map<Object, List<PartitionRange>> instanceMap, 
            Map<Object, PartitionRange> instanceSingleRangeMap,
            Object defaultInstance,
            String excludeInstances
            ) 
    {
        
        // First parse the excluded instances
        if (!Utils.isEmptyString(excludeInstances))
        {
            // Each part is trimmed before it is stored, so "a, b" yields ids a and b; these are
            // later matched against descriptor ids exactly.
            String[] parts = excludeInstances.split(",");
            for (String p : parts)
            {
                if (!Utils.isEmptyString(p))
                {
                    _excludedInstances.add(p.trim());
                }
            }
        }
        
        
        // cache the instances for fast retrieval and validate that ranges have no overlap
        // Build the map of instances based on multiple ranges
        if (instanceMap != null)
        {
            for (Map.Entry<Object, List<PartitionRange>> entry : instanceMap.entrySet())
            {
                PartitionInstanceDescriptor<T> partition;
                // A key that is already a descriptor is used as is; any other key is treated as
                // the instance itself and wrapped with PartitionInstanceDescriptor.create through
                // an unchecked cast to T.
                if (entry.getKey() instanceof PartitionInstanceDescriptor)
                {
                    partition = (PartitionInstanceDescriptor<T>) entry.getKey();
                }
                else
                {
                    partition = PartitionInstanceDescriptor.create((T) entry.getKey());
                }
                
                // Make sure this is part of the overall set
                _allInstances.add(partition);
                
                List<PartitionRange> ranges = entry.getValue();
                // The list is copied, so a single range added below for the same instance
                // is appended to the copy, not to this caller-supplied list.
                _instanceMap.put(partition, new ArrayList<PartitionRange>(ranges));
                for (PartitionRange partitionRange : ranges)
                {
                    // If two instances list an equal range, the entry visited later in the map's
                    // iteration order overwrites the earlier owner here, while both lists in
                    // _instanceMap keep the range.
                    _instances.put(partitionRange, partition);
                }
            }
        }
        
        // Add the instances that are configured with single ranges (our of convenience)
        if (instanceSingleRangeMap != null)
        {
            for (Map.Entry<Object, PartitionRange> entry : instanceSingleRangeMap.entrySet())
            {

                PartitionInstanceDescriptor<T> partition;
                if (entry.getKey() instanceof PartitionInstanceDescriptor)
                {
                    partition = (PartitionInstanceDescriptor<T>) entry.getKey();
                }
                else
                {
                    partition = PartitionInstanceDescriptor.create((T) entry.getKey());
                }
                
                // Make sure this is part of the overall set
                _allInstances.add(partition);
                
                PartitionRange range = entry.getValue();
                // A range already registered by the list map or by an earlier entry is skipped
                // entirely: it keeps its first owner and is not added to this instance's list,
                // though the instance itself still joins _allInstances.
                if (!_instances.containsKey(range))
                {
                    List<PartitionRange> pl = _instanceMap.get(partition);
                    if (pl == null)
                    {
                        pl = new ArrayList<PartitionRange>();
                        pl.add(range);
                        _instanceMap.put(partition, pl);
                    }
                    else
                    {
                        pl.add(range);
                    }
                    _instances.put(range, partition);
                }
            }
        }
        
        // This ensures we don't have any overlaps
        for (PartitionRange r : _instances.keySet())
        {
            // Every ordered pair is visited, so each check runs in both directions; with n ranges
            // this makes n*n comparisons, done once at construction.
            for (PartitionRange ir : _instances.keySet())
            {
                // Map keys are distinct, so this only skips comparing a range with itself.
                if (r.equals(ir))
                {
                    continue;
                }
                else if (!r.isSameKind(ir) && !ir.isSameKind(r))
                {
                    // Thrown only when neither range accepts the other as the same kind;
                    // EmptyRange and InfiniteRange accept any range, so they always pass this
                    // test.
                    throw new IllegalArgumentException("Partition ranges of differrent kinds cannot be mixed");
                }
                else if (r.hasOverlap(ir))
                {
                    // hasOverlap is called on r, so for mixed pairs the outcome depends on r's
                    // implementation; for example, InfiniteRange reports overlap with any range,
                    // so it makes this throw when registered beside any other range.
                    throw new IllegalArgumentException("Range overlap detected");
                }
            }
        }

        // A null default leaves _defaultInstance null, so get returns null for keys outside every
        // range.
        if (defaultInstance != null)
        {
            if (defaultInstance instanceof PartitionInstanceDescriptor)
            {
                _defaultInstance = (PartitionInstanceDescriptor<T>) defaultInstance;
            }
            else
            {
                _defaultInstance = PartitionInstanceDescriptor.create((T) defaultInstance);
            }
        }
        else
        {
            _defaultInstance = null;
           
        }
        
        if (Utils.isEmptyString(clientName))
        {
            _clientName = "unknown";
        }
        else
        {
            _clientName = clientName;
        }
        
        // Builds the startup summary; instances without an id are labeled by a running counter in
        // map iteration order, such as 0 and 1.
        StringBuilder sb = new StringBuilder();
        sb.append("PartitionManager: clientName=").append(_clientName);
        if (_instanceMap != null)
        {
            int i = 0;
            for (Map.Entry<PartitionInstanceDescriptor<T>, List<PartitionRange>> e : _instanceMap.entrySet()) {
              sb.append(", instance=");
              if (e.getKey().getHasId())
              {
                  sb.append(e.getKey().getId());
              }
              else
              {
                  sb.append(i++);
              }
              
              // Check for excluded ids
              if (e.getKey().getHasId() && _excludedInstances.contains(e.getKey().getId()))
              {
                  // Only instances with an id can be marked, because exclusion is matched by id.
                  sb.append("(excluded)");
              }
              sb.append(":");
              int r = 0;
              for (PartitionRange range : e.getValue())
              {
                  if (r > 0)
                  {
                      sb.append(',');
                  }
                  sb.append(range.toString());
                  r++;
              }
            }
        }
        if (_defaultInstance != null)
        {
            // Adding the default to _allInstances here, before the name check below, is what puts
            // the default into getAll and into that check; without this step the default would be
            // missing from both.
            _allInstances.add(_defaultInstance);
            sb.append(", defaultInstance=");
            if (_defaultInstance.getHasId())
            {
                sb.append(_defaultInstance.getId());
                
                // Check for excluded ids
                if (_excludedInstances.contains(_defaultInstance.getId()))
                {
                    sb.append("(excluded)");
                }
            }
            else
            {
                sb.append("unnamed");
            }
        }
        else
        {
            log.warn("PartitionMgr (clientName=" + _clientName + ") is not configured with a Default instance...be careful!");
        }
        
        /// Validate that we don't have any instances that match the same POJO handle and have different ids
        Map<T,PartitionInstanceDescriptor<T>> i2pMap = new HashMap<T, PartitionInstanceDescriptor<T>>();
        // Two descriptors with ids that wrap equal instances must themselves be equal; for
        // example, one instance configured once as "a" and once as "b" throws. Descriptors without
        // ids are not checked.
        for (PartitionInstanceDescriptor<T> partition : _allInstances)
        {
            if (partition.getHasId())
            {
                // Add to mapping table
                if (i2pMap.containsKey(partition.getInstance()))
                {
                    if (!partition.equals(i2pMap.get(partition.getInstance())))
                    {
                        throw new IllegalArgumentException("Same partition has 2 different names - " + Utils.nullSafe(partition.getId()) + " and " + 
                                Utils.nullSafe(i2pMap.get(partition.getInstance()).getId()));
                    }
                }
                else
                {
                    i2pMap.put(partition.getInstance(), partition);
                }
            }
        }

        
        if (log.isInfoEnabled())
        {
            log.info(sb.toString());
        }
    }
    
    /**
     * Resolves each known instance, including the default, and drops descriptors whose id is
     * excluded; descriptors without an id are always kept, and equal instances collapse into one
     * set entry.
     */
    @Override
	public Set<T> getAll()
    {
        Set<T> all = new HashSet<T>();
        for (PartitionInstanceDescriptor<T> partition : _allInstances)
        {
            if (partition.getHasId() && _excludedInstances.contains(partition.getId()))
            {
                continue;
            }
            all.add(partition.getInstance());
        }
        return all;
    }
    
    // If the key is configured for a range, return that node,
    // if no node is configured for the key, return the default
    @Override
	public T get(PartitionKey key)
    {
        // Ranges are scanned in HashMap order and the first one containing the key wins; a key of
        // a type that a range does not support simply fails its isInRange.
        for (PartitionRange r : _instances.keySet())
        {
            if (r.isInRange(key))
            {
                PartitionInstanceDescriptor<T> p = _instances.get(r);
                if (p != null)
                {
                    // Once a range matches, its descriptor's result is returned as is, even when
                    // it is null; the default is consulted only when no range contains the key.
                    return p.getInstanceNoIdMatch(_excludedInstances);
                }
            }
        }
        return (_defaultInstance != null) ? _defaultInstance.getInstanceNoIdMatch(_excludedInstances) : null;
    }
    
    /**
     * Keys whose lookup gives null are left out, so the result may have fewer entries than the
     * input set.
     */
    @Override
	public Map<PartitionKey, T> get(Set<PartitionKey> keys)
    {
        Map<PartitionKey,T> pMap = new HashMap<PartitionKey, T>();
        for (PartitionKey k : keys)
        {
            T instance = get(k);
            if (instance != null)
            {
                pMap.put(k, get(k));
            }
        }
        return pMap;
    }

    /**
     * Groups keys by the instance they resolve to; for example, keys 1, 2 and 3 with IDRange [1-2]
     * on A and default B give {A={1,2}, B={3}}. Keys that resolve to null are dropped, and
     * grouping relies on the instance type's equals and hashCode.
     */
    @Override
	public Map<T, Set<PartitionKey>> getPartitionBuckets(Set<PartitionKey> keys)
    {
        Map<T,Set<PartitionKey>> pMap = new HashMap<T, Set<PartitionKey>>();
        
        for (PartitionKey k : keys)
        {
            T instance = get(k);
            if (instance != null)
            {
                Set<PartitionKey> keySet = pMap.get(instance);
                if (keySet == null)
                {
                    keySet = new HashSet<PartitionKey>();
                    pMap.put(instance, keySet);
                }
                keySet.add(k);
            }
        }
        
        return pMap;
    }

    @Override
	public Set<T> getPartitionsWithOverlap(PartitionRange range)
    {
        Set<T> overlappingParts = new HashSet<T>();
        
        // The default instance is never included here. Whether a query range of another kind
        // counts depends on the registered range's hasOverlap; for example, IDRange returns false
        // for any input that is not an IDRange.
        for (PartitionRange partRange : _instances.keySet())
        {
            if (partRange.hasOverlap(range))
            {
                // ignore excluded hosts!!!
                T instance = _instances.get(partRange).getInstanceNoIdMatch(_excludedInstances);
                // A null from getInstanceNoIdMatch is skipped rather than added to the set.
                if (instance != null)
                {
                    overlappingParts.add(instance);
                }
            }
        }
        return overlappingParts;
    }
}
