package com.welrifen.encoder.input.video;

import android.graphics.ImageFormat;
import android.media.Image;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

/**
 * Part of the stand-in for the camera library: a YUV_420_888 camera frame holding a picture. Its
 * planes are Y at full size, then U and V at half width and height, one byte per sample.
 */
class FrameImage extends Image {
    private final Frame frame;
    private final long timestamp;
    private final Plane[] planes;

    FrameImage(Frame frame, long timestamp) {
        this.frame = frame;
        this.timestamp = timestamp;
        planes = new Plane[]{new FramePlane(frame.y, frame.width), new FramePlane(frame.u, frame.width / 2),
                new FramePlane(frame.v, frame.width / 2)};
        mIsImageValid = true;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return frame.width;
    }

    @Override
    public int getHeight() {
        return frame.height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        throwISEIfImageIsInvalid();
        return planes.clone();
    }

    @Override
    public void close() {
        // A platform Image makes every later getter throw IllegalStateException after close, and
        // buffers it handed out are then undefined. Here close only makes getPlanes throw:
        // getWidth, getHeight and getTimestamp keep answering, and buffers already taken stay
        // readable.
        mIsImageValid = false;
    }

    private static class FramePlane extends Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        FramePlane(byte[] samples, int rowStride) {
            buffer = ByteBuffer.wrap(samples);
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    /**
     * A picture in YUV 4:2:0 (BT.601, full range), cut to even width and height. Each chroma
     * sample is taken from the mean colour of its 2x2 pixels.
     */
    static class Frame {
        final int width;
        final int height;
        final byte[] y;
        final byte[] u;
        final byte[] v;

        Frame(BufferedImage picture) {
            width = picture.getWidth() & ~1;
            height = picture.getHeight() & ~1;
            y = new byte[width * height];
            u = new byte[width * height / 4];
            v = new byte[width * height / 4];
            for (int row = 0; row < height; row += 2) {
                for (int col = 0; col < width; col += 2) {
                    int r = 0, g = 0, b = 0;
                    for (int i = 0; i < 4; i++) {
                        int x = col + i % 2, z = row + i / 2;
                        int rgb = picture.getRGB(x, z);
                        int pr = (rgb >> 16) & 0xff, pg = (rgb >> 8) & 0xff, pb = rgb & 0xff;
                        y[z * width + x] = clamp(0.299 * pr + 0.587 * pg + 0.114 * pb);
                        r += pr;
                        g += pg;
                        b += pb;
                    }
                    int c = row / 2 * (width / 2) + col / 2;
                    u[c] = clamp((-0.168736 * r - 0.331264 * g + 0.5 * b) / 4 + 128);
                    v[c] = clamp((0.5 * r - 0.418688 * g - 0.081312 * b) / 4 + 128);
                }
            }
        }

        private static byte clamp(double value) {
            return (byte) Math.max(0, Math.min(255, Math.round(value)));
        }
    }
}
