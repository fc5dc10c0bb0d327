package com.bradetro.j2me.boomer;

/**
 * One target group of the level: blocks of the group start with its health.
 */
public class Target {

	int delay;
	int health;
	int type;

	Target( int index, Game game )
	{
	}
}
