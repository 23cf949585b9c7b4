/*
 * Reports the end of the rate manager's flow: whether it showed something, and whether it was shown.
 */
package rating;

public interface ResultCallback {
    void onResult(boolean showed, boolean shown);
}
