/*
 * Creates a BarcodeDetectorApi by fetching the e_2 component from the shared MlKitContext and
 * returning the result of its a() method.
 */
package app.barcode;

import androidx.annotation.NonNull;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public class DetectorFactory  {

    @NonNull
    public static BarcodeDetectorApi newBuilder() {
        return MlKitContext.getInstance().get(com.google.mlkit.vision.barcode.internal.e_2.class).a();
    }

}
