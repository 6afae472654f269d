/*
 * Shows the signed-in user's dealer fund refill history as a scrolling list. onCreate reads the
 * user's mobile number, user type, device id and token from the "nkmrecharge" preferences and sets
 * up the action bar and RecyclerView. It starts GetPrimDetailHistory only if
 * ConnectionDetectorDealer reports a connection. That task shows a progress dialog, POSTs the four
 * values as a form to baseurl plus the dlfund path, strips angle-bracket tags from the reply and
 * parses it with Gson into rechlist. onPostExecute then wraps rechlist in a RefillAdapter and
 * shows either the rows or an empty-history message, or says that the request failed.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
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

import com.fennolor.nkmrecharge.jsnprs.FundRefillDataClass;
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

public class DealerFundRefillReport extends ActionBarActivity {

    ConnectionDetectorDealer cd;
    Boolean isInternetPresent = false;
    HttpClient httpclient;

    HttpPost httppost;
    StringBuffer buffer;
    HttpResponse response;
    String result;
    /**
     * Request credentials, filled once in onCreate and read later by the background task. suid and
     * utype default to null and deviceid and token to an empty string when the preference is
     * missing.
     */
    String suid, deviceid, utype, token;
    BaseUrl bu;
    TextView primhistext;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, or in onDestroy if the screen goes
     * first, so these callbacks work on the same dialog instance.
     */
    ProgressDialog dialog = null;
    String responses;
    String baseurl;
    List<NameValuePair> nameValuePairs;

    private RecyclerView recyclerView;
    /**
     * Assigned only in onPostExecute. doInBackground hands this field back as its result, and it
     * is still null on the first run.
     */
    private RefillAdapter postAdapter;
    /**
     * Starts as an empty list. If the request or parsing fails, it is set to null and
     * onPostExecute shows the request-failed text instead of the list.
     */
    private List<FundRefillDataClass.Refills> rechlist = new ArrayList<FundRefillDataClass.Refills>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.fundrefill_report);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("nkmrecharge", MODE_PRIVATE);
        suid = pref.getString("mobile1", null);
        utype = pref.getString("usertype", null);
        deviceid = pref.getString("deviceid", "");
        token = pref.getString("token", "");
        primhistext = (TextView) findViewById(R.id.primtextempty);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='" + "#4f6273" + "'>Dealer Fund Report</font>"));
        recyclerView = (RecyclerView) findViewById(R.id.pdhistorylist);
        // The second setLayoutManager call replaces the first, so the manager in use is built from
        // the RecyclerView's own context. Any exception here is only printed, and setup continues.
        try {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        } catch (Exception e) {
            System.out.println(e);
        }
        bu =new BaseUrl();
        baseurl=bu.getBase_urllink();
        cd = new ConnectionDetectorDealer(getApplicationContext());
        // Connectivity is checked once, when the activity is created. There is no retry, so a
        // connection that appears later needs the screen to be reopened.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            new GetPrimDetailHistory().execute();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {
            // The up arrow closes only this activity, returning to whatever started it.
            case android.R.id.home:
                finish();
                return true;
            // The settings item returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes any
            // activities above an existing MainActivity in the task, and finish() closes this one
            // as well.
            case R.id.action_settings:
                Intent ic = new Intent(getApplicationContext(), MainActivity.class);
                ic.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ic);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly without calling the superclass handler.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A request still running when the screen goes must not leave its dialog on a gone window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @SuppressWarnings("hiding")
    public class RefillAdapter extends RecyclerView.Adapter<RefillAdapter.MyViewHolder> {
        private List<FundRefillDataClass.Refills> refillList;

        public RefillAdapter(List<FundRefillDataClass.Refills> refillList) {
            // Keeps the list reference it is given rather than a copy, so the adapter sees
            // whichever list object rechlist held when it was built.
            this.refillList = refillList;
        }
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView dashpaymode, dashdealer, dashamntrec, dashamntref, dashwallettype, dashstatus, dashdate;
            public MyViewHolder(View view) {
                super(view);
                dashdealer = (TextView) view.findViewById(R.id.frfirmname);
                dashpaymode = (TextView) view.findViewById(R.id.frpaymode);
                dashamntrec = (TextView) view.findViewById(R.id.frreceivedamt);
                dashamntref = (TextView) view.findViewById(R.id.frrefillamnt);
                dashwallettype= (TextView) view.findViewById(R.id.frwallettype);
                dashstatus = (TextView) view.findViewById(R.id.frstatus);
                dashdate = (TextView) view.findViewById(R.id.fracptdate);

            }
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dlfundrefillcustomlist, parent, false);
            return new MyViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            FundRefillDataClass.Refills refill = refillList.get(position);
            holder.dashpaymode.setText(refill.getPayment_mode());
            // The dealer cell joins firm name and mobile number. For example, firm "ABC" and
            // mobile "123" give "ABC [123]".
            holder.dashdealer.setText(refill.getFirm_name() + " [" + refill.getMobile1() + "]");
            holder.dashamntrec.setText(refill.getAmount_received());
            holder.dashamntref.setText(refill.getAmount_refill());
            holder.dashwallettype.setText(refill.getWallet_type());
            holder.dashdate.setText(refill.getRequest_datetime());


            // Turns the one-letter server status into a label and writes it back into the model:
            // s, f, p and r, in any case, become Accepted, Failed, Processing and Rejected.
            // Because the model is overwritten, a later rebind of the same row sees "Accepted",
            // matches no letter and keeps the label. Any other value is shown unchanged.
            if(refill.getStatus().equalsIgnoreCase("s")){
                refill.setStatus("Accepted");
            }else if(refill.getStatus().equalsIgnoreCase("f")){
                refill.setStatus("Failed");
            }else if(refill.getStatus().equalsIgnoreCase("p")){
                refill.setStatus("Processing");
            }else if(refill.getStatus().equalsIgnoreCase("r")){
                refill.setStatus("Rejected");
            }

            holder.dashstatus.setText(refill.getStatus());

            // The colour is chosen from the displayed label, not the raw letter. Failed and
            // Rejected share one colour, and an unmatched label leaves the text colour the view
            // already had.
            if(holder.dashstatus.getText().toString().equalsIgnoreCase("Accepted")){
                holder.dashstatus.setTextColor(Color.parseColor("#22721b"));
            }else if(holder.dashstatus.getText().toString().equalsIgnoreCase("Processing")){
                holder.dashstatus.setTextColor(Color.parseColor("#3b57ba"));
            }else if(holder.dashstatus.getText().toString().equalsIgnoreCase("Failed")){
                holder.dashstatus.setTextColor(Color.parseColor("#e12e0f"));
            }else if(holder.dashstatus.getText().toString().equalsIgnoreCase("Rejected")){
                holder.dashstatus.setTextColor(Color.parseColor("#e12e0f"));
            }

        }
        @Override
        public int getItemCount() {
            return refillList.size();
        }
        @Override
        public int getItemViewType(int position) {
            // Returns the position itself, so every row counts as its own view type.
            // onCreateViewHolder ignores viewType and inflates the same layout for all of them.
            return position;
        }
    }

    /**
     * Runs the report request off the main thread. The String parameters are never read, and
     * execute() passes none.
     */
    private class GetPrimDetailHistory extends AsyncTask<String, Void, RecyclerView.Adapter> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate dialog. Touching outside dismisses it while the request keeps running,
            // and onPostExecute dismisses it only if it is still showing.
            dialog = ProgressDialog.show(DealerFundRefillReport.this, "",
                    "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }
        @Override
        protected RecyclerView.Adapter doInBackground(String... params) {

            try {
                httpclient = new DefaultHttpClient();
                // The endpoint is baseurl followed by the dlfund string resource, and the four
                // form field names also come from string resources.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.dlfund));
                nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                // Sent as a URL-encoded form, in the order user id, user type, device id, token.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                ResponseHandler responseHandler = new BasicResponseHandler();
                // Reads the body directly from the entity stream, decoding it as UTF-8 through a
                // reader with a character buffer of 8.
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(
                        inputStream, "UTF-8"), 8);
                StringBuilder sBuilder = new StringBuilder();

                String line = null;
                while ((line = bReader.readLine()) != null) {
                    // readLine drops line terminators, so a newline is appended to keep the
                    // reply's line breaks in the text handed to the parser.
                    sBuilder.append(line + "\n");
                }
                result = sBuilder.toString();
                // strip any XML/HTML wrapper tags around the JSON payload
                result = result.replaceAll("\\<[^>]*>","");
                // Gson maps the cleaned text onto FundRefillDataClass. For example, a reply
                // "<pre>{...}</pre>" reaches this point as "{...}". Any "<...>" run inside a value
                // is removed as well.
                Gson gson = new Gson();
                FundRefillDataClass jobj = gson.fromJson(result, FundRefillDataClass.class);
                // rechlist gets the parsed list only when the whole request and parse succeed. Any
                // exception, or a reply without refills, leaves it null.
                rechlist = jobj.getRefills();

            } catch (Exception e) {
                rechlist = null;
            }
            // onPostExecute ignores this return value and reads rechlist instead.
            return postAdapter;
        }
        @Override
        protected void onPostExecute(RecyclerView.Adapter result) {
            // Dismissed first, so the dialog closes even if building the list below throws. After
            // onDestroy dismissed it, it is no longer showing and is left alone.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A failed request shows that it failed, not an empty history.
            if (rechlist == null) {
                primhistext.setText(getResources().getString(R.string.reqfail));
                primhistext.setVisibility(View.VISIBLE);
                return;
            }
            try {
                // A fresh adapter is built on every completion, wrapping whatever rechlist now
                // refers to.
                postAdapter = new RefillAdapter(rechlist);
                recyclerView.setAdapter(postAdapter);
                // An empty list shows the apology text. Otherwise the text is hidden so only the
                // rows are visible.
                if (recyclerView.getAdapter().getItemCount() <= 0) {
                    primhistext.setText("Sorry Your Dealer Fund Refill History Is Empty");
                    primhistext.setVisibility(View.VISIBLE);
                } else {
                    primhistext.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

        }
    }
}
