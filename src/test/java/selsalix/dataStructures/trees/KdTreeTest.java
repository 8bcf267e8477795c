/*
 * Compares KdTree search results against a brute-force sort under SmartDistanceFunction, checking
 * both which values come back and their order.
 */
package selsalix.dataStructures.trees;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import selsalix.SmartDistanceFunction;

public class KdTreeTest
{
	@Test
	public void NeighboursMatchBruteForceNearestFirst()
	{
		// A fixed seed keeps the test repeatable.
		Random random = new Random( 7 );
		final List<double[]> points = new ArrayList<double[]>();
		KdTree<Integer> tree = new KdTree<Integer>( 9 );
		SmartDistanceFunction distance = new SmartDistanceFunction( 9 );
		for( int i = 0; i < 300; i++ )
		{
			double[] point = new double[9];
			for( int d = 0; d < 9; d++ )
				point[d] = random.nextDouble() * ( d + 1 ) * 100;
			points.add( point );
			distance.AddSample( point );
			tree.addPoint( point, i );
		}
		// A k of 400 is more than the 300 points, so every point must come back; this exercises
		// the under-filled queue path.
		for( int k : new int[]{ 10, 400 } )
		{
			final double[] search = new double[9];
			for( int d = 0; d < 9; d++ )
				search[d] = random.nextDouble() * ( d + 1 ) * 100;
			final SmartDistanceFunction f = distance;
			List<Integer> expected = new ArrayList<Integer>();
			for( int i = 0; i < 300; i++ )
				expected.add( i );
			Collections.sort( expected, Comparator.comparingDouble( i -> f.distance( search, points.get( i ) ) ) );
			expected = expected.subList( 0, Math.min( k, 300 ) );

			List<Integer> found = new ArrayList<Integer>();
			NearestNeighborIterator<Integer> iterator = tree.getNearestNeighborIterator( search, k, distance );
			while( iterator.hasNext() )
				found.add( iterator.next() );
			// Requires exact order, nearest first, not just the same set of values.
			assertEquals( expected, found );
		}
	}
}
