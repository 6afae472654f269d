/*
 * Lets a signed-in user change their login password. onCreate binds three masked fields, loads the
 * user id, user type, device id and token from the "nkmrecharge" preferences, and wires the change
 * button to a chain of local checks. Only when every check passes are the old and new values
 * copied into fields and the inner ChangePass task started. That task shows a progress dialog,
 * posts a form in the background, toasts the server's reply and clears the fields. A reply
 * containing "Successfully" removes the saved "password" preference, and onDestroy dismisses the
 * dialog if the screen closes mid-request.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;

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

/**
 * Its fields double as state shared with the ChangePass task, which reads the credentials and
 * assigns the HTTP objects from its background thread.
 */
public class ChangePassword extends ActionBarActivity {
    EditText oldpass, newpass, confpass;
    TextInputLayout toldpass, tnewpass, tconfpass;
    Button bcancel, bchange;

    BaseUrl bu;
    String baseurl;

    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    List<NameValuePair> nameValuePairs;
    /**
     * Created in onPreExecute and dismissed in onPostExecute or onDestroy; it stays null until the
     * first request starts, which is why onDestroy checks for null.
     */
    ProgressDialog dialog = null;
    TextView name;
    StringBuffer buffer;
    /**
     * newpas and oldpas are set by the change button just before the task runs and read by
     * doInBackground; suid, utype, deviceid and token are filled from preferences in onCreate and
     * sent with every request.
     */
    String newpas, oldpas,suid,utype,ssname,deviceid,token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations turns off the transition animation when this screen opens.
        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        setTitle(Html.fromHtml("<font color='#4f6273'>Change Password</font>"));
        newpass = (EditText) findViewById(R.id.newpass);
        confpass = (EditText) findViewById(R.id.conpass);
        oldpass = (EditText) findViewById(R.id.oldpass);
        bcancel = (Button) findViewById(R.id.chcancel);
        bchange = (Button) findViewById(R.id.chchange);
        tnewpass = (TextInputLayout) findViewById(R.id.inpuchpwnewpass);
        tconfpass = (TextInputLayout) findViewById(R.id.inpuchpwconfnewpass);
        toldpass = (TextInputLayout) findViewById(R.id.inpuchpwoldpass);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        newpass.setTypeface(type);
        tnewpass.setTypeface(type);
        tconfpass.setTypeface(type);
        toldpass.setTypeface(type);

        // Each of the three fields gets its own password transformation, so typed characters
        // appear masked.
        newpass.setTransformationMethod(new PasswordTransformationMethod());
        Typeface type1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        confpass.setTypeface(type1);
        confpass.setTransformationMethod(new PasswordTransformationMethod());
        Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        oldpass.setTypeface(type2);
        oldpass.setTransformationMethod(new PasswordTransformationMethod());
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();
        // mobile1, usertype and name fall back to null when absent, while deviceid and token fall
        // back to an empty string.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = pref.getString("mobile1", null);
        utype = pref.getString("usertype", null);
        ssname = pref.getString("name", null);
        deviceid = pref.getString("deviceid", "");
        token =  pref.getString("token", "");
        bchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide the keyboard if a view has focus
                View v = ChangePassword.this.getCurrentFocus();
                // getCurrentFocus returns null when no view has focus, so the keyboard is hidden
                // only when a focused view can supply a window token.
                if (v != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // Only the old and new fields are tested for emptiness. The confirm field need not
                // be, because it must later equal the non-empty new password. The checks run in a
                // fixed order, and the first one that fails shows its toast and stops, so the
                // request is sent only when all four pass.
                if (oldpass.getText().toString().length() > 0
                        && newpass.getText().toString().length() > 0) {
                    // Rejects exactly 1234 as the new password; the value has only digits, so
                    // ignoring case changes nothing.
                    if (newpass.getText().toString().equalsIgnoreCase("1234")) {
                        Toast toast = Toast.makeText(ChangePassword.this.getApplicationContext(), "Please Dont use 1234 as your new password..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // Confirm must match the new password exactly, case included; for example,
                        // new "Abc9" with confirm "abc9" stops here.
                        if (!confpass.getText().toString().equals(newpass.getText().toString())) {
                            Toast toast = Toast.makeText(ChangePassword.this.getApplicationContext(), "Confirm Password Does Not Match..!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            // The comparison is case-sensitive, so changing only the letter case,
                            // such as old "abc9" to new "Abc9", is let through.
                            if (newpass.getText().toString().equals(oldpass.getText().toString())) {
                                Toast toast = Toast.makeText(ChangePassword.this.getApplicationContext(), "New Password And Old Password Does not Same..!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                // The checks above compare untrimmed text; only the copies handed
                                // to the task are trimmed.
                                oldpas = oldpass.getText().toString().trim();
                                newpas = newpass.getText().toString().trim();
                                // Each click needs a new task instance, because an AsyncTask can
                                // be executed only once.
                                new ChangePass().execute();
                            }
                        }
                    }

                } else {
                    Toast toast = Toast.makeText(ChangePassword.this.getApplicationContext(), "Please Fill All The Fields..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        bcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The action bar's up arrow, enabled in onCreate, simply closes this screen.
            finish();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_settings:


                Intent ee = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
                // finish then closes this screen as well.
                ee.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ee);
                finish();
                return true;

            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing progress dialog from outliving the activity that
        // owns its window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Back just finishes this activity.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs the password change off the main thread. doInBackground returns null when a reply was
     * read and a failure message when anything threw. onPostExecute uses that value to decide
     * whether to toast, and in both cases clears focus and dismisses the dialog.
     */
    private class ChangePass extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate. Touching outside it only hides it; no cancel listener
            // is set, so the request keeps running.
            dialog = ProgressDialog.show(ChangePassword.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }

        protected String doInBackground(final String... args) {
            try {
                httpclient = new DefaultHttpClient();
                // The endpoint is the base URL followed by a path kept in string resources, and
                // every form field name below is likewise read from resources.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.chps));
                // Capacity 6 matches the six parameters added below.
                nameValuePairs = new ArrayList<NameValuePair>(6);

                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.chdid), suid));

                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.utype), utype));

                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.chnp), newpas));

                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.chop), oldpas));

                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.devid),deviceid));

                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.tkn),token));


                // UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
                // request body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                response = httpclient.execute(httppost);

                InputStream responseStream = response.getEntity().getContent();
                // Reads the reply line by line as UTF-8; the 8-character buffer size affects only
                // how often the stream is read, not the text produced.
                BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
                StringBuilder total = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    // A newline is appended after every line, so the result ends with one; the
                    // toast trims it away.
                    total.append(line + "\n");
                }
                final String result = total.toString();
                // Toasts and view changes must happen on the UI thread, so the reply is handled in
                // a Runnable posted there rather than in doInBackground.
                ChangePassword.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast toast = Toast.makeText(getApplicationContext(), result.trim(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // Success is detected by a case-sensitive substring match anywhere in
                            // the reply body.
                            if(result.contains("Successfully"))
                            {
                                SharedPreferences pref = getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                // On success the stored "password" entry is dropped from the same
                                // "nkmrecharge" file read in onCreate; commit writes it
                                // synchronously.
                                editor.remove("password");
                                editor.commit();
                            }

                        } catch (Exception e) {

                        }
                        // The fields are cleared after any reply, successful or not, because these
                        // lines sit outside the inner try.
                        newpass.setText("");
                        oldpass.setText("");
                        confpass.setText("");

                    }
                });
            } catch (Exception e) {
                // Any failure while building, sending or reading the request lands here, and the
                // failure text from resources is returned for onPostExecute to show.
                System.out.println("Exception : " + e.getMessage());
                return getResources().getString(R.string.reqfail);
            }
            // Null signals that the posted Runnable has already shown the reply.
            return null;
        }

        protected void onPostExecute(String result) {
            // Only the failure path returns text, so this toast appears only when the request
            // threw.
            if (result != null) {
                Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            newpass.clearFocus();
            oldpass.clearFocus();
            confpass.clearFocus();
            // Checked because the user may already have hidden the dialog by touching outside it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }
}
