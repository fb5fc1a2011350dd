/*
 * Plain data read by FileListAdapter; the no-argument constructor leaves path null, which the
 * adapter draws as the pick row.
 */
package app.common.files;

/** A row of the file list: the pick row has no path, a file row its path, date and size texts. */
public class FileItem {
    public String path;
    public String date;
    public String size;

    public FileItem() {
    }

    public FileItem(String path, String date, String size) {
        this.path = path;
        this.date = date;
        this.size = size;
    }
}
