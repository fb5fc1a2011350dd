/*
 * Forwards results sent by ConvertService to a callback. The Handler given to the constructor
 * picks the thread the callback runs on. Results that arrive while no listener is set are dropped.
 */
package com.lannotro.conversor;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ConvertReceiver extends ResultReceiver {
    public ResultCallback listener;
    public ConvertReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (this.listener != null) {
            listener.onResult(resultCode, resultData);
        }
    }
    public interface ResultCallback {
        void onResult(int resultCode, Bundle resultData);
    }
}
