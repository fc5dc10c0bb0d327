/*
 * Checks Game under a headless emulator that is booted once per class. Each test builds a fresh
 * Game, sets keys directly and calls update itself, so no painting, sleeping or key events take
 * part. Helpers place blocks, hold keys for a tick and count live actors by mode.
 */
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
		// Starts the emulator with an in-memory record store and the Boomer MIDlet, so the canvas
		// classes work without a screen.
		org.microemu.app.Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "com.bradetro.j2me.boomer.Boomer" } );
	}

	@Before
	public void newGame()
	{
		game = new Game();
		// The tests place their own blocks.
		game.pendingSpawns = game.spawnCount;
	}

	/**
	 * 60 by 32 is the size a spawned block gets from sheet2's 20 by 16 frame.
	 */
	Block block( int slot, int x, int y, int alive, int kind )
	{
		Block block = game.blocks[ slot ];
		block.x = x;
		block.y = y;
		block.width = 60;
		block.height = 32;
		block.alive = alive;
		block.kind = kind;
		return block;
	}

	// Holds the key for one tick.
	void press( int key )
	{
		game.keys[ key ] = true;
		step( 1 );
		game.keys[ key ] = false;
	}

	// Shoots a block of this kind in front of the ship.
	void pickUp( int kind )
	{
		// Waits 20 ticks for the ship to reach x 20, fires at a block 180 units ahead with 1
		// health, then allows 5 ticks for the hit.
		step( 20 );
		Block block = block( 2, 200, game.player.y, 1, kind );
		press( 4 );
		step( 5 );
		assertEquals( 0, block.alive );
	}

	int count( int mode )
	{
		int count = 0;
		for( int i = 0; i < game.actors.length; i++ )
		{
			if( game.actors[ i ].active != 0 && game.actors[ i ].mode == mode )
				count++;
		}
		return count;
	}

	void step( int ticks )
	{
		for( int i = 0; i < ticks; i++ )
			game.update();
	}

	@Test
	public void shippedLevelAndTablesLoad()
	{
		// Values from the shipped level.dat and tables.dat.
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
	public void startTypeIsTheFirstTargetOfThatType()
	{
		game.targets[ 0 ].type = 9;
		game.targets[ 1 ].type = 0;
		// Reloading after the types change shows that startType is recomputed from the targets.
		new LevelLoader( game ).loadTables( "/res/tables.dat" );
		assertEquals( 0, game.startType );
	}

	@Test
	public void shipSlidesInAndSteersWithinThePlayfield()
	{
		// After 20 ticks the ship has slid in to x 20; holding down and left for 40 ticks pins it
		// at maxY and minX.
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
		press( 4 );
		Actor bullet = game.actors[ 0 ];
		assertEquals( 1, bullet.active );
		assertEquals( 0, bullet.mode );
		assertEquals( 3, game.player.fireCooldown );

		// Within 30 ticks the bullet leaves the playfield and frees slot 0, which the next shot
		// takes again.
		step( 30 );
		assertEquals( 0, bullet.active );
		game.keys[ 4 ] = true;
		step( 1 );
		assertEquals( 1, bullet.active );
		assertEquals( 0, game.actors[ 1 ].active );
	}

	@Test
	public void homingMissileSteersTowardTheNearestBlockAhead()
	{
		step( 20 );
		block( 2, 360, 180, 4, 0 );
		block( 3, 380, 0, 4, 0 );
		game.player.weapon = 5;
		game.fireTicks = 1;
		game.keys[ 5 ] = true;
		step( 1 );
		Actor missile = game.actors[ 0 ];
		assertEquals( 5, missile.mode );
		int y = missile.y;
		step( 2 );
		assertEquals( 2, missile.targetIndex );
		// targetIndex 2 and a growing y show the missile has turned toward the lower block.
		assertTrue( missile.y > y );
	}

	@Test
	public void bombExplodesOnABlockAndTheBlockDies()
	{
		step( 20 );
		Block block = block( 2, 100, 140, 2, 0 );
		game.player.weapon = 1;
		// Weapon 1 puts a bullet in slot 0 and a bomb in slot 1; the 2-health block dies on the
		// same tick.
		press( 4 );
		Actor bomb = game.actors[ 1 ];
		assertEquals( 1, bomb.mode );
		assertEquals( 0, block.alive );
		assertEquals( 6, bomb.timer );
		assertNotNull( game.animHead );

		// After 5 more ticks the bomb shows its last explosion frame, and one tick later it and
		// the explosion animation are gone.
		step( 5 );
		assertEquals( game.frameValues[ 0 ][ 5 ], bomb.frame );
		assertEquals( 3, bomb.active );
		step( 1 );
		assertEquals( 0, bomb.active );
		assertNull( game.animHead );
	}

	@Test
	public void kindTwoGivesFiveSwarms()
	{
		pickUp( 2 );
		assertEquals( 2, game.player.weapon );
		game.keys[ 5 ] = true;
		// One press spawns five mode-2 actors and uses one of the five shots; four more presses
		// use the rest and drop the weapon to 0.
		step( 1 );
		assertEquals( 5, count( 2 ) );
		assertEquals( 4, game.fireTicks );

		for( int i = 0; i < 4; i++ )
		{
			game.keys[ 5 ] = true;
			step( 1 );
		}
		assertEquals( 0, game.fireTicks );
		assertEquals( 0, game.player.weapon );
	}

	@Test
	public void kindOneGivesPodsAndBombsUntilTheTimerRunsOut()
	{
		pickUp( 1 );
		assertEquals( 3, game.player.flags & 3 );
		// With both pods, one press gives a bomb and three bullets.
		press( 4 );
		assertEquals( 1, count( 1 ) );
		assertEquals( 3, count( 0 ) );

		// 320 ticks outlasts the 300-tick timer, so pods, bit 0x20 and weapon are all cleared.
		step( 320 );
		assertEquals( 0, game.player.flags & 0x23 );
		assertEquals( 0, game.player.weapon );
	}

	@Test
	public void blockHitsTheUnshieldedShip()
	{
		step( 40 );
		block( 2, game.player.x + 30, game.player.y, 4, 0 );
		step( 1 );
		assertEquals( 0, game.player.active );
		assertEquals( 1, game.nextState );
		assertNotNull( game.animHead );

		// 50 ticks covers the 31-tick wait, after which the ship is back at x 20.
		step( 50 );
		assertEquals( 1, game.player.active );
		assertEquals( 0, game.state );
		assertEquals( 20, game.player.x );
	}

	@Test
	public void stageEndsAndStartsAgain()
	{
		step( 20 );
		// Three units short of the end, so the next tick reaches it.
		game.scroll = game.mapWidth * 48 - 3;
		step( 1 );
		int x = game.player.x;
		step( 10 );
		assertEquals( x, game.player.x );

		step( 30 );
		assertEquals( 2, game.state );
		step( 31 );
		assertEquals( 0, game.nextState );
		assertEquals( 0, game.player.flags & 0x50 );
		assertEquals( 0, game.pendingSpawns );

		// 16 ticks per column bring the first spawn into block slot 1.
		step( game.spawnX[ 0 ] * 16 );
		assertEquals( game.spawnArg[ 0 ] * 2, game.blocks[ 1 ].y );
		assertEquals( game.targets[ game.spawnGroup[ 0 ] ].health, game.blocks[ 1 ].alive );
	}
}
