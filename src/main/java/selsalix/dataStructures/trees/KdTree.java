package selsalix.dataStructures.trees;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A k-d tree of values keyed by points. Points sit in leaf buckets; a full bucket splits at the
 * middle of its widest dimension. Every node keeps the bounding box of the points below it.
 */
public class KdTree<T>
{
	/**
	 * A leaf splits once it holds more than this many points.
	 */
	static final int bucketSize_ = 16;
	int dimensions_;
	/**
	 * The box of every point added below this node; it is inverted until the first point arrives.
	 */
	double[] min_;
	double[] max_;
	// Leaf state; null once the node has split.
	List<double[]> points_;
	List<T> values_;
	// Inner state: points with point[splitDimension_] <= splitValue_ go left.
	KdTree<T> left_;
	KdTree<T> right_;
	int splitDimension_;
	double splitValue_;

	public KdTree( int dimensions )
	{
		dimensions_ = dimensions;
		min_ = new double[dimensions];
		max_ = new double[dimensions];
		for( int i = 0; i < dimensions; i++ )
		{
			min_[i] = Double.POSITIVE_INFINITY;
			max_[i] = Double.NEGATIVE_INFINITY;
		}
		points_ = new ArrayList<double[]>();
		values_ = new ArrayList<T>();
	}

	public void addPoint( double[] point, T value )
	{
		KdTree<T> node = this;
		for(;;)
		{
			// Each node on the way down widens its box before the descent, so every box covers the
			// new point.
			for( int i = 0; i < dimensions_; i++ )
			{
				node.min_[i] = Math.min( node.min_[i], point[i] );
				node.max_[i] = Math.max( node.max_[i], point[i] );
			}
			if( node.left_ == null )
				break;
			// Uses <= as Split does, so a point equal to the split value always goes left.
			node = ( point[node.splitDimension_] <= node.splitValue_ ) ? node.left_ : node.right_;
		}
		node.points_.add( point );
		node.values_.add( value );
		// Split may decline, leaving the leaf over-full.
		if( node.points_.size() > bucketSize_ )
			node.Split();
	}

	void Split()
	{
		int dim = 0;
		for( int i = 1; i < dimensions_; i++ )
			if( max_[i] - min_[i] > max_[dim] - min_[dim] )
				dim = i;
		// E.g. a spread from 0 to 8 splits at 4.
		double splitValue = ( min_[dim] + max_[dim] ) / 2;
		// All points equal (or too close to part): the bucket just grows.
		if( splitValue >= max_[dim] )
			return;
		splitDimension_ = dim;
		splitValue_ = splitValue;
		left_ = new KdTree<T>( dimensions_ );
		right_ = new KdTree<T>( dimensions_ );
		// Refilled through addPoint, which builds the children's boxes and may split them again.
		// The minimum goes left and the maximum right, so neither child is empty.
		for( int i = 0; i < points_.size(); i++ )
			( ( points_.get( i )[dim] <= splitValue ) ? left_ : right_ ).addPoint( points_.get( i ), values_.get( i ) );
		// From here on, left_ != null marks an inner node.
		points_ = null;
		values_ = null;
	}

	/**
	 * Up to maxPointsReturned values, nearest to searchPoint first.
	 */
	public NearestNeighborIterator<T> getNearestNeighborIterator( double[] searchPoint, int maxPointsReturned,
	                                                              DistanceFunction distanceFunction )
	{
		// The farthest of the best found so far heads the queue, ready to be dropped.
		PriorityQueue<Neighbor<T>> best = new PriorityQueue<Neighbor<T>>( 11, ( a, b ) -> Double.compare( b.distance_, a.distance_ ) );
		Search( searchPoint, maxPointsReturned, distanceFunction, best );
		LinkedList<T> values = new LinkedList<T>();
		while( ! best.isEmpty() )
			values.addFirst( best.poll().value_ );
		return new NearestNeighborIterator<T>( values );
	}

	/**
	 * Searches the near side first, so the worst distance shrinks before the far box is tested.
	 */
	void Search( double[] point, int count, DistanceFunction distanceFunction, PriorityQueue<Neighbor<T>> best )
	{
		if( left_ == null )
		{
			for( int i = 0; i < points_.size(); i++ )
			{
				double distance = distanceFunction.distance( point, points_.get( i ) );
				// A point is taken while the queue is short or when it beats the current worst,
				// which is then dropped.
				if( best.size() < count || distance < best.peek().distance_ )
				{
					best.add( new Neighbor<T>( distance, values_.get( i ) ) );
					if( best.size() > count )
						best.poll();
				}
			}
			return;
		}
		KdTree<T> near = ( point[splitDimension_] <= splitValue_ ) ? left_ : right_;
		KdTree<T> far = ( near == left_ ) ? right_ : left_;
		near.Search( point, count, distanceFunction, best );
		// The far side can only hold a better point when its box is nearer than the current worst.
		if( best.size() < count || distanceFunction.distanceToRect( point, far.min_, far.max_ ) < best.peek().distance_ )
			far.Search( point, count, distanceFunction, best );
	}

	static class Neighbor<T>
	{
		double distance_;
		T value_;

		Neighbor( double distance, T value )
		{
			distance_ = distance;
			value_ = value;
		}
	}
}
