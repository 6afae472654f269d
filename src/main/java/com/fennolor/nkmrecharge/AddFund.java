/*
 * Moves funds to a chosen dealer's wallet in a recharge app, using two form-encoded POST requests
 * to the server. On start, GetDealers loads the dealer list into parallel arrays and binds it to a
 * sliding-panel ListView. Picking a row fills the dealer, the available balance and the discount
 * rate. Typing the received amount fills the refill amount for the "normal" wallet. Pressing
 * submit checks the fields in order and starts SendPrimReq, which shows the server's reply in a
 * dialog, clears the form and reloads the dealers so their balances are current. Both tasks share
 * one progress dialog field and the fragment's form state.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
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
 * The fragment keeps all form and network state in instance fields, so both AsyncTasks and the
 * listeners read and write the same values.
 */
public class AddFund extends Fragment {


    /**
     * Creates the fragment with no arguments; everything it needs comes from SharedPreferences and
     * the server.
     */
    public static AddFund newInstance() {
        return new AddFund();
    }

    //sharedpreferences
    String suid, utype, deviceid, token;
    //sharedpreferences

    Button primadd, breset;
    /**
     * Supplies the server base URL; each request appends a path from string resources to it.
     */
    BaseUrl bu;
    String resultforconfirm;
    NiftyDialogBuilder dialogBuilder;
    /**
     * The plain fields serve the dealer-list request and the "2" fields serve the submit request,
     * so the two tasks do not overwrite each other's client, request or parameters.
     */
    HttpResponse response, response2;
    HttpClient httpclient, httpclient2;
    HttpPost httppost, httppost2;
    List<NameValuePair> nameValuePairs, nameValuePairs2;
    String result, responses;
    /**
     * Shared by both tasks: each task's onPreExecute assigns it and its onPostExecute dismisses
     * it.
     */
    ProgressDialog dialog = null;
    Boolean isInternetPresent = false;
    ConnectionDetectorDealer cd;

    /**
     * eavailbal is only ever filled from the selected dealer's row; the user does not type a
     * balance into it.
     */
    EditText eremarks, eamntreceived, eamntrefill, eavailbal, etranspass, edealer;
    /**
     * Its visibility also acts as the mode flag: VISIBLE means the refill amount is required and
     * sent, GONE means express mode.
     */
    LinearLayout checklinid;
    RadioGroup rd;
    RadioButton pmy, pmn, rb;
    /**
     * swallettype is "normal" or "express" and picks which balance is shown; sdldiscount is the
     * selected dealer's upfront discount as text, used in the refill calculation.
     */
    String swallettype, sdealerid, sdldiscount;
    String poid;
    private MyAdapter postAdapter;
    String baseurl;
    ListView list;
    ListView lvpaymode;
    private SlidingUpPanelLayout mLayout;
    TextView name;
    /**
     * Parallel arrays indexed by dealer position in the server's "dealers" array; all share one
     * length so a list position maps to the same dealer in each.
     */
    String[] arid, arfirm_name, arbalance, arexpress_balance, armobile1;
    /**
     * Upfront discount percentage per dealer, taken as text and parsed only when the refill amount
     * is computed.
     */
    String[] updisc;
    TextInputLayout tnewpass;


    StringBuffer buffer, buffer2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the form, wires every listener, then starts loading dealers; the returned view
        // fills its parent.
        final View rootView = inflater.inflate(R.layout.addfund, container, false);

        primadd = (Button) rootView.findViewById(R.id.addsubmit);
        breset = (Button) rootView.findViewById(R.id.addcancel);
        edealer = (EditText) rootView.findViewById(R.id.adddealer);
        eremarks = (EditText) rootView.findViewById(R.id.addremarks);
        eamntreceived = (EditText) rootView.findViewById(R.id.addamntrec);
        eamntrefill = (EditText) rootView.findViewById(R.id.addamntref);
        checklinid = (LinearLayout) rootView.findViewById(R.id.refilllin);
        eavailbal = (EditText) rootView.findViewById(R.id.addavailablebalance);
        etranspass = (EditText) rootView.findViewById(R.id.addtranspass);
        tnewpass = (TextInputLayout) rootView.findViewById(R.id.addfundtextinputpass);

        Typeface c3 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf");

        etranspass.setTypeface(c3);
        tnewpass.setTypeface(c3);

        rd = (RadioGroup) rootView.findViewById(R.id.radioGroupPrimreq);
        pmy = (RadioButton) rootView.findViewById(R.id.radiopmy);
        pmn = (RadioButton) rootView.findViewById(R.id.radiopmn);


        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layoutprimpaymode);
        name = (TextView) rootView.findViewById(R.id.nameprimpaymode);
        lvpaymode = (ListView) rootView.findViewById(R.id.listprimpaymode);

        // The dealer panel starts hidden and opens to its anchor, 60% of the way up, when the
        // dealer field is tapped.
        mLayout.setPanelState(PanelState.HIDDEN);
        mLayout.setAnchorPoint(0.6f);

        bu = new BaseUrl();
        // Read once here; both tasks build their URLs from this value.
        baseurl = bu.getBase_urllink();
        // -------------Shared Preferences-----------------
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        // The mobile number and user type default to null and the device id and token default to
        // empty when the prefs file has no entry; all four are sent with each request.
        suid = sharedpreferences.getString("mobile1", null);
        utype = sharedpreferences.getString("usertype", null);
        deviceid = sharedpreferences.getString("deviceid", "");
        token = sharedpreferences.getString("token", "");

        // Sets the starting wallet type from the radio button's initial checked state, before any
        // listener exists.
        if (pmy.isChecked()) {
            swallettype = "normal";

        }

        // Switching to normal shows the refill row and clears the dealer, balance and amounts,
        // because the shown balance and the refill formula both depend on the wallet type.
        pmy.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    swallettype = "normal";
                    checklinid.setVisibility(View.VISIBLE);
                    eavailbal.setText("");
                    edealer.setText("");
                    sdealerid = "";
                    eamntrefill.setText("");
                    eamntreceived.setText("");
                }

            }
        });

        // Switching to express hides the refill row and clears the same fields, so a balance shown
        // for the other wallet cannot stay on screen.
        pmn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    swallettype = "express";
                    checklinid.setVisibility(View.GONE);
                    eavailbal.setText("");
                    edealer.setText("");
                    sdealerid = "";
                    eamntrefill.setText("");
                    eamntreceived.setText("");
                }

            }
        });


        // Required by the panel API; no action is taken on slide or state change.
        mLayout.addPanelSlideListener(new PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {


            }


            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {


            }


        });
        // Tapping the dimmed area outside the panel, or its title below, closes it without
        // changing the selection.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLayout.setPanelState(PanelState.HIDDEN);
            }
        });
        name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLayout.setPanelState(PanelState.HIDDEN);


            }
        });

        // Opens the dealer list instead of allowing typing; the chosen row fills this field.
        edealer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lvpaymode.setVisibility(View.VISIBLE);
                mLayout.setPanelState(PanelState.ANCHORED);
                name.setText("Select Dealer");

            }
        });

        primadd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard so the toasts and the panel are not hidden behind it.
                if (rootView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                // Checks run in a fixed order: dealer, wallet type, available balance, amount
                // received, refill (only in normal mode) and password. The first empty field shows
                // a centred toast and gets focus, or reopens the dealer panel.
                if (edealer.getText().toString().length() > 0) {
                    if (swallettype.length() > 0) {
                        // The available balance is filled only by choosing a dealer, so when it is
                        // empty the message asks for a dealer and reopens the list.
                        if (eavailbal.getText().toString().length() > 0) {
                            if (eamntreceived.getText().toString().length() > 0) {
                                // In express mode the refill row is GONE, so an empty refill
                                // amount passes this check.
                                if (checklinid.getVisibility() != View.VISIBLE || eamntrefill.getText().toString().length() > 0) {
                                    if (etranspass.getText().toString().length() > 0) {
                                        // Starts the submit only after every check passes.
                                        new SendPrimReq().execute();

                                    } else {

                                        Toast tst = Toast.makeText(getActivity().getApplicationContext(), "Please Enter Transaction Password..!", Toast.LENGTH_LONG);
                                        tst.setGravity(Gravity.CENTER, 0, 0);
                                        tst.show();
                                        etranspass.requestFocus();

                                    }

                                } else {

                                    Toast tst = Toast.makeText(getActivity().getApplicationContext(), "Please Enter Amount To Refill..!", Toast.LENGTH_LONG);
                                    tst.setGravity(Gravity.CENTER, 0, 0);
                                    tst.show();
                                    eamntrefill.requestFocus();

                                }
                            } else {

                                Toast tst = Toast.makeText(getActivity().getApplicationContext(), "Please Enter Amount Received..!", Toast.LENGTH_LONG);
                                tst.setGravity(Gravity.CENTER, 0, 0);
                                tst.show();
                                eamntreceived.requestFocus();

                            }

                        } else {

                            Toast tst = Toast.makeText(getActivity().getApplicationContext(), "Please Select Dealer..!", Toast.LENGTH_LONG);
                            tst.setGravity(Gravity.CENTER, 0, 0);
                            tst.show();
                            edealer.performClick();

                        }


                    } else {

                        Toast tst = Toast.makeText(getActivity().getApplicationContext(), "Please Select Wallet Type..!", Toast.LENGTH_LONG);
                        tst.setGravity(Gravity.CENTER, 0, 0);
                        tst.show();

                    }
                } else {

                    Toast tst = Toast.makeText(getActivity().getApplicationContext(), "Please Select Dealer..!", Toast.LENGTH_LONG);
                    tst.setGravity(Gravity.CENTER, 0, 0);
                    tst.show();
                    edealer.performClick();

                }
            }
        });
        // The root view takes focus so its key listener can see the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On back-press, an open dealer panel is closed first; when it is already hidden,
                // the hosting activity is finished. The panel is 0dp high, so once closed it rests
                // as COLLAPSED, which counts as hidden too.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mLayout.getPanelState() != PanelState.HIDDEN && mLayout.getPanelState() != PanelState.COLLAPSED) {
                        mLayout.setPanelState(PanelState.HIDDEN);
                        return true;
                    } else {
                        getActivity().finish();
                    }
                    return true;
                } else
                    return false;
            }
        });
        // Loads the dealer list once on creation; SendPrimReq loads it again after each submit.
        new GetDealers().execute();
        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Dismisses a progress dialog still showing, so no task dismisses it after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Adds the watcher that fills the refill amount from the received amount each time the
     * fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        eamntreceived.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The refill is computed only in normal mode with a non-empty amount, once a
                // dealer (and so his discount) is chosen; otherwise it is cleared, so express mode
                // never shows one.
                if (eamntreceived.getText().toString().length() > 0 && swallettype.equalsIgnoreCase("normal") && sdldiscount != null) {
                    Double totalrec, discamnt, disc;
                    // The discount is a percentage: with upfront_discount "2" and received "1000",
                    // disc is 0.02, discamnt is 20.0 and the refill becomes 1020.0.
                    try {
                        disc = Double.parseDouble(sdldiscount) / 100;

                        discamnt = Double.parseDouble(eamntreceived.getText().toString()) * disc;
                        totalrec = Double.parseDouble(eamntreceived.getText().toString()) + discamnt;
                    } catch (NumberFormatException e) {
                        // An amount that is not a number, such as ".", leaves the refill empty.
                        eamntrefill.setText("");
                        return;
                    }


                    // Concatenation with "" uses Double's string form, so whole numbers show a
                    // trailing ".0", as in "1020.0".
                    eamntrefill.setText("" + totalrec);
                } else {

                    eamntrefill.setText("");
                }


            }
        });
    }

    /**
     * Draws each dealer row as "firm name [mobile]" and handles row taps in the dealer panel list.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call; convertView is not reused.
            View mySpinner = getActivity().getLayoutInflater().inflate(R.layout.custom_spinner, parent, false);

            TextView mainText = (TextView) mySpinner.findViewById(R.id.sub_text_seen);
            // The position indexes the parallel arrays, so the label and the later tap handler
            // refer to the same dealer.
            mainText.setText(arfirm_name[position] + " [" + armobile1[position] + "]");


            // The list's tap handler is installed whenever a row is built, so it exists once at
            // least one row has been drawn. Each install replaces the previous one with identical
            // behaviour.
            lvpaymode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sdealerid = arid[position];
                    sdldiscount = updisc[position];
                    // An amount typed before the pick gets its refill again, from this dealer's
                    // discount and not from the one picked last.
                    eamntreceived.setText(eamntreceived.getText().toString());
                    // Shows the normal or express balance to match the wallet type chosen when the
                    // dealer is picked; switching type afterwards clears this field again.
                    if (swallettype.equalsIgnoreCase("normal")) {
                        eavailbal.setText(arbalance[position]);

                    } else if (swallettype.equalsIgnoreCase("express")) {
                        eavailbal.setText(arexpress_balance[position]);
                    }

                    edealer.setText(arfirm_name[position] + " [" + armobile1[position] + "]");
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
     * Fetches the dealer list, fills the parallel arrays in the background and binds the adapter
     * on the UI thread.
     */
    private class GetDealers extends AsyncTask<String, Void, BaseAdapter> {

        protected void onPreExecute() {
            super.onPreExecute();
            // Tapping outside the dialog can dismiss it while the request is still running.
            dialog = ProgressDialog.show(getActivity(), "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }

        protected BaseAdapter doInBackground(String... render) {

            try {
                httpclient = new DefaultHttpClient();
                // The endpoint path and the parameter names below come from string resources and
                // are joined to the base URL.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.getdl));

                nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));

                // Sends the user id, user type, device id and token as a form-encoded body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                response = httpclient.execute(httppost);

                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Reads the whole body line by line, adding a newline after each line, into the
                // shared result field.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
            } catch (Exception e) {
                // No reply: nothing of an earlier load is kept, and onPostExecute says so.
                result = null;
                arfirm_name = null;
                return postAdapter;
            }
            try {

                // Expects an object with a "dealers" array whose entries have id,
                // upfront_discount, express_balance, mobile1, balance and firm_name; a reply
                // without them raises JSONException, which is printed, and the list is dropped.
                JSONObject json = new JSONObject(result);
                ArrayList<String> timelines = new ArrayList<String>();
                JSONArray jsonarray = json.getJSONArray("dealers");

                // The arrays are re-created on every load, so a reload after a submit replaces all
                // previous dealer data.
                arid = new String[jsonarray.length()];
                updisc = new String[jsonarray.length()];
                arfirm_name = new String[jsonarray.length()];
                arbalance = new String[jsonarray.length()];
                arexpress_balance = new String[jsonarray.length()];
                armobile1 = new String[jsonarray.length()];

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject e = jsonarray.getJSONObject(i);
                    arid[i] = jsonarray.getJSONObject(i).getString("id");
                    updisc[i] = jsonarray.getJSONObject(i).getString("upfront_discount");
                    arexpress_balance[i] = jsonarray.getJSONObject(i).getString("express_balance");
                    armobile1[i] = jsonarray.getJSONObject(i).getString("mobile1");
                    arbalance[i] = jsonarray.getJSONObject(i).getString("balance");
                    arfirm_name[i] = jsonarray.getJSONObject(i).getString("firm_name");
                }
            } catch (JSONException e) {
                System.out.println("JSONException : " + e.getMessage());
                arfirm_name = null;
            }
            return postAdapter;

        }

        /**
         * Binds the adapter on the UI thread with arfirm_name as its item list; row labels are
         * then read from arfirm_name and armobile1 by position. When the load failed the list is
         * emptied and the user is told.
         */
        protected void onPostExecute(BaseAdapter result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The screen is gone (closed or rotated): nothing is left to fill.
            if (getActivity() == null) {
                return;
            }
            if (arfirm_name == null) {
                lvpaymode.setAdapter(null);
                Toast tst = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                tst.setGravity(Gravity.CENTER, 0, 0);
                tst.show();
                return;
            }
            MyAdapter mAdapter = new MyAdapter(getActivity(), R.layout.custom_spinner, arfirm_name);
            lvpaymode.setAdapter(mAdapter);

        }
    }

    /**
     * Submits the fund transfer with the form values and shows the server's reply text to the
     * user.
     */
    private class SendPrimReq extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }

        protected String doInBackground(String... render) {

            try {

                httpclient2 = new DefaultHttpClient();
                httppost2 = new HttpPost(baseurl + getResources().getString(R.string.refadd));

                // Ten parameters: ids and type, dealer, deposit, refill, wallet, remarks, device
                // id, token and the transaction password.
                nameValuePairs2 = new ArrayList<NameValuePair>(10);
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refdlid), sdealerid));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refamntdepo), eamntreceived.getText().toString()));
                // In express mode the refill parameter is sent as the four-letter text "null", not
                // left out.
                if (checklinid.getVisibility() == View.GONE) {

                    nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refamntref), "null"));
                } else {
                    nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refamntref), eamntrefill.getText().toString()));
                }


                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refwallet), swallettype));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refre), eremarks.getText().toString()));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                // This parameter name is written in the code; the others come from string
                // resources.
                nameValuePairs2.add(new BasicNameValuePair("password", etranspass.getText().toString()));

                httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs2));

                response2 = httpclient2.execute(httppost2);
                ResponseHandler<String> responseHandler2 = new BasicResponseHandler();


                HttpEntity entity2 = response2.getEntity();
                InputStream is2 = entity2.getContent();
                BufferedReader reader2 = new BufferedReader(new InputStreamReader(
                        is2, "UTF-8"), 8);
                StringBuilder sb2 = new StringBuilder();
                String line2 = null;
                while ((line2 = reader2.readLine()) != null) {
                    sb2.append(line2 + "\n");
                }
                final String result2 = sb2.toString();
                // The reply dialog must be built on the UI thread, so it is posted from the
                // background thread with the trimmed response as its message.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {


                        try {
                            dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                            // The dialog cannot be dismissed by tapping outside it; only its OK
                            // button closes it.
                            dialogBuilder
                                    .withTitle("Add Fund")
                                    .withTitleColor("#ffffff")
                                    .withDividerColor("#11000000")
                                    .withMessage(result2.trim())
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


                        } catch (final Exception e) {
                        }
                    }

                });
                return result2;

            } catch (Exception e) {
                System.out.println("Exception : " + e.getMessage());
            }
            // No reply came: onPostExecute keeps the form and says the request failed.
            return null;

        }

        /**
         * Runs after the request finishes: it dismisses the progress dialog. When no reply came it
         * says the request failed and keeps the form; otherwise it clears the amounts, remarks,
         * dealer, balance and password.
         */
        protected void onPostExecute(String result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The screen is gone (closed or rotated): nothing is left to fill.
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
                Toast tst = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                tst.setGravity(Gravity.CENTER, 0, 0);
                tst.show();
                return;
            }

            eamntreceived.setText("");
            eamntrefill.setText("");
            eremarks.setText("");
            edealer.setText("");
            eavailbal.clearFocus();
            eamntrefill.clearFocus();
            eavailbal.setText("");
            etranspass.setText("");
            etranspass.clearFocus();
            eremarks.clearFocus();
            eamntreceived.clearFocus();
            // Reloads the dealers so the list and balances reflect the transfer just made.
            new GetDealers().execute();

        }
    }
}
