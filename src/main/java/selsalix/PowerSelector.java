/*
 * Picks between two fixed bullet powers by weighing each one's damage-plus-bonus rate against its
 * energy cost rate, scaled by an observed hit rate. All statistics are static and shared by every
 * instance; only the first constructor fills the tables, using its own cool rate. IncrementStats
 * feeds results into the counters GetBestPower reads.
 */
package selsalix;

import robocode.Rules;

public class PowerSelector
{
	static int numPowers_ = 2;
	static double[] power_;
	static double[] factor_;
	static double[] costFactor_;
	static double[] hits_;
	static double[] fired_;
	static double totHits_ = 0;
	static double totFired_ = 1;
	static boolean first_ = true;
	double coolRate_;
	
	public PowerSelector( double coolRate )
	{
		coolRate_ = coolRate;
		if( first_ )
		{
            power_ = new double[]{ 2.0, 2.5 }; 
			factor_ = new double[numPowers_];
			costFactor_ = new double[numPowers_];
			hits_ = new double[numPowers_];
			fired_ = new double[numPowers_];
			for( int i = 0 ;i < numPowers_; i++ )
			{
				factor_[i] = GetFactor( power_[i] );
				costFactor_[i] = GetCostFactor( power_[i] );
				hits_[i] = 0.0;
				fired_[i] = 0.0;
			}
			first_ = false;
		}
	} 
	
	/**
	 * Returns the least power whose damage (4p up to power 1, 6p - 2 above it) covers the enemy's
	 * energy, capped at myEnergy / 5 and floored at the minimum power; e.g. enemy energy 10 gives
	 * (10 + 2) / 6 = 2.0.
	 */
	public double GetMaxUseful( double enemyEnergy, double myEnergy )
	{
		double power = Rules.MIN_BULLET_POWER;
		if( enemyEnergy >= 16 )
				power = Rules.MAX_BULLET_POWER;
			else if( enemyEnergy > 4 )
				power = ( enemyEnergy + 2 ) / 6.0;
			else if( enemyEnergy > 0.4 )
				power = ( enemyEnergy/4.0 );
		power = Math.min( power,myEnergy/5.0 );
		if( power < Rules.MIN_BULLET_POWER )
			power = Rules.MIN_BULLET_POWER;
		return power;
	}
	
	public double GetBestPower( )
	{
		double max = Double.NEGATIVE_INFINITY;
		int best = 0;
		
		for( int i = 0; i < numPowers_; i++ )
		{
			// The shared totals act as a prior mixed into each power's rate, and totFired_
			// starting at 1 keeps the divisor above zero before any shot is logged.
			double percent = ( hits_[i] + totHits_ ) / ( fired_[i] + totFired_ );
			double cal = factor_[i] * percent - costFactor_[i];
			
			// The strict comparison keeps the lower index on ties.
			if( cal > max )
			{
				max = cal;
				best = i;
			}
		}
		
		return power_[best];
	}
	
	public void IncrementStats( double power, boolean hit )
	{
		double min = 3.0;
		int best = 0;
		
		for( int i = 0; i < numPowers_; i++ )
		{
			// The shot is credited to the configured power nearest the one fired; the starting min
			// of 3.0 exceeds any gap between a legal power and the configured ones.
			double cal = Math.abs(power_[i] - power );
			
			if( cal < min )
			{
				min = cal;
				best = i;
			}
		}
	
		if( hit )
		{
			hits_[best]++;
			totHits_ ++;
		}
		fired_[best]++;
		totFired_ ++;
	}
	
	public double GetFactor( double power )
	{
	    // Damage plus hit bonus per turn of gun cooling; power 2 gives 10 + 6 = 16 points over
	    // ceil(1.4 / coolRate_) turns.
	    return ( Rules.getBulletDamage( power ) + Rules.getBulletHitBonus( power ) )
		                   / Math.ceil ( Rules.getGunHeat( power ) / coolRate_ );
	}
    
    public double GetCostFactor( double power )
    {
    	return power / Math.ceil ( Rules.getGunHeat( power ) / coolRate_ );
	}	

	public void PrintFactor()
	{
		for( int i = 0; i < numPowers_; i++ )
		{
			System.out.printf( "%f power - %f/%f - %f pOne - %f factor - [%f] total Factor\n", 
			   power_[i], hits_[i], fired_[i], hits_[i]/fired_[i], factor_[i], 
			   factor_[i] * ( hits_[i]/fired_[i] ) - GetCostFactor(power_[i]) );
		}
		System.out.printf( "%f/%f - %f pOne\n", totHits_, totFired_, totHits_/totFired_ );
	}
}
