/*
 * Declares an empty final class with no fields, constants or methods.
 */
package unnamed;

public final class ConstantsHolder {
}
