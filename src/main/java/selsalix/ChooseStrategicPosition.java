/*
 * Places a point diagonally away from the enemy at distance desiredLen_, the ground a power-2
 * bullet (speed 14) covers in the given turns, and writes it into the caller's strategicPosition.
 * wasLeft_ and wasDown_ give each axis a hysteresis band from 0.8 to 1.2 of the half-field, so the
 * chosen side flips only once the enemy is clearly past the middle.
 */
package selsalix;

import java.awt.geom.Point2D;

import robocode.Rules;

public class ChooseStrategicPosition
{
	double midFieldWidth_;
	double midFieldHeight_;
	double modifier_;
	boolean wasLeft_;
	boolean wasDown_;
	double desiredLen_;

    public ChooseStrategicPosition( double fieldWidth, double fieldHeight, int turns )
	{
		midFieldWidth_ = fieldWidth / 2.0;
		midFieldHeight_ = fieldHeight / 2.0;
		// sin(π/4) ≈ 0.707 per axis keeps the diagonal length at desiredLen_; e.g. 10 turns give
		// 140 px, about 99 px on each axis.
		modifier_ = Math.sin( Math.PI / 4 );
		wasLeft_ = true;
		wasDown_ = true;
		desiredLen_ = Rules.getBulletSpeed( 2.0 ) * turns;
	}
	
	// Choose strategic position
	public void CalculateStrategicPoint( Point2D.Double enemyPosition, Point2D.Double strategicPosition, double distance )
	{
		distance = desiredLen_;
		double x;
		double y;

		// Example: width 800 gives a band of 320 to 480; once the offset has gone to -x, it
		// returns to +x only when the enemy's x drops below 320.
		if( ( wasLeft_ ) && ( enemyPosition.getX() < midFieldWidth_ * 1.2 ) )
		{
			x = ( enemyPosition.getX() + modifier_ * distance );
		    wasLeft_ = true;
		}
		else if( enemyPosition.getX() < midFieldWidth_ * 0.8 )
		{
			x = ( enemyPosition.getX() + modifier_ * distance );
		    wasLeft_ = true;
		}
		else 
		{
			x = ( enemyPosition.getX() - modifier_ * distance );
			wasLeft_ = false;
		}

		if( ( wasDown_ ) && ( enemyPosition.getY() < midFieldHeight_ * 1.2 ) )
		{
			y = ( enemyPosition.getY() + modifier_ * distance );
		    wasDown_ = true;
		}
		else if( enemyPosition.getY() < midFieldHeight_ * 0.8 )
		{
			y = ( enemyPosition.getY() + modifier_ * distance );
		    wasDown_ = true;
		}
		else 
		{
			y = ( enemyPosition.getY() - modifier_ * distance );
			wasDown_ = false;
		}

		strategicPosition.setLocation( x, y );
	}
}
