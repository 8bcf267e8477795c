/*
 * Models one enemy bullet wave as a circle growing around firePos_, limited to a sector that
 * starts at bearing angleBegin_ and spans angleArc_ clockwise, with distance_ as its outer limit.
 * GetPosition maps a point to a fraction of that sector, and IsValid tells whether the wave front
 * is still short of a point. FoundBulletShadows steps the bullet of another BulletFollower
 * (performer) along its fireAngle_ and stores in bulletShadows_ the slice of this wave it crosses.
 * IsValuePositionOnShadow tests sector fractions against the stored slices, so it only sees
 * shadows found earlier.
 */
package selsalix;

import selsalix.dataStructures.Pair;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import robocode.Rules;
import robocode.util.Utils;

public class BulletFollower
{
	Point2D.Double firePos_;
	double angleBegin_;
	double angleArc_;
	double distance_;
	double bulletSpeed_;
	double bulletPower_;
	double precision_;
	double alreadyWaveEvadePosition_;
    Point2D.Double targetPos_;
	long turnInitial_;
	double velTarget_;
	double headingTarget_;
	double distanceTarget_;
	/**
	 * Sector fraction of the target at creation, computed as in GetPosition; a value from 0 to 1
	 * means the target lay inside the sector.
	 */
	double centrePosition_;
	double wallLeft_;
	double wallRight_;
	double fireAngle_;

	/**
	 * Each pair holds a shadow's absolute start bearing from firePos_ and its clockwise width in
	 * radians.
	 */
	List<Pair<Double>> bulletShadows_;

	public BulletFollower( Point2D.Double firePos, double angleBegin, double angleArc, 
	                       double distance, double bulletPower, double precision, long turn, 
						   double fireAngle, Point2D.Double targetPos, double velTarget, double headingTarget,
						   double wallLeft, double wallRight)
	{
		firePos_ = new Point2D.Double( firePos.getX(), firePos.getY() );
        targetPos_ = new Point2D.Double( targetPos.getX(), targetPos.getY() );
		angleBegin_ = angleBegin;
		angleArc_ = angleArc;
		distance_ = distance;
		bulletSpeed_ = Rules.getBulletSpeed( bulletPower );
		bulletPower_ = bulletPower;
		precision_ = precision;
		turnInitial_ = turn;
		alreadyWaveEvadePosition_ = -1.0;
		velTarget_ = velTarget;
		headingTarget_ = headingTarget;
	    // Turns the bullet needs to reach the target, e.g. 400 px at speed 14 gives about 28.6.
	    distanceTarget_ = targetPos.distance( firePos ) / bulletSpeed_;
		wallLeft_ = wallLeft;
		wallRight_ = wallRight;

		// atan2(dx, dy) follows Robocode's bearings: 0 toward +y, growing clockwise.
		double ang = Utils.normalAbsoluteAngle( Math.atan2( targetPos.getX() - firePos.getX()
		                                            , targetPos.getY() - firePos.getY() ) 
											- angleBegin_ );

		centrePosition_ = ang / angleArc_;

		fireAngle_ = fireAngle;

		bulletShadows_ = new ArrayList<Pair<Double>>();
	}

	/**
	 * The wave radius is bulletSpeed_ times the turns since turnInitial_; e.g. speed 14 after 10
	 * turns gives 140, so a point 150 px away with precision_ 5 is still ahead (145 > 140).
	 */
	public boolean IsValid( Point2D.Double objetive, long turn )
	{	
		if( firePos_.distance( objetive ) - precision_ > bulletSpeed_ * ( turn - turnInitial_ )  )
			return true;
		return false;
	}

	/**
	 * Normalising into [0, 2π) first means any result above 1 lies outside the sector, including
	 * points just counterclockwise of the start.
	 */
	public double GetPosition( Point2D.Double objetive )
	{
	    double angle = Math.atan2( objetive.getX() - firePos_.getX(), objetive.getY() - firePos_.getY() );
		angle = Utils.normalAbsoluteAngle( angle - angleBegin_ );
		return angle / angleArc_;
	}

	/**
	 * Each turn of performer's flight is the segment from p2 (start) to p1 (end); the walk stops
	 * at the first segment whose end lies inside this wave, adding at most one shadow per call.
	 */
	public void FoundBulletShadows( BulletFollower performer ) 
	{
		int turn = 1;
		Point2D.Double p1 = new Point2D.Double( 0.0, 0.0 );
		Point2D.Double p2 = new Point2D.Double( 0.0, 0.0 );
		double ang1;
		double ang2;
		double distanceBetweenFires = performer.firePos_.distance( firePos_ );

		for(;;)
		{
			double x = Math.sin( performer.fireAngle_ ) * performer.bulletSpeed_;
			double y = Math.cos( performer.fireAngle_ ) * performer.bulletSpeed_;

			p1.setLocation( performer.firePos_.getX() + x*turn, performer.firePos_.getY() + y*turn );
			p2.setLocation( performer.firePos_.getX() + x*(turn - 1), performer.firePos_.getY() + y*(turn-1) );

			// Turns this wave has flown when performer's bullet reaches p1; segments from before
			// this wave existed are skipped.
			int enemyTurn = (int) ( performer.turnInitial_ + turn - turnInitial_ );

			if( enemyTurn > 0 )
			{
				double distanceToMe = performer.firePos_.distance( p2 );
				double distanceP1ToEnemyWave = firePos_.distance( p1 );
				double distanceP2ToEnemyWave = firePos_.distance( p2 );
				double distanceEnemyBullet = enemyTurn * bulletSpeed_;

				// The search ends with no shadow once the bullet has flown farther than the gap
				// between the two fire positions.
				if( distanceToMe > distanceBetweenFires )
					return;

				if( distanceP1ToEnemyWave <= distanceEnemyBullet )
				{
					ang1 = Math.atan2( p1.getX() - firePos_.getX(), p1.getY() - firePos_.getY() );
	
					if( distanceP2ToEnemyWave <= distanceEnemyBullet )
						ang2 = Math.atan2( p2.getX() - firePos_.getX(), p2.getY() - firePos_.getY() );
					else
					{
						// When p2 is still outside, it is moved along the segment to the wave
						// front, assuming distance changes linearly; e.g. p2 at 100, p1 at 80 and
						// radius 90 give part 0.5, the midpoint.
						double part = ( distanceP2ToEnemyWave - distanceEnemyBullet ) / ( distanceP2ToEnemyWave - distanceP1ToEnemyWave );
						p2.setLocation( performer.firePos_.getX() + x*(turn - 1 + part), 
							performer.firePos_.getY() + y*(turn - 1 + part) );
	                    ang2 = Math.atan2( p2.getX() - firePos_.getX(), p2.getY() - firePos_.getY() );
					}

					// Orders the bearings so ang1 is the counterclockwise end and the clockwise
					// width ang2 - ang1 is not negative.
					if( Utils.normalRelativeAngle( ang2 - ang1 ) < 0 )
					{
						 double aux = ang2;
						 ang2 = ang1;
						 ang1 = aux;
					}

					ang1 = Utils.normalAbsoluteAngle( ang1 );
					ang2 = Utils.normalAbsoluteAngle( ang2 - ang1 );

					bulletShadows_.add( new Pair<Double>( ang1, ang2 ) );
				
					return;
				}
			}
			turn++;
		}
			
	}

	/**
	 * Each shadow's start and end become sector fractions as in GetPosition, and val matches when
	 * it lies between them inclusive.
	 */
	public boolean IsValuePositionOnShadow( double val )
	{
		for( Pair<Double> angShadow : bulletShadows_ )
		{ 	
			double min = Utils.normalAbsoluteAngle( angShadow.first - angleBegin_ ) / angleArc_;
			double max = Utils.normalAbsoluteAngle( angShadow.first + angShadow.second - angleBegin_ ) / angleArc_;
			if( ( min <= val ) && ( val <= max ) )
				return true;
		}
		return false;
	}

    public void onPaint( Graphics2D g, Color c, int turn ) 
	{
		g.setColor( c );
								  
		// Same radius IsValid uses, without precision_.
		double radius = bulletSpeed_ * ( turn - turnInitial_ );

		g.draw( new java.awt.geom.Arc2D.Double( firePos_.getX() - radius,
												firePos_.getY() - radius,
												radius * 2,
												radius * 2,
												Math.toDegrees( angleBegin_ )- 90, Math.toDegrees( angleArc_ ),
												java.awt.geom.Arc2D.PIE) );

		g.draw( new java.awt.geom.Arc2D.Double( firePos_.getX() - distance_,
												firePos_.getY() - distance_,
												distance_ * 2,
												distance_ * 2,
												Math.toDegrees( angleBegin_ )- 90, Math.toDegrees( angleArc_ ),
												java.awt.geom.Arc2D.PIE) );

		for( Pair<Double> angShadow : bulletShadows_ )
		{
			// The colour stays green for any drawing the caller does afterwards.
			g.setColor( Color.GREEN );
			g.draw( new java.awt.geom.Arc2D.Double( firePos_.getX() - distance_,
													firePos_.getY() - distance_,
													distance_ * 2,
													distance_ * 2,
													Math.toDegrees( angShadow.first )- 90, 
													Math.toDegrees( angShadow.second ),
													java.awt.geom.Arc2D.PIE ) );
		}
	}
}
