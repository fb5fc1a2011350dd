/*
 * Takes a shared or opened PDF, gets storage read access, and hands the PDF to ConvertService to
 * turn each page into an image. Control runs from onCreate through checkPermissionAndConvert,
 * prepareIntent and startConversion. The service replies through a ConvertReceiver into onResult
 * and onConversionResult. openViewer then passes the image URIs and the remaining extras to
 * ViewActivity, and this activity finishes.
 */
package com.lannotro.conversor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import common.base.util.FileUtils;
import common.base.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConvertActivity extends AppCompatActivity implements
        ConvertReceiver.ResultCallback {
    public String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public Intent pendingIntent;
    public Intent launchIntent;


    public final Intent createServiceIntent(Bundle baseBundle){
        Intent intent = new Intent(this, ConvertService.class);
        // The Handler binds to the calling thread, here the main thread, so the service's result
        // comes back on it.
        ConvertReceiver receiver = new ConvertReceiver(new Handler());
        receiver.setListener(this);
        intent.putExtra("REC", receiver);
        intent.putExtras(baseBundle);
        return intent;
    }
    public void checkPermissionAndConvert(){
        if(launchIntent == null)finish();
        if (!PermissionUtils.hasPermissions(this, storagePermissions)) {
            // The request code must match the one checked in onRequestPermissionsResult, which
            // calls back into this method once access is granted.
            ActivityCompat.requestPermissions(this, storagePermissions, 199);
            return;
        }
        prepareIntent(launchIntent);
        startConversion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because only one permission is asked for; on denial
        // nothing more happens and the activity stays open.
        if (requestCode == 199 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermissionAndConvert();
        }
    }


    public void onConversionResult(Bundle bundle){
        ArrayList<String> fileList = bundle.getStringArrayList("FILE");
        // These keys are dropped so only the other extras, such as IS_PREMIUM, go on to the
        // viewer, which gets a fresh EXTRA_STREAM list of image URIs.
        bundle.remove("REC");
        bundle.remove("FILE");
        bundle.remove(Intent.EXTRA_STREAM);
        openViewer(fileList, bundle);
        finish();

    }

    public void openViewer(List<String> converted, Bundle bundle){
        Intent intent = new Intent(this, ViewActivity.class);
        ArrayList<Uri> uriList = new ArrayList<>();
        for (String path : converted) {
            uriList.add(FileUtils.toUri(new File(path)));
        }
        intent.putExtras(bundle);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        startActivity(intent);
    }

    public void prepareIntent(Intent intent){
        Uri uri = null;
        if(intent.getAction().equals("com.lannotro.conversor.SEND")){
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        // Either the SEND action carried no stream or another action was used; the data URI is
        // copied into EXTRA_STREAM so the service reads one key in every case.
        if(uri == null){
            uri = intent.getData();
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // With no URI, pendingIntent stays as it was, so startConversion does nothing on a first
        // launch.
        if(uri == null)return;
        pendingIntent = intent;
    }

    public void startConversion(){
        if(pendingIntent == null)return;
        startService(createServiceIntent(pendingIntent.getExtras()));
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        onConversionResult(resultData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        launchIntent = getIntent();
        checkPermissionAndConvert();
        setContentView(R.layout.activity_convert);
    }
}
