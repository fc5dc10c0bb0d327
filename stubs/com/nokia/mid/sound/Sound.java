// Stand-in for the Nokia UI API's Sound, which no registry serves: no speaker here, so play prints what it would play.
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	byte[] data;

	public Sound( byte[] data, int type )
	{
		this.data = data;
	}

	public void play( int loops )
	{
		System.out.println( "Sound: " + loops + " loop(s) of " + data.length + " bytes" );
	}
}
