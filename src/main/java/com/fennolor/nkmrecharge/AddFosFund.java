/*
 * Lets the signed-in user move funds into a chosen FOS account, into either its normal or its
 * express wallet. On creation it reads identity values from shared preferences, wires up the
 * wallet radio buttons, the sliding-panel picker and the submit button, and then starts GetDealers
 * to fetch the FOS list. GetDealers fills parallel arrays indexed by list position. The adapter's
 * item click copies the chosen entry's id, balance and label into the form. Submit checks the
 * fields in order and runs SendPrimReq, which posts the transfer, shows the server's reply in a
 * dialog, clears the form and starts a fresh GetDealers.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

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
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in these fields and is shared between the UI callbacks and the two background
 * tasks, so both tasks read and write the same values.
 */
public class AddFosFund extends ActionBarActivity {


    EditText edealer,eavailbal,eremarks,eamntrefill,eamntreceived,etranspass;
    Button primadd,breset;
    ListView list;
    /**
     * Parallel arrays: index i in each one describes the same FOS entry. GetDealers replaces all
     * five together on every run.
     */
    String[] arfirm_name,arbalance,arid,arexpress_balance,armobile1;
    RadioButton rb,pmy,pmn;
    RadioGroup rd;
    ProgressDialog dialog = null;
    TextView name;
    /**
     * sdealerid is set only by a picker click and is emptied when the wallet type changes.
     * swallettype holds "normal" or "express" and decides which balance array the picker reads.
     */
    String baseurl,suid,utype,sdealerid,responses,swallettype,poid;
    private SlidingUpPanelLayout mLayout;
    HttpClient httpclient,httpclient2;
    HttpPost httppost,httppost2;
    HttpResponse response,response2;
    List<NameValuePair> nameValuePairs,nameValuePairs2;
    String result,deviceid,token,resultforconfirm;
    NiftyDialogBuilder dialogBuilder;
    ListView lvpaymode;
    TextInputLayout tinselectfos,tnewpass;
    BaseUrl bu;
    StringBuffer buffer,buffer2;
    private MyAdapter postAdapter;
    LinearLayout checklinid;
    ConnectionDetectorDealer cd;
    Boolean isInternetPresent=false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations opens this screen without a transition animation.
        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.addfund);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Add Fund To FOS</font>"));
        primadd = (Button) findViewById(R.id.addsubmit);
        breset = (Button) findViewById(R.id.addcancel);
        edealer = (EditText)findViewById(R.id.adddealer);
        tinselectfos = (TextInputLayout)findViewById(R.id.inadddealer);
        eremarks = (EditText)findViewById(R.id.addremarks);
        eamntreceived = (EditText)findViewById(R.id.addamntrec);
        // The received-amount field stays hidden, but SendPrimReq's onPostExecute still clears it.
        eamntreceived.setVisibility(View.GONE);
        eamntrefill = (EditText)findViewById(R.id.addamntref);
        checklinid=(LinearLayout)findViewById(R.id.refilllin);
        eavailbal = (EditText)findViewById(R.id.addavailablebalance);
        etranspass = (EditText)findViewById(R.id.addtranspass);
        tnewpass = (TextInputLayout)findViewById(R.id.addfundtextinputpass);
        Typeface Roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        etranspass.setTypeface(Roboto);
        tnewpass.setTypeface(Roboto);
        rd = (RadioGroup)findViewById(R.id.radioGroupPrimreq);
        pmy = (RadioButton)findViewById(R.id.radiopmy);
        pmn = (RadioButton)findViewById(R.id.radiopmn);
        // This panel holds lvpaymode and acts as the FOS picker that opens over the form.
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutprimpaymode); // spinner panel
        name = (TextView) findViewById(R.id.nameprimpaymode);
        lvpaymode = (ListView) findViewById(R.id.listprimpaymode);
        tinselectfos.setHint("Select FOS");
        // The panel starts hidden. The ANCHORED state used by the dealer field opens it to the 0.6
        // anchor point rather than fully.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        mLayout.setAnchorPoint(0.6f);
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();
        // suid and utype default to null and deviceid and token default to an empty string when
        // missing. All four go into every request this screen sends.
        SharedPreferences prefs = getSharedPreferences("nkmrecharge",MODE_PRIVATE);
        suid = prefs.getString("mobile1", null);
        utype = prefs.getString("usertype", null);
        deviceid = prefs.getString("deviceid", "");
        token = prefs.getString("token", "");
        eamntrefill.setEnabled(true);
        eamntrefill.setClickable(true);
        eamntrefill.setFocusable(true);
        eamntrefill.setFocusableInTouchMode(true);

        // The change listeners fire only on later changes, so the starting wallet type is taken
        // from whichever button is checked when the layout loads.
        if(pmy.isChecked())
        {
            swallettype="normal";
        }
        // Switching wallet clears the chosen FOS and its balance, because the shown balance came
        // from the other wallet's array. The user must pick again, and the pick then reads the
        // matching array.
        pmy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    swallettype="normal";
                    eavailbal.setText("");
                    edealer.setText("");
                    sdealerid="";
                }

            }
        });

        pmn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    swallettype="express";
                    eavailbal.setText("");
                    edealer.setText("");
                    sdealerid="";

                }

            }
        });

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {


            }
        });
        // A tap on the faded area outside the panel closes the picker without changing the
        // selection.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });
        // The panel header doubles as a close control.
        name.setOnClickListener
                (new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                });
        // The dealer field works as a button. It shows the list and anchors the panel, and the row
        // click handler set by MyAdapter does the actual selection.
        edealer.setOnClickListener
                (new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        lvpaymode.setVisibility(View.VISIBLE);
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                        name.setText("Select FOS");
                    }
                });
        primadd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes the soft keyboard of whichever view has focus before the checks run.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The checks run in order and stop at the first failure, which shows a centred
                // toast. For the FOS check, performClick reopens the picker so the user can choose
                // straight away.
                if(!(edealer.getText().toString().length()>0))
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Select Fos..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    edealer.performClick();
                }
                else if(!(swallettype.length()>0))
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Select Wallet Type..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else if(!(eavailbal.getText().toString().length()>0))
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Select FOS..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    edealer.performClick();
                }
                else if(!(eamntrefill.getText().toString().length()>0))
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Amount To Refill..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    eamntrefill.requestFocus();
                }
                else if(!(etranspass.getText().toString().length()>0))
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Transaction Password..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    etranspass.requestFocus();
                }
                else{
                    // The amount is sent as typed. Nothing here parses it or compares it with the
                    // shown balance.
                    SendPrimReq atf = new SendPrimReq();
                    atf.execute();
                }
            }
        });
        // The first list fetch starts as soon as the screen is built.
        GetDealers atf = new GetDealers();
        atf.execute();
    }
    /**
     * Row adapter for the picker. Each row and the chosen label read "firm [mobile]", for example
     * firm "Alpha" with mobile "123" shows "Alpha [123]".
     */
    @SuppressWarnings("deprecation")
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * A new row is inflated on every call and convertView is not reused. Rows read arfirm_name
         * and armobile1 at the same position, so those arrays must be at least as long as the list
         * passed to the constructor.
         */
        public View getCustomView(final int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.custom_spinner, parent, false);
            TextView subtxtseen = (TextView) row.findViewById(R.id.sub_text_seen);
            subtxtseen.setText(arfirm_name[position]+" ["+armobile1[position]+"]");
            // Setting the list's click listener from inside row creation replaces it each time
            // with an identical handler, so the one that is active is always the most recent.
            lvpaymode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
                {

                    // check for balance as per wallet type
                    sdealerid= arid[pos];
                    // The balance shown follows the current wallet type. If swallettype is neither
                    // value, the balance field is left unchanged, and the submit check for an
                    // empty balance then blocks sending.
                    if(swallettype.equalsIgnoreCase("normal"))
                    {
                        eavailbal.setText(arbalance[pos]);
                    }
                    else if(swallettype.equalsIgnoreCase("express"))
                    {
                        eavailbal.setText(arexpress_balance[pos]);
                    }
                    // The label uses the same "firm [mobile]" format as the row, so the field
                    // matches what was tapped.
                    edealer.setText(arfirm_name[pos]+" ["+armobile1[pos]+"]");
                    // The picker closes after a selection unless it is already hidden.
                    if (mLayout != null)
                    {
                        if (mLayout != null && mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        }
                    }
                }
            });
            return row;
        }

    }
    // GETLIST FOR SPINNER DROPDOWN
    private class GetDealers extends AsyncTask<String, Void, BaseAdapter>
    {
        /**
         * Stores the progress dialog in the shared dialog field. onPostExecute dismisses it, and
         * SendPrimReq reuses the same field for its own dialog.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = ProgressDialog.show(AddFosFund.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);

        }


        @SuppressWarnings("deprecation")
        @Override
        protected BaseAdapter doInBackground(String... string)
        {
            try
            {
                // Posts the four identity values as a form-encoded body to the base URL joined
                // with the list endpoint string resource.
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(baseurl+getResources().getString(R.string.getfos));
                nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid),suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype),utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid),deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn),token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                InputStream is = response.getEntity().getContent();

                // The body is read line by line, with a newline appended after each line, so the
                // text ends with a newline.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
            }
            catch(Exception exc)
            {
                // No reply: nothing of an earlier load is kept, and onPostExecute says so.
                result = null;
                arfirm_name = null;
                return postAdapter;
            }

            // Expects an object with a "dealers" array whose elements each carry id,
            // express_balance, mobile1, balance and firm_name. All five arrays get the array's
            // length so their indices stay aligned. A reply without them throws JSONException,
            // which is printed, and the list is dropped.
            try {
                JSONObject json = null;
                json = new JSONObject(result);
                List<String> categories = new ArrayList<String>();
                JSONArray dealers= json.getJSONArray("dealers");
                arid = new String[dealers.length()];
                arfirm_name = new String[dealers.length()];
                arbalance = new String[dealers.length()];
                arexpress_balance =new String[dealers.length()];
                armobile1 = new String[dealers.length()];
                for(int i=0;i<dealers.length();i++)
                {
                    JSONObject jobjresl = dealers.getJSONObject(i);
                    arid[i]=dealers.getJSONObject(i).getString("id");
                    arexpress_balance[i]=dealers.getJSONObject(i).getString("express_balance");
                    armobile1[i]=dealers.getJSONObject(i).getString("mobile1");
                    arbalance[i]=dealers.getJSONObject(i).getString("balance");
                    arfirm_name[i]=dealers.getJSONObject(i).getString("firm_name");
                }
            } catch (JSONException e) {
                System.out.println("JSONException : "+e.getMessage());
                arfirm_name = null;
            }

            return postAdapter;
        }
        protected void onPostExecute(BaseAdapter result)
        {
            // Runs on the UI thread. It closes the dialog and binds a fresh adapter over
            // arfirm_name, so the row count equals the number of dealers parsed. When the load
            // failed the list is emptied and the user is told.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            if (arfirm_name == null)
            {
                lvpaymode.setAdapter(null);
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

                MyAdapter ma = new MyAdapter(AddFosFund.this, R.layout.custom_spinner, arfirm_name);
                lvpaymode.setAdapter(ma);

        }
    }

    // Sends the fund transfer to the selected FOS and shows the server reply
    private class SendPrimReq extends AsyncTask<String, Void, String>
    {
        /**
         * Same blocking dialog as the list fetch. The user can dismiss it by touching outside it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(AddFosFund.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... string)
        {
            try
            {
                // Sends nine form fields: the caller's id and type, the chosen FOS id, the amount,
                // the wallet type, remarks, the device id, the token and the transaction password
                // under the literal key "password".
                httpclient2 = new DefaultHttpClient();
                httppost2 = new HttpPost(baseurl+getResources().getString(R.string.refaddfos));
                nameValuePairs2 = new ArrayList<NameValuePair>(9);
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.chdid),suid));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.utype),utype));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.reffid),sdealerid));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refamntref),eamntrefill.getText().toString()));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refwallet),swallettype));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refre),eremarks.getText().toString()));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.devid),deviceid));
                nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.tkn),token));
                nameValuePairs2.add(new BasicNameValuePair("password",etranspass.getText().toString()));
                httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs2));
                response2 = httpclient2.execute(httppost2);
                BasicResponseHandler responseHandler = new BasicResponseHandler();

                // The reply is read the same way as the list response, then trimmed before
                // display.
                InputStream is = response2.getEntity().getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                final String result2 = sb.toString();
                // doInBackground runs off the UI thread, so the dialog is built inside
                // runOnUiThread. The server's reply text is shown as is, and OK only dismisses the
                // dialog.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            dialogBuilder = NiftyDialogBuilder.getInstance(AddFosFund.this);
                            dialogBuilder.withTitle("Add Fund").withTitleColor("#ffffff")
                                    .withDividerColor("#11000000").withMessage(result2.trim())
                                    .withMessageColor("#4e4e4e").isCancelableOnTouchOutside(false)
                                    .withDuration(700).withEffect(Effectstype.Fliph)
                                    .withButton1Text("OK")
                                    .setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogBuilder.dismiss();

                                        }
                                    }).show();
                        } catch (Exception e) {
                        }
                    }
                });
                return result2;

            }
            catch(Exception exc)
            {
                // A failure is printed and no reply dialog appears; onPostExecute says the request
                // failed.
                System.out.println("Exception : "+exc.getMessage());
            }
            return null;
        }
        /**
         * Runs after every attempt. When no reply came it says the request failed and keeps the
         * form; otherwise it clears the amount, remarks, FOS label, balance and password fields and
         * drops their focus.
         */
        protected void onPostExecute(String result)
        {
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            if (result == null)
            {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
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
            // A new GetDealers instance is needed because an AsyncTask can execute only once. The
            // refetch reloads balances after the transfer.
            GetDealers atf=new GetDealers();
            atf.execute();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu comes from R.menu.main, and item handling is in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId())
        {
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
            // task, and finish() also drops this screen.
            case R.id.action_settings:
                Intent inte = new Intent(this.getApplicationContext(), MainActivity.class);
                inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(inte);
                finish();
                return true;
            // The action-bar up arrow just closes this screen.
            case android.R.id.home:

                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, and any task still in flight keeps running until it
        // ends.
        finish();
        return;
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still showing is dismissed here, so no task dismisses it after the
        // window is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

}
