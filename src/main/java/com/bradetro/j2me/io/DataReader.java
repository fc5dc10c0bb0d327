/*
 * Reads a resource wholly into memory, one byte at a time, and decodes values from it: unsigned or
 * signed single bytes and big-endian 16-bit numbers.
 */
package com.bradetro.j2me.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a whole resource, one byte per slot.
 */
public class DataReader {

	public byte[] data;

	public DataReader( String name )
	{
		try
		{
			InputStream in = getClass().getResourceAsStream( name );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;

			while( ( b = in.read() ) != -1 )
				out.write( b );

			in.close();
			data = out.toByteArray();
		}
		catch( IOException e )
		{
			throw new RuntimeException( name + ": " + e );
		}
	}

	public int readValue( int offset )
	{
		// Masking gives 0 to 255: byte 0xF0 reads 240 here but -16 through readByteValue.
		return data[ offset ] & 0xFF;
	}

	public int readByteValue( int offset )
	{
		return data[ offset ];
	}

	// High byte first.
	public int readShort( int offset )
	{
		return ( readValue( offset ) << 8 ) | readValue( offset + 1 );
	}
}
