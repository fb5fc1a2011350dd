/*
 * Ties the output extension to ImageExtensions.PNG, so both change together.
 */
package app.common.files;

import common.base.util.ImageExtensions;

/** The file types that the app lists. */
public final class FileTypes {
    public static final String OUTPUT_EXTENSION = ImageExtensions.PNG;
}
