/*
 * Builds a grid of 16-pixel tile sprites from a level file. loadLevel reads a column byte, a row
 * byte, then one cell byte per tile, row by row, and each sprite shows frame cell-1 of the shared
 * image. setOffset shifts every sprite by the same pixel offset, and paintTiles draws them column
 * by column.
 */
import javax.microedition.lcdui.Graphics;

public final class TileMap {
	
	public Sprite[][] tiles;
	public short rows;
	public short columns;
	public int offsetX, offsetY;
	
	public TileMap( final int imageId, final String imagePath, final String path ) {
		
		loadLevel( imageId, imagePath, path );
		
	}
	
	public final void paintTiles( Graphics g ) {
		
		for ( int x = 0; x < columns; x += 1 ) {
			for ( int y = 0; y < rows; y += 1 ) {
				tiles[y][x].paint(g);
			}
		}
		
	}
	
	public final void loadLevel( final int imageId, final String imagePath, final String path ) {
		
		tiles = null;
		final ResourceReader source = new ResourceReader( path );
		short cell;
		columns = source.readUnsignedByte();
		rows = source.readUnsignedByte();
		tiles = new Sprite[rows][];
		for ( int y = 0; y < rows; y += 1 ) {
			tiles[y] = new Sprite[columns];
			for ( int x = 0; x < columns; x += 1 ) {
				// Cell values 8 and 9 are drawn as 4 and 5, so a 9 uses frame 4.
				if ( (cell = source.readUnsignedByte()) == 8 ) {cell = 4;}
				else if ( cell == 9 ) {cell = 5;}
				tiles[y][x] = new Sprite();
				tiles[y][x].load( false, imageId, imagePath, cell - 1 );
				tiles[y][x].setPosition( x * 16, y * 16 );
			}
		}
		
	}
	
	public final void setOffset( final int x, final int y ) {
		
		offsetX = x;
		offsetY = y;
		
		for ( int layerY = 0; layerY < rows; layerY += 1 ) {
			for ( int layerX = 0; layerX < columns; layerX += 1 ) {
				tiles[layerY][layerX].setPosition( layerX * 16 + offsetX, layerY * 16 + offsetY );
			}
		}
		
	}
	
}
