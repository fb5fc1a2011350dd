/*
 * Robolectric tests that take a PDF through conversion end to end: an activity starts
 * ConvertService, the test runs that service itself, then checks the ViewActivity intent and the
 * PNG pages. makePdf builds the input with PDFBox, runStartedService plays the system's part, and
 * assertPages checks each page. The tests cover a pick from the main list, a view intent that
 * waits for the storage permission, and send intents queued on one service.
 */
package com.lannotro.conversor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import common.base.util.FileUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    /** A PDF of two 200 x 150 pages, each with a black square at its top left. */
    public static Uri makePdf() throws IOException {
        // Every call overwrites the same cache file, so repeated calls in one test hand out the
        // same URI.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                // Sizes are PDF units; assertPages expects 400 x 300 pixels, so pages must be
                // rendered at twice this size.
                PDPage page = new PDPage(new PDRectangle(200, 150));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    // PDF y grows upward, so a 50-unit square from y 100 fills the top 50 units;
                    // doubled, it covers pixels 0 to 100 from the top left.
                    content.addRect(0, 100, 50, 50);
                    content.fill();
                }
            }
            doc.save(file);
        }
        return Uri.fromFile(file);
    }

    /** Runs the service that the activity started, as the system would. */
    public static void runStartedService() {
        // Takes the oldest intent queued through startService; the class check fails if the
        // activity started anything else.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ConvertService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, and idling the main looper then
        // delivers what it posted back, such as starting the viewer.
        Robolectric.buildIntentService(ConvertService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the pages' size, the black square, and the yellow watermark band at the bottom. */
    public static void assertPages(List<Uri> pages, boolean watermark) {
        assertEquals(2, pages.size());
        for (int i = 0; i < pages.size(); i++) {
            File png = new File(pages.get(i).getPath());
            assertEquals("Pag_" + (i + 1) + ".png", png.getName());
            // The grandparent check means each page lies in a subfolder of the work dir, not in
            // the work dir itself.
            assertEquals(FileUtils.getWorkDir(), png.getParentFile().getParentFile());
            Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
            assertEquals(400, bitmap.getWidth());
            assertEquals(300, bitmap.getHeight());
            // (20, 20) lies inside the doubled square, (300, 200) well outside it and above the
            // bottom band.
            assertEquals(Color.BLACK, bitmap.getPixel(20, 20));
            assertEquals(Color.WHITE, bitmap.getPixel(300, 200));
            int band = bitmap.getPixel(390, 290);
            // Yellow means strong red with reduced blue; comparing against the flag also fails a
            // premium run whose corner pixel is yellow.
            assertEquals(watermark, Color.blue(band) < 230 && Color.red(band) > 240);
        }
    }

    @Test
    public void pickedPdfIsConvertedWithTheWatermarkListedAndOpened() throws IOException {
        MainActivity activity = MainActivityTest.start();
        ShadowActivity shadow = shadowOf(activity);

        ((ListView) activity.findViewById(R.id.lvImages)).performItemClick(null, 0, 0);
        // Position 0 is the pick row, whose click must open the document picker for PDFs with
        // request code 1.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("application/pdf", pick.intent.getType());
        assertEquals(1, pick.requestCode);

        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(makePdf()));
        runStartedService();

        Intent view = shadow.getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        ArrayList<Uri> pages = view.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertPages(pages, true);
        // The pick row plus one new row, whose path is the first page's, not one row per page.
        assertEquals(2, activity.fileAdapter.getCount());
        assertEquals(pages.get(0).getPath(), activity.fileAdapter.getItem(1).path);
    }

    @Test
    public void pdfViewedFromAnotherAppWaitsForThePermissionThenConverts() throws IOException {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(makePdf(), "application/pdf");
        ConvertActivity activity = Robolectric.buildActivity(ConvertActivity.class, intent).setup().get();

        // The permission is requested with request code 199, and no service starts until it is
        // answered.
        assertEquals(199, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // The grant is recorded in the shadow application, then the callback is called by hand, as
        // the system would after the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(199, activity.storagePermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        runStartedService();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        assertPages(view.getParcelableArrayListExtra(Intent.EXTRA_STREAM), true);
        // The activity finishes itself once the viewer is started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pdfSentFromAnotherAppKeepsItsTextAndAnUnreadableOneGivesNoPages() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent send = new Intent("com.lannotro.conversor.SEND")
                .putExtra(Intent.EXTRA_STREAM, makePdf()).putExtra(Intent.EXTRA_TEXT, "Pedido 42");
        // Queued on one service: the same PDF twice, then an unreadable one.
        ConvertActivity first = Robolectric.buildActivity(ConvertActivity.class, send).setup().get();
        ConvertActivity second = Robolectric.buildActivity(ConvertActivity.class, send).setup().get();
        // The first two activities queued their service intents during setup, so only the third
        // sees this missing file.
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/no/such.pdf")));
        ConvertActivity third = Robolectric.buildActivity(ConvertActivity.class, send).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // One service instance handles the three intents in their queued order.
        ConvertService service = Robolectric.buildIntentService(ConvertService.class).create().get();
        for (int i = 0; i < 3; i++) service.onHandleIntent(app.getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric hands back the viewer started last first.
        ArrayList<Uri> none = shadowOf(third).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // An unreadable PDF still opens the viewer, with an empty page list.
        assertEquals(0, none.size());
        for (ConvertActivity activity : new ConvertActivity[]{second, first}) {
            Intent view = shadowOf(activity).getNextStartedActivity();
            // The text extra is carried through the service to the viewer.
            assertEquals("Pedido 42", view.getStringExtra(Intent.EXTRA_TEXT));
            assertPages(view.getParcelableArrayListExtra(Intent.EXTRA_STREAM), true);
        }
    }
}
