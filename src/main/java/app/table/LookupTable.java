package app.table;

/**
 * Base class for a named lookup table of short and byte values with an associated scale.
 */

public abstract class LookupTable {

  protected short[] shortTable;
  protected byte[] byteTable;
  protected float scale;
  protected boolean inverted;
  protected String name;

  public LookupTable(short[] shortTable, byte[] byteTable, float scale, boolean inverted, String name) {
    this.shortTable = shortTable.clone();
    this.byteTable = byteTable.clone();
    this.scale = scale;
    this.inverted = inverted;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public short lookupShort(byte idx) {
    return shortTable[idx & 0xFF];
  }

  public byte lookupByte(int idx) {
    return byteTable[idx];
  }

  public float getScale() {
    return scale;
  }
}
