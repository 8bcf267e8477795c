/*
 * Checks that spread scaling makes different units comparable, and that with equal spreads the
 * factors rank heading above wallRight above wallLeft.
 */
package selsalix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmartDistanceFunctionTest
{
	@Test
	public void SpreadScalesAndFactorsWeigh()
	{
		SmartDistanceFunction f = new SmartDistanceFunction( 9 );
		// Velocity (0) spreads over 8, x (4) over 800; wallLeft (2), wallRight (3) and heading (1) over 1.
		f.AddSample( new double[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } );
		f.AddSample( new double[]{ 8, 1, 1, 1, 800, 0, 0, 0, 0 } );
		double[] a = new double[9];

		double[] slower = a.clone();
		slower[0] = 4;
		double[] aside = a.clone();
		aside[4] = 100;
		// After scaling, the velocity gap is 4/8 = 0.5 and the x gap is 100/800 = 0.125.
		assertTrue( "half the speed range outweighs an eighth of the field", f.distance( a, slower ) > f.distance( a, aside ) );

		double[] heading = a.clone();
		heading[1] = 0.5;
		double[] right = a.clone();
		right[3] = 0.5;
		double[] left = a.clone();
		left[2] = 0.5;
		assertTrue( f.distance( a, heading ) > f.distance( a, right ) );
		assertTrue( f.distance( a, right ) > f.distance( a, left ) );
	}
}
