/*
 * Runs a side-scrolling stage one tick at a time: run calls update, repaints and sleeps 60 ms,
 * while key events set keys. update applies any state change and scrolls three units. It spawns
 * blocks from the spawn tables as their column comes in, then moves the ship, shots and blocks.
 * Finally it settles hits and advances the explosion list. paint then draws the strip and the
 * clipped playfield, turning world units into pixels by dividing x by 3 and y by 2.
 */
package com.bradetro.j2me.boomer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.bradetro.j2me.io.DataReader;
import com.nokia.mid.sound.Sound;

/**
 * Ties the level, the ship, its shots and the effects together and runs them one tick at a time.
 * The playfield is 384 by 240 world units, 128 by 120 pixels; the strip below it shows the weapon.
 */
public class Game extends Canvas implements Runnable {

	Sprite[] sprites;
	Player player;
	Actor[] actors;
	Block[] blocks;
	Animation animHead;
	Audio audio;

	// up, down, right, left, fire, special weapon
	boolean[] keys;

	int screenRightX;
	int screenBottomY;
	int fireTicks;
	int dirty;
	int mode;
	int state;
	int nextState;
	int stateTimer;

	// How far the level has scrolled, in world units; a column is 48.
	int scroll;

	// Filled by LevelLoader
	int mapWidth;
	int tier0Count;
	int tier1Count;
	int tier2Count;
	int tier3Count;
	int tier4Count;
	int gridRows;
	int gridCols;
	int timeLimit;
	int spawnCount;
	int pathCount;
	int startType;
	int stageCount;
	int matchingSpawns;
	int pendingSpawns;
	int pendingPaths;

	Target[] targets;
	int[][] frameValues;
	int[][] frameIds;
	int[][] frameAux;
	byte[] tileCodes;
	byte[] tileFlags;
	byte[] tileKinds;
	int[] tileOffsets;
	byte[][] tileMasks;
	byte[][][] tileGroups;
	byte[][] grid;

	int[] spawnX;
	byte[] spawnKind;
	byte[] spawnArg;
	byte[] spawnTier;
	byte[] spawnGroup;
	byte[] spawnFlag;
	byte[] spawnExtra;

	int[] pathX;
	byte[] pathKind;
	byte[] pathDelta;
	byte[] pathFlags;

	/**
	 * The tables are loaded before the pools and ship are made; restart later reloads only
	 * tables.dat.
	 */
	Game()
	{
		sprites = new Sprite[ 4 ];
		sprites[ 0 ] = new Sprite( "/res/sheet0.png", 10, 8 );
		sprites[ 1 ] = new Sprite( "/res/sheet1.png", 12, 8 );
		sprites[ 2 ] = new Sprite( "/res/sheet2.png", 20, 16 );
		sprites[ 3 ] = new Sprite( "/res/sheet3.png", 32, 16 );

		screenRightX = 128;
		screenBottomY = 120;

		LevelLoader loader = new LevelLoader( this );
		loader.loadLevel( "/res/level.dat" );
		loader.loadTables( "/res/tables.dat" );

		// Slot 0 of blocks never comes alive: a missile's targetIndex 0 means no target.
		blocks = new Block[ 8 ];
		for( int i = 0; i < blocks.length; i++ )
			blocks[ i ] = new Block();

		actors = new Actor[ 20 ];
		for( int i = 0; i < actors.length; i++ )
			actors[ i ] = new Actor( this );

		keys = new boolean[ 6 ];
		audio = new Audio();

		player = new Player( this, 3 << 7, mode, 0 );
	}

	public void run()
	{
		while( true )
		{
			update();

			// Bit 4 asks for the strip below the playfield too.
			if( ( dirty & 4 ) != 0 )
			{
				// The bit is cleared once a full repaint is queued; every other tick redraws only
				// the 128 by 120 playfield.
				dirty &= ~4;
				repaint();
			}
			else
			{
				repaint( 0, 0, screenRightX, screenBottomY );
			}
			// Blocks until paint has run, so the next update never changes state in the middle of
			// a draw.
			serviceRepaints();

			try
			{
				Thread.sleep( 60 );
			}
			catch( InterruptedException e )
			{
			}
		}
	}

	protected void keyPressed( int keyCode )
	{
		setKey( keyCode, true );
	}

	protected void keyReleased( int keyCode )
	{
		setKey( keyCode, false );
	}

	void setKey( int keyCode, boolean down )
	{
		// A key with no game action, or one not listed, leaves keys unchanged.
		switch( getGameAction( keyCode ) )
		{
			case UP:
				keys[ 0 ] = down;
				break;
			case DOWN:
				keys[ 1 ] = down;
				break;
			case RIGHT:
				keys[ 2 ] = down;
				break;
			case LEFT:
				keys[ 3 ] = down;
				break;
			case FIRE:
				keys[ 4 ] = down;
				break;
			case GAME_A:
				keys[ 5 ] = down;
				break;
		}
	}

	/**
	 * Configures a free actor of the pool; with none free the shot is dropped.
	 */
	void spawnActor( int x, int y, int velX, int velY, int accelX, int accelY, int mode, int frame, boolean visible )
	{
		// Takes the lowest free slot, so a freed slot 0 is reused before any other.
		for( int i = 0; i < actors.length; i++ )
		{
			if( actors[ i ].active == 0 )
			{
				// configure leaves these as the slot's last actor left them.
				actors[ i ].timer = 0;
				actors[ i ].targetIndex = 0;
				actors[ i ].configure( x, y, velX, velY, accelX, accelY, mode, frame, visible );
				return;
			}
		}
	}

	Sound loadSound( String name )
	{
		// The whole resource becomes the tone data.
		return new Sound( new DataReader( name ).data, Sound.FORMAT_TONE );
	}

	void update()
	{
		// 0 playing, 1 ship lost, 2 stage over; stateTimer counts the ticks in a state.
		if( nextState != state )
		{
			// A change takes effect at the start of the next tick, and the timer restarts so this
			// tick counts as 1.
			state = nextState;
			stateTimer = 0;
		}
		stateTimer++;

		// Each wait lasts 31 ticks: the branch first runs when stateTimer reaches 31.
		if( state == 1 && stateTimer > 30 )
		{
			player.reset();
			nextState = 0;
		}
		else if( state == 2 && stateTimer > 30 )
		{
			restart();
		}

		// Blocks also move left 3 per tick, so a 48-unit column passes in 16 ticks.
		scroll += 3;

		// 48 is a multiple of 3, so the end is hit exactly once; with 60 columns that is scroll
		// 2880, tick 960 from a fresh start.
		if( scroll == mapWidth * 48 )
		{
			player.flags |= 0x40;
			player.blinkTimer = 20;
		}

		// Takes every spawn whose column has come in, several in one tick if needed. If slots 1 to
		// 7 are all in use, the spawn still counts as done and no block appears.
		while( pendingSpawns < spawnCount && spawnX[ pendingSpawns ] * 48 <= scroll )
		{
			for( int i = 1; i < blocks.length; i++ )
			{
				Block block = blocks[ i ];

				if( block.alive == 0 )
				{
					// The data gives pixel rows.
					block.x = 384;
					block.y = spawnArg[ pendingSpawns ] * 2;
					// A block is one sheet2 frame, 20 by 16 pixels, so 60 by 32 units.
					block.width = sprites[ 2 ].width * 3;
					block.height = sprites[ 2 ].height * 2;
					block.kind = spawnKind[ pendingSpawns ];
					block.alive = targets[ spawnGroup[ pendingSpawns ] ].health;
					break;
				}
			}
			pendingSpawns++;
		}

		// The ship has flown off in state 2.
		if( state != 2 )
			player.update();

		for( int i = 0; i < actors.length; i++ )
		{
			Actor actor = actors[ i ];

			if( actor.active != 0 )
			{
				actor.update();

				// An actor is freed only once it is wholly outside the 384 by 240 playfield.
				if( actor.x >= 384 || actor.x + actor.width < 0 || actor.y >= 240 || actor.y + actor.height < 0 )
					actor.active = 0;
			}
		}

		// Starts at 1, so slot 0 is never moved or hit.
		for( int j = 1; j < blocks.length; j++ )
		{
			Block block = blocks[ j ];

			if( block.alive == 0 )
				continue;

			// Matches the scroll speed, so blocks stay fixed to the level.
			block.x -= 3;

			if( block.x + block.width < 0 )
			{
				block.alive = 0;
				continue;
			}

			for( int i = 0; i < actors.length; i++ )
			{
				Actor actor = actors[ i ];

				// active is the weapon's strength. A bomb deals it once, as it starts exploding.
				if( actor.active != 0 && ( actor.mode != 1 || actor.timer == 0 ) && overlaps( block, actor.x, actor.y, actor.width, actor.height ) )
				{
					// Several actors can hit in one tick, so health may drop below 0; it is
					// clamped below.
					block.alive -= actor.active;

					// A non-zero timer stops the bomb dealing more damage; it is 6 with the
					// shipped table. Modes 3 and 4 stay alive and hit again each tick, while every
					// other mode is spent.
					if( actor.mode == 1 )
						actor.timer = frameValues[ 0 ].length;
					else if( actor.mode != 3 && actor.mode != 4 )
						actor.active = 0;
				}
			}

			if( block.alive <= 0 )
			{
				// Zero frees the slot. The explosion starts at the block's centre and drifts left
				// at scroll speed.
				block.alive = 0;
				link( new Animation( this, 0, block.x + ( block.width >> 1 ), block.y + ( block.height >> 1 ), -3, 0 ) );
				powerUp( block.kind );
			}
			else if( player.active != 0 && ( player.flags & 4 ) == 0 && overlaps( block, player.x, player.y, player.width, player.height ) )
			{
				// Because this is an else, a block destroyed this tick cannot also hit the ship;
				// ship flag bit 4 skips this check.
				player.active = 0;
				link( new Animation( this, 0, player.x + ( player.width >> 1 ), player.y + ( player.height >> 1 ), 0, 0 ) );
				nextState = 1;
			}
		}

		if( animHead != null )
		{
			// Finished animations are pruned only after this tick's advance.
			animHead.advance();
			animHead.removeDone();
		}
	}

	boolean overlaps( Block block, int x, int y, int width, int height )
	{
		// Edges that only touch do not count: a block at x 100 with width 60 spans 100 to 159, so
		// a box starting at 160 misses.
		return x < block.x + block.width && block.x < x + width && y < block.y + block.height && block.y < y + height;
	}

	void link( Animation animation )
	{
		if( animHead == null )
			animHead = animation;
		else
			animHead.append( animation );
	}

	/**
	 * A destroyed block's kind: 1 gives bombs and pods, 2 to 5 that special weapon.
	 */
	void powerUp( int kind )
	{
		if( kind == 0 )
			return;

		// Any kind but 0 replaces the weapon and restarts the 300-tick timer.
		player.weapon = kind;

		if( kind == 1 )
		{
			// Sets bits 0 and 1, which the tests read as the pods, and clears 0x20. The pods sit
			// 12 units ahead, one 32 above the ship's centre and one 16 below.
			player.flags = ( player.flags | 3 ) & ~0x20;
			player.podX = player.x + 12;
			player.pod1Y = player.y + ( player.height >> 1 ) - 32;
			player.pod2Y = player.y + ( player.height >> 1 ) + ( 8 * 2 );
		}
		else
		{
			// Special weapons get five shots.
			fireTicks = 5;
		}

		player.timer = 300;
		// Makes the next frame repaint the strip as well.
		dirty |= 4;
	}

	void restart()
	{
		// Clears all blocks and actors, slot 0 included.
		for( int i = 0; i < blocks.length; i++ )
			blocks[ i ].alive = 0;

		for( int i = 0; i < actors.length; i++ )
			actors[ i ].active = 0;

		// As the tests check, reloading also rewinds pendingSpawns to 0, so the spawns replay from
		// the first.
		new LevelLoader( this ).loadTables( "/res/tables.dat" );
		scroll = 0;
		// Clears the end-of-stage bit 0x40 set in update, along with 0x10.
		player.flags &= ~( 0x10 | 0x40 );
		player.reset();
		nextState = 0;
	}

	protected void paint( Graphics g )
	{
		// Clears the whole canvas, strip included, before the text is drawn along the playfield's
		// bottom edge.
		g.setColor( 0 );
		g.fillRect( 0, 0, getWidth(), getHeight() );

		g.setColor( 0xFFFFFF );
		g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
		// The weapon line shows only while the ship's blink is on.
		if( player.blink )
			g.drawString( "Weapon " + player.weapon, 0, screenBottomY, Graphics.TOP | Graphics.LEFT );
		g.drawString( "Shots " + fireTicks, screenRightX, screenBottomY, Graphics.TOP | Graphics.RIGHT );

		// From here on, drawing stays inside the playfield, so sprites never cover the strip.
		g.clipRect( 0, 0, screenRightX, screenBottomY );

		for( int i = 1; i < blocks.length; i++ )
		{
			// World x is divided by 3 and y by 2 to get pixels.
			if( blocks[ i ].alive != 0 )
				sprites[ 2 ].drawFrame( blocks[ i ].kind, g, blocks[ i ].x / 3, blocks[ i ].y / 2, true );
		}

		for( int i = 0; i < actors.length; i++ )
		{
			if( actors[ i ].active != 0 )
				actors[ i ].render( g );
		}

		// Drawn after blocks and shots, with animations last, so each lies over the earlier ones.
		player.render( g );

		if( animHead != null )
			animHead.render( g );
	}
}
