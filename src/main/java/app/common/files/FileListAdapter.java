/*
 * Draws FileItem rows in the platform two-line list layout, reusing recycled rows.
 */
package app.common.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.conversor.R;

import java.io.File;

/** Shows the pick row as its word and each file row as its name over its date and size. */
public class FileListAdapter extends ArrayAdapter<FileItem> {

    public FileListAdapter(Context context) {
        // Resource 0 is never used, because getView inflates its own layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both texts are always overwritten below, so a recycled row keeps nothing of its last
        // item.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView title = row.findViewById(android.R.id.text1);
        TextView detail = row.findViewById(android.R.id.text2);
        FileItem item = getItem(position);
        if (item.path == null) {
            title.setText(R.string.selecionar_pdf);
            detail.setText("");
        } else {
            // Only the last path segment shows, as Pag_1.png for a file deep under the work dir.
            title.setText(new File(item.path).getName());
            detail.setText(item.date + " - " + item.size);
        }
        return row;
    }
}
