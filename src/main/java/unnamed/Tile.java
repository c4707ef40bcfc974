/*
 * One cell of a ChunkTable or SlotArrays row. The tables only hold the rows; nothing reads a cell's
 * content yet.
 */
package unnamed;

public final class Tile {
}
