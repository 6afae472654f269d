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
import android.os.CountDownTimer;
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

import com.fennolor.nkmrecharge.jsnprs.OTPDataClass;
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

/**
 * ForgotChangePassword is a class for resetting the password.
 */
public class ForgotChangePassword extends ActionBarActivity {
    StringBuffer buffer;
    HttpResponse response;
    HttpPost httppost;
    HttpClient httpclient;
    List<NameValuePair> nameValuePairs;
    EditText newpass, confpass;
    String baseurl, newpas, utype, ssname, suid, stat, mess, status;
    TextView name;
    Button bcancel, bchange;
    ProgressDialog dialog = null;
    BaseUrl bu;
    SharedPreferences sharedpreferences;
    SessionManager session;
    // SharedPreferences key
    public static final String MyPREFERENCES = "Forgotmno";
    public static final String STATUS = "status";
    public static final String DEALERID = "dealerId";
    String dealerid;

    /**
     * Called when the activity is created where initial setting like Add layout, set TypeFace etc. are done.
     * @param savedInstanceState it consist of last munutes values
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);

        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf"); // font from assets: "assets/fonts/Roboto-Light.ttf

        setContentView(R.layout.forgot_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Reset Password</font>"));
        // getting all editText and textView Items by their IDs
        newpass = (EditText) findViewById(R.id.fnewpass);
        confpass = (EditText) findViewById(R.id.fconpass);
        bcancel = (Button) findViewById(R.id.fchcancel);
        bchange = (Button) findViewById(R.id.fchchange);
        // changing look of all editText items
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        newpass.setTypeface(font);
        confpass.setTypeface(font);
        newpass.setTransformationMethod(new PasswordTransformationMethod());
        confpass.setTransformationMethod(new PasswordTransformationMethod());

        // new BaseUrl class object for getting base url
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();

        // SharedPreference Declarations
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        session = new SessionManager(getApplicationContext());
        stat = sharedpreferences.getString(STATUS, null);
        dealerid = sharedpreferences.getString(DEALERID, null);
        utype = sharedpreferences.getString("utype", null);

        // onclick listener for reset button
        // all edit text values are checked for their validity then ChangePassForgot() function is called
        bchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View vi = getCurrentFocus();
                if (vi != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
                }
                if (confpass.getText().toString().length() > 0 && newpass.getText().toString().length() > 0) {
                    if (newpass.getText().toString().equalsIgnoreCase("1234")) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Change Password. Dont use  1234 to update password..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (!confpass.getText().toString().equals(newpass.getText().toString())) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Confirm Password Does Not Match..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        newpas = newpass.getText().toString().trim();
                        new ChangePassForgot().execute();
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Fill All The Fields..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // onclick listener for cancel button
        // if cancel button is clicked shared preferences are cleared and app moves to login screen
        bcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View vi = getCurrentFocus();
                if (vi != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
                }
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.clear();
                editor.commit();

                Intent i = new Intent(getApplicationContext(), login_activity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Called when the menu items are being created.
     * @param menu menu to add to action bar
     * return result of the super call
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }
    /**
     * Called when an options menu is selected and takes action on them
     * @param item type of menu items
     * return true else super part.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.clear();
                editor.commit();

                Intent ii = new Intent(getApplicationContext(), login_activity.class);
                startActivity(ii);
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Called when the device on-screen back button is pressed
     */
    @Override
    public void onBackPressed() {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();

        Intent ii = new Intent(getApplicationContext(), login_activity.class);
        startActivity(ii);
        finish();
    }
    /**
     * ChangePassForgot is a class for Asynchronous tasks.
     * It sends the new and confirm password to the server.
     * The data is sent in POST method.
     */
    private class ChangePassForgot extends AsyncTask < String,
            Void,
            String > {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(ForgotChangePassword.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }
        @Override
        protected String doInBackground(String...params) {
            status = null;
            mess = null;
            try {
                // Create a new HttpClient and Post Header
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(baseurl + getResources().getString(R.string.Fchng));
                //Post Data
                nameValuePairs = new ArrayList < > (5);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.DEID), dealerid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.NPASS), newpass.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.RPASS), confpass.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.STP), "step2"));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                response = httpclient.execute(httppost);

                InputStream in = response.getEntity().getContent(); //Get the data in the entity
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                String result = sb.toString();

                Gson gson = new Gson();
                OTPDataClass otpdc = gson.fromJson(result, OTPDataClass.class);
                status = otpdc.getChangepassword().getStatus();
                mess = otpdc.getChangepassword().getSuccess();
                Toast toast = Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } catch (Exception e) {
                System.out.println("Exception : " + e.getMessage());
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            // no reply: the failure is shown, and the form and the stored dealer id stay for a retry
            if (mess == null) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            try {
                // the server message is shown in a toast
                Toast toast = Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                //shared preferences are cleared
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.clear();
                editor.commit();
                // after a short delay the user is logged out and sent to login if the change succeeded
                new CountDownTimer(2000, 1000) {
                    public void onFinish() {
                        if ("1".equalsIgnoreCase(status)) {
                            session.logoutUser();
                            Intent ii = new Intent(getApplicationContext(), login_activity.class);
                            startActivity(ii);
                            finish();
                        }
                    }
                    public void onTick(long millisUntilFinished) {
                        // millisUntilFinished    The amount of time until finished.
                    }
                }.start();
            } catch (Exception e) {

            }
            newpass.setText("");
            confpass.setText("");
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
