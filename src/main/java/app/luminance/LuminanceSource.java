/*
 * Abstract grayscale image of fixed size whose subclasses supply 8-bit luminance one row at a time
 * through getRow. toString renders the whole image as a text picture by reading every row in turn.
 */
package app.luminance;

public abstract class LuminanceSource {
  protected LuminanceSource(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * toString uses the returned array rather than the one passed in, so an implementation may
   * allocate a new array.
   */
  public abstract byte[] getRow(int y, byte[] row);

  public final int getHeight() {
    return height;
  }

  public final int getWidth() {
    return width;
  }

  @Override
  public final String toString() {
    byte[] row = new byte[width];
    StringBuilder result = new StringBuilder(height * (width + 1));
    for (int y = 0; y < height; y++) {
      row = getRow(y, row);
      for (int x = 0; x < width; x++) {
        // Masking turns the signed byte into 0-255, and each quarter of that range maps to one
        // character, darkest first; for example 150 falls in 128-191 and prints a dot.
        int luminance = row[x] & 0xFF;
        char c;
        if (luminance < 0x40) {
          c = '#';
        } else if (luminance < 0x80) {
          c = '+';
        } else if (luminance < 0xC0) {
          c = '.';
        } else {
          c = ' ';
        }
        result.append(c);
      }
      result.append('\n');
    }
    return result.toString();
  }

  private final int width;
  private final int height;
}
