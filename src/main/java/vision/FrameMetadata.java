/*
 * Immutable holder for a frame's width, height and format, built only through FrameMetadataBuilder
 * because the constructor is private. Builder fields left unset stay 0. Each build call makes a
 * new object from the builder's current values, so one builder can be reused after changing a
 * field.
 */
package vision;

public class FrameMetadata {
    private final int width;
    private final int height;
    private final int format;

    private FrameMetadata(int format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public static class FrameMetadataBuilder {
        private int width;
        private int height;
        private int format;

        public FrameMetadata build() {
            return new FrameMetadata(format, width, height);
        }

        public FrameMetadataBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public FrameMetadataBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public FrameMetadataBuilder setFormat(int format) {
            this.format = format;
            return this;
        }
    }
}
