/*
 * Builds the fixed nine-value status vector used as a k-d tree key, either from a BulletFollower
 * or from raw values, and gives a weight for each dimension.
 */
package selsalix;

import robocode.util.Utils;

public class StatusBuilder
{
	static final int dimensions_ = 9;
	
	static int GetDimension()
	{
		return dimensions_;
	}
	
	static double[] GetStatusArrayFromBulletFollower(BulletFollower follower)
	{
		return GetStatusArray(
			follower.velTarget_, 
			follower.headingTarget_,
			follower.wallLeft_, 
			follower.wallRight_ , 
			follower.targetPos_.getX(), 
			follower.targetPos_.getY(),
			follower.firePos_.getX(),
			follower.firePos_.getY(),
			follower.bulletPower_);
	}
	
	static double[] GetStatusArray(
		double vel,
		double heading, 
		double wallLeft, 	
		double wallRight, 
		double targetX, 
		double targetY, 
		double fireX, 
		double fireY, 
		double power)
	{
		double[] ret = new double[dimensions_];
		
		//negative velocity is stored as positive velocity with the opposite heading
		if(vel < 0)
		{
			vel = -vel;
			// For example, velocity -8 at heading 0 becomes 8 at a heading half a turn away,
			// wrapped to a relative angle.
			heading = Utils.normalRelativeAngle(heading + Math.PI);
		}
		ret[0] = vel;
		ret[1] = heading;
		ret[2] = wallLeft;
		ret[3] = wallRight;
		ret[4] = targetX;
		ret[5] = targetY;
		ret[6] = fireX;
		ret[7] = fireY;
		ret[8] = power;

		
		return ret;
	}

	/**
	 * Weight per index: heading and target x and y count 1.5, left wall 0.5, and every other index
	 * 1.
	 */
	static double GetFactor(int i)
	{
		if(i==1)
			return 1.5;
		if(i==2)
			return .5;
		if(i==4)
			return 1.5;
		if(i==5)
			return 1.5;
		return 1;
	}
}
