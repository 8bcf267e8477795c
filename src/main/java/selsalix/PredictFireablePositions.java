/*
 * Estimates which bearings from a fire position a moving target can still reach before a bullet of
 * the given power arrives. Each Calculate method simulates the target turn by turn under
 * Robocode's acceleration, deceleration and turn-rate limits and passes every position to
 * CheckFinal. CheckFinal ends a path at the field edge or when the wave catches up, and otherwise
 * widens angleLeft_, angleRight_ and distance_. Each call leaves its result in angleBegin_,
 * angleArc_, distance_ and the wall flags, plus optional lists of visited positions and their
 * turns.
 */
package selsalix;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import robocode.Rules;
import robocode.util.Utils;

public class PredictFireablePositions 
{
	Point2D.Double firePos_;
	double bulletSpeed_;
	double minLimit_;
	double maxXLimit_;
	double maxYLimit_;
	/**
	 * Bearing from the fire position to the target's starting point; every offset below is
	 * measured from it.
	 */
	double angle_;
	/**
	 * Most clockwise offset reached (never negative); angleLeft_ holds the most counterclockwise
	 * one (never positive).
	 */
	double angleRight_;
	double angleLeft_;
	double angleBegin_;
	double angleArc_;
	double distance_;
	/**
	 * During a simulation these hold the extreme offsets where a path left the field; at the end
	 * of a Calculate call they become 0/1 flags.
	 */
	double wallLeft_;
	double wallRight_;
	/**
	 * Turns the bullet has already flown when the simulation starts.
	 */
	long turnBulletOnFly_;
	double[] angleArcA_;
	double[] angleRightA_;
	double[] angleLeftA_;
	double[] bulletSpeedA_;
	int numPowers_;
	/**
	 * Parallel lists: positionsTurns_ holds the simulated turn of the position at the same index.
	 */
	List<Point2D.Double> posiblePositions_;
	List<Integer> positionsTurns_;

	public PredictFireablePositions( double minLimit, double maxXLimit, double maxYLimit, int numPowers )
	{
		minLimit_ = minLimit;
		maxXLimit_ = maxXLimit;
		maxYLimit_ = maxYLimit;
		posiblePositions_ = new ArrayList<Point2D.Double>();
		positionsTurns_ = new ArrayList<Integer>();
		numPowers_ = numPowers;
		angleArcA_ = new double[numPowers_];
		angleRightA_ = new double[numPowers_];
		angleLeftA_ = new double[numPowers_];	
		bulletSpeedA_ = new double[numPowers_];	
	}

	/**
	 * Runs two paths, full speed ahead and full speed reverse, each turning toward a heading
	 * perpendicular to the bearing to avoidPos. The sign of rel, the heading relative to angle_,
	 * picks that heading: bearing minus π/2 when rel is zero or positive, plus π/2 otherwise.
	 */
	public void CalculatePosiblePositions( Point2D.Double posMovil, double vel, double heading,
		                                   double bulletPower, Point2D.Double firePos, Point2D.Double avoidPos, 
										   long turnBulletOnFly, boolean composeList, boolean appendList ) 
	{
		// The lists are reset only when building a fresh list; with appendList set, positions from
		// earlier calls are kept.
		if( ( composeList ) && ( ! appendList ) )
		{
			posiblePositions_.clear();	
	    	positionsTurns_.clear();
		}

		Point2D.Double workPos = new Point2D.Double();
		int turn = 0;
		wallLeft_ = 0.0;
		wallRight_ = 0.0;
		firePos_ = firePos;
	    bulletSpeed_ = Rules.getBulletSpeed( bulletPower );
	    angle_ = Math.atan2( posMovil.getX() - firePos.getX(), posMovil.getY() - firePos.getY() );
	    angleRight_ = 0.0;
	    angleLeft_ =  0.0;
	    distance_ = 0.0;
		turnBulletOnFly_ = turnBulletOnFly;		

		double rel = Utils.normalRelativeAngle( heading - angle_ );

		if( rel >= 0.0 ) 
		{
			workPos.setLocation( posMovil );
			double workVel = vel;
			double workHeading = heading;
			boolean reach = false;
			turn = 0;

			// CheckFinal runs before turn is incremented, so the starting position is tested at
			// turn 0.
			while( ! CheckFinal( workPos, turn, composeList ) )
			{
				turn ++;

				// Once the perpendicular heading is reached, reach stays true and the heading is
				// frozen although the bearing to avoidPos keeps changing.
				if( ! reach )
				{
					// Robocode's turn rate is 10 - 0.75·|v| degrees, e.g. 4 degrees per turn at
					// speed 8.
					double variation = Rules.getTurnRateRadians( workVel );
					double angleDesired = Utils.normalAbsoluteAngle( 
						Math.atan2( avoidPos.getX() - workPos.getX(), avoidPos.getY() - workPos.getY() ) - Math.PI / 2 );
					double var = Utils.normalRelativeAngle( angleDesired - workHeading );

					if( Math.abs( var ) <= variation )
					{
						workHeading = angleDesired;	
						reach = true;
					}
					else if( var > 0.0 ) workHeading += variation;
					else workHeading -= variation;
				}
				
				// Going ahead, a target still moving backward faster than 1 brakes by DECELERATION
				// (2), otherwise it gains ACCELERATION (1), up to MAX_VELOCITY; e.g. -3 goes to
				// -1, 0, 1, 2.
				if( workVel < -1.0 ) workVel += Rules.DECELERATION;
				else workVel += Rules.ACCELERATION;

				if( workVel > Rules.MAX_VELOCITY ) 
					workVel = Rules.MAX_VELOCITY;

				workPos.setLocation( workPos.getX() + Math.sin( workHeading ) * ( workVel ),
				                     workPos.getY() + Math.cos( workHeading ) * ( workVel ) );
			}

			// The reverse path starts again from the target's real state, so the two paths are
			// independent.
			workPos.setLocation( posMovil );
			workVel = vel;
			workHeading = heading;
			reach = false;
			turn = 0;	

			while( ! CheckFinal( workPos, turn, composeList ) )
			{
				turn ++;
				if( ! reach )
				{
					double variation = Rules.getTurnRateRadians( workVel );
					double angleDesired = Utils.normalAbsoluteAngle( 
						Math.atan2( avoidPos.getX() - workPos.getX(), avoidPos.getY() - workPos.getY() ) - Math.PI / 2 );
					double var = Utils.normalRelativeAngle( angleDesired - workHeading );
				
					if( Math.abs( var ) <= variation )
					{
						workHeading = angleDesired;	
						reach = true;
					}
					else if( var > 0.0 ) workHeading += variation;
					else workHeading -= variation;
				}	

				// Mirror of the forward rule: brake by 2 while moving ahead faster than 1,
				// otherwise speed up backward by 1, down to -MAX_VELOCITY.
				if( workVel > 1.0 ) workVel -= Rules.DECELERATION;
				else workVel -= Rules.ACCELERATION;
				if( workVel < -Rules.MAX_VELOCITY ) workVel = -Rules.MAX_VELOCITY;

				workPos.setLocation( workPos.getX() + Math.sin( workHeading ) * ( workVel ),
									 workPos.getY() + Math.cos( workHeading ) * ( workVel ) );	

			}	  
		}

		if( rel < 0.0 ) 
		{
			workPos.setLocation( posMovil );
			double workVel = vel;
			double workHeading = heading;
			boolean reach = false;
			turn = 0;

			while( ! CheckFinal( workPos, turn, composeList ) )
			{
				turn ++;

				if( ! reach )
				{
					double variation = Rules.getTurnRateRadians( workVel );
					double angleDesired = Utils.normalAbsoluteAngle( 
						Math.atan2( avoidPos.getX() - workPos.getX(), avoidPos.getY() - workPos.getY() ) + Math.PI / 2 );
					double var = Utils.normalRelativeAngle( angleDesired - workHeading );
					if( Math.abs( var ) <= variation )
					{
						workHeading = angleDesired;	
						reach = true;
				    }
					else if( var > 0.0 ) workHeading += variation;
					else workHeading -= variation;
				}		
				if( workVel < -1.0 ) workVel += Rules.DECELERATION;
				else workVel += Rules.ACCELERATION;
				if( workVel > Rules.MAX_VELOCITY ) workVel = Rules.MAX_VELOCITY;

				workPos.setLocation( workPos.getX() + Math.sin( workHeading ) * ( workVel ),
									 workPos.getY() + Math.cos( workHeading ) * ( workVel ) );
			}

			workPos.setLocation( posMovil );
			workVel = vel;
			workHeading = heading;
			reach = false;
			turn = 0;

			while( ! CheckFinal( workPos, turn, composeList ) )
			{
				turn ++;

				if( ! reach )
				{
					double variation = Rules.getTurnRateRadians( workVel );
					double angleDesired = Utils.normalAbsoluteAngle( 
						Math.atan2( avoidPos.getX() - workPos.getX(), avoidPos.getY() - workPos.getY() ) + Math.PI / 2 );
					double var = Utils.normalRelativeAngle( angleDesired - workHeading );
					if( Math.abs( var ) <= variation )
					{
						workHeading = angleDesired;	
						reach = true;
					}
					else if( var > 0.0 ) workHeading += variation;
					else workHeading -= variation;
				}

				if( workVel > 1.0 ) workVel -= Rules.DECELERATION;
				else workVel -= Rules.ACCELERATION;
				if( workVel < -Rules.MAX_VELOCITY ) workVel = -Rules.MAX_VELOCITY;
					workPos.setLocation( workPos.getX() + Math.sin( workHeading ) * ( workVel ),
										 workPos.getY() + Math.cos( workHeading ) * ( workVel ) );	

			}	  
		} 

		// Begin is the absolute bearing of the most counterclockwise offset, and the arc is the
		// clockwise width to the most clockwise one; e.g. offsets -0.2 and 0.3 around bearing 1.0
		// give begin 0.8 and arc 0.5.
		angleBegin_ = Utils.normalAbsoluteAngle( angle_ + angleLeft_ );
		angleArc_ = Utils.normalAbsoluteAngle( angleRight_ - angleLeft_ );

		// Flag is 1.0 when a path hit a wall at or beyond the reachable extreme on that side; as
		// both start at 0, a side whose extreme stayed 0 also gets 1.0.
		if( wallLeft_ <= angleLeft_ )
			wallLeft_ = 1.0;
		else
			wallLeft_ = 0.0;
		if( wallRight_ >= angleRight_ )
			wallRight_ = 1.0;
		else
			wallRight_ = 0.0;
	}


	/**
	 * Returns true to end the path. A point outside minLimit_ to the max limits only updates the
	 * wall extremes. Any other point is logged when composeList is set, and the path goes on only
	 * while the point stays at least minLimit_ ahead of the wave. Only such points widen the range
	 * and distance_.
	 */
	public boolean CheckFinal( Point2D.Double posMovil, int turn, boolean composeList )
	{
		double offset = Math.atan2( posMovil.getX() - firePos_.getX(), posMovil.getY() - firePos_.getY() );	
		offset -= angle_;
		// Normalised to (-π, π], so counterclockwise offsets are negative.
		offset = Utils.normalRelativeAngle( offset );
		if( ( posMovil.getX() < minLimit_ ) || ( posMovil.getY() < minLimit_ ) 
			  || ( posMovil.getX() > maxXLimit_ ) || ( posMovil.getY() > maxYLimit_ ) )
		{
			if( offset < wallLeft_ ) wallLeft_ = offset;
			if( offset > wallRight_ ) wallRight_ = offset;
			return true;
		}

		double distance = posMovil.distance( firePos_ );
		// Wave radius at this step, e.g. speed 14 with turn 5 and 3 turns already flown gives 112.
		double bulletDist = bulletSpeed_ * ( turn + turnBulletOnFly_ );

        if( composeList )
		{
		  	// A copy is stored because the caller keeps moving workPos.
		  	posiblePositions_.add( new Point2D.Double( posMovil.getX(), posMovil.getY() ) );
			positionsTurns_.add( turn );
		}

		// minLimit_ serves both as the field border and as the margin ahead of the wave; the point
		// where the wave catches up is still logged but ends the path.
		if( distance >= ( bulletDist + minLimit_ ) ) 
		{
			if( offset < angleLeft_ )
				angleLeft_ = offset;
			if( offset > angleRight_ )
				angleRight_ = offset;
			if( distance > distance_ )
				distance_ = distance;
			return false;
		}

		return true;
	}

	/**
	 * Variant where the target drives toward targetPos, reversing when the goal lies behind.
	 */
	public void CalculatePosiblePositionsToPoint( Point2D.Double posMovil, double vel, double heading,
		                                   double bulletPower, Point2D.Double firePos, Point2D.Double targetPos, 
										   long turnBulletOnFly, boolean composeList, boolean appendList )
	{
		if( ( composeList ) && ( ! appendList ) )
		{
			posiblePositions_.clear();	
	    	positionsTurns_.clear();
		}

		Point2D.Double workPos = new Point2D.Double();
		int turn = 0;
		wallLeft_ = 0.0;
		wallRight_ = 0.0;
		firePos_ = firePos;
	    bulletSpeed_ = Rules.getBulletSpeed( bulletPower );
	    angle_ = Math.atan2( posMovil.getX() - firePos.getX(), posMovil.getY() - firePos.getY() );
	    angleRight_ = 0.0;
	    angleLeft_ =  0.0;
	    distance_ = 0.0;
		turnBulletOnFly_ = turnBulletOnFly;	

		workPos.setLocation( posMovil );
		double workVel = vel;
		double workHeading = heading;
		turn = 0;

		while( ! CheckFinal( workPos, turn, composeList ) )
		{
			turn ++;

			// Bearing to targetPos relative to the current heading, in (-π, π].
			double angleDesired = Utils.normalRelativeAngle( 
			   Math.atan2( targetPos.getX() - workPos.getX(), targetPos.getY() - workPos.getY() ) - workHeading );
		
  			double orderAhead = 1.0;

			// E.g. a goal 170 degrees to the right becomes -10 degrees with orderAhead -1.
			if( Math.abs( angleDesired ) > Math.PI / 2 )
			{
				angleDesired = Utils.normalRelativeAngle( angleDesired + Math.PI );
				orderAhead = - orderAhead;
			}

			double variation = Rules.getTurnRateRadians( workVel );
			// Unlike the avoidPos paths, steering never locks and is corrected every turn, adding
			// the remaining relative angle once it fits within the turn rate.
			if( Math.abs( angleDesired ) <= variation )
				workHeading += angleDesired;
			else if( angleDesired > 0.0 ) workHeading += variation;
			else workHeading -= variation;

			// Same velocity rules as the ahead and reverse paths above, chosen per turn by
			// orderAhead.
			if( orderAhead > 0 )
			{
				if( workVel < -1.0 ) workVel += Rules.DECELERATION;
				else workVel += Rules.ACCELERATION;
				if( workVel > Rules.MAX_VELOCITY ) workVel = Rules.MAX_VELOCITY;
			}
			else
			{
				if( workVel > 1.0 ) workVel -= Rules.DECELERATION;
				else workVel -= Rules.ACCELERATION;
				if( workVel < -Rules.MAX_VELOCITY ) workVel = -Rules.MAX_VELOCITY;
			}

			workPos.setLocation( workPos.getX() + Math.sin( workHeading ) * ( workVel ),
								 workPos.getY() + Math.cos( workHeading ) * ( workVel ) );

		}	  

		// Only one path is simulated here, so begin, arc and wall flags come from that single
		// trajectory.
		angleBegin_ = Utils.normalAbsoluteAngle( angle_ + angleLeft_ );
		angleArc_ = Utils.normalAbsoluteAngle( angleRight_ - angleLeft_ );

		if( wallLeft_ <= angleLeft_ )
			wallLeft_ = 1.0;
		else
			wallLeft_ = 0.0;
		if( wallRight_ >= angleRight_ )
			wallRight_ = 1.0;
		else
			wallRight_ = 0.0;
	}

}
