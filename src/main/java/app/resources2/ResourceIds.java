/*
 * Holds two int identifier constants and defines no other members.
 */
package app.resources2;

public final class ResourceIds {
    public static final int idSecond = 2131296925;
    public static final int idFirst = 2131296718;
}
