package com.bradetro.j2me.boomer;

/**
 * A block of the level, in world units like Actor. alive is its health; 0 means the slot is free.
 */
public class Block {

	int x;
	int y;
	int width;
	int height;
	int kind;
	int alive;
}
