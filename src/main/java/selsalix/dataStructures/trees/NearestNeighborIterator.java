/*
 * Hands out, in list order, the values one KdTree search returned, nearest first. Calling next
 * past the end throws NoSuchElementException.
 */
package selsalix.dataStructures.trees;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The values found by one KdTree search, nearest first.
 */
public class NearestNeighborIterator<T> implements Iterator<T>
{
	List<T> values_;
	int next_;

	NearestNeighborIterator( List<T> values )
	{
		values_ = values;
		next_ = 0;
	}

	public boolean hasNext()
	{
		return next_ < values_.size();
	}

	public T next()
	{
		if( ! hasNext() )
			throw new NoSuchElementException();
		return values_.get( next_++ );
	}
}
