/*
 * Holds parallel per-chunk arrays of tiles, objects and bytes, sized by count; each inner array
 * starts null until it is filled.
 */
package unnamed;

public final class ChunkTable {
   Tile[][] tiles;
   Object[][] objects;
   byte[][] data;

   public ChunkTable(int count) {
      this.tiles = new Tile[count][];
      this.data = new byte[count][];
      this.objects = new Object[count][];
   }
}
