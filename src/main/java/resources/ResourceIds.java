/*
 * Holds two integer constants with consecutive values.
 */
package resources;

public final class ResourceIds {

    public static final int idPrimary = 2131821312;
    public static final int idSecondary = 2131821313;

}
