/*
 * Runs one projectile or effect in world units that are three times screen pixels across and twice
 * down, so a 384 by 240 field maps to the screen through x/3 and y/2. configure sets position,
 * motion and mode, and derives the hit box size and the active value from that mode. update then
 * advances the chosen mode each tick, and render draws it. Frame values pack a sprite sheet index
 * in the bits above 7 and a frame number in the low 7 bits, so 130 is sheet 1, frame 2. Modes 3
 * and 5 read the player and the block list kept on the shared game object.
 */
package com.bradetro.j2me.boomer;

import javax.microedition.lcdui.Graphics;

public class Actor {

	Game game;
	
	int x;
	int y;
	int velX;
	int velY;
	int accelX;
	int accelY;
	int mode;
	int frame;
	int width;
	int height;
	int active;
	int timer;
	int targetIndex;
	
	boolean visible;
	
	Actor( Game game )
	{
		this.game = game;
		
		active = 0;
	}
	
	public void configure( int x, int y, int velX, int velY, int accelX, int accelY, int mode, int frame, boolean visible ){
	
		this.x = x;
		this.y = y;
		
		this.velX = velX;
		this.velY = velY;
		
		this.accelX = accelX;
		this.accelY = accelY;
		
		this.mode = mode;
		this.frame = frame;
		this.visible = visible;
		
		switch( mode )
		{
			case 0:

				if( visible )
				{
					// Size is the sprite's pixel size scaled to world units, so a 12 by 8 sprite
					// gives 36 by 16.
					this.width = game.sprites[ 0 ].width * 3;
					this.height = game.sprites[ 0 ].height * 2;
					active = 1;
				}
				else
				{
					// Hidden mode 0 actors size themselves from the sheet encoded in frame instead
					// of sheet 0.
					this.width = game.sprites[ this.frame >> 7 ].width * 3;
					this.height = game.sprites[ this.frame >> 7 ].height * 2;
					active = 1;					
				}
				break;

			case 1:

				this.width = game.sprites[ 0 ].width * 3;
				this.height = game.sprites[ 0 ].height * 2;
				
				active = 3;
				// Frame 10 stays in place until update starts replacing it from the explosion
				// table, which happens only while timer is above zero.
				this.frame = 10;
				break;
			
			case 2:
				this.width = game.sprites[ 0 ].width * 3;
				this.height = game.sprites[ 0 ].height * 2;
				active = 5;
				break;
												
			case 3: // energy beam reaches to the right edge of the screen

				this.width = 384 - this.x;
				this.height = 16;
				
				active = 3;
				// The beam lasts 20 updates unless the player stops being active first.
				this.timer = 20;
				break;
				
			case 4: // energy wall is long vertically

				this.width = 27;
				this.height = 240;
				
				active = 3;
				break;
				
			case 5: // homing missiles
				
				this.width = game.sprites[ 0 ].width * 3;
				this.height = game.sprites[ 0 ].height * 2;
				active = 10;
				this.frame = 47;
				break;
		}
		
	}
	
	public void update()
	{
		switch( mode )
		{
			case 0:
			case 2:
				
				x += velX;
				y += velY;
				velX += accelX;
				velY += accelY;
				break;
				
			case 1:
				
				if( timer > 0 )
				{
					timer--;

					// thisFrame counts up as timer counts down. With a 6-entry table and timer 6,
					// the first call gives timer 5 and index 1, and the call that leaves timer 1
					// gives index 5. The call that reaches 0 ends the actor instead of drawing a
					// frame.
					int thisFrame = ( game.frameValues [ 0 ].length - timer );
					
					if( timer > 0 )
					{
						// This bound check keeps the index inside the table when timer starts
						// larger than the table length.
						if( ( thisFrame < game.frameValues [ 0 ].length ) && ( thisFrame >= 0 ) )
						{
							this.frame = game.frameValues [ 0 ] [ thisFrame ];

							// The old size is kept so x and y can shift by half the growth and the
							// centre stays put. For example, width growing from 24 to 36 moves x
							// left by 6.
							int prevWidth = this.width;
							int prevHeight = this.height;
							
							this.width = game.sprites[ this.frame >> 7 ].width * 3;
							this.height = game.sprites[ this.frame >> 7 ].height * 2;
							
							// center explosion
							this.x -=  ( ( this.width - prevWidth ) >> 1 );
							this.y -= ( ( this.height - prevHeight ) >> 1 );
						}
					}					
					else
					{
						active = 0;
					}											
				}
				else
				{
					// With no countdown running, the actor drifts like a mode 0 shot.
					x += velX;
					y += velY;
					velX += accelX;
					velY += accelY;
				}
				
				break;
				
			case 3:
				// beam follows the player
				this.x = game.player.x + game.player.width;
				this.y = game.player.y + 8;					
				// Width is recomputed as x follows the player, so the beam still ends at 384.
				this.width = 384 - this.x;
				
				timer--;
				
				if( timer <= 0 || game.player.active <= 0 )
				{
					active = 0;					
				}
				break;
				
			case 4:
				x += velX;
				break;
				
			case 5:
				
				x += velX;
				velX += accelX;
			
				// Frames 47 and 7 alternate on every update, and both lie on sheet 0.
				if( this.frame == 47 )
					this.frame = 7;
				else
					this.frame = 47;
				
				// Each candidate's score is its vertical gap plus its horizontal gap. Starting
				// from the field size lets any block ahead within the field win.
				int minDiffY = 240;
				int minDiffX = 384;
				int minDiff = minDiffX + minDiffY;
				
				// pick the nearest live block ahead as target
				for( int i = game.blocks.length - 1; i > 0; i-- ){
					// Only live blocks to the right are scored. A block wins when its vertical gap
					// beats the best gap so far and its total beats the best total.
					if( game.blocks[ i ].alive != 0 && game.blocks[ i ].x > x ) {
							// For a block at or below the missile's top, the gap runs from the
							// missile's top to the block's bottom. For example, block y 100 with
							// height 20, missile y 90 and block x 40 ahead give 30 + 40 = 70.
							if((game.blocks[ i ].y >= y) && ((game.blocks[ i ].y + game.blocks[ i ].height - y) < minDiffY)) {
								if((game.blocks[ i ].y + game.blocks[ i ].height - y) + (game.blocks[ i ].x - x) < minDiff) {
									minDiffY = (game.blocks[ i ].y + game.blocks[ i ].height - y);
									minDiff = minDiffY + (game.blocks[ i ].x - x);
									this.targetIndex = i;
								}
							}
							
							else if((game.blocks[ i ].y < y) && ((y + height - game.blocks[ i ].y) < minDiffY))
								if(((y + height - game.blocks[ i ].y) + (game.blocks[ i ].x - x) < minDiff)) {
									// For a block above, the gap runs from the missile's bottom
									// edge to the block's top.
									minDiffY = (y + height - game.blocks[ i ].y);
									minDiff = minDiffY + (game.blocks[ i ].x - x);
									this.targetIndex = i;
								}
					}
				}

				// targetIndex keeps its previous value when no block qualifies this tick, so
				// steering goes on toward the last choice while that block is alive.
				if( game.blocks[ targetIndex ].alive != 0 )
				{
					// Here velY is a vertical steering step and is not added every tick. The
					// result is clamped so the missile's middle settles on the block's middle
					// without overshooting. For example, middles 120 and 105 with velY 10 move the
					// middle to 110, and on the next tick to 105.
					int blockMiddle = ( game.blocks[ targetIndex ].y + ( game.blocks[ targetIndex ].height >> 1 ) );
					int actorMiddle = y + ( height >> 1 );
					
					if( actorMiddle > blockMiddle  )					
					{
						y -= velY;
						
						if( y + ( height >> 1 ) < blockMiddle )
						{
							y = blockMiddle - ( height >> 1 );
						}
					}
					else if( actorMiddle < blockMiddle )
					{
						y += velY;
						
						if( y + ( height >> 1 ) > blockMiddle )
						{
							y = blockMiddle - ( height >> 1 );
						}
					}
				}
				break;				
		}
	}
	
	public void render( Graphics g ){
		int drawX;
		int drawY;
		
		// World units are converted to screen pixels.
		drawX = x / 3;
		drawY = y / 2;
		
		switch( mode )
		{
			case 0:
				if( visible ) {					
					game.sprites[ 0 ].drawFrame( 6, g, drawX, drawY, true );					
				}else {					
					game.sprites[ frame >> 7 ].drawFrame( frame & 127, g, drawX, drawY, true );						
					}
					
				break;

			case 1:				
				game.sprites[ frame >> 7 ].drawFrame( frame & 127, g, drawX, drawY, true );
				break;
				
			case 2:
				game.sprites[ 0 ].drawFrame( 11, g, drawX, drawY, true );
				break;
				
			case 3: // energy beam
				
				game.sprites[ 0 ].drawFrame( 8, g, drawX, drawY, true );
				
				// The do-while draws at least one frame 9 segment. Segments repeat one sheet width
				// apart until they reach screenRightX.
				do
				{			
					drawX += game.sprites[ 0 ].width;
					game.sprites[ 0 ].drawFrame( 9, g, drawX, drawY, true );					
				}
				while( drawX < game.screenRightX );
				break;
				
			case 4: // wall
				
				// Wall tiles stack downward from the actor's screen y until screenBottomY.
				while( drawY < game.screenBottomY )
				{			
					game.sprites[ 2 ].drawFrame( 14, g, drawX, drawY, true );
					drawY += game.sprites[ 2 ].height;
				}
				break;
				
			case 5: // homing missiles
				
				game.sprites[ frame >> 7 ].drawFrame( frame & 127, g, drawX, drawY, true );
				break;
		} 
		
		}
}
