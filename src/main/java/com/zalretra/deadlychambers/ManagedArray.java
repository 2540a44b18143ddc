package com.zalretra.deadlychambers;

/**
 * 
 * An array that keeps track of the last element in the array
 *
 */
public class ManagedArray<T> 
{
	public T[] array;
	public int index;
	public int capacity;
	
	/**
	 * Starts empty with index -1 and fills the given array from slot 0 upward.
	 */
	public ManagedArray(T[] array )
	{
		this.capacity = array.length;
		this.index = -1;
		this.array = array;
	}
	
	public int addToArray(T element)
	{
		if(index+1 < capacity )
		{
			array[++index] = element;
		}
		else
		{
			throw new RuntimeException( "Array out of space" );
		}
		
		return index;
	}
	
	/**
	 * Returns -1 instead of throwing when full.
	 */
	public int addToLimitedArray(T element)
	{
		if(index+1 < capacity )
		{
			array[++index] = element;
		}
		else
		{
			return -1;
		}
		
		return index;
	}
	
	
	/**
	 * Fills the gap with the last element, so order is not kept. Needs at least one element, with
	 * which no higher than index.
	 */
	public void removeElement(int which ) 
	{

		// make a local copy
		int lindex = index;

		if (lindex != which && lindex > 0) 
		{
		    // Move the last item to the empty slot. If this is the item we want
			// to delete, then it will be deleted as a result of last statement anyway
			array[which] = array[lindex];
		}
		// clear the last item
		array[lindex] = null;
		// push down the index
		--index;
	}

	
}
