/*
 * Immutable holder for a frame's width, height, format and rotation, built only through FrameMetadataBuilder
 * because the constructor is private. Builder fields left unset stay 0. Each build call makes a
 * new object from the builder's current values, so one builder can be reused after changing a
 * field.
 */
package vision;

public class FrameMetadata {
    private final int width;
    private final int height;
    private final int format;
    private final int rotation;

    private FrameMetadata(int format, int width, int height, int rotation) {
        this.format = format;
        this.rotation = rotation;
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

    public int getRotation() {
        return rotation;
    }

    public static class FrameMetadataBuilder {
        private int width;
        private int height;
        private int format;
        private int rotation;

        public FrameMetadata build() {
            return new FrameMetadata(format, width, height, rotation);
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

        public FrameMetadataBuilder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }
    }
}
