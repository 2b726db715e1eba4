/*
 * Two-level sparse table of Argument cells, keyed by permutation index and then by argument name;
 * a row exists only after put stores into it.
 */
package com.linkedin.util.i18n.tracking;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ArgumentMatrix
{
    private Map<Integer,Map<String,Argument>> _rootMap = new HashMap<Integer,Map<String,Argument>>();
    
    /**
     * Creates the row map on first use; a second put for the same name replaces the earlier cell.
     */
    public void put(Integer permutationIndex, String argumentName, Argument argument)
    {
        Map<String,Argument> nestedMap = _rootMap.get(permutationIndex);
        if (nestedMap == null)
        {
            nestedMap = new HashMap<String,Argument>();
            _rootMap.put(permutationIndex, nestedMap);
        }
        
        nestedMap.put(argumentName, argument);
    }
    
    public Argument get(Integer permutationIndex, String argumentName)
    {
        Map<String,Argument> nestedMap = _rootMap.get(permutationIndex);
        if (nestedMap == null)
        {
            return null;
        }
        
        return nestedMap.get(argumentName);
    }
    
    /**
     * An unknown row gives null here and from keySet, not an empty collection.
     */
    public Map<String,Argument> get(Integer permutationIndex)
    {
        return _rootMap.get(permutationIndex);
    }
    
    public Set<String> keySet(Integer permutationIndex)
    {
        Map<String,Argument> nestedMap = _rootMap.get(permutationIndex);
        return (nestedMap == null ? null : nestedMap.keySet());
    }
}
