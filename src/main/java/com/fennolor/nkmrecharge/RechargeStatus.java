/*
 * Looks up past recharges by VC ID or mobile number and lists them. A click on the find button
 * hides the keyboard and rejects empty input. It then checks a connectivity flag taken once at
 * creation and starts GetRechargeStatus. That task shows a progress dialog and posts the stored mobile1,
 * usertype, deviceid and token together with the entered text. It parses the JSON reply into
 * RechargeStatusDataClass and keeps its recharge list in rechlist. onPostExecute wraps rechlist in
 * RechargeAdapter and shows a message when it is empty, or says the search failed when it is missing
 * (a failed request or a reply without a list). The adapter turns one-letter
 * status codes into labels with their own text colors.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.RechargeStatusDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RechargeStatus extends ActionBarActivity {
    ConnectionDetectorDealer cd;
    BaseUrl bu;
    private RecyclerView recyclerView;
    String baseurl,sid,ssname,prod,suid,utype;
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    HttpResponse response;
    StringBuffer buffer;
    String result;
    ProgressDialog dialog = null;
    Button bfind;
    EditText ecid,emno;
    private RechargeAdapter postAdapter;
    RechargeStatusDataClass rsd;
    Boolean isInternetPresent = false;
    String deviceid,token;
    /**
     * Starts as an empty list. A successful reply replaces it with the server's list; a failed
     * search, or a reply without a list, leaves it null.
     */
    private List<RechargeStatusDataClass.Recharges> rechlist = new ArrayList<RechargeStatusDataClass.Recharges>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.recharge_status);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        // The action bar gets a fixed background color, and the title's color is set through an
        // HTML font tag passed through Html.fromHtml.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Recharge Status</font>"));
        emno = (EditText)findViewById(R.id.chksmno);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_viewbasepackregion);
        try
        {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // This second setLayoutManager call replaces the one two lines above, and both are
            // vertical linear layouts.
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }catch(Exception e){ System.out.println(e); }
        bfind = (Button) findViewById(R.id.chksfind);
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        // mobile1, usertype and name default to null here, while deviceid and token default to "".
        // The null defaults are what reach the request when those keys were never saved.
        suid = prefs.getString("mobile1", null);
        utype = prefs.getString("usertype",null);
        ssname = prefs.getString("name",null);
        deviceid = prefs.getString("deviceid","");
        token = prefs.getString("token","");
        cd = new ConnectionDetectorDealer(getApplicationContext());
        // Connectivity is sampled only here. A click later uses this stored flag, so a connection
        // that changes while the screen is open is not seen.
        isInternetPresent = cd.isConnectingToInternet();
        bfind.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden first, so the toast below is not covered when validation
                // fails.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Only emptiness is checked. Any text of length 1 or more, including spaces, is
                // sent as the search value.
                if(emno.getText().toString().length() <= 0)
                {
                    Toast toasttni = Toast.makeText(getApplicationContext(), "Please Enter VC ID Or Mobile Number..!", Toast.LENGTH_LONG);
                    toasttni.setGravity(Gravity.CENTER, 0, 0);
                    toasttni.show();
                    emno.requestFocus();
                }
                else
                {
                    View view1 = getCurrentFocus();
                    if (view1 != null) {
                        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm1.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                    emno.clearFocus();
                    if (isInternetPresent)
                    {
                        // Each valid click starts a new task. emno is read again inside
                        // doInBackground, so the request uses whatever text the field holds when
                        // the task runs.
                        new GetRechargeStatus().execute();
                    } else
                    {
                        Toast toastd = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
                        toastd.setGravity(Gravity.CENTER, 0, 0);
                        toastd.show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No menu is inflated, so the action bar shows only the home arrow.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        finish();
    }



    /**
     * Binds each RechargeStatusDataClass.Recharges item to one row of rechargestatuscustomlist.
     */
    public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.MyViewHolder> {

        private List<RechargeStatusDataClass.Recharges> rechargeList;
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView dashvcid, dashbrand, dashdnt, dashstat , dashamnt, dashwallet;
            public MyViewHolder(View view) {
                super(view);
                dashvcid = (TextView) view.findViewById(R.id.dashreqno);
                dashbrand = (TextView) view.findViewById(R.id.dashbrandname);
                dashamnt = (TextView) view.findViewById(R.id.dashamntdealer);
                dashdnt = (TextView) view.findViewById(R.id.dashdntdealer);
                dashstat = (TextView) view.findViewById(R.id.dashstatus);
                dashwallet = (TextView) view.findViewById(R.id.dashwallettype);
            }
        }

        /**
         * Keeps the list reference it is given, so the rows show exactly what rechlist held when
         * the adapter was built.
         */
        public RechargeAdapter(List<RechargeStatusDataClass.Recharges> rechargeList) {
            this.rechargeList = rechargeList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rechargestatuscustomlist, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            RechargeStatusDataClass.Recharges recharges = rechargeList.get(position);
            holder.dashvcid.setText(recharges.getTransaction_id());
            holder.dashbrand.setText(recharges.getProduct());
            holder.dashamnt.setText(recharges.getAmount());
            holder.dashdnt.setText(recharges.getCreated_at());
            holder.dashwallet.setText(recharges.getWallet_type());
            // map status codes to display labels
            if(recharges.getStatus().equalsIgnoreCase("s")){
                recharges.setStatus("Success");
            }else if(recharges.getStatus().equalsIgnoreCase("f")){
                recharges.setStatus("Failed");
            }else if(recharges.getStatus().equalsIgnoreCase("p")){
                recharges.setStatus("Processing");
            }else if(recharges.getStatus().equalsIgnoreCase("r")){
                recharges.setStatus("Rejected");
            }else if(recharges.getStatus().equalsIgnoreCase("a")){
                recharges.setStatus("Auto Reversal");
            }
            holder.dashstat.setText(recharges.getStatus());
            // The color is chosen from the displayed label, not the raw code. Failed and Rejected
            // share one color. Any other label keeps the color the view already had.
            if(holder.dashstat.getText().toString().equalsIgnoreCase("Success")){
                holder.dashstat.setTextColor(Color.parseColor("#22721b"));
            }else if(holder.dashstat.getText().toString().equalsIgnoreCase("Processing")){
                holder.dashstat.setTextColor(Color.parseColor("#3b57ba"));
            }else if(holder.dashstat.getText().toString().equalsIgnoreCase("Failed")){
                holder.dashstat.setTextColor(Color.parseColor("#e12e0f"));
            }else if(holder.dashstat.getText().toString().equalsIgnoreCase("Rejected")){
                holder.dashstat.setTextColor(Color.parseColor("#e12e0f"));
            }else if(holder.dashstat.getText().toString().equalsIgnoreCase("Auto Reversal")){
                holder.dashstat.setTextColor(Color.parseColor("#6e1e57"));
            }
        }

        @Override
        public int getItemCount() {
            return rechargeList.size();
        }
        /**
         * Returning the position gives every row its own view type. A holder is therefore only
         * reused for the same position, and a leftover color can come only from an earlier bind of
         * that same row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }
    /**
     * Fetches the recharge history for the entered text. Results travel through the rsd and
     * rechlist fields, not through the AsyncTask result.
     */
    private class GetRechargeStatus extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(RechargeStatus.this, "", "Please Wait...", true);
            // The dialog can be dismissed by a touch outside it, but the task keeps running and
            // onPostExecute still runs.
            dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(baseurl + getResources().getString(R.string.repo));
                // Five form fields are sent: the stored mobile1, the entered VC ID or mobile
                // number, usertype, deviceid and token. All field names come from string
                // resources.
                nameValuePairs = new ArrayList<NameValuePair>(5);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechvc), emno.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sbuild = new StringBuilder();
                String line = null;
                while ((line = bReader.readLine()) != null)
                    sbuild.append(line + "\n");
                result = sbuild.toString();
                // strip any HTML tags around the JSON payload
                result = result.replaceAll("\\<[^>]*>", "");
                Gson gson = new Gson();
                rsd = gson.fromJson(result, RechargeStatusDataClass.class);
                // When the reply has no recharges, rechlist becomes null.
                rechlist = rsd.getRecharges();
            } catch (Exception e) {
                // The request or parsing failed: no results of an earlier search are kept.
                rechlist = null;
                System.out.println("Exception : " + e.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // A new adapter is built on every search, so the list always shows the latest
                // rechlist.
                postAdapter = new RechargeAdapter(rechlist);
                recyclerView.setAdapter(postAdapter);
                // For example, a reply with an empty list reaches this branch. A null list (a
                // failed search) throws here instead and reaches the NullPointerException catch.
                if(rechlist.size()<=0){
                    Toast toast = Toast.makeText(getApplicationContext(), "No transactions found for this vc id / mobile no..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (NullPointerException npe) {
                // No rows are left over a null list, and the user is told the search failed.
                recyclerView.setAdapter(null);
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }catch (Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(), "No transactions found for this vc id / mobile no..!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // Neither catch rethrows, so the dialog is dismissed on every path, unless onDestroy
            // already did.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with the screen, so a search still running does not dismiss it later on
        // a window that is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
