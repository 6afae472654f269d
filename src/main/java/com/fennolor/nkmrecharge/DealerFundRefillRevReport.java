/*
 * Lists the signed-in user's dealer fund reversal history. onCreate loads the mobile number, user
 * type, device id and token from the "nkmrecharge" preferences and prepares the action bar and
 * RecyclerView. It launches GetPrimDetailHistory only when ConnectionDetectorDealer reports a
 * connection. The task shows a progress dialog, POSTs those four values as a form to baseurl plus
 * the dlfundrev path, removes angle-bracket tags from the reply and parses it with Gson into
 * rechlist. onPostExecute wraps rechlist in a RefillAdapter and shows either the rows or an
 * empty-history message, or says that the request failed.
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

import com.fennolor.nkmrecharge.jsnprs.FundRefillRevDataClass;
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

public class DealerFundRefillRevReport extends ActionBarActivity {

    ConnectionDetectorDealer cd;
    Boolean isInternetPresent = false;
    HttpClient httpclient;

    HttpPost httppost;
    StringBuffer buffer;
    HttpResponse response;
    String result;
    /**
     * Request credentials, set once in onCreate and read by the background task. A missing
     * preference gives null for suid and utype and an empty string for deviceid and token.
     */
    String suid, deviceid, utype, token;
    BaseUrl bu;
    TextView primhistext;
    /**
     * Shared by onPreExecute, which creates it, and onPostExecute and onDestroy, which dismiss it.
     */
    ProgressDialog dialog = null;
    String responses;
    String baseurl;
    List<NameValuePair> nameValuePairs;

    private RecyclerView recyclerView;
    /**
     * Set only in onPostExecute. Its current value, null on the first run, is what doInBackground
     * returns.
     */
    private RefillAdapter postAdapter;
    /**
     * Begins as an empty list. If the request or parse fails, it is set to null and
     * onPostExecute shows the request-failed text instead of the list.
     */
    private List<FundRefillRevDataClass.Refills> rechlist = new ArrayList<FundRefillRevDataClass.Refills>();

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
        setTitle(Html.fromHtml("<font color='" + "#4f6273" + "'>Dealer Fund Reversal</font>"));
        recyclerView = (RecyclerView) findViewById(R.id.pdhistorylist);
        // The later setLayoutManager call overrides the earlier one, leaving a manager built from
        // the RecyclerView's context. Exceptions are printed and setup goes on.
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
        // The connection is tested only at creation. Nothing retries later, so reopening the
        // screen is the only way to load after connecting.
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
            // The up arrow finishes only this activity.
            case android.R.id.home:
                finish();
                return true;
            // Goes back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears activities
            // above an existing MainActivity in the task, then finishes this activity.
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
        // Back finishes the activity directly, without the superclass handler.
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
        private List<FundRefillRevDataClass.Refills> refillList;

        public RefillAdapter(List<FundRefillRevDataClass.Refills> refillList) {
            // Stores the given list reference, not a copy, so rows come from the list object
            // rechlist held at construction.
            this.refillList = refillList;
        }
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView dashamnt, dashdealer, dashreason, dashwallettype, dashstatus, dashdate,dashremark;
            public MyViewHolder(View view) {
                super(view);
                dashamnt = (TextView) view.findViewById(R.id.frramount);
                dashdealer = (TextView) view.findViewById(R.id.frrfirmname);
                dashreason = (TextView) view.findViewById(R.id.frrreason);
                dashremark = (TextView) view.findViewById(R.id.frrremarks);
                dashwallettype= (TextView) view.findViewById(R.id.frrwallettype);
                dashstatus = (TextView) view.findViewById(R.id.frrstatus);
                dashdate = (TextView) view.findViewById(R.id.frracptdate);

            }
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dlfundrefillrevcustomlist, parent, false);
            return new MyViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            FundRefillRevDataClass.Refills refill = refillList.get(position);
            holder.dashamnt.setText(refill.getAmount());
            // The dealer cell is the firm name followed by the mobile number in brackets. For
            // example, "ABC" and "123" give "ABC [123]".
            holder.dashdealer.setText(refill.getFirm_name() + " [" + refill.getMobile1() + "]");
            holder.dashreason.setText(refill.getReason());
            holder.dashwallettype.setText(refill.getWallet_type());
            holder.dashdate.setText(refill.getCreated_at());
            holder.dashremark.setText(refill.getRemark());

            // Maps the server's one-letter status to a label and stores it back in the model: s,
            // f, p and r, case-insensitive, become Accepted, Failed, Processing and Rejected.
            // Since the model now holds the label, rebinding the row matches no letter and keeps
            // it. Unknown values are displayed as received.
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

            // Picks the colour from the label now shown. Failed and Rejected use the same colour,
            // and any other text keeps the colour the view already had.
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
            // Each position is reported as its own view type. onCreateViewHolder does not read
            // viewType, so every row still uses the same layout.
            return position;
        }
    }

    /**
     * Performs the reversal request on a background thread. execute() passes no arguments, and
     * params is not read.
     */
    private class GetPrimDetailHistory extends AsyncTask<String, Void, RecyclerView.Adapter> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate dialog. A touch outside closes it early without stopping the request;
            // onPostExecute dismisses it only if it is still showing.
            dialog = ProgressDialog.show(DealerFundRefillRevReport.this, "",
                    "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }
        @Override
        protected RecyclerView.Adapter doInBackground(String... params) {

            try {
                httpclient = new DefaultHttpClient();
                // The URL is baseurl plus the dlfundrev string resource, and the form field names
                // are string resources too.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.dlfundrev));
                nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                // The form carries user id, user type, device id and token, URL-encoded in that
                // order.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                ResponseHandler responseHandler = new BasicResponseHandler();
                // The body is read straight from the entity stream as UTF-8, through a reader with
                // a character buffer of 8.
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(
                        inputStream, "UTF-8"), 8);
                StringBuilder sBuilder = new StringBuilder();

                String line = null;
                while ((line = bReader.readLine()) != null) {
                    // readLine strips line endings, so each line gets a newline added back before
                    // parsing.
                    sBuilder.append(line + "\n");
                }
                result = sBuilder.toString();
                // strip any XML/HTML wrapper tags around the JSON payload
                result = result.replaceAll("\\<[^>]*>","");
                // Gson maps the tag-free text onto FundRefillRevDataClass. For example,
                // "<pre>{...}</pre>" arrives here as "{...}". Angle-bracket runs inside values are
                // removed too.
                Gson gson = new Gson();
                FundRefillRevDataClass jobj = gson.fromJson(result, FundRefillRevDataClass.class);
                // rechlist gets the parsed list only if every step above succeeds. On any
                // exception, or a reply without refills, it is null.
                rechlist = jobj.getRefills();

            } catch (Exception e) {
                rechlist = null;
            }
            // The returned value is not used; onPostExecute works from rechlist.
            return postAdapter;
        }
        @Override
        protected void onPostExecute(RecyclerView.Adapter result) {
            // Dismissed before the list work, so the dialog closes even if that work throws. After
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
                // Every completion creates a new adapter over the list rechlist currently points
                // to.
                postAdapter = new RefillAdapter(rechlist);
                recyclerView.setAdapter(postAdapter);
                // Zero rows shows the apology text. Otherwise the text is hidden and only the list
                // is visible.
                if (recyclerView.getAdapter().getItemCount() <= 0) {
                    primhistext.setText("Sorry Your Dealer Fund Reversal History Is Empty");
                    primhistext.setVisibility(View.VISIBLE);
                } else {
                    primhistext.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

        }
    }
}
