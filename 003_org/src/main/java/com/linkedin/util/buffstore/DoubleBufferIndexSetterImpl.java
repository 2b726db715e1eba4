/*
 * Holds one read index and one write index in plain fields; swap exchanges them and set copies
 * both from another getter.
 */
package com.linkedin.util.buffstore;

public class DoubleBufferIndexSetterImpl 
	implements DoubleBufferIndexSetter
{
	private int _readIndex;
	private int _writeIndex;
	
	public DoubleBufferIndexSetterImpl(int readIndex, int writeIndex)
	{
		_readIndex = readIndex;
		_writeIndex = writeIndex;
	}
	
	@Override
	public void setReadWriteIndexes(int readIndex, int writeIndex)
	{
		_readIndex = readIndex;
		_writeIndex = writeIndex;
	}
	
	@Override
	public void swap()
	{
		int temp = _readIndex;
		_readIndex = _writeIndex;
		_writeIndex = temp;
	}
	
	@Override
	public int getReadIndex()
	{
		return _readIndex;
	}
	
	@Override
	public int getWriteIndex()
	{
		return _writeIndex;
	}
	
	@Override
	public void set(DoubleBufferIndexGetter indexGetter)
	{
		setReadWriteIndexes(indexGetter.getReadIndex(), indexGetter.getWriteIndex());
	}
	
}
