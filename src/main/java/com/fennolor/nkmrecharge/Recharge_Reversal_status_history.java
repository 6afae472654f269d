/*
 * Shows the signed-in user's recharge reversal requests in a list. onCreate reads the user id,
 * user type, device id and token from the "nkmrecharge" preferences and sets up the action bar and
 * the RecyclerView. It starts GetPrimDetailHistory only when ConnectionDetectorDealer reports a
 * connection. That task posts the four values as a form off the main thread, strips tags from the
 * reply and parses it with Gson into rechlist. Back on the main thread it wraps rechlist in a
 * ReversalAdapter, which turns status codes into coloured labels, and shows the empty-state text
 * when no rows came back, or says the request failed when no list came back.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.ReversalStatusDataClass;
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

public class Recharge_Reversal_status_history extends ActionBarActivity {

    private RecyclerView recyclerView;
    private ReversalAdapter postAdapter;
    ProgressDialog dialog = null;

    String suid;
    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    String result;
    StringBuffer buffer;
    String utype;
    BaseUrl bu;
    String baseurl;
    List<NameValuePair> nameValuePairs;
    String responses;
    String deviceid, token;
    TextView primhistext;
    /**
     * Replaced by the reply's list; null when the request or the parsing failed or the reply held
     * no list, and then onPostExecute shows no rows and says the request failed.
     */
    private List<ReversalStatusDataClass.Reversal_status> rechlist = new ArrayList<>();
    ConnectionDetectorDealer cd;
    Boolean isInternetPresent = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.rechargereversalstatushistory);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                "nkmrecharge", Context.MODE_PRIVATE);
        // mobile1 and usertype default to null, while deviceid and token default to an empty
        // string. GetPrimDetailHistory sends all four as form values, so they must be read here
        // before the task starts.
        suid = sharedPreferences.getString("mobile1", null);
        utype = sharedPreferences.getString("usertype", null);
        deviceid=sharedPreferences.getString("deviceid","");
        token=sharedPreferences.getString("token","");
        primhistext=(TextView)findViewById(R.id.rrstextempty);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Recharge Reversal</font>"));
        recyclerView = (RecyclerView) findViewById(R.id.rechrevstatuslist);

        try {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Replaces the layout manager set two lines above with one built from the
            // RecyclerView's own context, so this later call is the one in effect.
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }catch(Exception f)
        {
            System.out.println(f);
        }

        // baseurl must be set before the task runs, because doInBackground builds the request URL
        // from it.
        bu=new BaseUrl();
        baseurl=bu.getBase_urllink();
        cd = new ConnectionDetectorDealer(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        // Without a connection no request is made, so the list and the empty-state text keep their
        // layout defaults and only a centred long toast appears.
        if (isInternetPresent) {
            new GetPrimDetailHistory().execute();

        }else {

            Toast toast = Toast.makeText(getApplicationContext(),"Please Turn On Internet..!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow only closes this screen. The settings item starts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which brings an existing MainActivity forward and clears the
        // activities above it, and then this screen finishes too.
        switch (item.getItemId()) {
            case android.R.id.home :

                Recharge_Reversal_status_history.this.finish();
                return true;

            case R.id.action_settings:

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }


    }
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with the screen, so a load still running does not dismiss it later on
        // a window that is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Binds each Reversal_status entry to one rechargereversalstatuscustomlist row. It keeps the
     * list reference it was given, so it works on the same objects the task parsed.
     */
    public class ReversalAdapter extends RecyclerView.Adapter<ReversalAdapter.MyViewHolder> {

        private List<ReversalStatusDataClass.Reversal_status> reversalList;
        public class MyViewHolder extends RecyclerView.ViewHolder {


            public TextView dashrevreq,dashvcid,dashdnt,dashStat,dashproduct,dashdepamnt;


            public MyViewHolder(View view) {
                super(view);

                dashrevreq=(TextView)view.findViewById(R.id.rrswallettype);
                dashvcid=(TextView)view.findViewById(R.id.rrsvcid);
                dashdnt=(TextView)view.findViewById(R.id.rrsdnt);
                dashStat=(TextView)view.findViewById(R.id.rrsstatus);
                dashproduct=(TextView)view.findViewById(R.id.rrsprod);
                dashdepamnt=(TextView)view.findViewById(R.id.rrsamnt);


            }
        }

        public ReversalAdapter(List<ReversalStatusDataClass.Reversal_status> reversals) {

            this.reversalList = reversals;

        }

        @Override
        public ReversalAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rechargereversalstatuscustomlist, parent, false);


            return new ReversalAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ReversalAdapter.MyViewHolder holder, int position) {

            ReversalStatusDataClass.Reversal_status reversal = reversalList.get(position);


            // Turns the status code into a label, ignoring case, and writes the label back into
            // the model: "r" becomes Resolved, "p" Processing, "ra" Waiting for Reply, "f" Pending
            // and "d" Rejected. Any other value is shown as received. Because the model now holds
            // the label, binding the same row again matches none of these codes and the label
            // stays as it is.
            if(reversal.getStatus().equalsIgnoreCase("r"))
            {
                reversal.setStatus("Resolved");
            }
            else if(reversal.getStatus().equalsIgnoreCase("p"))
            {
                reversal.setStatus("Processing");

            }
            else if(reversal.getStatus().equalsIgnoreCase("ra"))
            {
                reversal.setStatus("Waiting for Reply");

            }

            else if(reversal.getStatus().equalsIgnoreCase("f"))
            {
                reversal.setStatus("Pending");

            }
            else if(reversal.getStatus().equalsIgnoreCase("d"))
            {
                reversal.setStatus("Rejected");

            }


            holder.dashvcid.setText(reversal.getVc_id());
            holder.dashrevreq.setText(reversal.getWallet_type());
            holder.dashproduct.setText(reversal.getProduct());
            holder.dashdnt.setText(reversal.getRequest_date());
            holder.dashStat.setText(reversal.getStatus());
            holder.dashdepamnt.setText(reversal.getAmount());

            // Colours the row by the label now in the TextView: Resolved is green, Rejected is
            // red, and Processing, Pending, Waiting for Reply and Fresh share one blue. Any other
            // label leaves the colour unchanged. For example, a status of "ra" is shown as Waiting
            // for Reply in #3b57ba.
            if(holder.dashStat.getText().toString().equalsIgnoreCase("Resolved")) {

                holder.dashStat.setTextColor(Color.parseColor("#22721b"));
            }
            else if(holder.dashStat.getText().toString().equalsIgnoreCase("Processing"))
            {
                holder.dashStat.setTextColor(Color.parseColor("#3b57ba"));
            }

            else if(holder.dashStat.getText().toString().equalsIgnoreCase("Pending"))
            {
                holder.dashStat.setTextColor(Color.parseColor("#3b57ba"));
            }
            else if(holder.dashStat.getText().toString().equalsIgnoreCase("Waiting for Reply"))
            {
                holder.dashStat.setTextColor(Color.parseColor("#3b57ba"));
            }
            else if(holder.dashStat.getText().toString().equalsIgnoreCase("Fresh"))
            {
                holder.dashStat.setTextColor(Color.parseColor("#3b57ba"));
            }
            else if(holder.dashStat.getText().toString().equalsIgnoreCase("Rejected"))
            {
                holder.dashStat.setTextColor(Color.parseColor("#e12e0f"));
            }


        }
        @Override
        public int getItemCount() {
            return reversalList.size();
        }

        /**
         * Gives every position its own view type, so RecyclerView only hands a pooled holder back
         * to the position it was made for. onCreateViewHolder ignores the type and always inflates
         * the same layout.
         */
        public int getItemViewType(int position) {
            return position;
        }


    }

    /**
     * Fetches the reversal list in the background. Its Adapter result is not read, because
     * onPostExecute builds the adapter from rechlist.
     */
    private class GetPrimDetailHistory extends AsyncTask<String,Void,RecyclerView.Adapter> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // An indeterminate dialog covers the request. Touching outside cancels it while the
            // request keeps running, and onPostExecute dismisses it if it still shows.
            dialog = ProgressDialog.show(Recharge_Reversal_status_history.this,"", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        protected RecyclerView.Adapter doInBackground(String... urls) {

            try
            {

                httpclient = new DefaultHttpClient();
                // The endpoint is baseurl followed by the reve_stat string resource, and the four
                // form field names also come from string resources.
                httppost = new HttpPost(baseurl+getResources().getString(R.string.reve_stat));
                nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.chdid),suid));
                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.utype),utype));
                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.devid),deviceid));
                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.tkn),token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // Reads the body straight from the entity and joins it line by line, adding a
                // newline after each line.
                InputStream in=response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                StringBuilder str = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    str.append(line + "\n");
                }
                // Removes every <...> tag before parsing, so markup around the JSON never reaches
                // Gson; for example "<p>{...}</p>" becomes "{...}".
                result = str.toString().replaceAll("\\<[^>]*>","");
                Gson gson=new Gson();
                ReversalStatusDataClass rhd=gson.fromJson(result,ReversalStatusDataClass.class);
                // rechlist is replaced only when every step above succeeds. Any exception ends
                // in the catch, which sets it to null.
                rechlist=rhd.getReversal_status();

            } catch (Exception e) {
                rechlist = null;

            }
            // Returns whatever postAdapter already held, which is null on the first run.
            return postAdapter;
        }

        protected void onPostExecute(RecyclerView.Adapter result) {

            // Dismisses the dialog first (unless onDestroy already did), then attaches a new
            // adapter over rechlist on the main thread.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                postAdapter = new ReversalAdapter(rechlist);
                recyclerView.setAdapter(postAdapter);

                // When there are zero rows the rrstextempty text is shown; otherwise it is
                // hidden. A null list (a failed request) throws here.
                if (recyclerView.getAdapter().getItemCount() <= 0) {
                    primhistext.setVisibility(View.VISIBLE);
                } else {
                    primhistext.setVisibility(View.GONE);
                }
            }catch(Exception e)
            {
                recyclerView.setAdapter(null);
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }

    }


}
