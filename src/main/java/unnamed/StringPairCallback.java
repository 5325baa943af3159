/*
 * Single-method callback interface that delivers two strings, a base and a compare value.
 */
package unnamed;

public interface StringPairCallback {
    void onStringPair(String base, String compare);
}
