/*
 * Three parallel jagged arrays with the same row count. Each row stays null until it is filled.
 */
package unnamed;

public final class SlotArrays
{
    Tile[][] entries;
    Object[][] objects;
    byte[][] bytes;

    public SlotArrays(final int size) {
        this.entries = new Tile[size][];
        this.bytes = new byte[size][];
        this.objects = new Object[size][];
    }
}
