/*
 * Drives a one-on-one robot that dodges enemy bullets and aims its own from what it has learnt.
 * Run keeps the radar sweeping until a scan locks it, and each scan then does the work. A drop in
 * the enemy's energy is read as a shot, and a wave is opened for it at the enemy's previous
 * position. Waves that have passed their target are moved into the shared history. The robot then
 * moves against the nearest enemy waves and aims with that history. Hit and bullet events correct
 * the tracked enemy energy so those drops are not taken for shots, and they feed hit counts to the
 * power selector.
 */
package selsalix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RoundEndedEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * The robot: creates the parts and joins them to Robocode's events.
 */
public class ShadowSurfer extends AdvancedRobot
{
	/**
	 * Static so that what was learnt lasts across the rounds of a battle.
	 */
	static PredictorHistory history_ = new PredictorHistory();
	/**
	 * Made in run with the gun cooling rate, so it is null until run starts; it picks bullet power
	 * and counts hits and misses for each power.
	 */
	PowerSelector powerSelector_;
	ChooseStrategicPosition strategicPosition_;
	/**
	 * One instance is shared by wave detection, Move and Aim, and each call overwrites
	 * angleBegin_, angleArc_, distance_, the wall fields and the position lists, so its results
	 * must be read before the next call.
	 */
	PredictFireablePositions predictor_;
	/**
	 * Waves of shots the enemy is thought to have fired at me; each is dropped once it has passed
	 * myPos_.
	 */
	List<BulletFollower> enemyWaves_ = new ArrayList<BulletFollower>();
	List<BulletFollower> myWaves_ = new ArrayList<BulletFollower>();
	Point2D.Double myPos_ = new Point2D.Double();
	/**
	 * The enemy's position at the previous scan, and null before the first one; a shot seen now is
	 * taken as fired from here.
	 */
	Point2D.Double enemyPos_;
	Point2D.Double strategicPoint_ = new Point2D.Double();
	/**
	 * Energy at the last scan, corrected by the hit events; on the first scan enemyPos_ is still
	 * null, so the starting 0 never counts as a shot.
	 */
	double enemyEnergy_;

	public void run()
	{
		double width = getBattleFieldWidth();
		double height = getBattleFieldHeight();
		powerSelector_ = new PowerSelector( getGunCoolingRate() );
		strategicPosition_ = new ChooseStrategicPosition( width, height, 20 );
		// Limits are 18 pixels in from each wall, half of a robot's 36-pixel width, so predicted
		// centres stay where a robot fits.
		predictor_ = new PredictFireablePositions( 18, width - 18, height - 18, PowerSelector.numPowers_ );
		history_.SetLimit( width, height, 18 );
		// Lets the gun and radar turn on their own, so body turns do not disturb aiming and gun
		// turns do not disturb the radar lock.
		setAdjustGunForRobotTurn( true );
		setAdjustRadarForGunTurn( true );
		for(;;)
		{
			// Searches until the enemy is seen; each scan then keeps the radar locked on it.
			if( getRadarTurnRemainingRadians() == 0 )
				setTurnRadarRightRadians( Double.POSITIVE_INFINITY );
			// Sends the queued set commands and ends the turn; without it the loop would never let
			// a turn pass.
			execute();
		}
	}

	public void onScannedRobot( ScannedRobotEvent e )
	{
		long time = getTime();
		myPos_.setLocation( getX(), getY() );
		// Absolute bearing, clockwise from north, so x uses sin and y uses cos: bearing 0 at
		// distance 100 puts the enemy 100 straight above me.
		double bearing = getHeadingRadians() + e.getBearingRadians();
		Point2D.Double enemyPos = new Point2D.Double( getX() + Math.sin( bearing ) * e.getDistance(),
		                                              getY() + Math.cos( bearing ) * e.getDistance() );
		// Turning twice the offset overshoots the enemy, which keeps it inside the sweep: an
		// offset of 0.1 gives a 0.2 turn.
		setTurnRadarRightRadians( Utils.normalRelativeAngle( bearing - getRadarHeadingRadians() ) * 2 );

		// The enemy fired last turn from where it was then.
		double power = enemyEnergy_ - e.getEnergy();
		// Only drops within the legal bullet power range of 0.1 to 3 count, with a little slack
		// for rounding.
		boolean fired = ( enemyPos_ != null ) && ( power > 0.099 ) && ( power < 3.001 );
		if( fired )
			predictor_.CalculatePosiblePositions( myPos_, getVelocity(), getHeadingRadians(), power,
			                                      enemyPos_, enemyPos_, 1, false, false );
		// A wave that leaves no arc to reach is not followed: GetPosition divides by the arc.
		if( fired && ( predictor_.angleArc_ > 0 ) )
		{
			BulletFollower wave = new BulletFollower( enemyPos_, predictor_.angleBegin_, predictor_.angleArc_,
				predictor_.distance_, power, 18, time - 1,
				Math.atan2( getX() - enemyPos_.getX(), getY() - enemyPos_.getY() ), myPos_,
				getVelocity(), getHeadingRadians(), predictor_.wallLeft_, predictor_.wallRight_ );
			for( BulletFollower myWave : myWaves_ )
				wave.FoundBulletShadows( myWave );
			enemyWaves_.add( wave );
		}
		// These are updated only after the shot check, because the check needs the previous energy
		// and position.
		enemyEnergy_ = e.getEnergy();
		enemyPos_ = enemyPos;

		PassWaves( enemyWaves_, myPos_, time, false );
		// My waves are tested against the enemy's new position, since enemyPos_ now holds the same
		// point.
		PassWaves( myWaves_, enemyPos, time, true );

		// Move runs before Aim because both overwrite predictor_, and Aim reads the predictor
		// straight after its own call.
		Move( enemyPos, time );
		Aim( e, enemyPos, time );
	}

	/**
	 * Drops the waves that have passed target, recording where on each it was: the enemy's waves
	 * passing me, or mine passing the enemy.
	 */
	void PassWaves( List<BulletFollower> waves, Point2D.Double target, long time, boolean mine )
	{
		// The iterator's remove lets passed waves be dropped during the walk without a
		// ConcurrentModificationException.
		for( Iterator<BulletFollower> it = waves.iterator(); it.hasNext(); )
		{
			BulletFollower wave = it.next();
			if( ! wave.IsValid( target, time ) )
			{
				// The status is read from the wave before it is removed.
				double[] status = StatusBuilder.GetStatusArrayFromBulletFollower( wave );
				if( mine )
					history_.AddEnemyMoveResult( wave.GetPosition( target ), status );
				else
					history_.AddMoveAvoidResult( wave.GetPosition( target ), status );
				it.remove();
			}
		}
	}

	void Move( Point2D.Double enemyPos, long time )
	{
		strategicPosition_.CalculateStrategicPoint( enemyPos, strategicPoint_, 0 );
		BulletFollower first = null;
		BulletFollower second = null;
		// Keeps the two waves with the fewest turns left to reach me. For turns of 5, 12 and 3,
		// the result is first = 3 and second = 5.
		for( BulletFollower wave : enemyWaves_ )
		{
			if( ( first == null ) || ( TurnsToReach( wave, time ) < TurnsToReach( first, time ) ) )
			{
				second = first;
				first = wave;
			}
			else if( ( second == null ) || ( TurnsToReach( wave, time ) < TurnsToReach( second, time ) ) )
				second = wave;
		}
		Point2D.Double place = strategicPoint_;
		if( first != null )
		{
			// Number of turns the first wave has already flown.
			long onFly = time - first.turnInitial_;
			predictor_.CalculatePosiblePositions( myPos_, getVelocity(), getHeadingRadians(), first.bulletPower_,
			                                      first.firePos_, first.firePos_, onFly, true, false );
			predictor_.CalculatePosiblePositionsToPoint( myPos_, getVelocity(), getHeadingRadians(), first.bulletPower_,
			                                             first.firePos_, strategicPoint_, onFly, true, true );
			// ChooseSavePlace picks from the positions the predictor holds after both calls,
			// weighing the second wave and the strategic point.
			place = history_.ChooseSavePlace( predictor_.posiblePositions_, predictor_.positionsTurns_, first,
			                                  second, strategicPoint_, time );
		}
		// Turns the short way, backing up when the place lies behind.
		double angle = Utils.normalRelativeAngle( Math.atan2( place.getX() - getX(), place.getY() - getY() )
		                                          - getHeadingRadians() );
		double distance = place.distance( myPos_ );
		// A place more than 90° off is reached in reverse. For example, an angle of 2.5 becomes
		// 2.5 + π, which is −0.64 after normalising, and the robot backs up.
		if( Math.abs( angle ) > Math.PI / 2 )
		{
			angle = Utils.normalRelativeAngle( angle + Math.PI );
			distance = -distance;
		}
		setTurnRightRadians( angle );
		setAhead( distance );
	}

	double TurnsToReach( BulletFollower wave, long time )
	{
		// Turns left until the wave front reaches me. For a 300 px distance at speed 11 after 10
		// turns, this gives 27.3 − 10 = 17.3. The value is negative once the wave has passed.
		return wave.firePos_.distance( myPos_ ) / wave.bulletSpeed_ - ( time - wave.turnInitial_ );
	}

	void Aim( ScannedRobotEvent e, Point2D.Double enemyPos, long time )
	{
		// Uses the better-scoring power, but never more than is useful against the enemy's energy
		// and mine.
		double power = Math.min( powerSelector_.GetBestPower(), powerSelector_.GetMaxUseful( e.getEnergy(), getEnergy() ) );
		predictor_.CalculatePosiblePositions( enemyPos, e.getVelocity(), e.getHeadingRadians(), power,
		                                      myPos_, myPos_, 0, false, false );
		// The gun points where the last turn aimed: fire there once it is cool, and follow the
		// bullet's wave while the enemy has an arc to reach.
		if( ( getGunHeat() == 0 ) && ( getGunTurnRemainingRadians() == 0 ) && ( setFireBullet( power ) != null )
		    && ( predictor_.angleArc_ > 0 ) )
		{
			// The wave starts at the gun heading and turn of firing. If the enemy's arc is zero,
			// the bullet is still fired but no wave follows it.
			BulletFollower wave = new BulletFollower( myPos_, predictor_.angleBegin_, predictor_.angleArc_,
				predictor_.distance_, power, 18, time, getGunHeadingRadians(), enemyPos,
				e.getVelocity(), e.getHeadingRadians(), predictor_.wallLeft_, predictor_.wallRight_ );
			// Mirrors the shadow check made for new enemy waves, so each pair of waves is checked
			// exactly once.
			for( BulletFollower enemyWave : enemyWaves_ )
				enemyWave.FoundBulletShadows( wave );
			myWaves_.add( wave );
		}
		// This angle is only turned to now; it is fired along on a later scan, once the gun turn
		// has finished.
		double angle = history_.ChooseAngleToFire( predictor_.angleBegin_, predictor_.angleArc_, predictor_.distance_,
			StatusBuilder.GetStatusArray( e.getVelocity(), e.getHeadingRadians(), predictor_.wallLeft_,
				predictor_.wallRight_, enemyPos.getX(), enemyPos.getY(), getX(), getY(), power ) );
		setTurnGunRightRadians( Utils.normalRelativeAngle( angle - getGunHeadingRadians() ) );
	}

	public void onHitByBullet( HitByBulletEvent e )
	{
		// Landing a bullet gives the enemy energy, so adding it here keeps the next energy drop
		// from being misread.
		enemyEnergy_ += Rules.getBulletHitBonus( e.getPower() );
		LearnEnemyBullet( e.getBullet() );
	}

	public void onBulletHitBullet( BulletHitBulletEvent e )
	{
		// A bullet stopped by another bullet counts as a miss for its power.
		powerSelector_.IncrementStats( e.getBullet().getPower(), false );
		LearnEnemyBullet( e.getHitBullet() );
	}

	public void onHitRobot( HitRobotEvent e )
	{
		// Ramming costs the enemy energy, and subtracting it keeps that loss from being read as a
		// shot.
		enemyEnergy_ -= Rules.ROBOT_HIT_DAMAGE;
	}

	public void onBulletHit( BulletHitEvent e )
	{
		// Takes the energy after the damage, so the damage is not read as a shot.
		enemyEnergy_ = e.getEnergy();
		powerSelector_.IncrementStats( e.getBullet().getPower(), true );
	}

	public void onBulletMissed( BulletMissedEvent e )
	{
		powerSelector_.IncrementStats( e.getBullet().getPower(), false );
	}

	/**
	 * Records where on its wave an enemy bullet was: the wave of that power whose front lies
	 * nearest the bullet.
	 */
	void LearnEnemyBullet( Bullet bullet )
	{
		Point2D.Double bulletPos = new Point2D.Double( bullet.getX(), bullet.getY() );
		BulletFollower found = null;
		double best = Double.POSITIVE_INFINITY;
		for( BulletFollower wave : enemyWaves_ )
		{
			// Distance of the bullet from the wave front. For a wave of speed 11 fired 10 turns
			// ago, the radius is 110, so a bullet 113 px from the fire point has an error of 3.
			double error = Math.abs( wave.firePos_.distance( bulletPos ) - wave.bulletSpeed_ * ( getTime() - wave.turnInitial_ ) );
			if( ( Math.abs( wave.bulletPower_ - bullet.getPower() ) < 0.001 ) && ( error < best ) )
			{
				best = error;
				found = wave;
			}
		}
		// If no wave has a matching power, nothing is learnt; a matched wave stays in the list.
		if( found != null )
			history_.AddResult( found.GetPosition( bulletPos ), StatusBuilder.GetStatusArrayFromBulletFollower( found ) );
	}

	public void onRoundEnded( RoundEndedEvent e )
	{
		// Prints the power statistics; the battle test checks this output.
		powerSelector_.PrintFactor();
	}

	public void onPaint( Graphics2D g )
	{
		for( BulletFollower wave : enemyWaves_ )
			wave.onPaint( g, Color.RED, (int) getTime() );
		for( BulletFollower wave : myWaves_ )
			wave.onPaint( g, Color.CYAN, (int) getTime() );
		history_.onPaint( g );
	}
}
