package selsalix;

import selsalix.dataStructures.trees.DistanceFunction;

/**
 * Squared weighted distance between statuses. Each dimension's difference is divided by that
 * dimension's spread over the samples added so far, so pixels, radians, speeds and powers count
 * alike, and then weighted by StatusBuilder.GetFactor. A dimension with no spread yet counts
 * unscaled.
 */
public class SmartDistanceFunction implements DistanceFunction
{
	/**
	 * Infinite until the first sample. The spread is then negative, so the dimension counts
	 * unscaled.
	 */
	double[] min_;
	double[] max_;

	public SmartDistanceFunction( int dimensions )
	{
		min_ = new double[dimensions];
		max_ = new double[dimensions];
		for( int i = 0; i < dimensions; i++ )
		{
			min_[i] = Double.POSITIVE_INFINITY;
			max_[i] = Double.NEGATIVE_INFINITY;
		}
	}

	public void AddSample( double[] status )
	{
		for( int i = 0; i < min_.length; i++ )
		{
			min_[i] = Math.min( min_[i], status[i] );
			max_[i] = Math.max( max_[i], status[i] );
		}
	}

	double Scaled( int i, double difference )
	{
		double spread = max_[i] - min_[i];
		if( spread > 0 )
			difference /= spread;
		difference *= StatusBuilder.GetFactor( i );
		return difference * difference;
	}

	/**
	 * Both points need at least as many entries as the dimensions given to the constructor.
	 */
	public double distance( double[] p1, double[] p2 )
	{
		double sum = 0;
		for( int i = 0; i < min_.length; i++ )
			sum += Scaled( i, p1[i] - p2[i] );
		return sum;
	}

	/**
	 * Only dimensions where the point lies outside the box add, so the result never exceeds the
	 * distance to a point inside.
	 */
	public double distanceToRect( double[] point, double[] min, double[] max )
	{
		double sum = 0;
		for( int i = 0; i < min_.length; i++ )
		{
			if( point[i] < min[i] )
				sum += Scaled( i, min[i] - point[i] );
			else if( point[i] > max[i] )
				sum += Scaled( i, point[i] - max[i] );
		}
		return sum;
	}
}
