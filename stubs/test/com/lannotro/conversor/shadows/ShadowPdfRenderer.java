package com.lannotro.conversor.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the host's PDF renderer, which Robolectric lacks (no pdfium): a shadow of
 * PdfRenderer and its Page that reads the document with Apache PDFBox and draws a page into the
 * Bitmap through the matrix it is given.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    public PdfRenderer realRenderer;
    public PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // No range check and no limit of one open page, both of which Android enforces with
        // exceptions.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        // No already-closed or open-page check, which Android makes.
        document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        public ShadowPdfRenderer renderer;
        public int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.renderer = Shadow.extract(renderer);
            this.index = index;
        }

        public boolean turned() {
            return renderer.document.getPage(index).getRotation() % 180 != 0;
        }

        @Implementation
        protected int getWidth() {
            PDPage page = renderer.document.getPage(index);
            return (int) (turned() ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
        }

        @Implementation
        protected int getHeight() {
            PDPage page = renderer.document.getPage(index);
            return (int) (turned() ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode)
                throws IOException {
            // Reads only the X scale and translation, ignoring destClip and renderMode; Android
            // applies the full matrix and clip and allows a null transform.
            float[] values = new float[9];
            transform.getValues(values);
            BufferedImage image = new PDFRenderer(renderer.document).renderImage(index, values[Matrix.MSCALE_X]);
            int x = (int) values[Matrix.MTRANS_X];
            int y = (int) values[Matrix.MTRANS_Y];
            int width = Math.min(image.getWidth(), destination.getWidth() - x);
            int height = Math.min(image.getHeight(), destination.getHeight() - y);
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            destination.setPixels(pixels, 0, width, x, y, width, height);
        }

        public boolean closed;

        @Implementation
        protected void close() {
            // As on Android, a page closes only once.
            if (closed) throw new IllegalStateException("Already closed");
            closed = true;
        }
    }
}
