package com.bradetro.j2me.boomer;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

	Game game;

	@BeforeClass
	public static void boot()
	{
		System.setProperty( "java.awt.headless", "true" );
		org.microemu.app.Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "com.bradetro.j2me.boomer.Boomer" } );
	}

	@Before
	public void newGame()
	{
		game = new Game();
	}

	void step( int ticks )
	{
		for( int i = 0; i < ticks; i++ )
			game.update();
	}

	@Test
	public void shippedLevelAndTablesLoad()
	{
		assertEquals( 60, game.mapWidth );
		assertEquals( 12, game.targets[ 0 ].delay );
		assertEquals( 0, game.targets[ 1 ].delay );
		assertEquals( 4, game.targets[ 1 ].health );
		assertEquals( 1, game.startType );
		assertEquals( -2, game.grid[ 0 ][ 0 ] );
		assertEquals( ( 2 << 7 ) | 8, game.frameValues[ 0 ][ 0 ] );
		assertEquals( 6, game.frameValues[ 0 ].length );
		assertEquals( 12, game.spawnCount );
	}

	@Test
	public void shipSlidesInAndSteersWithinThePlayfield()
	{
		step( 20 );
		assertEquals( 20, game.player.x );

		game.keys[ 1 ] = true;
		game.keys[ 3 ] = true;
		step( 40 );
		assertEquals( game.player.maxY, game.player.y );
		assertEquals( game.player.minX, game.player.x );
	}

	@Test
	public void fireSpawnsBulletsAndReusesThePool()
	{
		step( 20 );
		game.keys[ 4 ] = true;
		step( 1 );
		game.keys[ 4 ] = false;
		Actor bullet = game.actors[ 0 ];
		assertEquals( 1, bullet.active );
		assertEquals( 0, bullet.mode );
		assertEquals( 3, game.player.fireCooldown );

		step( 30 );
		assertEquals( 0, bullet.active );
		game.keys[ 4 ] = true;
		step( 1 );
		assertEquals( 1, bullet.active );
		assertEquals( 0, game.actors[ 1 ].active );
	}
}
