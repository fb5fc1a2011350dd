/*
 * Lists converted output files and drives the PDF-to-output conversion flow. loadFiles scans the
 * output directory on a background thread and fills the list, whose first row opens the system
 * file picker. A picked PDF returns through onActivityResult, is kept as pendingIntent and sent to
 * ConvertService together with a ConvertReceiver. The service's result arrives in onResult, which
 * adds the new file row and opens ViewActivity. Billing runs only outside the Brazil locale, where
 * its callbacks show or hide the buy banner depending on whether the premium SKU is owned.
 */
package com.lannotro.conversor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.billing.BillingManager;
import app.common.billing.Skus;
import app.common.files.FileItem;
import app.common.files.FileListAdapter;
import app.common.files.FileTypes;

import com.android.billingclient.api.Purchase;
import common.base.util.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements ConvertReceiver.ResultCallback, BillingManager.Listener {

    /**
     * Created in onCreate only when the locale is not Brazil, so it is null otherwise; onResume
     * checks for that, and buildServiceIntent uses it only in the non-Brazil branch.
     */
    public BillingManager billingManager;
    public boolean billingEnabled;
    public ListView listView;
    public FileListAdapter fileAdapter;
    public View buyBanner;
    /**
     * The picker result last given to handleIntentData; startConversion reads its extras and does
     * nothing while it is null.
     */
    public Intent pendingIntent;

    @Override
    public void onPurchasesLoaded(List<Purchase> purchases) {
        // Billing callbacks are ignored in the Brazil locale, so the banner stays hidden as
        // onCreate left it.
        if (!billingEnabled) return;
        // Each purchase sets the banner in turn, so the last one in the list decides; an empty
        // list leaves the banner as it was.
        for (Purchase p : purchases) {
            if (p.e().equals(Skus.premium()))
                buyBanner.setVisibility(View.GONE);
            else
                buyBanner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOwnedSkusLoaded(List<String> skuDetails) {

        if (!billingEnabled) return;

        // The banner is hidden exactly when the owned list contains the premium SKU.
        if (skuDetails.contains(Skus.premium()))
            buyBanner.setVisibility(View.GONE);
        else
            buyBanner.setVisibility(View.VISIBLE);
    }


    /**
     * Scans off the main thread, then posts the adapter changes back to the UI thread. An
     * exception during the scan is printed and the list is left without even the pick-file row.
     */
    public void loadFiles() {
        new Thread(new Runnable(){

            public void collectFiles(String path, final List<File> root) {

                File f, list[];
                f = new File( path );

                // listFiles returns null for a missing or unreadable directory, which is then
                // skipped. Subdirectories are walked depth-first, and only files whose lowercased
                // name ends with the output extension are collected.
                if ((list = f.listFiles()) != null) {

                    for (File file : list) {
                        if (file.isFile()) {
                            if (file.getName().toLowerCase().endsWith(FileTypes.OUTPUT_EXTENSION)) root.add(file);
                        } else if (file.isDirectory()) {
                            collectFiles(file.getAbsolutePath(), root);
                        }
                    }
                }
            }

            @Override
            public void run() {
                try {
                    final List<File> files = new ArrayList<File>();

                    collectFiles(FileUtils.getOutputDir().getAbsolutePath(), files);

                    // Newest files first
                    Collections.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            // A larger lastModified sorts first: times 200 and 100 give -1, so the
                            // file at 200 comes before the one at 100.
                            return f1.lastModified() > f2.lastModified() ? -1 : f1.lastModified() == f2.lastModified() ? 0 : 1;
                        }
                    });

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // First row is the "pick file" entry
                            fileAdapter.add(new FileItem());

                            for (File f : files) {
                                addFileItem(f);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Integer division truncates: 1536 bytes shows as "1 kb", and anything under 1024 bytes shows
     * as "0 kb".
     */
    public String formatSize(long size) {
        return String.format(Locale.US, "%d kb", size / 1024);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the pick-file row that loadFiles adds first, so it opens the picker
            // instead of a file.
            if (position == 0) {
                clickPickFile(null);
                return;
            }

            FileItem item = (FileItem) parent.getItemAtPosition(position);
            if (item==null) return;
            openImage(item.path);
        }
    };

    /**
     * Shows a long toast if the file no longer exists. Otherwise it wraps the absolute path in a
     * one-item "FILE" list, the same bundle shape the conversion result uses, and hands it to
     * openSharedFiles.
     */
    public void openImage(String path) {
        File f = new File(path);
        if (!f.exists()) {
            Toast.makeText(this, R.string.imagem_indisponivel, Toast.LENGTH_LONG).show();
            return;
        }

        Bundle b = new Bundle();
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(f.getAbsolutePath());
        b.putStringArrayList("FILE", imgs);

        openSharedFiles(b);
    }

    public void openSharedFiles(Bundle b) {
        // The list is read before "FILE" is removed below; without the list nothing opens.
        ArrayList<String> result = b.getStringArrayList("FILE");
        if (result==null) return;

        b.remove("REC");
        b.remove("FILE");
        b.remove(Intent.EXTRA_STREAM);

        startViewActivity(result, b);
    }

    public void startViewActivity(List<String> filenames, Bundle b) {

        Intent it = new Intent(this, ViewActivity.class);
        ArrayList<Uri> uris = new ArrayList<>();

        for (String s : filenames) {
            uris.add(FileUtils.toUri(new File(s)));
        }

        it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(it);
    }

    public AdapterView.OnItemLongClickListener deleteClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press on the pick-file row, so no dialog appears
            // and no click follows.
            if (position == 0) return true;
            final FileItem item = (FileItem) parent.getItemAtPosition(position);
            if (item==null) return false;

            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.excluir)
                    .setMessage(R.string.mensagem_excluir)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File f = new File(item.path);
                            // The row is removed only if the file was actually deleted; if
                            // deletion fails the list stays unchanged.
                            if (f.delete()) {
                                fileAdapter.remove(item);
                                fileAdapter.notifyDataSetInvalidated();

                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
            return true;
        }
    };

    public void addFileItem(File f) {
        // Uses the device's long date format for the modified date and formatSize for the size, so
        // a 2048-byte file shows "2 kb".
        DateFormat df = android.text.format.DateFormat.getLongDateFormat(this);
        fileAdapter.add(new FileItem(
                f.getAbsolutePath(),
                df.format(new Date(f.lastModified())),
                formatSize(f.length())
        ));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        buyBanner = findViewById(R.id.llcomprar);
        // Hidden until a billing callback shows it, so it never appears in the Brazil locale,
        // where billing is off.
        buyBanner.setVisibility(View.GONE);

        findViewById(R.id.btnBaixar).setOnClickListener(storeClickListener);


        if (!ConvertService.isBrazilLocale()) {
            billingEnabled = true;
            billingManager = new BillingManager(this, this);
        }

        fileAdapter = new FileListAdapter(this);

        listView = findViewById(R.id.lvImages);
        listView.setAdapter(fileAdapter);

        loadFiles();

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(deleteClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes purchases each time the screen resumes, but only once the manager reports
        // ready; before that the call is skipped.
        if (billingManager!=null && billingManager.ready) billingManager.queryPurchases();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches clickPickFile; cancelled picks are ignored.
        if (requestCode==1 && resultCode == RESULT_OK) {
            handleIntentData(data);
        }
    }

    public void handleIntentData(Intent in) {
        Uri dataURI = in.getData();
        // A pick without a data URI is ignored and leaves any earlier pendingIntent in place.
        if (dataURI==null) return;

        pendingIntent = in;
        // The URI is copied into EXTRA_STREAM because startConversion forwards only the intent's
        // extras, not its data.
        in.putExtra(Intent.EXTRA_STREAM, dataURI);
        startConversion();
    }

    public void startConversion() {

        if (pendingIntent==null) return;

        Intent in = buildServiceIntent(pendingIntent.getExtras());
        startService(in);
    }


    public void clickPickFile(View v) {
        // onActivityResult checks for request code 1; EXTRA_LOCAL_ONLY asks the picker for content
        // already on the device.
        Intent it =new Intent();
        it.setAction(Intent.ACTION_GET_CONTENT);
        it.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        it.setType("application/pdf");

        startActivityForResult(it, 1);
    }

    @Override
    public void onResult(int result, Bundle resultData) {
        // Order matters: addFileFromBundle must read "FILE" before openSharedFiles removes it from
        // the same bundle. The result code is not checked.
        addFileFromBundle(resultData);
        openSharedFiles(resultData);
    }

    public void addFileFromBundle(Bundle b) {
        ArrayList<String> result = b.getStringArrayList("FILE");
        if (result==null) return;

        // Only the first path gets a row; an empty list adds none.
        if (result.size()>0) addFileItem(new File(result.get(0)));
    }

    public View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a store listing whose package id depends on the Brazil locale.
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id="+
                    (ConvertService.isBrazilLocale()? "com.example.vendas" : "com.example.vendas.global")));
            startActivity(it);
        }
    };

    public final Intent buildServiceIntent(Bundle b) {

        Intent it = new Intent(this, ConvertService.class);
        // The Handler is created on the calling thread, so the receiver delivers results there and
        // they reach onResult through setListener.
        ConvertReceiver rec = new ConvertReceiver(new Handler());
        rec.setListener(this);

        it.putExtra("REC", rec);
        if (b.containsKey("IS_PREMIUM")) b.remove("IS_PREMIUM");

        boolean brazilLocale = ConvertService.isBrazilLocale();
        // Always true in the Brazil locale; elsewhere the value comes from billingManager, which
        // onCreate created for exactly that case.
        b.putBoolean("IS_PREMIUM", !brazilLocale ? billingManager.isPurchased(Skus.premium()) : brazilLocale);

        it.putExtras(b);

        return it;
    }

    public void clickComprar(View v) {
        billingManager.launchPurchase(billingManager.findSkuDetails(Skus.premium()));
    }

}
