package selsalix;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;

import org.junit.Test;

public class BulletFollowerTest
{
	@Test
	public void ShadowIsCutWhereTheBulletCrossesTheWave()
	{
		// The enemy's wave: fired from the origin at turn 0, power 3 (11 a turn).
		BulletFollower wave = new BulletFollower( new Point2D.Double( 0, 0 ), 0, 1, 400, 3, 18, 0, 0,
		                                          new Point2D.Double( 50, 300 ), 0, 0, 0, 0 );
		// My bullet: fired south along x = 50 from (50, 560) at turn 15, power 0.1 (19.7 a turn).
		BulletFollower bullet = new BulletFollower( new Point2D.Double( 50, 560 ), 0, 1, 400, 0.1, 18, 15, Math.PI,
		                                            new Point2D.Double( 50, 0 ), 0, 0, 0, 0 );
		// At turn 27 the bullet is 327.4 out against the wave's 297. At turn 28 both are at 308,
		// where 13 turns at 19.7 bring the bullet to y = 303.9.
		wave.FoundBulletShadows( bullet );
		// At turn 28 the wave's radius is 308; the segment runs from 327.4 to 308.0 from the origin.
		// The shadow starts at the point of x = 50 that lies on that radius.
		assertEquals( 308, 50 / Math.sin( wave.bulletShadows_.get( 0 ).first ), 0.5 );
	}
}
