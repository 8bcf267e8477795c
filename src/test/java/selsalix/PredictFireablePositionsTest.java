package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.util.List;

import org.junit.Test;

import robocode.util.Utils;

public class PredictFireablePositionsTest
{
	@Test
	public void DrivesStraightToAPointAheadAndBacksToOneBehind()
	{
		// Limits of 18 to 782 and 18 to 582 fit an 800 by 600 field less 18 on each side, with two
		// powers.
		PredictFireablePositions predictor = new PredictFireablePositions( 18, 782, 582, 2 );
		// About 4700 away at 11 a turn, this wave arrives long after either run reaches its point.
		Point2D.Double farFire = new Point2D.Double( 100, 5000 );
		// Heading east at full speed, the point due east. Neither run lands on its point, where it
		// has no direction.
		predictor.CalculatePosiblePositionsToPoint( new Point2D.Double( 100, 300 ), 8, Math.PI / 2, 3, farFire,
		                                            new Point2D.Double( 700.5, 300 ), 0, true, false );
		List<Point2D.Double> ahead = predictor.posiblePositions_;
		// From x = 100 at up to 8 a turn, x can be at most 660 after 70 turns, so passing 600
		// needs near full speed throughout.
		assertTrue( ahead.get( 70 ).getX() > 600 );
		for( Point2D.Double position : ahead )
			assertEquals( 300, position.getY(), 1e-9 );

		// Heading east and standing, the point due west: it backs up.
		predictor.CalculatePosiblePositionsToPoint( new Point2D.Double( 400.5, 300 ), 0, Math.PI / 2, 3, farFire,
		                                            new Point2D.Double( 100, 300 ), 0, true, false );
		List<Point2D.Double> behind = predictor.posiblePositions_;
		// Backing from a standstill covers about 210 in 30 turns. Turning round first would leave
		// too few turns to pass 200.
		assertTrue( behind.get( 30 ).getX() < 200 );
		for( Point2D.Double position : behind )
			assertEquals( 300, position.getY(), 1e-9 );
	}

	@Test
	public void ArcToAPointIsSeenFromTheFirePoint()
	{
		PredictFireablePositions predictor = new PredictFireablePositions( 18, 782, 582, 2 );
		Point2D.Double fire = new Point2D.Double( 400, 100 );
		// Due north of the fire point, the goal due west of the mover.
		predictor.CalculatePosiblePositionsToPoint( new Point2D.Double( 400, 300 ), 0, 0, 3, fire,
		                                            new Point2D.Double( 100, 300 ), 0, true, false );
		List<Point2D.Double> positions = predictor.posiblePositions_;
		// The last position listed is the one the wave reached, so it is left out of the arc.
		double min = 0;
		for( Point2D.Double position : positions.subList( 0, positions.size() - 1 ) )
			min = Math.min( min, Math.atan2( position.getX() - fire.getX(), position.getY() - fire.getY() ) );
		// The goal lies west of the fire point's north line, so the angles are negative and the
		// arc begins at the smallest.
		assertTrue( min < -0.3 );
		// angleBegin_ is the absolute angle, normalised to 0 to 2π.
		assertEquals( Utils.normalAbsoluteAngle( min ), predictor.angleBegin_, 1e-9 );
		assertEquals( - min, predictor.angleArc_, 1e-9 );
	}
}
