/*
 * Loads one dealer's saved details from the server, lets the user edit them, and posts the edited
 * form back. On create, GetData fetches the dealer by the id passed in the intent and fills the
 * form. While online, typing a six-digit pincode runs GetPincode, which fills a village list shown
 * in a sliding panel. Picking a village sets the ids that UpdateDealer sends after the form passes
 * validation and the user confirms. The three tasks and the UI handlers share activity fields: the
 * progress dialog, the form-value strings, the pincode and village ids, and the counter i that
 * holds back pincode lookups until GetData has filled the form.
 */
package com.fennolor.nkmrecharge;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.DealerDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the support action bar, so every action bar call goes through getSupportActionBar rather
 * than getActionBar.
 */
public class editdealer extends ActionBarActivity {

    SharedPreferences sharedpreferences;

    Button adreset, adsubimt;
    /**
     * suid (read from the stored mobile1), utype, deviceid and token are sent with the details and
     * update requests but not with the pincode lookup. pinid is the pincode id sent on update.
     * pincode is the six-digit text that GetPincode looks up.
     */
    String id, ssname, suid, pinid, pincode, districts, stateid, zoneid, deviceid, token;
    EditText adfirm, aupdisc, adfname, adlname, admno1, admno2, adaddress, adpin, spinvillage;
    ListView lvvillage;
    /**
     * dlid is the dealer id appended to the details and update URLs. citytaluka is the
     * village/post id that the update sends, and citytalukav is the village name shown in the
     * form.
     */
    String dlid, citytalukav, citytaluka, spinid, utype;
    /**
     * Parallel arrays from the last pincode lookup, one entry per village. Index k in each array
     * describes the same village, so a list pick at row k reads index k from each of them.
     */
    String[] city_taluka, pincode_id, districtarray, statearray, zonearray, vid, distri_idarray, stateidarray, zoneidarray;
    StringBuffer buffer;
    String baseurl;
    BaseUrl bu;
    ConnectionDetectorDealer cd;
    /**
     * Set in each onResume; it decides whether submit and the pincode watcher go online.
     */
    Boolean isInternetPresent = false;

    /**
     * One client and post object is shared by all three tasks, and each request assigns new ones
     * before it uses them.
     */
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    HttpResponse response;

    /**
     * GetData writes the server's values into the s-prefixed strings for its onPostExecute, and
     * UpdateDealer overwrites several of them with the form's text before sending. result holds
     * the details or update response; result1 holds the pincode response.
     */
    String sadfirm, saupdisc, sadfname, sadlname, sadmno1, sadmno2, sadaddress, sadpin, result, result1;

    /**
     * Each task stores its own progress dialog here in onPreExecute, and each onPostExecute
     * dismisses whichever dialog the field refers to at that moment.
     */
    ProgressDialog dialog = null;
    /**
     * Counts finished GetData runs and starts at 0. The pincode watcher reads it, and the loop in
     * GetPincode declares its own local i.
     */
    int i = 0;
    /**
     * Holds the confirm dialog first and then the update result dialog.
     */
    NiftyDialogBuilder dialogBuilder;
    /**
     * Sliding panel that holds the village list and its title row.
     */
    private SlidingUpPanelLayout mLayout;

    TextView name;
    String message, stitle;
    /** The pincode watcher that the last onResume added; the next onResume replaces it. */
    TextWatcher pinwatcher;

    /**
     * Sets up the views, reads the dealer id and the session values, configures the hidden panel,
     * and starts GetData. Submit and pincode handling are set later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the SERIF typeface for the whole app with the bundled Roboto Light font.
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        // Zero resources turn off the opening animation.
        overridePendingTransition(0, 0);
        // Keeps the keyboard closed when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.add_dealer_form);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        // Colours the title through an HTML font tag.
        setTitle(Html.fromHtml("<font color='#4f6273'>Edit Dealer</font>"));

        adreset = (Button) findViewById(R.id.badreset);
        adsubimt = (Button) findViewById(R.id.badsubmit);
        adfirm = (EditText) findViewById(R.id.eaddfirmname);
        aupdisc = (EditText) findViewById(R.id.eaddupfrontdiscount);
        adfname = (EditText) findViewById(R.id.eaddfname);
        adlname = (EditText) findViewById(R.id.eddlname);
        admno1 = (EditText) findViewById(R.id.eaddmno1);
        // Mobile 1 stays hidden, and the update request carries only mobile2.
        admno1.setVisibility(View.GONE);
        admno2 = (EditText) findViewById(R.id.eaddmno2);
        adaddress = (EditText) findViewById(R.id.eaddaddress);
        adpin = (EditText) findViewById(R.id.eaddpin);
        spinvillage = (EditText) findViewById(R.id.spinnerpost);
        lvvillage = (ListView) findViewById(R.id.listtradevilage);

        // dlid goes into both dealer URLs. getStringExtra returns null for an absent extra, so the
        // catches only handle failures thrown by the calls themselves.
        try {
            Intent in = getIntent();
            dlid = in.getStringExtra("dealer_id");
        } catch (NullPointerException e) {
            dlid = "";
        } catch (Exception e) {
            dlid = "";
        }

        // The session is read from the private "nkmrecharge" preferences. name and mobile1 default
        // to null, while deviceid and token default to an empty string.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        ssname = sp.getString("name", null);
        suid = sp.getString("mobile1", null);
        utype = sp.getString("usertype", null);
        deviceid = sp.getString("deviceid", "");
        token = sp.getString("token", "");

        // The prefix that every request URL is built on.
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layouttrade);
        name = (TextView) findViewById(R.id.nametrade);
        // The panel starts hidden. The village field or a finished lookup moves it to ANCHORED,
        // which the next line places at 0.6 of the layout's height.
        mLayout.setPanelState(PanelState.HIDDEN);

        mLayout.setAnchorPoint(0.6f);

        // Both callbacks are empty; only the panel state is used elsewhere.
        mLayout.addPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {

            }
        });


        // Tapping the faded area outside the panel closes it.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(PanelState.HIDDEN);
            }
        });

        // Tapping the panel's title row also closes it.
        name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLayout.setPanelState(PanelState.HIDDEN);
            }
        });

        // Opens the village list panel and hides the keyboard. The list holds whatever the last
        // pincode lookup returned, or nothing if no lookup has run or the last one failed.
        spinvillage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lvvillage.setVisibility(View.VISIBLE);

                // The title row is reused as the heading of the village list.
                name.setText("Select Village/Post");
                mLayout.setPanelState(PanelState.ANCHORED);

                View view = editdealer.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) editdealer.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Starts before the first onResume adds the pincode watcher. Because i is still 0, the
        // saved pincode that GetData fills in does not trigger a lookup.
        new GetData().execute();

        // The reset button becomes Cancel and closes the screen without sending anything.
        adreset.setText("Cancel");

        adreset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editdealer.this.finish();

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Connectivity is checked once for each resume. The choice made here decides the submit
        // and pincode behaviour until the next onResume, even if the network changes in between:
        // the pincode watcher of the last resume is removed before this one's is added.
        adpin.removeTextChangedListener(pinwatcher);
        // Built on the application context so the detector does not hold this activity.
        cd = new ConnectionDetectorDealer(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {

            // A new submit listener replaces the previous one on each resume.
            adsubimt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    View view = editdealer.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) editdealer.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // The checks run in order, and only the first failure shows: it focuses its
                    // field and shows its toast. For example, with both firm name and last name
                    // empty, only the firm name message appears.
                    if (adfirm.getText().toString().length() <= 0) {
                        adfirm.requestFocus();
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Insert Firm Name..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else if (adfname.getText().toString().length() <= 0) {
                        adfname.requestFocus();
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Insert First Name..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else if (adlname.getText().toString().length() <= 0) {
                        adlname.requestFocus();
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Insert Last Name..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else if (admno2.getText().toString().length() >= 1
                            && admno2.getText().toString().length() <= 9) {
                        // mobile 2 is optional, but if given it must be a full number
                        admno2.requestFocus();
                        // For example, 98765 (five digits) is rejected here, while an empty field
                        // or one of ten or more characters passes this check.
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Insert Valid Mobile Number 2..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (aupdisc.getText().toString().length() <= 0) {
                        // Only emptiness is checked; the discount text is sent as typed.
                        aupdisc.requestFocus();
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Insert Upfront Discount..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else if (adaddress.getText().toString().length() <= 0) {
                        adaddress.requestFocus();
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Insert Address 1..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else if (adpin.getText().toString().length() <= 5) {
                        // A pincode needs at least six characters: 56001 (five) is rejected and
                        // 560001 (six) passes. Longer text is not rejected here.
                        adpin.requestFocus();
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Insert Pincode..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (spinvillage.getText().toString().length() <= 0) {
                        // The village text comes from GetData or from a pick in the village list.
                        spinvillage.requestFocus();
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Select Your Village/Post..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {

                        // Nothing is sent until Yes is pressed; No only closes the dialog.
                        dialogBuilder = NiftyDialogBuilder.getInstance(editdealer.this);
                        dialogBuilder.withTitle("Edit Dealer")
                                .withTitleColor("#ffffff")
                                .withDividerColor("#11000000")
                                .withMessage("Are You Sure You Want to Edit This Dealer ?")
                                .withMessageColor("#4e4e4e")
                                .isCancelableOnTouchOutside(false)
                                .withDuration(700)
                                .withEffect(Effectstype.Slidetop)
                                .withButton1Text("Yes")
                                .withButton2Text("No")
                                .setButton1Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Starts the update. dialogBuilder is shared with the
                                        // result dialog, so it is dismissed right away, before
                                        // UpdateDealer reuses the instance.
                                        new UpdateDealer().execute();
                                        dialogBuilder.dismiss();

                                    }
                                })
                                .setButton2Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogBuilder.dismiss();
                                    }
                                })
                                .show();
                    }
                }

            });

            // The watcher is kept in pinwatcher in the same expression, so the next onResume can
            // remove exactly this one.
            adpin.addTextChangedListener(pinwatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    // i stays 0 until GetData has filled in the saved pincode
                    if (s.length() == 6 && i > 0) {
                        // Saved for GetPincode's background request. The check above needs exactly
                        // six characters, so typing the sixth digit starts a lookup, while a
                        // seven-character paste does not.
                        pincode = adpin.getText().toString();
                        new GetPincode().execute();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
        } else {

            // Offline, submit runs no validation and only asks for internet.
            adsubimt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            });

            // Shown once on each resume that finds no connection.
            Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            adpin.addTextChangedListener(pinwatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    // No lookup starts offline. There is no i check here, so the saved pincode
                    // that GetData fills in also shows this toast when it is six characters long.
                    if (s.length() == 6) {
                        pincode = adpin.getText().toString();
                        Toast toast1 = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
                        toast1.setGravity(Gravity.CENTER, 0, 0);
                        toast1.show();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
        }

    }

    /**
     * The first press on home hides an open panel; a press while it is hidden closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mLayout.getPanelState() != PanelState.HIDDEN) {
                mLayout.setPanelState(PanelState.HIDDEN);
            } else {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back also closes the panel first and only leaves the screen when the panel is already
        // hidden.
        if (mLayout.getPanelState() != PanelState.HIDDEN) {
            mLayout.setPanelState(PanelState.HIDDEN);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A request still running when the screen goes must not leave its dialog on a gone window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Sends the edited form to the update endpoint with the dealer id in the path, then shows the
     * server's text in a dialog.
     */
    private class UpdateDealer extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Can be cancelled by touching outside. The task keeps running, and onPostExecute
            // still runs.
            dialog = ProgressDialog.show(editdealer.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);

            // The text fields are copied here on the UI thread. The upfront discount and the
            // pincode are not copied; doInBackground reads them from their views.
            sadfirm = adfirm.getText().toString();
            sadfname = adfname.getText().toString();
            sadlname = adlname.getText().toString();
            sadmno2 = admno2.getText().toString();
            sadaddress = adaddress.getText().toString();
            // A failed request leaves result null instead of the dealer details left in it.
            result = null;
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                httpclient = new DefaultHttpClient();
                // The URL is the base, then the dlupdt resource, then "/", then the dealer id.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.dlupdt) + "/" + dlid);

                // Thirteen pairs are added; 14 is only the list's starting capacity.
                nameValuePairs = new ArrayList<>(14);

                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair("upfront_discount", aupdisc.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("firm_name", sadfirm));
                nameValuePairs.add(new BasicNameValuePair("mobile2", sadmno2));
                nameValuePairs.add(new BasicNameValuePair("first_name", sadfname));
                nameValuePairs.add(new BasicNameValuePair("last_name", sadlname));
                nameValuePairs.add(new BasicNameValuePair("address1", sadaddress));
                // pinid and village_post_id are the values GetData loaded, unless a village has
                // been picked from the list since then. The typed pincode is sent as it stands
                // next to them.
                nameValuePairs.add(new BasicNameValuePair("pincode_id", pinid));
                nameValuePairs.add(new BasicNameValuePair("pincode", adpin.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("village_post_id", citytaluka));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // The body is read whatever the status code, so an error page also ends up in
                // result.
                response = httpclient.execute(httppost);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                // Each line gets "\n" added back, so result ends with a newline; the dialog trims
                // it.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                result = sb.toString();

                // Removes each span from "<" up to the next ">". For example, "<b>Dealer
                // Updated</b>\n" becomes "Dealer Updated\n".
                result = result.replaceAll("\\<[^>]*>", "");


            } catch (Exception e) {
                // Failures are only printed. result keeps whatever it had reached, which is null
                // if the request or the read failed.
                System.out.println("Exception : " + e.getMessage());

            }
            // The outcome reaches onPostExecute through the result field, not through this return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // If the request failed before result was set, result is null: the dialog says the
            // request failed, and its OK leaves the form open as typed.
            try {
                // Only button 2 is set, so the result dialog has a single OK button.
                dialogBuilder = NiftyDialogBuilder.getInstance(editdealer.this);
                dialogBuilder
                        .withTitleColor("#ffffff")
                        .withDividerColor("#11000000")
                        .withMessage(result == null ? getResources().getString(R.string.reqfail) : result.trim())
                        .withMessageColor("#4e4e4e")
                        .isCancelableOnTouchOutside(false)
                        .withDuration(700)
                        .withEffect(Effectstype.Fliph)
                        .withButton2Text("OK")
                        .setButton2Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The comparison uses the trimmed text and ignores case. Any other
                                // message closes the screen, for example "Dealer Updated".
                                dialogBuilder.dismiss();

                                // stay on the form so the number can be corrected, or sent again
                                if (result == null || result.trim().equalsIgnoreCase("This Mobile Number is Already Registered..!")) {

                                } else {
                                    finish();
                                }
                            }
                        })
                        .show();
            } catch (Exception e) {

            }
            // This is outside the try, so the progress dialog is dismissed even when building the
            // result dialog fails.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }

    /**
     * Shows one row per village name from city_taluka, and the list view uses the same row for its
     * normal and drop-down views.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Inflates a new row on every call instead of reusing convertView. Each call also sets the
         * list's item click listener again; every one of these listeners does the same work, so
         * the last one set handles taps.
         */
        public View getCustomView(int position, View convertView, final ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.custom_spinner, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.sub_text_seen);
            main_text.setText(city_taluka[position]);
            lvvillage.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A pick at row k reads index k of the parallel arrays. For row 2, citytaluka
                    // becomes vid[2] and pinid becomes pincode_id[2], and these are the ids the
                    // update sends.
                    citytaluka = vid[position];
                    pinid = pincode_id[position];
                    districts = distri_idarray[position];
                    stateid = stateidarray[position];
                    zoneid = zoneidarray[position];

                    // Fills the village field, which satisfies the last submit check.
                    spinvillage.setText(city_taluka[position]);

                    if (mLayout != null) {
                        if (mLayout.getPanelState() != PanelState.HIDDEN) {
                            mLayout.setPanelState(PanelState.HIDDEN);
                        }
                    }
                }
            });

            return mySpinner;
        }
    }

    /**
     * Fetches the dealer's details as JSON, maps them with Gson onto DealerDataClass, and fills
     * the form from the copied values.
     */
    private class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = ProgressDialog.show(editdealer.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                httpclient = new DefaultHttpClient();
                // The URL is the base, then the dldtl resource, then "/", then the dealer id.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.dldtl) + "/" + dlid);

                nameValuePairs = new ArrayList<>(4);

                // Only the four session values are sent; the dealer is chosen by the URL path.
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                result = sb.toString();

                Gson gson = new Gson();
                DealerDataClass ddc;
                // A parse failure or a missing dealers object jumps to the catch, leaving only the
                // fields assigned before that point.
                ddc = gson.fromJson(result, DealerDataClass.class);

                sadfirm = ddc.getDealers().getFirm_name();
                sadfname = ddc.getDealers().getContact_person_first_name();
                sadlname = ddc.getDealers().getContact_person_last_name();
                saupdisc = ddc.getDealers().getUpfront_discount();
                sadmno2 = ddc.getDealers().getMobile2();
                sadaddress = ddc.getDealers().getAddress1();
                sadpin = ddc.getDealers().getPincode();

                // These ids stay the ones the update sends unless a village is picked from the
                // list later.
                pinid = ddc.getDealers().getPincode_id();
                citytaluka = ddc.getDealers().getVillage_post_id();
                citytalukav = ddc.getDealers().getVillage_post();

            } catch (Exception e) {
                System.out.println("Exception : " + e.getMessage());

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Each field is set in its own try, so one failure does not keep the other fields
            // empty.
            try {
                adfirm.setText(sadfirm);
            } catch (Exception e) {

            }
            try {
                adfname.setText(sadfname);
            } catch (Exception e) {

            }
            try {
                adlname.setText(sadlname);
            } catch (Exception e) {

            }
            try {
                aupdisc.setText(saupdisc);
            } catch (Exception e) {

            }
            try {

                admno2.setText(sadmno2);
            } catch (Exception e) {

            }
            try {
                adaddress.setText(sadaddress);
            } catch (Exception e) {

            }
            try {
                // Setting the pincode fires the pincode watcher that onResume added; i is still 0
                // at this point.
                adpin.setText(sadpin);
            } catch (Exception e) {

            }
            try {
                spinvillage.setText(citytalukav);
            } catch (Exception e) {

            }

            // i is raised only after the saved pincode has been set, so that text did not start a
            // lookup. From now on, any edit that brings the pincode to six characters does. It is
            // raised even when the fetch failed.
            i++;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Sends the pincode to the village search endpoint, turns the village_posts array into the
     * parallel arrays, and puts them in the list, opening the panel when there is at least one
     * village.
     */
    private class GetPincode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = ProgressDialog.show(editdealer.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
            // The villages of the last lookup go, so none of them is picked for this pincode.
            city_taluka = null;
            // Empties the visible list while the lookup runs.
            lvvillage.setAdapter(null);

            View view = editdealer.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) editdealer.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                httpclient = new DefaultHttpClient();
                // Unlike the dealer requests, this one carries only the pincode and no session
                // values.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.vilsea));

                nameValuePairs = new ArrayList<>(1);

                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.vilpin), pincode));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                response = httpclient.execute(httppost);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                result1 = sb.toString();

                try {

                    JSONObject json = new JSONObject(result1);
                    ArrayList<String> aa1 = new ArrayList<String>();
                    JSONArray dataArray = json.getJSONArray("village_posts");
                    // All nine arrays take the length of village_posts, so one index refers to the
                    // same village in each of them.
                    city_taluka = new String[dataArray.length()];
                    pincode_id = new String[dataArray.length()];
                    districtarray = new String[dataArray.length()];
                    statearray = new String[dataArray.length()];
                    zonearray = new String[dataArray.length()];
                    vid = new String[dataArray.length()];
                    distri_idarray = new String[dataArray.length()];
                    stateidarray = new String[dataArray.length()];
                    zoneidarray = new String[dataArray.length()];

                    // This i is local to the loop and leaves the field counter untouched.
                    for (int i = 0; i < dataArray.length(); i++) {

                        city_taluka[i] = dataArray.getJSONObject(i).getString("name");
                        vid[i] = dataArray.getJSONObject(i).getString("id");
                        pincode_id[i] = dataArray.getJSONObject(i).getString("pincode_id");
                        districtarray[i] = dataArray.getJSONObject(i).getString("district");
                        statearray[i] = dataArray.getJSONObject(i).getString("state");
                        zonearray[i] = dataArray.getJSONObject(i).getString("zone");
                        distri_idarray[i] = dataArray.getJSONObject(i).getString("district_id");
                        stateidarray[i] = dataArray.getJSONObject(i).getString("state_id");
                        zoneidarray[i] = dataArray.getJSONObject(i).getString("zone_id");

                    }
                } catch (JSONException e) {
                    System.out.println("JSONException : " + e.getMessage());
                }

            } catch (Exception e) {
                System.out.println("Exception : " + e.getMessage());

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {


            try {

                // When the lookup or JSON parse failed, city_taluka stays null. A null array makes
                // the adapter throw, and the catch below tells the user the request failed.
                MyAdapter ad = new MyAdapter(editdealer.this, R.layout.custom_spinner, city_taluka);
                lvvillage.setAdapter(ad);

                // A response with zero villages builds an empty adapter, so the list stays empty
                // and the panel does not open.
                if (ad.getCount() > 0) {

                    // After 200 ms, a simulated tap on the village field opens the panel and hides
                    // the keyboard, as a user tap would.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            spinvillage.performClick();
                        }
                    }, 200);
                }
            } catch (Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            // Runs after both the success and failure paths, so the progress dialog always closes.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }

}
