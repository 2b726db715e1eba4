package org.lorleto.util;

/**
 * Class that helps divides content into chunks, and helping with paging
 */

public class ChunkSplitter {

    private int _nbElements;
    private int _chunkSize;
    private int _currentChunk; // starting at 1
    private int _currentChunkSize;
    private int _nbChunks;
            
    public static class ChunkInfo {
        private final int _chunkSize;
        private final int _currentChunk;
        
        public ChunkInfo(int chunkSize, int currentChunk) {
            _chunkSize = chunkSize;
            _currentChunk = currentChunk;
        }

        public int getChunkSize() {
            return _chunkSize;
        }

        public int getCurrentChunk() {
            return _currentChunk;
        }
    }
    
    public ChunkSplitter(int nbElements, int chunkSize) {
        this(nbElements, chunkSize, 1);
    }
    
    public ChunkSplitter(int nbElements, ChunkInfo chunkInfo) {
        this(nbElements, chunkInfo.getChunkSize(), chunkInfo.getCurrentChunk());
    }
    
    public ChunkSplitter(int nbElements, int chunkSize, int currentChunk) {
        if (nbElements == 0)
            throw new IllegalArgumentException("nbElements should be > 0");
        if (chunkSize == 0)
            throw new IllegalArgumentException("chunkSize should be > 0");
        
        _nbElements = nbElements;                
        _chunkSize = chunkSize;
        _nbChunks = nbElements / chunkSize;

        if ((nbElements % chunkSize) != 0)
            _nbChunks++;
        
        setCurrentChunk(currentChunk); 
    }
    
    /**
     * Returns the total number of elements.
     * @return Returns the number of elements.
     */
    public int getNbElements() {
        return _nbElements;
    }

    /**
     * Returns current chunk (starting at 1)
     * @return Returns the current chunk.
     */
    public int getCurrentChunk() {
        return _currentChunk;
    }
    
    /**
     * Sets the current chunk (1 for the first chunk)
     * @param currentChunk The chunk to set it to (starting at 1)
     */
    public void setCurrentChunk(int currentChunk) {
        _currentChunk = currentChunk;
        if (_currentChunk < 1)
            _currentChunk = 1;
        if (_currentChunk > _nbChunks)
            _currentChunk = _nbChunks;  
        
        if (_currentChunk < _nbChunks) {
            _currentChunkSize = _chunkSize;
        } else {            
            _currentChunkSize = ((_nbElements + (_chunkSize - 1)) % _chunkSize) + 1;                
        }
    }
    
    /**
     * Get the next chunk (Throws an exception if there is no next chunk)
     */
    public int getNextChunk() {
        if (_currentChunk == _nbChunks)
            throw new IllegalStateException();
        return _currentChunk + 1;
    }
    
    /**
     * Return the previous chunk (Throws an exception if there is no previous chunk)
     */
    public int getPreviousChunk() {
        if (_currentChunk == 1)
            throw new IllegalStateException();
        return _currentChunk - 1;
    }
    
    /**
     * Return the chunk size
     */
    public int getChunkSize() {
        return _chunkSize;
    }
    
    /**
     * Return the number of items in current chunk, calculated
     */
    public int getCurrentChunkSize() {
        return _currentChunkSize;
    }
    
    public int getNbChunks() {
        return _nbChunks;
    }
    
    public boolean getHasPreviousChunk() {
        return (_currentChunk > 1);
    }
    
    public boolean getHasNextChunk() {
        return (_currentChunk < _nbChunks);
    }
    
    /**
     * Utility function to obtain the overall idx of an element given
     * its idx in the current chunk.
     * @param idx the index in the current chunk
     * @return the overall index
     */
    public int getIdxFromIdxInChunk(int idx) {
        return (_currentChunk - 1) * _chunkSize  + idx;        
    }
    
    public int getChunkFromIdx(int idx) {
        if (idx < 0)
            return 1;
        else if (idx >= _nbElements)
            return _nbChunks;
            
        return (idx / _chunkSize) + 1;
    }
    
    public void setCurrentChunkFromIdx(int idx) {
        setCurrentChunk(getChunkFromIdx(idx));
    }


    /**
     * Returns the first index of the specified chunk (compared to _nbElements). 
     * @param chunk
     */
    public int getFirstIndexInChunk(int chunk) {
        return ((chunk - 1) * _chunkSize);
    }
    
    /**
     * Returns the first index of the current chunk (compared to _nbElements). 
     */
    public int getFirstIndexInCurrentChunk() {
        return getFirstIndexInChunk(getCurrentChunk());        
    }

    /**
     * Returns the last  index of the specified chunk (compared to _nbElements). 
     * @param chunk
     */
    public int getLastIndexInChunk(int chunk) {
        if (chunk == _nbChunks)
            return _nbElements - 1;
        else
            return getFirstIndexInChunk(chunk + 1) - 1;
    }
    
    /**
     * Returns the last index of the current chunk (compared to _nbElements). 
     */
    public int getLastIndexInCurrentChunk() {
        return getLastIndexInChunk(getCurrentChunk());        
    }

}
