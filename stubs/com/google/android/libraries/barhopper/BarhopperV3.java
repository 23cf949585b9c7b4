/*
 * Stand-in for ML Kit's native barcode engine handle (its library exists only for Android's ABIs);
 * creating and closing it does nothing.
 */
package com.google.android.libraries.barhopper;

import java.io.Closeable;

public class BarhopperV3 implements Closeable {
    @Override
    public void close() {
    }
}
