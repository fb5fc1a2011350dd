/*
 * Copies the PDF named by EXTRA_STREAM into a temporary file and renders each page at twice its
 * size into a PNG in a new timestamped folder. It then reports the image paths through the
 * ResultReceiver stored under REC. IntentService handles one intent at a time on a worker thread,
 * and the shared fields pdfFile, pdfRenderer, parcelFileDescriptor, page and outputPaths depend on
 * that. The calls must run in the order openPdf, renderAllPages, releaseResources. When isPremium
 * is false, each page gets a tinted strip with text and the logo along its bottom.
 */
package com.lannotro.conversor;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;

import common.base.util.FileUtils;
import common.base.util.ImageExtensions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ConvertService  extends IntentService{
    public boolean isPremium = false;
    public ArrayList<String> outputPaths = new ArrayList<>();
    public Bitmap logoBitmap = null;
    /**
     * Copies in 1 KB chunks until read returns -1 at the end of the stream, then closes both
     * streams, so the caller must not reuse inputStream.
     */
    public static void copyStream(InputStream inputStream, File output) throws IOException {
        OutputStream outputStream = new FileOutputStream(output);
        int read = 0;
        byte[] bytes = new byte[1024];
        while ((read = inputStream.read(bytes)) > 0) {
            outputStream.write(bytes, 0, read);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    public static boolean isBrazilLocale() {
        return Locale.getDefault().getCountry().equals("BR");
    }

    public void drawWatermark(Bitmap bitmap, Canvas canvas){
        final int margin = 30;
        // A strip 30 pixels high across the full width; on a 1684-pixel-tall bitmap it covers rows
        // 1654 to 1684.
        Rect textArea = new Rect(0, bitmap.getHeight() - margin, bitmap.getWidth(), bitmap.getHeight());
        drawWatermarkText(getString(R.string.text_wather_mark), canvas, textArea);
        drawLogo(canvas, textArea);
    }

    /**
     * The page is closed before its renderer, and the temporary PDF copy is deleted last, once
     * nothing reads it.
     */
    public final void releaseResources() throws IOException {
        if(page != null)page.close();
        page = null;
        if(pdfRenderer != null)pdfRenderer.close();
        pdfRenderer = null;
        parcelFileDescriptor.close();
        pdfFile.delete();
    }
    public final void drawLogo(Canvas canvas, Rect textArea) {
        if(logoBitmap == null) {
            logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_convert);
        }
        Rect src = new Rect(0, 0,
                logoBitmap.getWidth() - 1, logoBitmap.getHeight() - 1);

        // The logo is scaled into a box 29 pixels wide at the left of the strip, about as tall as
        // the strip itself.
        Rect dest = new Rect(0, textArea.top, 29,
                textArea.bottom -1);
        canvas.drawBitmap(logoBitmap, src, dest, null);
    }

    public final void drawWatermarkText(String text, Canvas canvas, Rect textArea) {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.YELLOW);
        backgroundPaint.setAlpha(50);
        canvas.drawRect(textArea, backgroundPaint);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16f);
        // Offset from the vertical center to the baseline: half the text height minus the descent,
        // so the glyphs sit centered in the strip.
        float textYPosition = ((textPaint.descent() - textPaint.ascent()) / 2f) - textPaint.descent();
        RectF textRect = new RectF(180, textArea.top, textArea.right, textArea.bottom);

        canvas.drawText(text, textRect.left, textRect.centerY() + textYPosition, textPaint);
    }

    public final Bitmap.CompressFormat getCompressFormat(){
        return Bitmap.CompressFormat.PNG;
    }

    /**
     * getCompressFormat always returns PNG, so this always yields the PNG extension.
     */
    public String getFileExtension() throws Exception {
        if(getCompressFormat()== Bitmap.CompressFormat.PNG)
            return ImageExtensions.PNG;
        throw new Exception("");
    }

    public final Bitmap renderPage(int pageIndex) {
        if(pdfRenderer.getPageCount() <= pageIndex)return null;
        // PdfRenderer allows only one open page at a time, so the previous page is closed first.
        if(page != null) page.close();
        page = pdfRenderer.openPage(pageIndex);
        Bitmap bitmap = Bitmap.createBitmap(
                page.getWidth() * 2, page.getHeight()*2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is filled white first so areas the page leaves unpainted are not
        // transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Matrix matrix = new Matrix();
        matrix.setScale(2,2);
        page.render(bitmap, null, matrix,
                PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        if(!isPremium)drawWatermark(bitmap, canvas);
        return bitmap;
    }
    public File createTempPdfFile() throws IOException {
        return File.createTempFile("tmp",".pdf",FileUtils.getWorkDir());
    }
    public final void openPdf(Uri uri) throws IOException {
        // PdfRenderer needs a seekable file descriptor, so the content URI is first copied into a
        // local temporary file.
        pdfFile = copyUriToTempFile(uri);
        parcelFileDescriptor = ParcelFileDescriptor.open(pdfFile,ParcelFileDescriptor.MODE_READ_ONLY);
        if (null != parcelFileDescriptor){
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
        }
    }

    public File pdfFile;
    public PdfRenderer pdfRenderer;
    public ParcelFileDescriptor parcelFileDescriptor;
    public PdfRenderer.Page page;
    public File copyUriToTempFile(Uri uri) throws IOException {
        ContentResolver resolver = this.getContentResolver();
        InputStream in = resolver.openInputStream(uri);
        File temp = createTempPdfFile();
        copyStream(in,temp);
        return temp;
    }

    public final void renderAllPages() {
        // A folder named after the current time in milliseconds keeps each run's page files apart.
        File dir = new File(FileUtils.getWorkDir(), String.valueOf(System.currentTimeMillis()));
        dir.mkdir();
        for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
            Bitmap bitmap = renderPage(i);
            outputPaths.add(saveBitmap(dir, bitmap, i));
        }
    }

    public final String saveBitmap(File dir, Bitmap bitmap, int pageIndex) {
        if (null == bitmap) {
            return null;
        }
        try {
            // File names start at 1: index 0 becomes Pag_1 followed by the extension.
            String filename = String.format("Pag_%s",
                    String.valueOf(pageIndex+1)) + getFileExtension();
            File pictureFile = new File(dir, filename);
            FileOutputStream outputStream = new FileOutputStream(pictureFile);
            bitmap.compress(getCompressFormat(), 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return pictureFile.getAbsolutePath();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public ConvertService() {
        super("");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if(intent == null)
            return;
        Bundle extras = intent.getExtras();
        if (extras == null ||
                !extras.containsKey(Intent.EXTRA_STREAM))
            return;
        // Read for each intent, so each conversion decides on its own whether its pages get the
        // watermark.
        isPremium = extras.getBoolean("IS_PREMIUM",
                false);
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        outputPaths = new ArrayList<>();
        try {
            openPdf(uri);
            renderAllPages();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not opening or rendering failed; its own errors are only logged.
            try {
                releaseResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ResultReceiver receiver = intent.getParcelableExtra("REC");
        // The original extras go back with the list added under FILE, which may be empty or
        // partial after a failure; result code 0 is sent in every case.
        extras.putStringArrayList("FILE", outputPaths);
        receiver.send(0, extras);
    }
}
