/*
 * Hands one result back to the caller.
 */
package host;

public interface Callback<T> {
    void onResult(T value);
}
