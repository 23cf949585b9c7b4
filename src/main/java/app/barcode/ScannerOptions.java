/*
 * Immutable settings for a barcode scanner: a mode number, an enableAll flag and an optional
 * Executor, created through the nested Builder. equals and hashCode both use mode, enableAll and
 * executor, so equal options hash alike.
 */
package app.barcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

import java.util.concurrent.Executor;

public class ScannerOptions {

    private final int mode;
    private final boolean enableAll;

    @Nullable
    private final Executor executor;

    public final int getMode() {
        return this.mode;
    }

    @Nullable
    public final ScanConfig getConfig() {
        return null;
    }

    @Nullable
    public final Executor getExecutor() {
        return executor;
    }

    public final boolean isEnableAll() {
        return this.enableAll;
    }

    /**
     * Package-private, so code outside app.barcode obtains instances through Builder.build.
     */
    ScannerOptions(int mode, boolean enableAll, Executor executor, ScanConfig config, ScannerOptionsToken token) {
        this.mode  = mode;
        this.enableAll  = enableAll ;
        this.executor = executor;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        boolean equal = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ScannerOptions)) {
            return false;
        }
        ScannerOptions other = (ScannerOptions) obj;
        // A field-by-field comparison; executors are compared with Objects.equal rather than by
        // reference.
        if (this.mode != other.mode || enableAll != other.enableAll || !Objects.equal(executor, other.executor) || !Objects.equal(null, null)) {
            equal = false;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.mode, this.enableAll, this.executor, null);
    }

    public static class Builder {
        /**
         * Builder defaults are mode 0, enableAll false and executor null, and build passes them
         * straight to the constructor.
         */
        private int mode = 0;
        private boolean enableAll;
        @Nullable
        private Executor executor;
        @NonNull
        public ScannerOptions build() {
            return new ScannerOptions(mode, enableAll, executor, null, null);
        }
    }
}
