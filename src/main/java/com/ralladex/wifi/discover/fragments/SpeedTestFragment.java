/*
 * Runs a network speed test in three phases on one screen: a ping series, then a download, then an
 * upload. Each phase is started from the callbacks of the phase before it. Ping replies and
 * transfer samples arrive off the UI thread and reach the views through View.post or
 * AsyncTask.publishProgress. The two tasks share the fragment's fields: isUploadCheck and
 * isTestComplete make each phase switch fire once per run, and isClearTask, set when the fragment
 * is destroyed, makes a running task cancel itself on its next update. The restart button clears
 * the results and flags and runs the same sequence again.
 */
package com.ralladex.wifi.discover.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.constants.Constants;
import com.ralladex.wifi.discover.utils.RipplePulseLayout;
import com.ralladex.wifi.discover.utils.Utils;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import fr.bmartel.speedtest.utils.SpeedTestUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class SpeedTestFragment extends Fragment {

    /**
     * Root of the inflated layout, set in onCreateView. initIds and both button handlers look up
     * their views in it, so they must run after onCreateView.
     */
    private View view;
    private RelativeLayout restartRelative,testStartRelative,testBegunRelative;
    private TextView testStatusText;
    private TextView pingText;
    /**
     * Set by removeAllTasks. Each task checks it at its next progress update and cancels itself;
     * restart sets it back to false.
     */
    private boolean isClearTask;
    private TextView downloadText;
    private TextView uploadText;
    private LinearLayout linearTestResult;
    private PointerSpeedometer pointerSpeedometer;
    private RipplePulseLayout ripplePulseLayout;

    /**
     * Makes the upload-complete branch run once per run, even when several samples report 100
     * percent.
     */
    private boolean isTestComplete;
    private LinearLayout noInternetLinear, linearStart;
    /**
     * Text of the last ping time, kept so the restart handler can show it at once.
     */
    private String pingString;
    /**
     * Guards the download-to-upload switch, so a second 100 percent download sample cannot start a
     * second upload task.
     */
    private boolean isUploadCheck;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public SpeedTestFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        view = inflater.inflate(R.layout.fragment_speed_test, container, false);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the visibility switch below, which uses the fields it fills.
        initIds();

        // The network is checked only once, when the view is created. Offline, only the
        // no-internet panel shows and both start panels are hidden.
        if (Utils.isNetworkAvailable(getContext())) {
            noInternetLinear.setVisibility(View.GONE);
            linearStart.setVisibility(View.VISIBLE);
            testStartRelative.setVisibility(View.VISIBLE);
        } else {
            noInternetLinear.setVisibility(View.VISIBLE);
            testStartRelative.setVisibility(View.GONE);
            linearStart.setVisibility(View.GONE);
        }


        clickOnStartBtn();
        clickOnRestartBtn();


    }

    private void clickOnRestartBtn() {
        view.findViewById(R.id.btn_restart).setOnClickListener(view -> {

            restartRelative.setVisibility(View.GONE);
            downloadText.setText("");
            pingText.setText("");
            uploadText.setText("");
            testBegunRelative.setVisibility(View.VISIBLE);
            pingToGoogle();
            pingText.setText(pingString);
            // All three flags are reset, so both phase switches and the completion branch can fire
            // again in the new run.
            isClearTask = false;
            isTestComplete = false;
            isUploadCheck = false;
        });
    }

    private void clickOnStartBtn() {
        view.findViewById(R.id.btn_start_test).setOnClickListener(view -> {

            // Start swaps the start panel for the in-progress panel and begins with the ping
            // phase.
            testStartRelative.setVisibility(View.GONE);
            testBegunRelative.setVisibility(View.VISIBLE);
            pingToGoogle();
        });
    }


    private void pingToGoogle() {

        // A failure here is only logged; the speed test is started only from the ping callbacks
        // below.
        try {
            testStatusText.setText(getString(R.string.ping));

            // Five pings with a 1 s timeout each. The speed test starts whether the pings finish
            // or fail, so the download does not wait on ICMP being reachable. The address is the
            // "ping_address" setting, 8.8.8.8 when unset.
            String pingAddress = getActivity().getSharedPreferences(Constants.APP_PREF, Context.MODE_PRIVATE)
                    .getString("ping_address", "8.8.8.8");
            Ping.onAddress(pingAddress).setTimeOutMillis(1000).setTimes(5).doPing(new Ping.PingListener() {
                @Override
                public void onResult(PingResult pingResult) {
                    // Called for each reply, so the label shows the latest ping's time rather than
                    // an average.
                    setPingText(pingResult);
                }

                @Override
                public void onFinished(PingStats pingStats) {
                    startSpeedTest();
                }

                @Override
                public void onError(Exception e) {
                    startSpeedTest();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPingText(PingResult pingResult) {
        pingString = pingResult.getTimeTaken() + " Ms"; //in milliseconds
        // Ping results arrive off the UI thread, so the text is posted to it through the view,
        // which stays set when the fragment is detached.
        pingText.post(() -> pingText.setText(pingString));
    }


    private void startSpeedTest() {

        // A new task is created for every run because an AsyncTask instance can execute only once.
        new DownloadSpeedTestTask().execute();
    }

    private void initIds() {
        ripplePulseLayout = view.findViewById(R.id.layout_ripplepulse);
        // The ripple animation starts as soon as the views are found, before any button is
        // pressed.
        ripplePulseLayout.startRippleAnimation();
        testStartRelative = view.findViewById(R.id.relative_test_start);
        testBegunRelative = view.findViewById(R.id.test_begun_relative);
        pingText = view.findViewById(R.id.ping_text);
        downloadText = view.findViewById(R.id.download_text);
        uploadText = view.findViewById(R.id.upload_text);
        pointerSpeedometer = view.findViewById(R.id.pointerSpeedometer);
        restartRelative = view.findViewById(R.id.restart_relative);
        linearTestResult = view.findViewById(R.id.test_result_linear);
        noInternetLinear = view.findViewById(R.id.no_internet_linear);
        linearStart = view.findViewById(R.id.linear_start);
        testStatusText = view.findViewById(R.id.text_status);
    }


    /**
     * The input type is unused, each progress value is a pair of rate and percent, and the result
     * is whatever the first slot holds when doInBackground returns.
     */
    public class DownloadSpeedTestTask extends AsyncTask<Float, Float, Float> {

        private float progress;

        /**
         * Shared with the listener callbacks, which rewrite both slots for every sample.
         */
        private Float[] array;

        @Override
        protected Float doInBackground(Float... voids) {
            array = new Float[2];

            // A fresh socket for each run, created on the task's background thread.
            SpeedTestSocket speedTestSocket = new SpeedTestSocket();
            // The listener is attached before the download starts, so no progress event is lost.
            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(SpeedTestReport speedTestReport) {

                }

                @Override
                public void onError(SpeedTestError speedTestError, String s) {
                    // A download error skips the upload and ends the run on the restart panel.
                    showRestart();
                }

                @Override
                public void onProgress(float v, SpeedTestReport speedTestReport) {
                    array[0] = getMbps(speedTestReport.getTransferRateOctet());
                    array[1] = v;
                    // Slot 0 is the rate in Mbps and slot 1 is the percent done. Each update
                    // publishes its own copy, so a later callback cannot overwrite what the UI
                    // thread reads.
                    publishProgress(array.clone());
                }

                public void onInterruption() {

                }
            });
            speedTestSocket.startDownload("ftp://speedtest.tele2.net/10MB.zip");

            // This return happens straight after the download starts, so it is usually null or
            // the first sample. Speeds reach the UI only through publishProgress.
            return array[0];
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);

            // cancel(true) makes isCancelled true, so neither this update nor any later one
            // touches the views.
            if (isClearTask) {
                this.cancel(true);
            }
            if (!isCancelled()) {
                pointerSpeedometer.setSpeedAt(values[0]);
                // The status is rewritten only when it differs; the first sample replaces the ping
                // label set earlier.
                if (!testStatusText.getText().toString().equals(getString(R.string.downloading))) {
                    testStatusText.setText(getString(R.string.downloading));
                }
                // The percent is truncated, so 99.9 gives 99 and only a sample that truncates to
                // exactly 100 ends the download. The rate of that sample is shown as the final
                // download speed.
                if (values[1].intValue() == 100&&!isUploadCheck) {
                    isUploadCheck = true;
                    testStatusText.setText(getString(R.string.upload));
                    downloadText.setText(values[0] + " mbps");
                    // The upload task is started from the UI thread, inside this progress
                    // callback.
                    new UploadSpeedTask().execute();
                }
                else {
                    // Every other sample makes sure the result panel is visible.
                    if (linearTestResult.getVisibility()!= View.VISIBLE) {
                        linearTestResult.setVisibility(View.VISIBLE);
                    }

                }

            }
        }

        @Override
        protected void onPostExecute(Float aFloat) {
            super.onPostExecute(aFloat);

        }
    }

    /**
     * Raw AsyncTask, so progress arrives as an Object array holding the same rate and percent
     * Floats, which must be cast back.
     */
    class UploadSpeedTask extends AsyncTask {
        private float progress;

        private Float[] array;

        @Override
        protected Object doInBackground(Object[] voids) {
            array = new Float[2];

            // A separate socket for the upload, which sends 1,000,000 bytes under a generated .txt
            // file name.
            SpeedTestSocket uploadSocket = new SpeedTestSocket();
            //set temporary file name to be generated
            String fileName = SpeedTestUtils.generateFileName() + ".txt";

            uploadSocket.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(SpeedTestReport speedTestReport) {

                }

                @Override
                public void onError(SpeedTestError speedTestError, String s) {
                    showRestart();
                }

                @Override
                public void onProgress(float v, SpeedTestReport speedTestReport) {
                    array[0] = getMbps(speedTestReport.getTransferRateOctet());
                    array[1] = v;
                    publishProgress(array.clone());
                }

                public void onInterruption() {

                }
            });

            //start upload
            uploadSocket.startUpload("ftp://speedtest.tele2.net/upload/" + fileName, 1000000);
            // Returns right after the upload starts; results reach the UI only as progress
            // updates.
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] objects) {
            super.onProgressUpdate(objects);
            if (isClearTask) {
                this.cancel(true);
            }




            if (!isCancelled()) {
                float upload = (Float)objects[0];
                pointerSpeedometer.setSpeedAt(upload);
                if (!testStatusText.getText().toString().equals(getString(R.string.uploading))) {
                    testStatusText.setText(getString(R.string.uploading));
                }
                // Works like the download switch: the first sample at 100 percent shows the
                // restart panel, hides the other two panels and shows that sample's rate as the
                // upload speed.
                if (((Float) objects[1]).intValue() == 100&&!isTestComplete) {
                    isTestComplete = true;
                    restartRelative.setVisibility(View.VISIBLE);
                    testStartRelative.setVisibility(View.GONE);
                    testBegunRelative.setVisibility(View.GONE);
                    uploadText.setText(objects[0]+" mbps");

                }

            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

        }
    }

    /**
     * Converts a rate in octets (bytes) per second to megabits per second. Dividing by 1024 and
     * then 128 equals multiplying by 8 and dividing by 1,048,576, so 1,310,720 bytes per second
     * gives 10.0.
     */
    public float getMbps(BigDecimal bigDecimal) {

        float speed = bigDecimal.floatValue() / 1024 / 128;

        // Fixed locale so the formatted text can be parsed back by Float.valueOf
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        // Two decimals at most, so 12.3456 formats as "12.35". No grouping comma, so 1234.5 stays
        // "1234.5", which Float.valueOf can parse.
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(false);

        String s = numberFormat.format(speed);
        // Text that Float.valueOf rejects yields 0 instead of an exception.
        try {
            return Float.valueOf(s);
        } catch (Exception e) {
            return 0f;
        }
    }

    /** A failed transfer ends the test on the restart option, posted to the UI thread. */
    private void showRestart() {
        // Result texts from the failed run are left as they are; restart clears them.
        restartRelative.post(() -> {
            restartRelative.setVisibility(View.VISIBLE);
            testBegunRelative.setVisibility(View.GONE);
        });
    }

    /**
     * Only sets the flag; running tasks stop at their next progress update.
     */
    public void removeAllTasks() {
        isClearTask = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, running tasks see the flag on their next update and stop touching the
        // destroyed views.
        removeAllTasks();
    }
}
