/*
 * Exposes a cropped rectangle of a frame's leading luminance plane as a LuminanceSource,
 * optionally mirrored, and can render a downsampled grey ARGB thumbnail. Rows are copied straight
 * from the frame buffer at offsets computed from the crop origin and the full frame width.
 */
package app.luminance;

public final class YuvPixelBuffer extends LuminanceSource {
  /**
   * Thumbnail step: integer division means a 300-pixel-wide crop at scale 4 gives a 75-pixel-wide
   * thumbnail.
   */
  int scale;

  public YuvPixelBuffer(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
      int width, int height, boolean reverseHorizontal, int scale) {
    super(width, height);
    this.scale = scale;

    // Only the right and bottom edges are checked against the frame size.
    if (left + width > dataWidth || top + height > dataHeight) {
      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
    }

    this.yuvData = yuvData;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.left = left;
    this.top = top;
    // Mirroring happens once, in place, in the array passed to the constructor.
    if (reverseHorizontal) {
      reverseHorizontal(width, height);
    }
  }

  /**
   * Swaps pixels from both ends of each cropped row up to its midpoint; for width 5, positions 0-4
   * become 4,3,2,1,0 and the middle pixel stays.
   */
  private void reverseHorizontal(int width, int height) {
    byte[] yuvData = this.yuvData;
    for (int y = 0, rowStart = top * dataWidth + left; y < height; y++, rowStart += dataWidth) {
      int middle = rowStart + width / 2;
      for (int x1 = rowStart, x2 = rowStart + width - 1; x1 < middle; x1++, x2--) {
        byte temp = yuvData[x1];
        yuvData[x1] = yuvData[x2];
        yuvData[x2] = temp;
      }
    }
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    if (y < 0 || y >= getHeight()) {
      throw new IllegalArgumentException("Requested row is outside the image: " + y);
    }
    int width = getWidth();
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    // Row y of the crop starts y+top full frame rows in, plus left; for example top 10, left 20,
    // frame width 640 and y 0 give offset 6420.
    int offset = (y + top) * dataWidth + left;
    System.arraycopy(yuvData, offset, row, 0, width);
    return row;
  }

  public int getThumbnailHeight() {
    return getHeight() / scale;
  }

  public int getThumbnailWidth() {
    return getWidth() / scale;
  }

  /**
   * Takes every scale-th pixel of every scale-th row without averaging, and copies the grey value
   * into red, green and blue with full alpha; grey 0x80 becomes 0xFF808080.
   */
  public int[] renderThumbnail() {
    int width = getWidth() / scale;
    int height = getHeight() / scale;
    int[] pixels = new int[width * height];
    byte[] yuv = yuvData;
    int inputOffset = top * dataWidth + left;

    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      for (int x = 0; x < width; x++) {
        int grey = yuv[inputOffset + x * scale] & 0xff;
        pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
      }
      inputOffset += dataWidth * scale;
    }
    return pixels;
  }

  private final byte[] yuvData;
  private final int dataWidth;
  private final int dataHeight;
  private final int left;
  private final int top;
}
