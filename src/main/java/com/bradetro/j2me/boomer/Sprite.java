package com.bradetro.j2me.boomer;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of equal frames, laid out left to right then top to bottom. width and height are one
 * frame's size in pixels.
 */
public class Sprite {

	Image image;

	int width;
	int height;

	Sprite( String name, int width, int height )
	{
		try
		{
			image = Image.createImage( name );
		}
		catch( IOException e )
		{
			throw new RuntimeException( name + ": " + e );
		}
		this.width = width;
		this.height = height;
	}

	/**
	 * MIDP 1.0 has no drawRegion: the whole sheet is drawn, shifted so the frame sits at x, y,
	 * and clip cuts the rest away.
	 */
	public void drawFrame( int frame, Graphics g, int x, int y, boolean clip )
	{
		int columns = image.getWidth() / width;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		if( clip )
			g.clipRect( x, y, width, height );

		g.drawImage( image, x - ( frame % columns ) * width, y - ( frame / columns ) * height, Graphics.TOP | Graphics.LEFT );
		g.setClip( clipX, clipY, clipWidth, clipHeight );
	}
}
