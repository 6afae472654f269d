/*
 * Signs a user in: the login button checks that both fields are non-empty, then an AsyncTask posts
 * mobile, password and device id to the login endpoint and parses the reply into LogUserDataClass.
 * On status "1" it stores the returned profile in the "nkmrecharge" preferences, records the
 * session and opens MainActivity; any other outcome shows the server's message, or a fixed text
 * when no reply was parsed. Fields carry state between threads: smobile, spass and deviceid are
 * set on the UI thread before execute, and luser is set in doInBackground and read in
 * onPostExecute. Two more buttons leave for password recovery or the sign-up inquiry and finish
 * this screen.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.LogUserDataClass;
import com.fennolor.nkmrecharge.mdl.SessionManager;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class login_activity extends ActionBarActivity {
    EditText emobile, epass;
    Button blogin;
    BaseUrl bu;
    /**
     * smobile and spass are captured on each click before the task starts, so the task sends what
     * was typed at that moment.
     */
    String baseurl, smobile, spass, deviceid;
    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    List<NameValuePair> nameValuePairs;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute of the same run.
     */
    ProgressDialog dialog = null;
    /**
     * Written by the background task and read in onPostExecute; cleared at the start of each run,
     * so a failed attempt never reuses the previous reply.
     */
    LogUserDataClass.User luser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.activity_login);
        emobile = (EditText) findViewById(R.id.lmobile);
        epass = (EditText) findViewById(R.id.lpass);
        blogin = (Button) findViewById(R.id.blogin);
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();
        // The empty-string prefix turns a null ANDROID_ID into the text "null", which is then sent
        // and stored instead of a null value.
        deviceid = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        blogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smobile = emobile.getText().toString().trim();
                spass = epass.getText().toString().trim();
                // Both values are trimmed first, so input of only spaces counts as empty and never
                // reaches the server.
                if (smobile.length() > 0 && spass.length() > 0) {
                    // A new task is created per click because an AsyncTask instance can run only
                    // once.
                    new LoginUser().execute();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Fill All The Fields..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        findViewById(R.id.bforgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), forgot_passactivity.class));
                // finish removes the login screen from the back stack, so going back from the next
                // screen does not return here.
                finish();
            }
        });
        findViewById(R.id.binquiry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), inquiry_activity.class));
                finish();
            }
        });
    }

    private class LoginUser extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(login_activity.this, "", "Please Wait...", true);
        }

        protected String doInBackground(final String... args) {
            // Reset so that any exception below leaves luser null and onPostExecute shows the
            // fallback text.
            luser = null;
            try {
                httpclient = new DefaultHttpClient();
                // The endpoint path and all three form keys come from string resources, so the
                // server's names are changed there, not in this code.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.login));
                nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), smobile));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.logpass), spass));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);

                InputStream is = response.getEntity().getContent();
                // The reply is decoded as UTF-8; the buffer size of 8 only sets how far ahead
                // characters are read, not the line length.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line ends, so one newline is added back per line; JSON
                    // tolerates that whitespace.
                    sb.append(line + "\n");
                }
                // Removes anything shaped like a tag, <...>, so markup around the JSON does not
                // stop parsing; text of that shape inside a JSON value goes too, e.g. a message "a
                // <b> c" becomes "a  c".
                String json = sb.toString().replaceAll("\\<[^>]*>", "");
                // An empty reply makes fromJson return null, so getUser throws and lands in the
                // catch; a reply without a "user" object gives a null luser; both take the failure
                // branch.
                luser = new Gson().fromJson(json, LogUserDataClass.class).getUser();
            } catch (Exception e) {
                // Network, parse and empty-reply failures all end here and leave luser null;
                // nothing is rethrown.
                System.out.println("Exception : " + e.getMessage());
            }
            // The result is unused; the outcome reaches onPostExecute through the luser field
            // instead.
            return null;
        }

        protected void onPostExecute(String result) {
            // Dismissed first, so the dialog closes on both branches.
            dialog.dismiss();
            // The constant-first equals also copes with a null status; only the exact string "1"
            // counts as success.
            if (luser != null && "1".equals(luser.getStatus())) {
                SharedPreferences.Editor editor = getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE).edit();
                editor.putString("mobile1", luser.getMobile1());
                editor.putString("usertype", luser.getUsertype());
                // The stored device id is the one sent with this login, including the "null" text
                // if the system gave none.
                editor.putString("deviceid", deviceid);
                editor.putString("token", luser.getToken());
                editor.putString("name", luser.getName());
                editor.putString("allow_fos", luser.getAllow_fos());
                editor.putString("adminallow_fos", luser.getAdminallow_fos());
                editor.putString("allow_utilitybill", luser.getAllow_utilitybill());
                // commit writes synchronously, so all of these values are saved before
                // MainActivity is started below.
                editor.commit();
                // The session gets the mobile number as typed, while the preferences above hold
                // mobile1 from the reply; the two are stored separately.
                new SessionManager(getApplicationContext()).createLoginSession(smobile, spass);
                // Set on a static field before the start, so the value is lost if the process
                // restarts, unlike the preferences copy.
                MainActivity.dlmobile1 = luser.getMobile1();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            } else {
                // A refused login shows the server's message; a null luser means no reply was
                // parsed, so a fixed text is shown instead.
                Toast toast = Toast.makeText(getApplicationContext(), luser != null ? luser.getMessage() : "Server Not Responding..!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
