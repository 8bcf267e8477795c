/*
 * Keeps three k-d trees of past outcomes, each a fraction of a wave's arc keyed by a status
 * vector, and queries their nearest neighbours to pick a firing angle or the least dangerous place
 * to move. Every Add method also feeds the shared SmartDistanceFunction, so all three histories
 * shape the metric used for queries. SetLimit must run before either chooser, because they divide
 * by minLimit_ and the field size. ChooseSavePlace keeps its candidates and dangers so that
 * onPaint can draw the last result.
 */
package selsalix;

import selsalix.dataStructures.trees.KdTree;
import selsalix.dataStructures.trees.NearestNeighborIterator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;

import robocode.util.Utils;

public class PredictorHistory
{
	double minLimit_;
	KdTree<Double> lastFiredPosition_;
	KdTree<Double> lastMovePosition_;
	KdTree<Double> lastEnemyPosition_;
	SmartDistanceFunction distFunc_;
	double[] danger_;
	double minDanger_;
	double maxDanger_;
	List<Point2D.Double> posiblePositions_;
	double fieldWidth_;
	double fieldHeight_;
	/**
	 * Read when nextwave_ is initialised just below, so the array length is fixed at construction;
	 * changing this field later does not resize it.
	 */
	int nextWaveSlots_ = 10;

	double[] nextwave_ = new double[nextWaveSlots_];
	
	public PredictorHistory()
	{
		lastFiredPosition_ = new KdTree<Double>(StatusBuilder.GetDimension());
		lastMovePosition_ = new KdTree<Double>(StatusBuilder.GetDimension());
		lastEnemyPosition_ = new KdTree<Double>(StatusBuilder.GetDimension());
		distFunc_ = new SmartDistanceFunction(StatusBuilder.GetDimension());
	}

	public void SetLimit(double fieldWidth, double fieldHeight, double minLimit)
	{
		fieldWidth_ = fieldWidth;
		fieldHeight_ = fieldHeight;
		minLimit_ = minLimit;
	}

	/**
	 * Each add updates distFunc_ before inserting, so the sample also counts toward later distance
	 * queries.
	 */
	public void AddMoveAvoidResult(double val, double[] status)
	{
		distFunc_.AddSample(status);
		lastMovePosition_.addPoint(status, val);
	}

	public void AddEnemyMoveResult(double val, double[] status)
	{
		distFunc_.AddSample(status);
		lastEnemyPosition_.addPoint(status, val);
	}

	public void AddResult(double val, double[] status)
	{
		distFunc_.AddSample(status);
		lastFiredPosition_.addPoint(status, val);
	}

	public double ChooseAngleToFire(double angleBegin, double angleArc, double distance, double[] status)
	{	//First take max units
		//Arc's are approximated to an arc of minLimit_ on their average distance (if target is very near this change)
		int unitsCeil = (int) Math.round(Math.ceil(angleArc*distance / (minLimit_*2)))*10;
		// With angleArc 0.5, distance 400 and minLimit_ 18, unitsCeil is ceil(5.56)*10 = 60 and
		// res is 1/120. Bins 1..59 are then 1/60 wide and centred on i/60, and bins 0 and 60 are
		// half-width end bins.
		double res = 1 / (unitsCeil*2.0);	//resolution of our intervals will be to the middle of this
		//each previous point (index i) will represent a interval, if our double val is in our range.  From min...max -> [0,1/(angleMax-angleMin)]
		int stats[] = new int[unitsCeil + 1];
		//now populate these intervals, we could modify the distFunc to "lineal" dist func but for easy we'll ignore wall cases
		//so distance would be linear but we create non-linear ranges cause units are non-linear, so the maxs and mins would be different
		NearestNeighborIterator<Double> iterator = lastEnemyPosition_.getNearestNeighborIterator(status, 10, distFunc_);
		while (iterator.hasNext()) 
		{
			double val = iterator.next();
			if(val < res)
				stats[0]++;
			else if( val > (1 - res))
				stats[unitsCeil]++;
			else 
			{
				// For val 0.5 this gives (0.5 - 1/120)/(1/60) = 29.5, and floor(30.5) = 30, the
				// bin at the middle of the arc.
				double indD = ((val - res) / (res * 2));
				int ind = (int) Math.round(Math.floor(indD+1));
				stats[ind]++;
			}
		}
		//now calculate the ran and assign it to the correct angle
		int total = 0;
		for(int i =0; i<unitsCeil + 1; i++)
			total+=stats[i];
		// With no neighbours, as with an empty lastEnemyPosition_ tree, the angle is uniform over
		// the arc.
		if(total == 0)
			return Utils.normalAbsoluteAngle(angleBegin + angleArc*Utils.getRandom().nextDouble());
		else
		{
			// ran lies in 1..total, so walking the cumulative counts picks bin i with probability
			// stats[i]/total, and bin i maps back to fraction i/unitsCeil of the arc.
			int ran = Utils.getRandom().nextInt(total)+1;
			total = 0;
			for(int i =0; i<unitsCeil + 1; i++)
			{
				total+=stats[i];
				if(ran <= total)
					return Utils.normalAbsoluteAngle(angleBegin + angleArc/unitsCeil*i);
			}
		}
		return Utils.normalAbsoluteAngle(angleBegin + angleArc*Utils.getRandom().nextDouble());
	}

	public Point2D.Double ChooseSavePlace(
			List<Point2D.Double> posiblePositions, 
			List<Integer> positionsTurns,
			BulletFollower bulletFollower,
			BulletFollower secondaryBulletFollower,
			Point2D.Double strategicPoint,
			long turnNow)
	{
		int size = posiblePositions.size();
		double angleBegin = bulletFollower.angleBegin_;
		double angleArc = bulletFollower.angleArc_;
		double[] rangeMin = new double[size];
		double[] rangeMax = new double[size];
		posiblePositions_ = posiblePositions;
		danger_ = new double[size];
		maxDanger_ = -Double.MAX_VALUE;
		minDanger_ = Double.MAX_VALUE;
		int savestPos = 0;
		// Half-width of each candidate's window as a fraction of the arc, equal to minLimit_ at
		// the wave's distance; e.g. 18/(0.5*400) = 0.09.
		double modifier = minLimit_/(angleArc*bulletFollower.distance_);

		for(int i=0; i<size; i++)
		{
			Point2D.Double point = posiblePositions.get(i);
			double angle = Math.atan2(point.getX() - bulletFollower.firePos_.getX(), point.getY() - bulletFollower.firePos_.getY());
			// The angle is measured from angleBegin and divided by the arc, so 0 and 1 are the
			// arc's two ends, matching the stored values.
			angle = Utils.normalAbsoluteAngle(angle-angleBegin)/angleArc;
			rangeMin[i] = angle - modifier;
			rangeMax[i] = angle + modifier;

			danger_[i] = 0;
			//notice this is last step bullet follower = current one is on first turn
			if(bulletFollower.IsValuePositionOnShadow(angle))
				danger_[i] -= 30;
			if(bulletFollower.IsValuePositionOnShadow(rangeMin[i]))
				danger_[i] -= 30;
			if(bulletFollower.IsValuePositionOnShadow(rangeMax[i]))
				danger_[i] -= 30;
			// Two of the three probes in shadow scores -100 and all three score -500, so a fully
			// covered spot outranks a partly covered one by far.
			if(danger_[i] == -60)
				danger_[i] = -100;
			else if(danger_[i] == -90)
				danger_[i] = -500;
			
			// A spot on the strategic point scores 0, and one a full field width and height away
			// scores 16.
			if(danger_[i] == 0)
			{
				//not covered by any shadow: prefer positions near the strategic point
				danger_[i] = (Math.abs(point.getX() - strategicPoint.getX())/fieldWidth_ 
						+  Math.abs(point.getY() - strategicPoint.getY())/fieldHeight_)*8;
			}

		}
		double[] status = StatusBuilder.GetStatusArrayFromBulletFollower(bulletFollower);
		// Past fire results near this wave's status add 3 to every candidate whose window contains
		// them, and values inside a shadow are skipped.
		NearestNeighborIterator<Double> iterator = lastFiredPosition_.getNearestNeighborIterator(status, size*3, distFunc_);
		while (iterator.hasNext()) 
		{
			double val = iterator.next();
			if(!bulletFollower.IsValuePositionOnShadow(val))
			{
				for(int i=0; i<size;i++)
				{
					if(val >= rangeMin[i] && val <= rangeMax[i])
					{
						danger_[i] += 3;
					}
				}
			}
		}
		// Move results use the same window test but weigh 1 each.
		iterator = lastMovePosition_.getNearestNeighborIterator(status, size*3, distFunc_);
		while (iterator.hasNext()) 
		{
			double val = iterator.next();
			if(!bulletFollower.IsValuePositionOnShadow(val))
			{
				for(int i=0; i<size;i++)
				{
					if(val >= rangeMin[i] && val <= rangeMax[i])
					{
						danger_[i] += 1;
					}
				}
			}
		}

		if(secondaryBulletFollower != null)
		{
			// The histogram is reused between calls, so it is cleared first.
			for(int i = 0; i<nextWaveSlots_; i++)
				nextwave_[i] = 0;
			double[] status2 = StatusBuilder.GetStatusArrayFromBulletFollower(secondaryBulletFollower);
			iterator = lastFiredPosition_.getNearestNeighborIterator(status2, nextWaveSlots_*2, distFunc_);
			while (iterator.hasNext()) 
			{
				double val = iterator.next();
				if(!secondaryBulletFollower.IsValuePositionOnShadow(val))
				{
					// Each neighbour adds 5 to one of nextWaveSlots_ equal slices, and a val of 1
					// or more gives an index past the end and is dropped.
					int index = (int)Math.round(Math.floor(val*nextWaveSlots_));
					if(index < nextWaveSlots_)
						nextwave_[index] += 5;
				}
			}
			// The distance from the first candidate is used for every candidate when estimating
			// the second wave's arrival.
			double dist = posiblePositions.get(0).distance(secondaryBulletFollower.firePos_);
			double elementTurns = (dist*secondaryBulletFollower.angleArc_/nextWaveSlots_)/4;
			double turnToReach = dist/secondaryBulletFollower.bulletSpeed_;
			// Turns already spent since the wave was fired are taken off, leaving the turns before
			// it covers dist.
			turnToReach -= turnNow-secondaryBulletFollower.turnInitial_;
			for(int i = 0;i<size; i++)
			{
				Point2D.Double point = posiblePositions.get(i);
				double turnToReachThis = turnToReach - positionsTurns.get(i);
				int nums = 0;
				if(turnToReachThis > 0)
					nums = (int)Math.round(turnToReachThis/elementTurns);
				double angle = Math.atan2(point.getX() - secondaryBulletFollower.firePos_.getX(), point.getY() - secondaryBulletFollower.firePos_.getY());
				angle = Utils.normalAbsoluteAngle(angle - secondaryBulletFollower.angleBegin_);

				double valPos = angle/secondaryBulletFollower.angleArc_;
				int index = (int)Math.round(Math.floor(valPos*nextWaveSlots_));
				int startIndex = index - nums;
				int endIndex = index + 1 + nums;
				if(startIndex <= 0)
					startIndex = 0;
				if(endIndex > nextWaveSlots_)
					endIndex = nextWaveSlots_;

				// The quietest slice within reach is added, so a candidate is charged only the
				// least danger it could still move into.
				double minValInc = Double.MAX_VALUE;
				// A valPos of 1 or more, a position outside the second wave's arc, can push startIndex
				// to nextWaveSlots_ or beyond. No slice is then within reach, and that wave adds nothing.
				for(int j = startIndex;j<endIndex;j++)
					if(nextwave_[j]<minValInc)
						minValInc = nextwave_[j];
				if(startIndex >= endIndex)
					minValInc = 0;
				danger_[i] += minValInc;
			}
		}

		// Candidates count as neighbours in list order: each danger adds 2/3 of the adjacent ones
		// and 1/3 of those two away, and neighbours missing at the list's ends add nothing.
		double[] blurDanger = new double[size];
		for(int i=0; i<size;i++)
		{
			blurDanger[i] = danger_[i];
			if(i>0)
				blurDanger[i] += 2*danger_[i-1]/3;
			if(i>1)
				blurDanger[i] += danger_[i-2]/3;
			if(i<size-1)
				blurDanger[i] += 2*danger_[i+1]/3;
			if(i<size-2)
				blurDanger[i] += danger_[i+2]/3;
		}
		for(int i=0; i<size; i++)
		{
			danger_[i] = blurDanger[i];
			//keep max and min values
			if(danger_[i]>maxDanger_)
				maxDanger_ = danger_[i];
			// Strict comparison keeps the earliest index when dangers tie.
			if(danger_[i]<minDanger_)
			{
				minDanger_ = danger_[i];
				savestPos = i;
			}
		}
		Point2D.Double point = posiblePositions.get(savestPos);
		// A new point is returned, so the caller cannot alter the entry stored in
		// posiblePositions_.
		return new Point2D.Double(point.getX(), point.getY());
	}

	public void onPaint(Graphics2D g)
	{
		if(posiblePositions_ != null)
		{
			int size = posiblePositions_.size();
			for(int i=0; i<size;i++)
			{
				float dang = 0;
				// When all dangers are equal the span is zero and every spot is drawn green;
				// otherwise the lowest is green and the highest red.
				if(maxDanger_ > minDanger_)
					dang = (float)((danger_[i]-minDanger_)/(maxDanger_-minDanger_));
				g.setColor(new Color(dang, 1 - dang, 0));
				g.drawRect((int)(posiblePositions_.get(i).getX() - 1), (int)(posiblePositions_.get(i).getY() - 1), 2, 2);
			}
		}
	}
	
	public void PrintStatus(double[] status)
	{
		for(int i=0; i< StatusBuilder.GetDimension();i++)
			System.out.printf("%f ", status[i]);
		System.out.printf("\n");
	}
}
