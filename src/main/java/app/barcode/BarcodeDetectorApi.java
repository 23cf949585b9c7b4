/*
 * Declares a barcode detector: detect returns a Task that later yields the Barcode list found in
 * an InputImage, and close also runs on ON_DESTROY once registered as a lifecycle observer.
 */
package app.barcode;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;

import java.io.Closeable;
import java.util.List;

import barcode2.Barcode;
import app.input.InputImage;

public interface BarcodeDetectorApi extends Closeable, LifecycleObserver, OptionalModuleApi {
    @NonNull
    Task<List<Barcode>> detect(@NonNull InputImage inputImage);

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
