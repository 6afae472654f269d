/*
 * Shows a splash layout, checks connectivity, and on every resume with a connection posts the
 * stored mobile number to the server in a background task to learn where the app should go next.
 * The task writes the shared field sconadmin from the parsed JSON reply, and onPostExecute reads
 * it on the UI thread. Depending on that value it opens the main screen, the login screen or the
 * maintenance screen, or shows a dialog. sconadmin starts at "2", so if the first request or its
 * parsing fails, the network-problem dialog appears. onCreate must run before the task because it
 * sets baseurl, suid, sp, rlmain and session, which the task reads.
 */
package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fennolor.nkmrecharge.jsnprs.ConstructionDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.SessionManager;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Splashscreen extends Activity {

    StringBuffer buffer;
    String baseurl;
    ConnectionDetectorDealer cd;
    ProgressBar sp;
    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    SessionManager session;
    RelativeLayout rlmain;
    Boolean isInternetPresent = false;
    ProgressDialog dialog = null;
    List<NameValuePair> nameValuePairs;
    /**
     * Status code filled by GetConstruction and read by onPostExecute. It keeps its last value
     * between resumes, and it is left unchanged whenever a request or the parse fails.
     */
    String sconadmin = "2";
    SharedPreferences sharedpreferences;
    BaseUrl bu;
    String suid;
    String sallowinq = "0";
    NiftyDialogBuilder dialogBuilder;
    SharedPreferences prefs = null;
    private Effectstype effect;
    private int previousPosition = 0;
    private int SLIDER_COUNT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setStatusBarColor exists only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set for the window to paint the status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#2f3a45"));
        }

        setContentView(R.layout.splashscreen_dealer);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Replaces the thread policy with one that permits all operations, so StrictMode
            // applies no penalties to this thread from here on.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }
        rlmain = (RelativeLayout) findViewById(R.id.splashlay);
        rlmain.setVisibility(View.VISIBLE);
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetectorDealer(
                getApplicationContext());
        sp = (ProgressBar) findViewById(R.id.progressBarSplash);
        // First connectivity check, used only to decide whether to show the OK-only dialog below;
        // onResume checks again right after.
        isInternetPresent = cd.isConnectingToInternet();

        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();
        // The mobile number saved under "mobile1" in the "nkmrecharge" preferences, or an empty
        // string if none is stored; it is sent as the only POST parameter.
        suid = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE)
                .getString("mobile1", "");


        // onResume runs right after onCreate and shows its own dialog when offline, so this one
        // gives only an OK button.
        if (!isInternetPresent) {
            dialogBuilder = NiftyDialogBuilder.getInstance(Splashscreen.this);
            dialogBuilder
                    .withTitle("No Internet ...!!")
                    .withTitleColor("#ffffff")
                    .withDividerColor("#11000000")
                    .withMessage("Please Turn On Your Internet Connection To Use This Application ..!!")
                    .withMessageColor("#4e4e4e")
                    .isCancelableOnTouchOutside(false)
                    .withDuration(700)
                    .withEffect(Effectstype.Fliph)
                    .withButton1Text("OK")
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The detector is rebuilt and the check repeated on each resume, so coming back from Wi-Fi
        // settings with a connection starts a fresh request.
        cd = new ConnectionDetectorDealer(
                getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            // A new AsyncTask instance is needed for every run, because an AsyncTask can be
            // executed only once.
            GetConstruction serviceupdate = new GetConstruction();
            serviceupdate.execute();

        } else {
            dialogBuilder = NiftyDialogBuilder.getInstance(Splashscreen.this);
            dialogBuilder
                    .withTitle("No Internet ...!!")
                    .withTitleColor("#ffffff")
                    .withDividerColor("#11000000")
                    .withMessage("Please Turn On Your Internet Connection To Use This Application ..!!")
                    .withMessageColor("#4e4e4e")
                    .isCancelableOnTouchOutside(false)
                    .withDuration(700)
                    .withEffect(Effectstype.Fliph)
                    .withButton1Text("OK")
                    .withButton2Text("Turn On")
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the Wi-Fi settings screen; when the user comes back, onResume
                            // fires and retries the request.
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            dialogBuilder.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // finishAffinity also closes every activity below this one in the task that shares its
        // affinity, so Back from the splash exits the app.
        ActivityCompat.finishAffinity(Splashscreen.this);
    }

    private class GetConstruction extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible for the whole request and is hidden again first thing
            // in onPostExecute.
            sp.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                httpclient = new DefaultHttpClient();
                // The endpoint is the base URL from BaseUrl with the path from the wupdate string
                // resource appended.
                httppost = new HttpPost(baseurl
                        + getResources().getString(
                        R.string.wupdate));
                // A single form field: its key comes from the chdid string resource and its value
                // is suid.
                nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs
                        .add(new BasicNameValuePair(getResources()
                                .getString(R.string.chdid), suid));

                httppost.setEntity(new UrlEncodedFormEntity(
                        nameValuePairs));
                // Runs synchronously, which is allowed here because doInBackground is on a worker
                // thread.
                response = httpclient.execute(httppost);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();


                InputStream is = response.getEntity().getContent();

                // Reads the body as UTF-8 line by line; each line gets "\n" appended, so line
                // breaks survive in the text that is parsed.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                // strip any HTML tags wrapped around the JSON response
                String json = sb.toString().replaceAll("\\<[^>]*>", "");

                // Parses the tag-stripped text; for example, a body "<p>{...}</p>" reaches Gson as
                // "{...}" plus the trailing newline.
                Gson gson = new Gson();
                final ConstructionDataClass cdc = gson.fromJson(json,
                        ConstructionDataClass.class);
                // A null parse result or a null user object throws inside this inner try and is
                // ignored, so sconadmin keeps its earlier value and the routing still runs.
                try {
                    sconadmin = cdc.getUser().getConstruct();
                } catch (Exception e) {
                }
            } catch (Exception e) {
                // Any network, I/O or JSON-syntax failure ends up here; it is printed and
                // sconadmin is left as it was.
                System.out.println("Exception : " + e.getMessage());
                return null;
            }
            // The result is always null; onPostExecute ignores it and branches only on sconadmin.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            sp.setVisibility(View.GONE);
            // Connectivity is checked again because the connection may have dropped while the
            // request was running.
            isInternetPresent = cd.isConnectingToInternet();
            try {
                if (isInternetPresent) {
                    // rlmain is made visible in onCreate; routing only happens while the layout is
                    // still visible.
                    if (rlmain.getVisibility() == View.VISIBLE) {
                        // "0": normal start, "1": under maintenance, "2": server not reached
                        if (sconadmin.equalsIgnoreCase("0")) {
                            // A normal start still depends on the session: a logged-in user goes
                            // to MainActivity, anyone else to login_activity. Either way the
                            // splash finishes so Back will not return to it.
                            if (session.isLoggedIn()) {
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                Intent i = new Intent(getApplicationContext(), login_activity.class);
                                startActivity(i);
                                finish();
                            }
                        } else if (sconadmin.equalsIgnoreCase("1")) {

                            Intent i = new Intent(
                                    getApplicationContext(),
                                    undermaintance_activity.class);
                            // With CLEAR_TOP, if the maintenance activity is already in the task,
                            // the activities above it are removed instead of another copy being
                            // stacked on top.
                            i.setFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        } else if (sconadmin.equalsIgnoreCase("2")) {
                            // This is the default value, so it also covers the case where the
                            // server was never reached. The splash stays open, and pressing "Turn
                            // On" leads back through onResume to a new request.
                            dialogBuilder = NiftyDialogBuilder.getInstance(Splashscreen.this);
                            dialogBuilder
                                    .withTitle("No Internet ...!!")
                                    .withTitleColor("#ffffff")
                                    .withDividerColor("#11000000")
                                    .withMessage(
                                            "Please Check Your Internet Connection,Internet Connection Not Working Properly..!!")
                                    .withMessageColor("#4e4e4e")
                                    .isCancelableOnTouchOutside(false)
                                    .withDuration(700)
                                    .withEffect(Effectstype.Fliph)
                                    .withButton1Text("OK")
                                    .withButton2Text("Turn On")
                                    .setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogBuilder.dismiss();
                                        }
                                    })
                                    .setButton2Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                            dialogBuilder.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            // Any other code, such as "3", opens MainActivity directly and skips
                            // the login check done for "0".
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }


                } else {
                    // The connection was lost during the request, so no routing is done and this
                    // dialog lets the user enable Wi-Fi and retry through onResume.
                    dialogBuilder = NiftyDialogBuilder.getInstance(Splashscreen.this);
                    dialogBuilder
                            .withTitle("No Internet ...!!")
                            .withTitleColor("#ffffff")
                            .withDividerColor("#11000000")
                            .withMessage("Please Turn On Your Internet Connection To Use This Application ..!!")
                            .withMessageColor("#4e4e4e")
                            .isCancelableOnTouchOutside(false)
                            .withDuration(700)
                            .withEffect(Effectstype.Fliph)
                            .withButton1Text("OK")
                            .withButton2Text("Turn On")
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                }
                            })
                            .setButton2Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    dialogBuilder.dismiss();
                                }
                            })
                            .show();
                }
            } catch (Exception e) {

            }
        }
    }
}
