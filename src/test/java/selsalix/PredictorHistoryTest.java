package selsalix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PredictorHistoryTest
{
	@Test
	public void ChooseAngleToFireAimsWhereTheEnemyMoved()
	{
		PredictorHistory history = new PredictorHistory();
		history.SetLimit( 800, 600, 18 );
		double[] status = StatusBuilder.GetStatusArray( 8, 1, 0, 0, 400, 300, 100, 100, 2 );
		// Every sample and the query share one status, so all samples are equally near.
		for( int i = 0; i < 20; i++ )
		{
			// Where the enemy moved on my waves, and, elsewhere, where its bullets went on its waves.
			history.AddEnemyMoveResult( 0.3, status );
			history.AddResult( 0.8, status );
		}
		// An arc of 0.8 radians, 400 away: 90 intervals, one 0.8 / 90 wide.
		assertEquals( 1.0 + 0.8 * 0.3, history.ChooseAngleToFire( 1.0, 0.8, 400, status ), 1e-9 );
	}
}
