/*
 * Adds a dealer under the signed-in distributor: the fields that editdealer edits, with mobile 1,
 * on the same form (add_dealer_form) and with the same village/post lookup by pincode. The server's
 * reply is shown in a dialog; OK opens MyDealers again, unless the mobile is already registered.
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
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields carry state between the steps of the form. GetPincode fills the three parallel
 * arrays, the list click copies one entry into citytaluka and pinid, and CreateDealer sends those
 * values. Both tasks reuse dialog, nameValuePairs, the result strings and the HTTP fields, so
 * dialog always refers to the most recently shown progress dialog.
 */
public class adddealer extends ActionBarActivity {

    Button adreset, adsubimt;
    EditText adfirm, aupdisc, adfname, adlname, admno1, admno2, adaddress, adpin, spinvillage;
    ListView lvvillage;
    TextView name;
    /**
     * suid, utype, deviceid and token are read once in onCreate and go with each create request.
     * citytaluka and pinid stay null until a village row is tapped, and reset sets them back to
     * null.
     */
    String suid, utype, deviceid, token, baseurl, pincode, pinid, citytaluka, result, result1;
    /**
     * GetPincode fills these three arrays from the same reply entries, so index i of each array
     * describes the same village/post and matches row i of lvvillage.
     */
    String[] city_taluka, vid, pincode_id;
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    HttpResponse response;
    ProgressDialog dialog = null;
    NiftyDialogBuilder dialogBuilder;
    SlidingUpPanelLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        overridePendingTransition(0, 0);
        // The keyboard stays closed when the form opens, even though the first field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.add_dealer_form);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Add Dealer</font>"));

        adreset = (Button) findViewById(R.id.badreset);
        adsubimt = (Button) findViewById(R.id.badsubmit);
        adfirm = (EditText) findViewById(R.id.eaddfirmname);
        aupdisc = (EditText) findViewById(R.id.eaddupfrontdiscount);
        adfname = (EditText) findViewById(R.id.eaddfname);
        adlname = (EditText) findViewById(R.id.eddlname);
        admno1 = (EditText) findViewById(R.id.eaddmno1);
        admno2 = (EditText) findViewById(R.id.eaddmno2);
        adaddress = (EditText) findViewById(R.id.eaddaddress);
        adpin = (EditText) findViewById(R.id.eaddpin);
        spinvillage = (EditText) findViewById(R.id.spinnerpost);
        lvvillage = (ListView) findViewById(R.id.listtradevilage);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layouttrade);
        name = (TextView) findViewById(R.id.nametrade);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        // The signed-in user's mobile1 is read with a null default and becomes the first pair of
        // the create request.
        suid = sp.getString("mobile1", null);
        utype = sp.getString("usertype", null);
        deviceid = sp.getString("deviceid", "");
        token = sp.getString("token", "");
        baseurl = new BaseUrl().getBase_urllink();

        // The village panel starts hidden. The ANCHORED state, set by the village field's click,
        // opens it only to the 0.6 anchor point instead of full height.
        mLayout.setPanelState(PanelState.HIDDEN);
        mLayout.setAnchorPoint(0.6f);
        // This one listener closes the panel both when the faded area outside it is tapped and
        // when its title is tapped.
        View.OnClickListener hide = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(PanelState.HIDDEN);
            }
        };
        mLayout.setFadeOnClickListener(hide);
        name.setOnClickListener(hide);
        // The village field acts as a picker: tapping it only retitles and anchors the panel, and
        // its text is filled by the list click.
        spinvillage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name.setText("Select Village/Post");
                mLayout.setPanelState(PanelState.ANCHORED);
            }
        });
        // position indexes all three arrays, so the id, pincode id and name stored here always
        // come from one reply entry. When a lookup fails the list is emptied, so no click can
        // reach older vid or pincode_id values left behind.
        lvvillage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                citytaluka = vid[position];
                pinid = pincode_id[position];
                spinvillage.setText(city_taluka[position]);
                mLayout.setPanelState(PanelState.HIDDEN);
            }
        });

        // A lookup starts on every change that leaves exactly six characters, for example typing
        // the sixth digit of 411001 or replacing one digit of a full pincode. At five or seven
        // characters nothing is fetched and the earlier village list stays.
        adpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    pincode = s.toString();
                    // When offline, online() has already shown the internet toast, so the lookup
                    // is simply skipped.
                    if (online()) {
                        new GetPincode().execute();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        adreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All inputs are cleared, including the village text. The picked ids are held
                // outside the fields, so they are nulled separately.
                for (EditText e : new EditText[]{adfirm, aupdisc, adfname, adlname, admno1, admno2, adaddress, adpin, spinvillage}) {
                    e.setText("");
                }
                citytaluka = pinid = null;
            }
        });

        adsubimt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order and stop at the first failure, which takes focus
                // and shows a toast. The request is sent only when every check passes and online()
                // finds a connection.
                if (adfirm.getText().toString().length() <= 0) {
                    refuse(adfirm, "Please Insert Firm Name..!");
                } else if (adfname.getText().toString().length() <= 0) {
                    refuse(adfname, "Please Insert First Name..!");
                } else if (adlname.getText().toString().length() <= 0) {
                    refuse(adlname, "Please Insert Last Name..!");
                } else if (admno1.getText().toString().length() != 10) {
                    refuse(admno1, "Please Insert Valid Mobile Number 1..!");
                } else if (admno2.getText().toString().length() >= 1 && admno2.getText().toString().length() <= 9) {
                    refuse(admno2, "Please Insert Valid Mobile Number 2..!");
                } else if (aupdisc.getText().toString().length() <= 0) {
                    refuse(aupdisc, "Please Insert Upfront Discount..!");
                } else if (adaddress.getText().toString().length() <= 0) {
                    refuse(adaddress, "Please Insert Address 1..!");
                } else if (adpin.getText().toString().length() <= 5) {
                    refuse(adpin, "Please Insert Pincode..!");
                } else if (spinvillage.getText().toString().length() <= 0) {
                    refuse(spinvillage, "Please Select Your Village/Post..!");
                } else if (online()) {
                    new CreateDealer().execute();
                }
            }
        });
    }

    /**
     * Returns the connection state from ConnectionDetectorDealer. When there is no connection it
     * also shows a centred toast, so callers only need to test the result.
     */
    boolean online() {
        if (new ConnectionDetectorDealer(getApplicationContext()).isConnectingToInternet()) {
            return true;
        }
        Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return false;
    }

    /**
     * Focus moves to the failing field first, then the message shows as a long toast in the centre
     * of the screen.
     */
    void refuse(EditText field, String message) {
        field.requestFocus();
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The up arrow goes through onBackPressed, so an open village panel is closed before the form
     * is left.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the panel in any state other than HIDDEN. The activity finishes only when
        // the panel is already hidden.
        if (mLayout.getPanelState() != PanelState.HIDDEN) {
            mLayout.setPanelState(PanelState.HIDDEN);
        } else {
            finish();
        }
    }

    /** Posts the fields and returns the reply text (null when the request failed). */
    String post(String url, List<NameValuePair> pairs) {
        try {
            // A new client is built on each call. It is stored in the shared httpclient, httppost
            // and response fields, which the next call overwrites.
            httpclient = new DefaultHttpClient();
            httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(pairs));
            response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            // The reply is read as UTF-8 text, line by line. Each line gets a "\n" appended, so a
            // reply of OK comes back as "OK\n", and CreateDealer trims it.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure in encoding, sending or reading is printed and returned as null, so
            // callers must check for null before use.
            System.out.println("Exception : " + e.getMessage());
            return null;
        }
    }

    /**
     * The submit request runs off the UI thread. onPreExecute copies the form text on the UI
     * thread first, so doInBackground never reads the views.
     */
    private class CreateDealer extends AsyncTask<String, Void, String> {
        String firm, disc, fname, lname, mno1, mno2, address, pin;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The indeterminate progress dialog stays up until onPostExecute dismisses it,
            // whatever the result.
            dialog = ProgressDialog.show(adddealer.this, "", "Please Wait...", true);
            firm = adfirm.getText().toString();
            disc = aupdisc.getText().toString();
            fname = adfname.getText().toString();
            lname = adlname.getText().toString();
            mno1 = admno1.getText().toString();
            mno2 = admno2.getText().toString();
            address = adaddress.getText().toString();
            pin = adpin.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {
            // Fourteen pairs are sent. Besides the copied form text they include the picked
            // citytaluka and pinid, which are null if no row has been tapped since the last reset,
            // and the stored device id and token.
            nameValuePairs = new ArrayList<>(15);
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
            nameValuePairs.add(new BasicNameValuePair("upfront_discount", disc));
            nameValuePairs.add(new BasicNameValuePair("firm_name", firm));
            nameValuePairs.add(new BasicNameValuePair("mobile1", mno1));
            nameValuePairs.add(new BasicNameValuePair("mobile2", mno2));
            nameValuePairs.add(new BasicNameValuePair("first_name", fname));
            nameValuePairs.add(new BasicNameValuePair("last_name", lname));
            nameValuePairs.add(new BasicNameValuePair("address1", address));
            nameValuePairs.add(new BasicNameValuePair("pincode_id", pinid));
            nameValuePairs.add(new BasicNameValuePair("pincode", pin));
            nameValuePairs.add(new BasicNameValuePair("village_post_id", citytaluka));
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
            result = post(baseurl + getResources().getString(R.string.adddl), nameValuePairs);
            // Anything shaped like a tag is removed and the result is trimmed, so "<p>Done</p>\n"
            // becomes "Done". A null reply stays null.
            return result == null ? null : result.replaceAll("\\<[^>]*>", "").trim();
        }

        @Override
        protected void onPostExecute(final String s) {
            dialog.dismiss();
            // A null result means post failed. Only a toast appears, and the form keeps what was
            // typed.
            if (s == null) {
                Toast.makeText(getApplicationContext(), "Server Not Responding..!", Toast.LENGTH_LONG).show();
                return;
            }
            dialogBuilder = NiftyDialogBuilder.getInstance(adddealer.this);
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
                                // MyDealers. CLEAR_TOP removes activities above an existing
                                // MyDealers, and finish() closes this form as well.
                                Intent i = new Intent(getApplicationContext(), MyDealers.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        }
                    })
                    .show();
        }
    }

    /** Fetches the villages/posts of the pincode and opens the list to pick one. */
    private class GetPincode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(adddealer.this, "", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... params) {
            // The shared nameValuePairs is replaced by a single pair carrying the six-character
            // pincode saved by the watcher.
            nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.vilpin), pincode));
            result1 = post(baseurl + getResources().getString(R.string.vilsea), nameValuePairs);
            try {
                // The reply must be an object holding an array under the R.string.vils key, and
                // each entry must have name, id and pincode_id. Any exception, such as a null or
                // non-JSON reply or a missing key, ends in the catch.
                JSONArray all = new JSONObject(result1).getJSONArray(getResources().getString(R.string.vils));
                city_taluka = new String[all.length()];
                vid = new String[all.length()];
                pincode_id = new String[all.length()];
                for (int i = 0; i < all.length(); i++) {
                    city_taluka[i] = all.getJSONObject(i).getString("name");
                    vid[i] = all.getJSONObject(i).getString("id");
                    pincode_id[i] = all.getJSONObject(i).getString("pincode_id");
                }
            } catch (Exception e) {
                // Only city_taluka is replaced with an empty array. That is enough to leave the
                // list with no rows to tap.
                city_taluka = new String[0];
            }
            // The result reaches onPostExecute through the shared arrays, not through the return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            // The adapter is replaced after every lookup, so an empty result also clears the
            // villages of an earlier pincode. Each row uses custom_spinner, with the text shown in
            // sub_text_seen.
            lvvillage.setAdapter(new ArrayAdapter<String>(adddealer.this, R.layout.custom_spinner, R.id.sub_text_seen, city_taluka));
            if (city_taluka.length > 0) {
                // Only when villages came back, the village field is clicked 200 ms later on the
                // UI thread, which opens the panel just as a tap would.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinvillage.performClick();
                    }
                }, 200);
            }
        }
    }
}
