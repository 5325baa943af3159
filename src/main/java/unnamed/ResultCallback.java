/*
 * Single-method callback interface that hands one ResultData object to its implementer.
 */
package unnamed;

public interface ResultCallback {
    public void onResult(ResultData result);
}
