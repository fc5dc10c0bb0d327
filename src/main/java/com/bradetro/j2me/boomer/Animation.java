/*
 * Keeps a singly linked list of one-shot effects headed by game.animHead. Each effect steps once
 * through one row of game.frameValues while drifting by dx and dy in world units. append adds a
 * node at the tail, and advance and render walk the chain recursively from the node they are
 * called on. removeDone unlinks finished nodes from the game's list.
 */
package com.bradetro.j2me.boomer;

import javax.microedition.lcdui.Graphics;

public class Animation {

	Game game;

	int x;
	int y;
	int dx;
	int dy;
	int frameWidth;
	int frameHeight;

	int currentFrame;
	int frameNum;
	int frameCount;

	boolean done;

	Animation next;

	int animIndex;

	Animation( Game game, int animNum, int x, int y, int dx, int dy )
	{
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.animIndex = animNum;

		this.game = game;

		frameNum = 0;

		// Reading entry 0 here requires the row to hold at least one frame.
		currentFrame = this.game.frameValues[ animIndex ][ frameNum ];
		this.frameWidth = this.game.sprites[ currentFrame >> 7 ].width;
		this.frameHeight = this.game.sprites[ currentFrame >> 7 ].height;
		frameCount = this.game.frameValues[ animIndex ].length;

		next = null;
		done = false;
	}

	public void append( Animation newAnim )
	{
		Animation node = this;

		while ( node.next != null ) {
			node = node.next;
		}

		node.next = newAnim;
	}

	/**
	 * This works on game.animHead whatever node it is called on. Done nodes at the head move the
	 * head forward, and after that each run of done successors is skipped in one step.
	 */
	public void removeDone(){
		Animation node = game.animHead;

		if ( node == null ) {
			return;
		}

		while ( node.done == true ){
			game.animHead = node.next;
			node = game.animHead;
			if ( node == null ) {
				return;
			}
		}

		while ( node.next != null ){
			while ( node.next.done == true ){
				node.next = node.next.next;
				if ( node.next == null ) {
					break;
				}
			}

			if ( node.next != null ) {
				node = node.next;
			}
		}
	}

	public void advance(){
		if ( done == false ) {
			x += dx;
			y += dy;

			// Entry frameNum is read before the counter moves, so done is set on the same call
			// that reads the last entry. A 3-entry row finishes on the third call.
			currentFrame = game.frameValues[ animIndex ][ frameNum ];

			frameNum++;

			frameWidth = game.sprites[ currentFrame >> 7 ].width;
			frameHeight = game.sprites[ currentFrame >> 7 ].height;

			if ( frameNum >= frameCount ) {
				done = true;
			}
		}

		// Recursion depth grows with the length of the list.
		if ( next != null ) {
			next.advance();
		}
	}

	public void render( Graphics g ){
		if ( done == false )
		{
			// x/3 and y/2 convert to pixels, then half the frame size is subtracted to centre the
			// frame on the point.
			game.sprites[ currentFrame >> 7 ].drawFrame( currentFrame & 127, g, ( ( x / 3 ) - ( frameWidth  >> 1 ) ), ( ( y / 2 ) - ( frameHeight >> 1 ) ), true );
		}

		if ( next != null ) {
			next.render( g );
		}
	}
}
