package selsalix.dataStructures.trees;

/**
 * How a KdTree measures: between two points, and from a point to the box that holds a part of
 * the tree. The box distance must never exceed the distance to any point inside the box.
 */
public interface DistanceFunction
{
	/**
	 * Must be the same measure that distanceToRect bounds; squared values work as long as both
	 * agree.
	 */
	double distance( double[] p1, double[] p2 );

	double distanceToRect( double[] point, double[] min, double[] max );
}
