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
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
 * DetailDealerFundReq is a class for showing all details about
 * dealer fund request and it's approval and rejection is managed here.
 */
public class DetailDealerFundReq extends ActionBarActivity {
    // Strings for getting variables
    String sdldiscout, dlid, sname, ssname, mno, suid, utype, result, baseurl, deviceid, token, amnt, paymode, bankname,
    checkno, branchname, act, dlr, swallettype;
    // EditText and TextView declarations
    EditText eamnt;
    TextView tamnt, tname, tmno, twallettype, tpaymode, tbankname, tcheckno, tbranchname;
    EditText etranspass, eremarks;
    Button breject, baccept;
    // buttom dialog declaration
    NiftyDialogBuilder dialogBuilder;
    // progress dialog declaration
    ProgressDialog dialog = null;
    // class of getting base url
    BaseUrl bu;
    // http request declarations
    StringBuffer buffer;
    HttpResponse response;
    HttpPost httppost;
    HttpClient httpclient;
    List<NameValuePair> nameValuePairs;
    /**
     * Called when the activity is created where initial setting like Add layout, set TypeFace etc. are done.
     * @param savedInstanceState it consist of last munutes values
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0,0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf"); // font from assets: "assets/fonts/Roboto-Light.ttf

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.reqfrmdealerdetail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Dealer Fund Request</font>"));
        // new TextView,edittext,Buttons,images details objects
        tamnt = (TextView) findViewById(R.id.prdamntdepo);
        tname = (TextView) findViewById(R.id.prdfirm);
        tmno = (TextView) findViewById(R.id.prdmno1);
        twallettype = (TextView) findViewById(R.id.prdwallettype);
        tpaymode = (TextView) findViewById(R.id.prdpaymode);
        tbankname = (TextView) findViewById(R.id.prdbankname);
        tcheckno = (TextView) findViewById(R.id.prdcheckno);
        tbranchname = (TextView) findViewById(R.id.prdbranchname);

        eamnt = (EditText) findViewById(R.id.prdeamntreceived);
        etranspass = (EditText) findViewById(R.id.prdtranspass);
        eremarks = (EditText) findViewById(R.id.prderemarks);

        breject = (Button) findViewById(R.id.prdreject);
        baccept = (Button) findViewById(R.id.prdaccept);
        // font changes
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        etranspass.setTypeface(font);
        // new BaseUrl class object for getting base url
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();
        // SharedPreferences for getting values stored in login
        SharedPreferences sharedpref = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = sharedpref.getString("mobile1", null);
        utype = sharedpref.getString("usertype", null);
        deviceid = sharedpref.getString("deviceid", "");
        token = sharedpref.getString("token", "");

        //getting values passed in the intent
        Intent ii = getIntent();
        sdldiscout = ii.getStringExtra("dl_discount");
        swallettype = ii.getStringExtra("wallet_type");
        dlid = ii.getStringExtra("dlid");
        sname = ii.getStringExtra("name");
        amnt = ii.getStringExtra("amnt");
        mno = ii.getStringExtra("mno");
        paymode = ii.getStringExtra("paymode");
        bankname = ii.getStringExtra("bankname");
        checkno = ii.getStringExtra("checkno");
        branchname = ii.getStringExtra("branchname");

        /*if a variable's value contains "null" or is "" then it is set to "" */
        try{
            if(bankname.contains("null") || bankname==""){
                bankname="";
            }
        }catch (NullPointerException e){

        }
        try{
            if(branchname.contains("null") || branchname==""){
                branchname="";
            }
        }catch (NullPointerException e){

        }
        try{
            if(checkno.contains("null") || checkno==""){
                checkno="";
            }
        }catch (NullPointerException e){

        }



        //setting the variables to their respective EditText and TextView
        tamnt.setText(amnt);
        tname.setText(sname);
        tmno.setText(mno);
        tpaymode.setText(paymode);
        tbankname.setText(bankname);
        tcheckno.setText(checkno);
        tbranchname.setText(branchname);
        twallettype.setText(swallettype);

        if(swallettype.equalsIgnoreCase("express")){
            eamnt.setText(amnt);
            eamnt.setEnabled(false);
            eamnt.setKeyListener(null);
        }else if(swallettype.equalsIgnoreCase("normal")){
            Double discount = Double.parseDouble(sdldiscout)/100.0;
            Double famnt = Double.parseDouble(tamnt.getText().toString()) + Double.parseDouble(tamnt.getText().toString())*discount;
            eamnt.setText(famnt+"");
            eamnt.setEnabled(true);
        }

        // on click listener for reject button
        // on action if transaction password is empty then error is shown
        // and GetPrimReq Async class is called for reject request
        breject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(etranspass.getText().toString().length() > 0){

                    act  = "Reject";
                    new GetPrimReq().execute();
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Transaction Password..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    etranspass.requestFocus();
                }
            }
        });
        // on click listener for accept button
        // on action if transaction password is empty or amount is empty then error is shown
        // and GetPrimReq Async class is called for accepting request
        baccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eamnt.getText().toString().length() <= 0){
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Amount To Refill..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    eamnt.requestFocus();
                }else if(etranspass.getText().toString().length() <= 0){
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Transaction Password..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    etranspass.requestFocus();
                }else{
                    act = "Accept";
                    new GetPrimReq().execute();
                }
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

        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Called when an options menu is selected and takes action on them
     * @param item type of menu items
     * return true else super part.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Intent ii = new Intent(getApplicationContext(), DealerFundReq.class);
                startActivity(ii);
                finish();
                return true;
            case R.id.action_settings:
                Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
                i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i1);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Called when the device on-screen back button is pressed
     */
    @Override
    public void onBackPressed() {
        Intent ii = new Intent(getApplicationContext(), DealerFundReq.class);
        startActivity(ii);
        finish();
    }
    /**
     * Called when the screen goes: a request still running must not leave its dialog on a gone window
     */
    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * GetPrimReq is a class for Asynchronous tasks.
     * It sends the Accept or Reject action for the request to the server.
     * The data is sent in POST method.
     */
    private class GetPrimReq extends AsyncTask < String,
            Void,
            String > {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(DetailDealerFundReq.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }
        @Override
        protected String doInBackground(String...params) {
            try {
                // Create a new HttpClient and Post Header
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(baseurl + getResources().getString(R.string.refacp) + dlid);
                //Post Data
                nameValuePairs = new ArrayList < > (9);

                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));

                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.logpass), etranspass.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("remarks_by_distributor", eremarks.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("amount_refill", eamnt.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("action", act));
                nameValuePairs.add(new BasicNameValuePair("primary_amount", amnt));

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
                result = sb.toString();
            } catch (Exception e) {
                System.out.println("Exception : " + e.getMessage());
                // no reply: nothing of an earlier request is shown as this one's
                result = null;
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // alert dialog is shown with the server's reply, or that the request failed
                dialogBuilder = NiftyDialogBuilder.getInstance(DetailDealerFundReq.this);
                dialogBuilder.withTitle("Dealer Fund Req.").withTitleColor("#ffffff").withDividerColor("#11000000").withMessage(DetailDealerFundReq.this.result != null ? DetailDealerFundReq.this.result.trim() : getResources().getString(R.string.reqfail)).withMessageColor("#4e4e4e").isCancelableOnTouchOutside(false).withDuration(700).withEffect(Effectstype.Fliph).withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // after a failed request the form stays for another try
                        if (DetailDealerFundReq.this.result != null) {
                            Intent ii = new Intent(getApplicationContext(), DealerFundReq.class);
                            startActivity(ii);
                            finish();
                        }
                        dialogBuilder.dismiss();
                    }
                }).show();
            } catch (Exception e) {
            }
            // after onDestroy dismissed it, it is no longer showing and is left alone
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
