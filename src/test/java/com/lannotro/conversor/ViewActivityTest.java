/*
 * Robolectric tests of ViewActivity, which takes page URIs and a text from its intent and shows
 * the pages in a pager with one thumbnail per page. makePngs writes two blank PNGs of different
 * widths so each page and thumbnail can be matched to its source, and start launches the activity
 * after registering Picasso's provider. The tests cover loading and switching pages, paging far
 * and back, sharing every image, and starting without URIs.
 */
package com.lannotro.conversor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

    public static ArrayList<Uri> makePngs() throws IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            // Written to the files dir, overwriting the files of earlier calls.
            File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Pag_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // Widths 100 and 200 with height 60 tell the two pages apart; PNG ignores the
                // quality value.
                Bitmap.createBitmap(100 * i, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(png));
        }
        return uris;
    }

    public static ViewActivity start(ArrayList<Uri> uris) {
        // Android creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .putExtra(Intent.EXTRA_TEXT, "Pedido 42");
        return Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
    }

    @Test
    public void eachUriGetsAZoomablePageAndAThumbnailThatShowsIt() throws Exception {
        ViewActivity activity = start(makePngs());
        LinearLayout thumbnails = activity.findViewById(R.id.llthumbnails);
        assertEquals(2, thumbnails.getChildCount());
        // Picasso decodes on its own threads and hands the bitmaps to the main looper.
        for (int i = 0; i < 100 && ((ImageView) thumbnails.getChildAt(1)).getDrawable() == null; i++) {
            // Each round sleeps 50 ms for Picasso's threads and advances the main looper 250 ms;
            // the second thumbnail is taken as the sign that both have arrived.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }

        for (int i = 0; i < 2; i++) {
            SubsamplingScaleImageView page = activity.pager.getChildAt(i).findViewById(R.id.image);
            Bitmap thumb = ((BitmapDrawable) ((ImageView) thumbnails.getChildAt(i)).getDrawable()).getBitmap();
            // Both the page's source size and the thumbnail's width match the written PNG, 100
            // then 200.
            assertEquals(100 * (i + 1), page.getSWidth());
            assertEquals(60, page.getSHeight());
            assertEquals(100 * (i + 1), thumb.getWidth());
        }
        assertEquals("Pedido 42", ((TextView) activity.findViewById(R.id.txt_extra_text)).getText().toString());
        // Only the current page is visible; the other is gone.
        assertEquals(View.VISIBLE, activity.pager.getChildAt(0).getVisibility());
        assertEquals(View.GONE, activity.pager.getChildAt(1).getVisibility());

        // A thumbnail click switches the visible page.
        thumbnails.getChildAt(1).performClick();
        assertEquals(View.GONE, activity.pager.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, activity.pager.getChildAt(1).getVisibility());
    }

    @Test
    public void pagingFarAndBackKeepsOneThumbnailPerImageAndReleasesDestroyedPages() throws IOException {
        // Fifteen copies of one URI still get a page and a thumbnail each.
        ViewActivity activity = start(new ArrayList<>(Collections.nCopies(15, makePngs().get(0))));
        // Paging to the last item and back again must neither add thumbnails nor keep targets for
        // pages no longer instantiated.
        for (int i = 1; i < 15; i++) activity.pager.setCurrentItem(i);
        for (int i = 13; i >= 0; i--) activity.pager.setCurrentItem(i);

        LinearLayout thumbnails = activity.findViewById(R.id.llthumbnails);
        assertEquals(15, thumbnails.getChildCount());
        // Thumbnail 9 moves the pager to item 9.
        thumbnails.getChildAt(9).performClick();
        assertEquals(9, activity.pager.currentItem);
        // Pages 3 to 14 are instantiated, each with its own target.
        assertEquals(12, activity.loadedTargets.size());
    }

    @Test
    public void theButtonSharesAllImagesThroughAChooser() throws IOException {
        ArrayList<Uri> uris = makePngs();
        ViewActivity activity = start(uris);

        // fabCofirmar wraps the share in a chooser.
        activity.findViewById(R.id.fabCofirmar).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Compartilhar imagens", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        // The share carries the same URIs in the same order.
        assertEquals(uris, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutUrisItStaysOnTheBareLayout() {
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();

        // Without URIs the pager is never set, no targets are loaded and the button starts
        // nothing.
        assertNull(activity.pager);
        assertTrue(activity.loadedTargets.isEmpty());
        activity.findViewById(R.id.fabCofirmar).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
