/*
 * Two roles; the booking overview adapter branches on Guide versus any other role.
 */
package unnamed;

public enum ViewerRole {
    User,
    Guide,
}
