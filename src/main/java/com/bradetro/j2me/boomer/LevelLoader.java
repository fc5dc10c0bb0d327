/*
 * Parses two DataReader resources into arrays on the shared game object. loadLevel reads the level
 * data: header counts, per-target delay and health, frame set sizes, per-tile bytes, frame tables,
 * tile offsets, target types, tile masks and five tile groups of fixed size. loadTables reads the
 * grid, spawn and path records and resolves the start type against game.targets, so loadLevel must
 * run first. Both methods read strictly in sequence, moving a slot offset by one for readValue and
 * by two for readShort, so the size of each section depends on counts read earlier.
 */
package com.bradetro.j2me.boomer;

import com.bradetro.j2me.io.DataReader;

public class LevelLoader {

	Game game;
	
	LevelLoader( Game game )
	{
		this.game = game;
	}
	
	void loadLevel( String levelFile ){
		
		int offset;
		DataReader dr;
		int frameSetCount;
		int tileCount;
		int tileOffsetCount;
		int targetCount;
		
		dr = new DataReader(levelFile);
		offset = 0;
		
		// Slot 0 is skipped, and the counts come from slots 1 to 5.
		offset++;
		game.mapWidth = dr.readValue(offset);
		offset++;
		frameSetCount = dr.readValue(offset);
		offset++;
		tileCount = dr.readValue(offset);
		offset++;
		tileOffsetCount = dr.readValue(offset);
		offset++;
		targetCount = dr.readValue(offset);
		// This moves past slot 5. The tier slots are 6 to 10 and their contents are ignored, so
		// per-target data starts at slot 11.
		offset++;

		// Fixed tier sizes; each still occupies one slot in the data
		game.tier0Count = 48;
		offset++;
		game.tier1Count = 6;
		offset++;
		game.tier2Count = 21;
		offset++;
		game.tier3Count = 18;
		offset++;
		game.tier4Count = 15;
		offset++;

		// Targets are created before any of their fields are read. The following loops fill them
		// one field at a time, with each field stored as a block of targetCount slots.
		game.targets = new Target[ targetCount ];
		
		for ( int i = 0; i < targetCount; i++ )
			game.targets[ i ] = new Target( i, game );
		
		for ( int i = 0; i < targetCount; i++ )
		{
			int delay = dr.readValue(offset);
			// A positive delay gains 7, so 5 becomes 12. Zero or a negative value becomes 0.
			game.targets[ i ].delay = ( (delay > 0) ? ( delay + 7 ) : 0 );
			offset++;
		}	
		
		for ( int i = 0; i < targetCount; i++ )
		{
			game.targets[ i ].health = dr.readValue(offset);
			offset++;
		}
		
		// numFrames sizes the rows of frameIds, frameAux and frameValues. A set with 4 frames
		// takes 4 slots in each of the first two tables and 8 slots in the last.
		int[] numFrames = new int[frameSetCount];
		
		// Laden Tilecounts //
		for ( int i = 0; i < frameSetCount; i++){
			numFrames[ i ] = dr.readValue(offset);
			offset++;
		}

		game.tileCodes = new byte[ tileCount ];
		for ( int i = 0; i < tileCount; i++ ) {
			// The (byte) cast keeps only the low 8 bits, so a stored 200 becomes -56.
			game.tileCodes[ i ] = (byte) dr.readValue(offset);
			offset++;
		}

		game.frameIds = new int[ frameSetCount ][];

		for ( int i = 0; i < frameSetCount; i++ ) {
			game.frameIds[ i ] = new int[ numFrames[i] ];
			for( int j = 0; j < numFrames[i]; j++ ) {
				game.frameIds[ i  ][ j ] = dr.readValue(offset);
				offset++;
			}
		}

		game.frameAux = new int[ frameSetCount ][];

		for ( int i = 0; i < frameSetCount; i++ ) {
			game.frameAux[ i ] = new int[ numFrames[i] ];
			for( int j = 0; j < numFrames[i]; j++ ) {
				game.frameAux[ i  ][ j ] = dr.readValue(offset);
				offset++;
			}
		}
	
		game.tileOffsets = new int[ tileOffsetCount ];
		for ( int i = 0; i < tileOffsetCount; i++ ) {
			// readShort consumes two slots per entry.
			game.tileOffsets[ i ] = dr.readShort(offset);
			offset += 2;
		}

		for ( int i = 0; i < targetCount; i++ ) {
			game.targets[ i ].type = dr.readShort(offset);
			offset += 2;
		}
		
		// Each entry is later split by >>7 into a sprite sheet and by &127 into a frame on that
		// sheet.
		game.frameValues = new int[ frameSetCount ][];
		for ( int i = 0; i < frameSetCount; i++ ) {
			game.frameValues[i] = new int[ numFrames[i] ];
			for( int j = 0; j < numFrames[i]; j++ ) {
				game.frameValues[i][j] = dr.readShort(offset);
				offset += 2;
			}
		}		
		
		game.tileFlags = new byte[ tileCount ];
		for ( int i = 0; i < tileCount; i++ ) {
			game.tileFlags[ i ] = (byte) dr.readValue(offset);
			offset++;
		}

		game.tileKinds = new byte[ tileCount ];
		for ( int i = 0; i < tileCount; i++ ) {
			game.tileKinds[ i ] = (byte) dr.readValue(offset);
			offset++;
		}
		
		// Each tile takes 32 slots, so tileCount 10 consumes 320 slots.
		game.tileMasks = new byte[ tileCount ][ 32 ];
		for ( int i = 0; i < tileCount; i++ ) {
			for ( int j = 0; j < 32; j++) {		
				game.tileMasks[ i ][ j ] = (byte) dr.readValue(offset);
				offset++;
			}
		}
		
		// Row width doubles from tier to tier, from 8 up to 128.
		game.tileGroups = new byte[ 5 ][][]; 
	
		game.tileGroups[0] = new byte[ game.tier0Count  ][ 8 ];
		// This tier takes 48 * 8 = 384 slots; tiers 1 to 4 take 96, 672, 1152 and 1920.
		for ( int i = 0; i < game.tier0Count; i++ ) {
			for ( int j = 0; j < 8; j++)	{	
				game.tileGroups[0][ i ][ j ] = (byte) dr.readValue(offset);
				offset++;
			}
		}

		game.tileGroups[1] = new byte[ game.tier1Count  ][ 16 ];
		for ( int i = 0; i < game.tier1Count; i++ ) {
			for ( int j = 0; j < 16; j++)	{
				game.tileGroups[1][ i ][ j ] = (byte) dr.readValue(offset);
				offset++;
			}
		}

		game.tileGroups[2] = new byte[ game.tier2Count  ][ 32 ];
		for ( int i = 0; i < game.tier2Count; i++ ) {
			for ( int j = 0; j < 32; j++)	{	
				game.tileGroups[2][ i ][ j ] = (byte) dr.readValue(offset);
				offset++;
			}
		}
		
		game.tileGroups[3] = new byte[ game.tier3Count  ][ 64 ];
		for ( int i = 0; i < game.tier3Count; i++ ) {
			for ( int j = 0; j < 64; j++) {
				game.tileGroups[3][ i ][ j ] = (byte) dr.readValue(offset);
				offset++;
			}
		}
		
		game.tileGroups[4] = new byte[ game.tier4Count  ][ 128 ];
		for ( int i = 0; i < game.tier4Count; i++ )	{
			for ( int j = 0; j < 128; j++) {
				game.tileGroups[4][ i ][ j ] = (byte) dr.readValue(offset);
				offset++;
			}
		}
	}
	
	void loadTables( String tablesFile ){
		
		int offset;
		DataReader tDr;
		
		tDr = new DataReader(tablesFile);
		offset = 0;
		
		// Slot 0 is skipped here too. Header values run from slot 1 to slot 8, and the grid starts
		// at slot 9.
		offset++;
		game.gridRows = tDr.readValue(offset);
		offset++;
		game.gridCols = tDr.readValue(offset);
		offset++;
		// The stored value is scaled by 100, so 90 becomes 9000.
		game.timeLimit = tDr.readValue(offset) * 100;
		offset++;
		game.spawnCount = tDr.readValue(offset);
		offset++;
		game.pathCount = tDr.readValue(offset);
		offset++;
		game.mode = tDr.readValue(offset);
		offset++;
		game.startType = tDr.readValue(offset);
		
		offset++;
		
		game.stageCount = tDr.readValue(offset);
		offset++;
		
		game.grid = new byte[ game.gridRows ][ game.gridCols ];
		
		for( int i = 0; i < game.gridRows; i++ ){
			for( int j = 0; j < game.gridCols; j++ ){	
				// The grid is stored row by row with one slot per cell, and is read with
				// readByteValue instead of readValue.
				game.grid[ i ][ j ] = (byte) tDr.readByteValue(offset);
				offset++;
			}
		}
				
		game.spawnX = new int[ game.spawnCount ];
		game.spawnKind = new byte[ game.spawnCount ];
		game.spawnArg = new byte[ game.spawnCount ];
		game.spawnTier = new byte[ game.spawnCount ];
		game.spawnGroup = new byte[ game.spawnCount ];
		game.spawnFlag = new byte[ game.spawnCount ];
		game.spawnExtra = new byte[ game.spawnCount ];
		
		// Unlike the level data, spawn data is stored per record, as seven consecutive slots for
		// each spawn.
		for( int i = 0; i < game.spawnCount; i++ )
		{
			game.spawnX[ i ] = tDr.readValue(offset);
			offset++;
			game.spawnKind[ i ] = (byte) tDr.readValue(offset);
			offset++;
			game.spawnArg[ i ] = (byte) tDr.readValue(offset);
			offset++;
			game.spawnTier[ i ] = (byte) tDr.readValue(offset);
			offset++;
			game.spawnGroup[ i ] = (byte) tDr.readValue(offset);
			offset++;
			game.spawnFlag[ i ] = (byte) tDr.readValue(offset);
			offset++;
			game.spawnExtra[ i ] = (byte) tDr.readValue(offset);
			offset++;
		}
		
		// Turn the start type into the index of the matching target
		for( int i = 0; i < game.targets.length; i++ )
		{
			// game.targets comes from loadLevel. Only the first target with a matching type is
			// used, and if none matches, startType keeps the raw type value.
			if( game.targets[ i ].type == game.startType )
			{
				game.startType = i;
				break;
			}
		}
		
		game.matchingSpawns = 0;
		
		for( int i = 0; i < game.spawnGroup.length; i++ ){
			// spawnGroup bytes are sign-extended to int before they are compared with the resolved
			// index.
			if( game.spawnGroup[ i ] == game.startType )
				game.matchingSpawns++;
		}

		game.pendingSpawns = 0;
		game.pendingPaths = 0;
		
		game.pathX = new int[ game.pathCount ];
		game.pathKind = new byte[ game.pathCount ];
		game.pathDelta = new byte[ game.pathCount ];
		game.pathFlags = new byte[ game.pathCount ];
		
		// Path records take four slots each and follow directly after the spawn records.
		for( int i = 0; i < game.pathCount; i++ )
		{
			game.pathX[ i ] = tDr.readValue(offset);
			offset++;
			game.pathKind[ i ] = (byte) tDr.readValue(offset);
			offset++;
			game.pathDelta[ i ] = (byte) tDr.readValue(offset);
			offset++;
			game.pathFlags[ i ] = (byte) tDr.readValue(offset);
			offset++;
		}
	}
}
