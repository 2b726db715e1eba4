/*
 * Holds the grid of sample arguments for one pattern, with the total permutation count, argument
 * count and index type. The generator fills cells through getArgument, choosing values with
 * getRepetitionCount, and the formatter reads each row back as an array or a map.
 */
package com.linkedin.util.i18n.tracking;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ArgumentPermutations
{
    private final ArgumentMatrix _permMatrix = new ArgumentMatrix();
    private final int _permCount;
    private final int _argCount;
    private final boolean _isArrayBased;
    
    private final Map<String,Integer> _valueRepetitionsByArgIndex;
    
    public ArgumentPermutations(int permCount, int argCount, Map<String,Integer> valueCountByColumn, boolean isArrayBased)
    {
        _permCount = permCount;
        _argCount = argCount;
        _isArrayBased = isArrayBased;
        _valueRepetitionsByArgIndex = new HashMap<String,Integer>();
        
        // Each argument's repetition count is the product of the value counts of the arguments
        // iterated before it. Example: value counts 3 then 2 give repetitions 1 and 3, so the
        // first argument changes every row and the second every three rows.
        int repetitionCount = 1;
        for (String columnName : valueCountByColumn.keySet())
        {
            _valueRepetitionsByArgIndex.put(columnName, repetitionCount);
            repetitionCount = repetitionCount * valueCountByColumn.get(columnName);
        }
    }

    /**
     * Returns the stored cell, creating and storing an empty one on first request so callers can
     * fill it in place.
     */
    Argument getArgument(int permIndex, String argIndex)
    {
        Argument argument = _permMatrix.get(permIndex, argIndex);
        if (argument == null)
        {
            argument = new Argument();
            _permMatrix.put(permIndex, argIndex, argument);
        }
        return argument;
    }
    
    public Object[] getArgumentArray(int permIndex)
    {
        if (_permMatrix.get(permIndex) != null)
        {
            Set<String> keySet = _permMatrix.keySet(permIndex);
            // The array is sized by the highest numeric index, so indexes 0 and 2 leave a null at
            // 1.
            Object[] args = new Object[getMaxIndexFromKeySet(keySet)];
            int i = 0;
            for (String argumentName : keySet)
            {
                Argument argument = _permMatrix.get(permIndex, argumentName);
                args[Integer.parseInt(argument.index)] = argument.value;
            }
            return args;
        }
        return null;
    }

    /**
     * Names that are not all digits are skipped. Example: "0" and "2" give 3; no numeric name
     * gives 0.
     */
    private int getMaxIndexFromKeySet(Set<String> keySet)
    {
        int maxIndex = -1;
        for (String indexString : keySet)
        {
            if (isInteger(indexString))
            {
                int index = Integer.parseInt(indexString);
                if (index > maxIndex)
                {
                    maxIndex = index;
                }
            }
        }
        return maxIndex + 1;
    }

    public static boolean isInteger(String text)
    {
        return text != null && text.matches("[0-9][0-9]*");
    }

    /**
     * A row that was never stored yields an empty map, not null.
     */
    public Map<String,Object> getArgumentMap(int permIndex)
    {
        Map<String,Object> args = new HashMap<String,Object>();
        if (_permMatrix.get(permIndex) != null)
        {
            for (Map.Entry<String,Argument> entry : _permMatrix.get(permIndex).entrySet())
            {
                args.put(entry.getKey(), entry.getValue().value);
            }
            return args;
        }
        return args;
    }

    public int getPermCount()
    {
        return _permCount;
    }
    
    public int getArgCount()
    {
        return _argCount;
    }

    int getRepetitionCount(String argIndex)
    {
        return _valueRepetitionsByArgIndex.get(argIndex);
    }
    
    public Set<String> keySet()
    {
        return _valueRepetitionsByArgIndex.keySet();
    }

    public boolean isArrayBased()
    {
        return _isArrayBased;
    }
}
