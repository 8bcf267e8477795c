/*
 * Runs a three-round battle and collects the robot's console output each turn. It then checks that
 * no exception was printed, that at least one shot was fired and that some bullet damage was done.
 */
package selsalix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.RoundStartedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * A real battle in Robocode: the robot against sample.TrackFire, which fires back.
 */
public class ShadowSurferBattleTest
{
	@Test
	public void FightsWithoutThrowingAndHits()
	{
		final StringBuilder console = new StringBuilder();
		final BattleResults[] mine = new BattleResults[1];
		// The robocode.home system property must name a Robocode install.
		RobocodeEngine engine = new RobocodeEngine( new File( System.getProperty( "robocode.home" ) ) );
		engine.addBattleListener( new BattleAdaptor()
		{
			public void onRoundStarted( RoundStartedEvent e )
			{
				// As the Paint button of the robot's console window does, so that onPaint runs each
				// turn. The engine's classes live in its own class loader.
				try
				{
					// The engine's classes can only be reached through its own class loader, so
					// they are found by reflection.
					ClassLoader loader = e.getStartSnapshot().getClass().getClassLoader();
					Class<?> manager = loader.loadClass( "net.sf.robocode.battle.IBattleManager" );
					Object battleManager = loader.loadClass( "net.sf.robocode.core.Container" )
						.getMethod( "getComponent", Class.class ).invoke( null, manager );
					// Turns painting on for robot index 0, the first robot of the battle.
					manager.getMethod( "setPaintEnabled", int.class, boolean.class ).invoke( battleManager, 0, true );
				}
				catch( ReflectiveOperationException exception )
				{
					throw new AssertionError( exception );
				}
			}

			public void onTurnEnded( TurnEndedEvent e )
			{
				for( IRobotSnapshot robot : e.getTurnSnapshot().getRobots() )
					if( robot.getName().startsWith( "selsalix.ShadowSurfer" ) )
						console.append( robot.getOutputStreamSnapshot() );
			}

			public void onBattleCompleted( BattleCompletedEvent e )
			{
				for( BattleResults results : e.getIndexedResults() )
					if( results.getTeamLeaderName().startsWith( "selsalix.ShadowSurfer" ) )
						mine[0] = results;
			}
		} );
		// Uses three rounds on an 800×600 field, and true makes the call wait until the battle
		// ends.
		engine.runBattle( new BattleSpecification( 3, new BattlefieldSpecification( 800, 600 ),
			engine.getLocalRepository( "selsalix.ShadowSurfer*,sample.TrackFire" ) ), true );
		engine.close();

		String output = console.toString();
		// Passes the output as the message, so a failure shows what the robot printed.
		assertFalse( output, output.contains( "Exception" ) );
		// PrintFactor's last line, "hits/fired - rate pOne", counts from 1 before the first shot.
		assertTrue( output, output.matches( "(?s).*\\d+\\.\\d+/([2-9]|\\d\\d+)\\.\\d+ - \\S+ pOne.*" ) );
		assertTrue( mine[0].getBulletDamage() > 0 );
	}
}
