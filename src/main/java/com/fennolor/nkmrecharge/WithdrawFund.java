/*
 * Lets a user withdraw funds from a dealer picked from a server-loaded list. On creation the
 * fragment reads the session from shared preferences and starts GetDealers. That task posts the
 * session and fills five parallel arrays (id, firm name, balance, express balance, mobile), one
 * index per dealer, which MyAdapter shows in a sliding-up panel opened from the dealer field.
 * Picking a row stores the dealer id and shows the balance for the wallet type set by the radio
 * buttons. Submit checks the fields in order and runs SendPrimReq, which posts the withdrawal,
 * shows the reply, clears the form and reloads the dealers; both tasks share the one progress
 * dialog field.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFund extends Fragment {

    StringBuffer buffer, buffer2;
    EditText edealer, eamntreceived, eavailbal, eremarks, etranspass;
    Button breset, primadd;
    String suid, utype, token, deviceid, result, resultforconfirm;
    /**
     * Parallel arrays written by GetDealers: index i of each belongs to the same dealer, so one
     * list position selects matching entries from all five. A null arfirm_name is how a failed
     * load is signalled to onPostExecute.
     */
    String[] arid, arfirm_name, arbalance, armobile1, arexpress_balance;
    BaseUrl bu;
    /**
     * swallettype is "normal" or "express", set by the radio buttons, and decides which balance
     * array a row tap shows and which wallet is sent. sdealerid is the id of the tapped dealer,
     * sent with the withdrawal.
     */
    String baseurl, swallettype, sdealerid;
    HttpClient httpclient, httpclient2;
    HttpPost httppost, httppost2;
    HttpResponse response, response2;
    List<NameValuePair> nameValuePairs, nameValuePairs2;
    String poid, responses;
    RadioButton pmy, pmn, rb;
    RadioGroup rd;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whichever dialog it holds at that moment.
     */
    ProgressDialog dialog = null;
    Boolean isInternetPresent = false;
    ConnectionDetectorDealer cd;
    TextInputLayout tnewpass;
    TextView name;
    private SlidingUpPanelLayout mLayout;
    ListView lvpaymode, list;
    NiftyDialogBuilder dialogBuilder;
    /**
     * GetDealers returns this field as its result, but its onPostExecute decides success from
     * arfirm_name and not from this value.
     */
    private MyAdapter postAdapter;

    public static WithdrawFund newInstance() {
        WithdrawFund pr = new WithdrawFund();
        return pr;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.withdrawfund, container, false);
        primadd = (Button) rootView.findViewById(R.id.addsubmit);
        breset = (Button) rootView.findViewById(R.id.addcancel);
        edealer = (EditText) rootView.findViewById(R.id.adddealer);
        eremarks = (EditText) rootView.findViewById(R.id.addremarks);
        eamntreceived = (EditText) rootView.findViewById(R.id.addamntrec);
        eavailbal = (EditText) rootView.findViewById(R.id.addavailablebalance);
        etranspass = (EditText) rootView.findViewById(R.id.addtranspass);
        tnewpass = (TextInputLayout) rootView.findViewById(R.id.addfundtextinputpass);
        final Typeface tfrem = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        etranspass.setTypeface(tfrem);
        tnewpass.setTypeface(tfrem);
        rd = (RadioGroup) rootView.findViewById(R.id.radioGroupPrimreq);
        pmy = (RadioButton) rootView.findViewById(R.id.radiopmy);
        pmn = (RadioButton) rootView.findViewById(R.id.radiopmn);
        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layoutprimpaymode);
        name = (TextView) rootView.findViewById(R.id.nameprimpaymode);
        lvpaymode = (ListView) rootView.findViewById(R.id.listprimpaymode);
        // The panel starts hidden. The 0.6f anchor point is where the ANCHORED state stops, 60% of
        // the slide range, which is the state the dealer field opens it to.
        mLayout.setPanelState(PanelState.HIDDEN);
        mLayout.setAnchorPoint(0.6f);
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();
        // The session values read here are sent with every request
        // the fragment makes.
        SharedPreferences prefs = getActivity().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        // suid and utype stay null when the keys are missing, while deviceid and token fall back
        // to an empty string; all four go into the form bodies of both requests.
        suid = prefs.getString("mobile1", null);
        utype = prefs.getString("usertype", null);
        deviceid = prefs.getString("deviceid", "");
        token = prefs.getString("token", "");

        // swallettype gets a value here only if the layout starts with the first radio button
        // checked; otherwise it stays unset until one of the listeners below fires.
        if (pmy.isChecked()) {
            swallettype = "normal";
        }

        // Switching wallet type clears the dealer, its shown balance, the stored dealer id and the
        // amount. The shown balance came from the other wallet's array, so the user must pick the
        // dealer again to see the right figure.
        pmy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked == true) {
                    swallettype = "normal";
                    eavailbal.setText("");
                    edealer.setText("");
                    sdealerid = "";
                    eamntreceived.setText("");
                }
            }
        });

        // Same reset for the express wallet; a later row tap then reads arexpress_balance instead
        // of arbalance.
        pmn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked == true) {
                    swallettype = "express";
                    eavailbal.setText("");
                    edealer.setText("");
                    sdealerid = "";
                    eamntreceived.setText("");

                }
            }
        });

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {

            }
        });

        // Tapping the faded area outside the panel hides it without changing the chosen dealer.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(PanelState.HIDDEN);
            }
        });

        // The panel's title row also closes the panel.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(PanelState.HIDDEN);
            }
        });


        // The dealer field works as a picker: a tap opens the panel to its anchor, showing
        // whatever list GetDealers last set. Submit calls performClick on it to reopen the picker
        // when no dealer is chosen.
        edealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lvpaymode.setVisibility(View.VISIBLE);


                mLayout.setPanelState(PanelState.ANCHORED);
                name.setText("Select Dealer");

            }
        });


        // Hides the keyboard, then checks the fields in a fixed order and stops at the first empty
        // one with a centred toast. The dealer checks reopen the picker, the others focus the
        // empty field. Remarks are optional, and only when every check passes is SendPrimReq
        // started.
        primadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rootView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }


                if (edealer.getText().toString().length() <= 0) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please Select Dealer..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    edealer.performClick();
                } else if (swallettype.length() <= 0) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please Select Wallet Type..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } else if (eavailbal.getText().toString().length() <= 0) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please Select Dealer..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    edealer.performClick();
                } else if (eamntreceived.getText().toString().length() <= 0) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please Enter Amount Received..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    eamntreceived.requestFocus();
                } else if (etranspass.getText().toString().length() <= 0) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please Enter Transaction Password..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    etranspass.requestFocus();
                } else {
                    new SendPrimReq().execute();
                }
            }
        });

        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // A back press while the panel is showing only hides the panel. The
                        // activity is finished only when the panel is already hidden; being 0dp
                        // high, a closed panel rests as COLLAPSED, which counts as hidden too.
                        if (mLayout.getPanelState() != PanelState.HIDDEN && mLayout.getPanelState() != PanelState.COLLAPSED) {
                            mLayout.setPanelState(PanelState.HIDDEN);
                            return true;
                        } else {
                            getActivity().finish();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Dealers load once when the view is created, and again after each withdrawal that got a
        // reply.
        new GetDealers().execute();

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
     * Renders each dealer as "firm name [mobile]" from the parallel arrays. The array given to the
     * constructor sets the row count, so it must be arfirm_name or another array of the same
     * length.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // A new row view is inflated on every call; convertView is not reused.
            View mySpinner = inflater.inflate(R.layout.custom_spinner, parent, false);

            final TextView main_text = (TextView) mySpinner.findViewById(R.id.sub_text_seen);
            main_text.setText(arfirm_name[position] + " [" + armobile1[position] + "]");
            // The list's item listener is set again each time a row is built, so it is in place
            // once the first row is drawn. The position it receives is the tapped row, not the row
            // being built here.
            lvpaymode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Example: tapping row 2 while the wallet is "express" stores arid[2], shows
                    // arexpress_balance[2] as the available balance, and writes arfirm_name[2]
                    // with armobile1[2] into the dealer field.
                    sdealerid = arid[position];
                    // If swallettype is neither value, the id and dealer text are still set but
                    // the balance field is left as it was.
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
     * Posts the four session values to the dealer endpoint. The JSON reply is parsed into the five
     * arrays on the background thread, and on the UI thread the list is given a new MyAdapter or
     * the failure is shown.
     */
    private class GetDealers extends AsyncTask<String, Void, BaseAdapter> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate spinner with no title, shown on the activity until onPostExecute
            // dismisses it.
            dialog = ProgressDialog.show(getActivity(), "", "Please Wait...", true);
            // Tapping outside closes the dialog but does not stop the task; onPostExecute
            // dismisses it only if it is still showing.
            dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        protected BaseAdapter doInBackground(String... params) {

            try {
                httpclient = new DefaultHttpClient();
                // The endpoint path and every form key come from string resources, appended to the
                // base URL from BaseUrl.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.getdl));
                nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);

                InputStream inputStream = response.getEntity().getContent();
                // Each line is read with its newline stripped and "\n" appended again, so the
                // reply keeps a trailing newline; JSONObject parsing ignores that whitespace.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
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
                // A reply without the "dealers" array throws and drops the list.
                JSONObject jsonObject = new JSONObject(result);
                List<String> listContents = new ArrayList<String>();
                JSONArray jsonArray = jsonObject.getJSONArray("dealers");

                // All five arrays get the reply's length. An empty "dealers" array gives
                // zero-length arrays rather than null, so onPostExecute sets an empty list and
                // shows no failure toast.
                arid = new String[jsonArray.length()];
                arfirm_name = new String[jsonArray.length()];
                arbalance = new String[jsonArray.length()];
                arexpress_balance = new String[jsonArray.length()];
                armobile1 = new String[jsonArray.length()];

                // A dealer entry missing any of the five keys throws here and stops the loop, and
                // the list is dropped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    arid[i] = jsonArray.getJSONObject(i).getString("id");
                    arexpress_balance[i] = jsonArray.getJSONObject(i).getString("express_balance");
                    armobile1[i] = jsonArray.getJSONObject(i).getString("mobile1");
                    arbalance[i] = jsonArray.getJSONObject(i).getString("balance");
                    arfirm_name[i] = jsonArray.getJSONObject(i).getString("firm_name");

                }

            } catch (JSONException e) {
                System.out.println("JSONException : " + e.getMessage());
                arfirm_name = null;
            }

            // The arrays, not this return value, carry the result to onPostExecute.
            return postAdapter;
        }


        @Override
        protected void onPostExecute(BaseAdapter nextscreen) {
            // The dialog is dismissed before the activity check, so it closes even when the screen
            // is gone.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The screen is gone (closed or rotated): nothing is left to fill.
            if (getActivity() == null) {
                return;
            }
            // When the load failed the list is emptied and the user is told.
            if (arfirm_name == null) {
                lvpaymode.setAdapter(null);
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // The adapter's row count is the length of arfirm_name; the other four arrays are read
            // by index inside MyAdapter.
            MyAdapter updateuserAdapter = new MyAdapter(getActivity(), R.layout.custom_spinner, arfirm_name);
            lvpaymode.setAdapter(updateuserAdapter);
        }
    }


    /**
     * Sends the withdrawal request, shows the server's reply in a dialog, then resets the form and
     * reloads the dealers; when no reply came it says the request failed and keeps the form.
     */
    private class SendPrimReq extends AsyncTask<String, Void, String> {

        /**
         * Uses the same shared dialog field as GetDealers, so a withdrawal started while dealers
         * are loading replaces the reference to the first dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                httpclient2 = new DefaultHttpClient();
                // Nine form pairs: the session, the picked dealer id, the amount, the wallet type,
                // the remarks, and the transaction password under the literal key "password".
                httppost2 = new HttpPost(baseurl + getResources().getString(R.string.refwth));
                nameValuePairs2 = new ArrayList<NameValuePair>(9);
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refdlid), sdealerid));
                // The amount is sent exactly as typed; beyond the non-empty check in the submit
                // handler, nothing here checks it against the available balance.
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refamntdepo), eamntreceived.getText().toString()));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refwallet), swallettype));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refre), eremarks.getText().toString()));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                nameValuePairs2.add(new BasicNameValuePair("password", etranspass.getText().toString()));


                httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs2));
                response2 = httpclient2.execute(httppost2);
                InputStream inputStream = response2.getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line + "\n");

                }
                // Any text the server returns counts as a reply, whether it reports success or
                // refusal.
                final String result2 = sb.toString();

                // The reply dialog is posted to the UI thread from the background thread, before
                // onPostExecute runs. Any exception while building it is caught and dropped, so a
                // failing dialog leaves no message on screen.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            // The builder is kept in a field so the OK button's click handler can
                            // dismiss it.
                            dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                            dialogBuilder.withTitle("Withdraw Fund").withTitleColor("#ffffff").withDividerColor("#11000000").
                                    withMessage(result2.trim()).withMessageColor("#4e4e4e").isCancelableOnTouchOutside(false).withDuration(700).
                                    withEffect(Effectstype.Fliph).
                                    withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogBuilder.dismiss();
                                }
                            }).show();

                        } catch (Exception ex) {

                        }
                    }
                });
                // Returning the text tells onPostExecute a reply came, so the form is cleared even
                // when the reply is a refusal.
                return result2;
            } catch (Exception e) {
                // Any failure on the way, network or stream, lands here, and the method falls
                // through to return null.
                System.out.println("Exception : " + e.getMessage());
            }

            // No reply came: onPostExecute keeps the form and says the request failed.
            return null;
        }


        @Override
        protected void onPostExecute(String nextscreen) {
            // The form is cleared once a reply came, so the user re-enters every value, including
            // the transaction password, before the next withdrawal.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The screen is gone (closed or rotated): nothing is left to fill.
            if (getActivity() == null) {
                return;
            }
            if (nextscreen == null) {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // Only the visible fields are cleared; sdealerid and swallettype keep their values.
            // The now-empty dealer field still blocks the next submit until a row is tapped.
            eamntreceived.setText("");
            eremarks.setText("");
            edealer.setText("");
            eavailbal.clearFocus();
            eavailbal.setText("");
            etranspass.setText("");
            etranspass.clearFocus();
            eremarks.clearFocus();
            eamntreceived.clearFocus();
            // Reloading the dealers shows balances that include the withdrawal just made.
            new GetDealers().execute();



        }
    }


}
