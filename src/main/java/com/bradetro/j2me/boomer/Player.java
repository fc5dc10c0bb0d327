/*
 * Controls the player ship in the same scaled world units as the other actors: x/3 and y/2 give
 * pixels on a 384 by 240 field. update runs once per tick. Scripted phases held in flags take
 * priority, and otherwise keys drive movement through move and trigger fire and fireWeapon, then
 * the timers count down. flags packs these bits: 1 and 2 for the two pods, 4 for the overlay
 * render draws, 8 for sliding in, 0x10 for flying off, 0x20 for released pods and 0x40 for the
 * wait before flying off. Shots are created through game.spawnActor, and shared counters such as
 * fireTicks and dirty live on game.
 */
package com.bradetro.j2me.boomer;

import javax.microedition.lcdui.Graphics;

public class Player {
	Game game;

	int x;
	int y;
	
	int targetVelX;
	int targetVelY;
	
	int velX;
	int velY;

	int minX;
	int maxX;
	int minY;
	int maxY;

	int height;
	int width;
	int frame;
	int active;
	int spriteIndex;
	int weapon;
	int flags;
	
	int pod1Y;
	int pod2Y;
	int podX;
	int fireCooldown;
	int fireRecharge;
	int blinkTimer;
	int timer;

	boolean visible;
	boolean blink;

	Player( Game game, int spriteIndex, int mapMode, int startWeapon ) {

		this.game = game;
		
		visible = true;
		blink = true;
		
		// Init sprite
		this.spriteIndex = spriteIndex;
		weapon = startWeapon;
		active = 1;
		
		// Size comes from the sprite sheet encoded in spriteIndex, scaled to world units.
		width = game.sprites[ spriteIndex >> 7 ].width * 3;
		height = game.sprites[ spriteIndex >> 7 ].height * 2;
		weapon = 0;
		timer = 0;
				
		flags = 0;
		
		minY = 0;
		// The vertical range keeps the whole ship on the 240-unit field. Horizontally it may sit
		// 12 units past the left edge.
		maxY = 240 - height;

		minX = -12;
		maxX = 384 - width;
		
		reset();
	}
	
	public void reset(){

		active = 1;
		// The ship starts fully off screen. For example, width 36 gives x -48, with the right edge
		// at -12, and bit 8 then slides it in.
		x = -width * 4 / 3;

		// game.mode picks the start height: centred on the field, or centred on 60 or on 180. Any
		// other mode keeps the previous y.
		switch( game.mode )
		{
			case 0:
				y = ( 240 / 2 ) - ( height >> 1 );
				break;
	
			case 1:
				y = 60 - ( height >> 1 );
				break;
				
			case 2:
				y = 180 - ( height >> 1 );
				break;
		}
		
		flags |= 8;
		flags |= 4;
		blinkTimer = 20;
		
		podX = x + 12;
		// Pods sit 32 above and 16 below the ship's middle. For example, y 100 and height 30 give
		// 83 and 131.
		pod1Y = y + ( height >> 1 ) - 32;
		pod2Y = y + ( height >> 1 ) + ( 8 * 2 );
		
		velX = 0;
		velY = 0;
		targetVelX = 0;
		targetVelY = 0;

		fireCooldown = 4;
		fireRecharge = 0;
		frame = 0;
	}
	
	public void fire(){

		game.spawnActor( x + width - 12, y + 8, 18, 0, 0, 0, 0, 6, true );
		fireCooldown = 4;
	
		// Attached pods add matching shots unless they have been released (0x20).
		if( ( flags & 0x20 ) == 0 )
		{			
			if( ( flags & 1 ) != 0 )
			{
				game.spawnActor( x + ( width >> 1 ), pod1Y, 18, 0, 0, 0, 0, 6, true );
			}
			if( ( flags & 2 ) != 0 )
			{
				game.spawnActor( x + ( width >> 1 ), pod2Y, 18, 0, 0, 0, 0, 6, true );				
			}
		}
		
		if( weapon == 1 )
		{
			// Weapon 1 adds a second shot from the ship's bottom middle, limited to one every 10
			// ticks through fireRecharge.
			if( fireRecharge == 0 )
			{
				int projX = x + ( width >> 1 );
				int projY = y + height;

				// Fire from middle on x axis, bottom on y axis
				game.spawnActor( projX, projY, 16, 6, 0, 2, 1, 0, true );

				fireRecharge = 10;
			}
		}	
	}
	
	public void fireWeapon(){
	
		switch( weapon )
		{
			case 2: // swarming missiles
				// The five shots share one origin and differ only in their two speed arguments,
				// which form a symmetric fan.
				game.spawnActor( x + ( width - 12 ), y + 8, 6, 8, 0, 0, 2, 0, true );
				game.spawnActor( x + ( width - 12 ), y + 8, 12, 4, 0, 0, 2, 0, true );
				game.spawnActor( x + ( width - 12 ), y + 8, 18, 0, 0, 0, 2, 0, true );
				game.spawnActor( x + ( width - 12 ), y + 8, 12, -4, 0, 0, 2, 0, true );
				game.spawnActor( x + ( width - 12 ), y + 8, 6, -8, 0, 0, 2, 0, true );
				break;
			
			case 3: // energy beam
				game.spawnActor( x + width, y + 8, 0, 0, 0, 0, 3, 0, true );
				break;
				
			case 4: // energy wall
				game.spawnActor( x + width, 0, 18, 0, 0, 0, 4, 0, true );
				break;
				
			case 5: // homing missiles
				game.spawnActor( x + ( width - 12 ), y + 8, 15, 10, 0, 0, 5, 0, true );
				break;
		}
		
		// Every shot loads its sound again through loadSound.
		if( game.audio.enabled )
		{
			switch( weapon )
			{
				case 2:
					game.loadSound( "/res/swarmingMissiles.ott" ).play( 1 );
					break;
					
				case 3:
					game.loadSound( "/res/energyBeam.ott" ).play( 1 );
					break;
					
				case 4:
					game.loadSound( "/res/energyWall.ott" ).play( 1 );
					break;
					
				case 5:
					game.loadSound( "/res/homingMissiles.ott" ).play( 1 );
					break;
			}
		}
		
		// fireTicks counts the special shots left. update calls this method only while fireTicks
		// is non-zero, so the shot that reaches 0 also drops back to weapon 0.
		game.fireTicks--;
		game.dirty |= 4;
		
		if( game.fireTicks == 0 )
		{
			weapon = 0;
		}
	}
	
	public void update(){

		// Phase checks run in priority order and return early, so input, firing and timers pause
		// while a phase runs.
		if( ( flags & 0x40 ) != 0 )
		{
			blinkTimer--;
			
			// Bit 4 is cleared on each waiting tick. When the wait ends, bit 0x10 starts the
			// fly-off.
			flags &= ~4;
			
			if( blinkTimer <= 0 )
			{
				flags &= ~0x40; 		
				flags |= 0x10;
			}			
			
			return;
		}
		else
		{
			if( ( flags & 0x10 ) != 0 )
			{
				// Flying off to the right
				x += 8 * 3;
			
				// At 24 units per tick, the state change is requested once x passes 384.
				if( x > 384 )
				{
					game.nextState = 2;
					game.stateTimer = 0;
				}
				
				podX = x + 12;
				return;
			}
			else
			{
				if( ( flags & 8 ) != 0 )
				{
					// Sliding onto screen
					x += 12;
					
					// At 12 units per tick, a start at -48 reaches 20 on the sixth tick, where it
					// is clamped.
					if( x >= 20 )
					{
						x = 20;
						flags &= ~8;
					}		
					podX = x + 12;
					return;
				}
			}
		}
		
		if( active == 0 )
		{
			return;
		}
		
		// Opposite keys held together cancel out. Reversing direction zeroes the speed before it
		// accelerates by 2 vertically or 3 horizontally toward a cap of 8 or 12.
		if ( game.keys[ 1 ] && !game.keys[ 0 ] ) // down
		{
			targetVelY = 8;
			if( velY < 0 )
				velY = 0;
			if ( velY < targetVelY )
				velY += 2;
		}
		if ( game.keys[ 0 ] && !game.keys[ 1 ] ) // up
		{
			targetVelY = -8;
			if( velY > 0 )
				velY = 0;
			if ( velY > targetVelY )
				velY -= 2;
		}
		
		if ( game.keys[ 2 ] && !game.keys[ 3 ] ) // right
		{
			targetVelX = 12;
			if( velX < 0 )
				velX = 0;
			if ( velX < targetVelX )
				velX += 3;			
		}
		
		if ( game.keys[ 3 ] && !game.keys[ 2 ] ) // left
		{
			targetVelX = -12;
			if( velX > 0 )
				velX = 0;
			if ( velX > targetVelX )
				velX -= 3;
		}
		
		// With neither key of an axis held, speed eases out and targetVel follows it, which gives
		// a short glide after release.
		if ( ( !game.keys[ 1 ] && !game.keys[ 0 ] )) {
			decayVelY();
		}

		if ( ( !game.keys[ 3 ] && !game.keys[ 2 ] ) ) {
			decayVelX();
		}

		// Updating player position

		move();	
		
		// Fire

		if ( ( game.keys[ 4 ] ) && ( fireCooldown == 0 ) )
		{
			fire();
		}
		
		// keys[5] is cleared after use, so one press fires one special shot.
		if ( ( game.keys[ 5 ] ) && ( game.fireTicks != 0 ) )
		{
			fireWeapon();
			game.keys[ 5 ] = false;
		}
		
		// Firing sets fireCooldown to 4 and it drops the same tick, so holding fire shoots every
		// fourth tick.
		if( fireCooldown > 0 )
			fireCooldown--;
		
		if( fireRecharge > 0 )
			fireRecharge--;
		
		if( timer > 0 )
		{
			timer--;
			
			// While timer runs down, the pod glow is hidden on the listed ticks, which makes it
			// flicker faster near 0.
			if( 
				timer == 0 ||
				timer == 1 ||
				timer == 3 ||
				timer == 5 ||
				timer == 7 ||
				timer == 10 ||
				timer == 15 ||
				timer == 20 ||
				timer == 30 )
			{
				visible = false;
			}
			else
			{
				visible = true;
			}
			
			if
			( 
				timer == 30 || 
				timer == 27 || 
				timer == 23 || 
				timer == 20 || 
				timer == 17 || 
				timer == 13 || 
				timer == 10 || 
				timer == 7 
				)
			{
				game.dirty |= 4;
				
				blink = !blink;
			}
			
			// When the timer expires, attached pods are released and the special weapon is
			// dropped.
			if( timer == 0 )
			{
				if( ( flags & 3 ) != 0 )
					flags |= 0x20;
				
				weapon = 0;
				game.dirty |= 4;
				blink = true;
			}
		}
		
		if( blinkTimer > 0 )
		{
			blinkTimer--;
			
			// The overlay bit ends with blinkTimer, and render skips the overlay at 12, 8 and 4 so
			// it flickers first.
			if( blinkTimer == 0 )
			{
				flags &= ~4; 		
			}			
		}
		
	}

	public void decayVelY(){

		if ( velY > 0 ) {
			velY -= 2;
			if ( velY < 0 ) {
				velY = 0;
			}
		}
		else if ( velY < 0 ) {
			velY += 2;
			if ( velY > 0 ) {
				velY = 0;
			}
		}
		targetVelY = velY;
	}

	public void decayVelX(){
		if ( velX > 0 ) {
			velX -= 3;
			if ( velX < 0 ) {
				velX = 0;
			}
		}
		else if ( velX < 0 ) {
			velX += 3;
			if ( velX > 0 ) {
				velX = 0;
			}
		}
		targetVelX = velX;
	}
	
	public void move(){

		// Position moves by targetVel, which is full speed while a key is held and follows the
		// easing velocity after release. Holding right for two ticks and then releasing moves 12,
		// 12, 3, 0.
		x += targetVelX;
		
		if( x > maxX )
			x = maxX;
		
		if( x < minX )
			x = minX;
		
		y += targetVelY;
		
		if( ( flags & 0x20 ) == 0 )
		{
			pod1Y += targetVelY;
			pod2Y += targetVelY;
			podX = x + 12;	
		}
		else
		{
			// released pods fly apart and back
			pod1Y -= 6;
			pod2Y += 6;
			
			podX -= 6;
			
			// Each pod drops its bit once it is fully off the top or the bottom.
			if( pod1Y + 8 < 0 )
				flags &= ~1;
			
			if( pod2Y > 240 )
				flags &= ~2;
			
			// Clearing 0x23 removes both pod bits and the release bit, either once both pods are
			// gone or once they pass 16 units beyond minX.
			if( ( flags & 3 ) == 0 )
			{
				flags &= ~0x23;
				weapon = 0;
				game.dirty |= 4;
			}
			else if( podX + 16 < minX )
			{
				flags &= ~0x23;
				weapon = 0;
				game.dirty |= 4;
			}				
		}
		
		if( y > maxY || y < minY )
		{
			if( y > maxY )
				y = maxY;
		
			if( y < minY )
				y = minY;

			// readjust pods
			if( ( flags & 0x20 ) == 0 )
			{
				// Attached pods are realigned because the clamp undoes part of the move they
				// already copied.
				int middle = y + ( height >> 1 );			

				pod1Y = middle - 32;
				pod2Y = middle + ( 8 * 2 );
			}
		}
	}

	public void render( Graphics g )
	{
		int drawX;
		int drawY;
		
		if ( active == 0 ) {
			return;
		} 
		
		int xp = x / 3;
		int yp = y / 2;
	
		// The overlay is skipped when blinkTimer is 4, 8 or 12 and during the wait phase.
		if ( ( ( flags & 4 ) != 0 ) && blinkTimer != 4 && blinkTimer != 8 && blinkTimer != 12 && ( ( flags & 0x40 ) == 0 ) )
		{
			game.sprites[ 3 ].drawFrame( 6, g, xp, yp, true );
		}
		
		int podXP = podX / 3;

		// pod 1
		if( ( flags & 1 ) != 0 )
		{
			int podYP = pod1Y / 2;
			
			if( visible ) {				
				// The glow frame is drawn one pixel right and down, beneath the pod.
				game.sprites[ 0 ].drawFrame( 16, g, podXP + 1, podYP + 1, true );					
			}
			game.sprites[ 1 ].drawFrame( 1, g, podXP, podYP, true );						
		}
		
		// pod 2
		if( ( flags & 2 ) != 0 )
		{
			int podYP = pod2Y / 2;
					
			if( visible ){					
				game.sprites[ 0 ].drawFrame( 16, g, podXP + 1, podYP + 1, true );					
			}
				
			game.sprites[ 1 ].drawFrame( 1, g, podXP, podYP, true );								
		}
				
		game.sprites[ 3 ].drawFrame( 0, g, xp, yp, true );
				
			// A second sprite is drawn to the ship's left, overlapping it by 9 pixels. It shows
			// frame 1 while left is held, sheet 1 frame 0 (128) while right is held or while
			// sliding or flying, and frame 0 otherwise.
			if( game.keys[ 3 ] )
			{
				frame = 1;
			}
			else if( game.keys[ 2 ] || ( flags & 0x18 ) != 0 )
			{
				frame = 128;
			}
			else
			{
				frame = 0;
			}							
			int frameSet = frame >> 7;
			
			drawX =  xp - ( game.sprites [ frameSet ].width ) + 9;
			drawY = yp + 5;

			game.sprites[ frameSet ].drawFrame( frame & 127, g, drawX, drawY, true );				
	}
}
