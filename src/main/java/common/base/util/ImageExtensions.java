/*
 * Holds the PNG suffix, dot included, that FileTypes reuses.
 */
package common.base.util;

/** The file extensions of the images that the app writes. */
public final class ImageExtensions {
    public static final String PNG = ".png";
}
