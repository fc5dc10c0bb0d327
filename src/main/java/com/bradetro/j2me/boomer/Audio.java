package com.bradetro.j2me.boomer;

/**
 * The sound setting: on when the phone has the Nokia sound API.
 */
public class Audio {

	boolean enabled;

	Audio()
	{
		try
		{
			Class.forName( "com.nokia.mid.sound.Sound" );
			enabled = true;
		}
		catch( ClassNotFoundException e )
		{
			enabled = false;
		}
	}
}
