/*
 * Runs one ESPTouch Wi-Fi configuration on an AsyncTask background thread and reports to an
 * EspTouchAsyncThreadListener through onPreExecute, onTimeOut and onPostExecute. doInBackground
 * builds the EsptouchTask from five byte arrays and starts a side thread that counts time down
 * once per second. If isSend is still true when the count goes negative, the side thread posts to
 * handler, which reports a timeout and calls cancelEspTouch. cancelEspTouch and onPostExecute both
 * clear isSend, so a finished or cancelled run never reports a timeout.
 */
package com.zalratec.selnedex_wifi.esp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;

import java.util.List;

public class EspTouchAsyncThread extends AsyncTask<byte[], IEsptouchResult, List<IEsptouchResult>> {

    /**
     * Guards the check-and-set of isSend so the setup block runs only once while a send is in
     * progress.
     */
    private final Object mLock = new Object();
    private Context context;
    private IEsptouchTask mEsptouchTask;
    private EspTouchAsyncThreadListener listener;
    /**
     * Holds the configured seconds; doInBackground copies it back into time so each run restarts
     * the full countdown.
     */
    private int outTime = 10;
    private int time;
    private boolean isSend = false;

    public EspTouchAsyncThread(Context context, EspTouchAsyncThreadListener listener, int time) {
        this.context = context;
        this.listener = listener;
        this.time = time;
        outTime = time;
    }

    public void cancelEspTouch() {
        isSend = false;
        // With time at 0 the countdown reaches -1 on its next tick and exits, and because isSend
        // is already false it posts nothing.
        time = 0;
        // cancel(true) interrupts the AsyncTask worker, and AsyncTask then skips onPostExecute for
        // this run.
        cancel(true);
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }
    }

    @Override
    protected List<IEsptouchResult> doInBackground(byte[]... params) {
        int taskResultCount = 0;
        synchronized (mLock) {
            if (!isSend) {
                isSend = true;
                time = outTime;
                // Expected order is SSID, BSSID, password, result count as decimal text, and a
                // hidden-SSID flag array that must hold at least one byte.
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] taskResultCountBytes = params[3];
                byte[] isSsidHiddenBytes = params[4];
                // An empty count array gives -1 to executeForResults; the text "3" gives 3.
                if (taskResultCountBytes.length != 0) {
                    taskResultCount = Integer.parseInt(new String(taskResultCountBytes));
                } else {
                    taskResultCount = -1;
                }
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context.getApplicationContext());
                mEsptouchTask.setPackageBroadcast(isSsidHiddenBytes[0] == 1);
                mEsptouchTask.setEsptouchListener(new IEsptouchListener() {
                    @Override
                    public void onEsptouchResultAdded(IEsptouchResult result) {
                        publishProgress(result);
                    }
                });
                // Countdown timer: reports a timeout once the configured seconds have elapsed
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                Thread.sleep(1000);
                                time--;
                                // Starting from 10, the value stays at 0 or above for 11 ticks, so
                                // the timeout fires after about 11 seconds.
                                if (time >= 0) continue;
                                if (isSend) {
                                    handler.sendEmptyMessage(1);
                                }
                                return;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
        // Blocks until results arrive or cancelEspTouch interrupts the task.
        // 返回结果
        return mEsptouchTask.executeForResults(taskResultCount);
    }


    /**
     * The Handler(Callback) constructor binds to the Looper of the thread that builds this object.
     * Every message triggers a timeout, whatever its what value.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            listener.onTimeOut();
            cancelEspTouch();
            return false;
        }
    });

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.e("test", "配网中");
        listener.onPreExecute();
    }

    @Override
    protected void onPostExecute(List<IEsptouchResult> result) {
        super.onPostExecute(result);
        // Clearing isSend stops a countdown that is still running from reporting a timeout after
        // results have arrived.
        isSend = false;
        Log.e("test", "结果: " + result.toString());
        listener.onPostExecute(result);
    }
}
