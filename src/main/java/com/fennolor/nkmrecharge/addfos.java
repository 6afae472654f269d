/*
 * Adds a FOS account under the signed-in user: the fields that myfos lists (title, first and last
 * name, mobile, username) and the password it logs in with. The server's reply is shown in a
 * dialog; OK opens myfos again, unless the mobile is already registered.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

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
 * onPreExecute copies the form into the activity fields stitle to spass, and doInBackground reads
 * those copies. result, dialog and the HTTP fields are shared by every submit, so each new run
 * overwrites the previous run's values.
 */
public class addfos extends ActionBarActivity {

    Button breset, bsubmit;
    EditText etitle, efname, elname, emno, euname, epass;
    /**
     * suid, utype, deviceid and token come from the "nkmrecharge" preferences in onCreate. suid
     * and utype default to null, while deviceid and token default to an empty string.
     */
    String suid, utype, deviceid, token, baseurl, result;
    /**
     * These hold the text of the last submit, copied on the UI thread just before the request
     * runs.
     */
    String stitle, sfname, slname, smno, suname, spass;
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    HttpResponse response;
    ProgressDialog dialog = null;
    NiftyDialogBuilder dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        overridePendingTransition(0, 0);
        setContentView(R.layout.add_fos_form);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Add Fos</font>"));

        breset = (Button) findViewById(R.id.bfosreset);
        bsubmit = (Button) findViewById(R.id.bfossubmit);
        etitle = (EditText) findViewById(R.id.efostitle);
        efname = (EditText) findViewById(R.id.efosfname);
        elname = (EditText) findViewById(R.id.efoslname);
        emno = (EditText) findViewById(R.id.efosmno);
        euname = (EditText) findViewById(R.id.efosuname);
        epass = (EditText) findViewById(R.id.efospass);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = sp.getString("mobile1", null);
        utype = sp.getString("usertype", null);
        deviceid = sp.getString("deviceid", "");
        token = sp.getString("token", "");
        baseurl = new BaseUrl().getBase_urllink();

        // Only the six fields are cleared. The copies in stitle to spass keep their values until
        // the next submit replaces them.
        breset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (EditText e : new EditText[]{etitle, efname, elname, emno, euname, epass}) {
                    e.setText("");
                }
            }
        });

        bsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title, names, mobile and username are judged after trimming, so a field of only
                // spaces is refused and " 9876543210 " counts as ten characters. The password is
                // neither trimmed nor checked for spaces, so a password made only of spaces
                // passes.
                if (etitle.getText().toString().trim().length() <= 0) {
                    refuse(etitle, "Please Insert Title..!");
                } else if (efname.getText().toString().trim().length() <= 0) {
                    refuse(efname, "Please Insert First Name..!");
                } else if (elname.getText().toString().trim().length() <= 0) {
                    refuse(elname, "Please Insert Last Name..!");
                } else if (emno.getText().toString().trim().length() != 10) {
                    refuse(emno, "Please Insert Valid Mobile Number..!");
                } else if (euname.getText().toString().trim().length() <= 0) {
                    refuse(euname, "Please Insert Username..!");
                } else if (epass.getText().toString().length() <= 0) {
                    refuse(epass, "Please Insert Password..!");
                } else if (!new ConnectionDetectorDealer(getApplicationContext()).isConnectingToInternet()) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    new CreateFos().execute();
                }
            }
        });
    }

    void refuse(EditText field, String message) {
        field.requestFocus();
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the form at once; unlike adddealer, there is no panel to close
            // first.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class CreateFos extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The indeterminate progress dialog opens before the values are copied, and it stays
            // until onPostExecute dismisses it.
            dialog = ProgressDialog.show(addfos.this, "", "Please Wait...", true);
            // These are trimmed the same way as in the checks, so the values sent match what
            // passed validation. The password is copied as typed.
            stitle = etitle.getText().toString().trim();
            sfname = efname.getText().toString().trim();
            slname = elname.getText().toString().trim();
            smno = emno.getText().toString().trim();
            suname = euname.getText().toString().trim();
            spass = epass.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {
            // result is reset first so that a failed request returns null rather than the reply
            // from an earlier submit.
            result = null;
            try {
                httpclient = new DefaultHttpClient();
                // A new client is built for each submit and stored in the shared httpclient and
                // httppost fields.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.addfos));
                // Ten pairs are sent: user id, type, device id and token first, then the six
                // copied form values.
                nameValuePairs = new ArrayList<NameValuePair>(10);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                nameValuePairs.add(new BasicNameValuePair("title", stitle));
                nameValuePairs.add(new BasicNameValuePair("first_name", sfname));
                nameValuePairs.add(new BasicNameValuePair("last_name", slname));
                nameValuePairs.add(new BasicNameValuePair("mobile1", smno));
                nameValuePairs.add(new BasicNameValuePair("username", suname));
                nameValuePairs.add(new BasicNameValuePair("password", spass));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                InputStream is = response.getEntity().getContent();
                // The reply is read as UTF-8 text, line by line, with each line joined back using
                // "\n" before cleaning.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                // Tag-shaped text is removed and the result is trimmed, so "<p>Done</p>\n" becomes
                // "Done".
                result = sb.toString().replaceAll("\\<[^>]*>", "").trim();
            } catch (Exception e) {
                // The exception is only printed. result stays null, which onPostExecute reports as
                // no server response.
                System.out.println("Exception : " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String s) {
            dialog.dismiss();
            // A null result gives a toast only, and the form keeps what was typed.
            if (s == null) {
                Toast.makeText(getApplicationContext(), "Server Not Responding..!", Toast.LENGTH_LONG).show();
                return;
            }
            dialogBuilder = NiftyDialogBuilder.getInstance(addfos.this);
            // The dialog cannot be closed by tapping outside it, so OK is the only way to go on.
            dialogBuilder
                    .withTitleColor("#ffffff")
                    .withDividerColor("#11000000")
                    .withMessage(s)
                    .withMessageColor("#4e4e4e")
                    .isCancelableOnTouchOutside(false)
                    .withDuration(700)
                    .withEffect(Effectstype.Fliph)
                    .withButton2Text("OK")
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            // stay on the form so the number can be corrected
                            if (!s.equalsIgnoreCase("This Mobile Number is Already Registered..!")) {
                                // Any other reply, including error text from the server, leads to
                                // myfos. CLEAR_TOP removes activities above an existing myfos, and
                                // finish() closes this form too.
                                Intent i = new Intent(getApplicationContext(), myfos.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        }
                    })
                    .show();
        }
    }
}
