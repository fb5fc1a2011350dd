/*
 * Robolectric tests of MainActivity's file list: a pick row, then the PNGs found under the output
 * dir newest first, with a tap opening one in ViewActivity and a long press asking before
 * deletion. start also serves ConvertTest, file writes a file of a given size and time, and
 * rowText renders one row through the adapter.
 */
package com.lannotro.conversor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import common.base.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is filled from a worker thread through runOnUiThread.
        for (int i = 0; i < 200 && activity.fileAdapter.getCount() == 0; i++) {
            // Up to 200 rounds of 10 ms, about 2 s; the loop ends as soon as any row is posted,
            // even the pick row alone, and if none comes the caller's asserts fail.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return activity;
    }

    public static File file(File dir, String name, int bytes, long modified) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Zero bytes of the given length; only the size matters to the list.
            out.write(new byte[bytes]);
        }
        // The modification time sets the list order and the date text.
        f.setLastModified(modified);
        return f;
    }

    public static String rowText(ListView list, int position, int textId) {
        // A null convertView makes the adapter inflate a fresh row, so the text comes from this
        // position only.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void startListsThePickRowAndThePngsNewestFirst() throws IOException {
        File out = FileUtils.getOutputDir();
        file(out, "old.png", 1500, 1_000_000_000_000L);
        file(new File(out, "a/b"), "Pag_1.png", 3000, 1_600_000_000_000L);
        // The text and PDF files are newer yet not listed, while a PNG two folders down is, so
        // only PNGs count and the scan descends into subfolders.
        file(out, "notes.txt", 10, 1_700_000_000_000L);
        file(out, "tmp.pdf", 10, 1_700_000_000_000L);

        ListView list = start().findViewById(R.id.lvImages);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Selecionar um arquivo PDF", rowText(list, 0, android.R.id.text1));
        assertEquals("Pag_1.png", rowText(list, 1, android.R.id.text1));
        assertEquals("old.png", rowText(list, 2, android.R.id.text1));
        // 3000 bytes reads as 2 kb and 1500 as 1 kb, which fits whole 1024-byte units rounded
        // down.
        assertEquals("September 13, 2020 - 2 kb", rowText(list, 1, android.R.id.text2));
        assertTrue(rowText(list, 2, android.R.id.text2).endsWith(" - 1 kb"));
    }

    @Test
    public void tapOnARowOpensItsImageAndAGoneFileShowsAToast() throws IOException {
        // The newer file takes row 1 and the older row 2.
        File kept = file(FileUtils.getWorkDir(), "Pag_1.png", 10, 2_000L);
        File gone = file(FileUtils.getWorkDir(), "Pag_2.png", 10, 1_000L);
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.lvImages);

        list.performItemClick(null, 1, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        ArrayList<Uri> uris = view.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(kept), uris.get(0));

        // Deleted after listing, so row 2 still points at it and the tap must find it gone.
        assertTrue(gone.delete());
        list.performItemClick(null, 2, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Imagem indisponível", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressAndOkDeletesTheFileAndItsRowButNotThePickRow() throws IOException {
        File f = file(FileUtils.getWorkDir(), "Pag_1.png", 10, 1_000L);
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.lvImages);

        // A long press on the pick row opens no dialog.
        activity.deleteClickListener.onItemLongClick(list, null, 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.deleteClickListener.onItemLongClick(list, null, 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the OK button posted, so the list change is visible.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(f.exists());
        // Only the pick row is left.
        assertEquals(1, list.getAdapter().getCount());
    }
}
