/*
 * The first startApp builds the Game canvas, shows it and starts its tick loop on a new thread;
 * later calls do nothing.
 */
package com.bradetro.j2me.boomer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Boomer extends MIDlet {

	Game game;

	protected void startApp()
	{
		if( game == null )
		{
			game = new Game();
			Display.getDisplay( this ).setCurrent( game );
			new Thread( game ).start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp( boolean unconditional )
	{
	}
}
