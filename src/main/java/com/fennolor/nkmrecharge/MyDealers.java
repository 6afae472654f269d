/*
 * Shows the signed-in user's dealers in a scrolling list and lets the user block or unblock each
 * one. onCreate reads the saved login values and, if the device is online, starts
 * GetPrimDetailHistory. That task posts those values to the server, parses the JSON reply into
 * rechlist, and then hands the list to a DealersAdapter, or says that the load failed. Each row's
 * Block button writes dealerid and sblock into the activity's fields and starts BlockDealer.
 * BlockDealer posts the change, shows the server's reply, and after one second reopens this
 * screen so the list is fetched again.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.MyDealersDataClass;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The network fields (httpclient, httppost, nameValuePairs, response, result) and the single
 * dialog belong to the activity, so both background tasks overwrite the same objects. The code
 * assumes only one task runs at a time.
 */
public class MyDealers extends ActionBarActivity {
    private RecyclerView recyclerView;
    private DealersAdapter postAdapter;
    ProgressDialog dialog = null;
    HttpResponse response;
    HttpClient httpclient;
    StringBuffer buffer;
    /**
     * result holds the reply text with tags removed, and is written by whichever task ran last.
     * dealerid is the id of the dealer whose Block button was last tapped, and it is read by
     * BlockDealer.
     */
    String result, utype,dealerid;
    List<NameValuePair> nameValuePairs;
    HttpPost httppost;
    /**
     * sblock is the is_active value sent to the server: "0" to block an active dealer, "1"
     * otherwise.
     */
    String suid,sblock;
    /**
     * Starts as an empty list. If the fetch fails, or the reply holds no list, it is set to null
     * and onPostExecute says the request failed instead of showing the empty-state message.
     */
    private List<MyDealersDataClass.Dealers> rechlist = new ArrayList<MyDealersDataClass.Dealers>();
    Boolean isInternetPresent = false;
    ConnectionDetectorDealer cd;
    String responses, deviceid, token;
    BaseUrl bu;
    String baseurl;
    TextView primhistext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.fundrefill_report);
        // A key missing from the "nkmrecharge" store makes suid and utype null but deviceid and
        // token empty strings, and the POST bodies send these values as they are.
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("nkmrecharge", MODE_PRIVATE);
        suid = sharedpreferences.getString("mobile1", null);
        utype = sharedpreferences.getString("usertype", null);
        deviceid = sharedpreferences.getString("deviceid", "");
        token = sharedpreferences.getString("token", "");
        primhistext = (TextView) findViewById(R.id.primtextempty);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        ColorDrawable col = new ColorDrawable(Color.parseColor("#ffffff"));
        getSupportActionBar().setBackgroundDrawable(col);
        setTitle(Html.fromHtml("<font color='#4f6273'>My Dealers</font>"));
        recyclerView = (RecyclerView) findViewById(R.id.pdhistorylist);
        // The second setLayoutManager call replaces the first one, so the list uses a
        // LinearLayoutManager built from the RecyclerView's own context.
        try {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        } catch (Exception e) {
            System.out.println(e);
        }


        bu = new BaseUrl();
        // Base link comes from BaseUrl
        baseurl = bu.getBase_urllink();
        cd = new ConnectionDetectorDealer(getApplicationContext());
        // Check if Internet present
        isInternetPresent = cd.isConnectingToInternet();
        // The list is requested only when a connection is reported. Otherwise only a toast is
        // shown, and the list and empty-state text stay untouched.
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
        // The first item of R.menu.main gets the add icon. SHOW_AS_ACTION_ALWAYS keeps it in the
        // action bar rather than the overflow menu.
        menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.add_customer));
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The add action opens adddealer and closes this screen, so returning from there does
            // not land on this list again unless that screen starts it.
            case R.id.action_settings:

                Intent log = new Intent(getApplicationContext(), adddealer.class);
                log.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(log);
                finish();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the screen directly without calling the superclass method.
     */
    public void onBackPressed() {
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

    /**
     * Loads the dealer list. Its Adapter result type is not used, because onPostExecute builds its
     * own adapter from rechlist.
     */
    private class GetPrimDetailHistory extends AsyncTask<String, Void, RecyclerView.Adapter>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(MyDealers.this, "", "Please Wait...", true);
            // The dialog can be dismissed by tapping outside it, but the request keeps running and
            // onPostExecute still runs.
            dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        protected RecyclerView.Adapter doInBackground(String... arg0) {
            try {
                httpclient = new DefaultHttpClient();
                // The endpoint is the base link joined to the R.string.mydl resource. The four
                // form field names also come from string resources, so they can be changed there
                // without editing this code.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.mydl));
                nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);

                BasicResponseHandler responseHandler = new BasicResponseHandler();
                InputStream inputStream = response.getEntity().getContent();

                // The reply is read line by line, and each line gets a "\n" appended, so result
                // always ends with a newline when the body is not empty.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
                // Strip any HTML tags around the JSON
                result = result.replaceAll("\\<[^>]*>", "");
                Gson gson = new Gson();
                final MyDealersDataClass mddc = gson.fromJson(result, MyDealersDataClass.class);
                // Any exception from the request, the reading, or Gson lands in the catch, which
                // sets rechlist to null.
                rechlist = mddc.getDealers();

            } catch (Exception e) {
                rechlist = null;
            }
            // postAdapter is null on the first load and only set later in onPostExecute, so this
            // return value carries nothing that is used.
            return postAdapter;
        }

        /**
         * Runs on the main thread. A new adapter is built here for every list the server
         * returned, so it replaces the whole list.
         */
        protected void onPostExecute(RecyclerView.Adapter result) {
            // Unless onDestroy already dismissed it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A failed load says so, not that the user has no dealer.
            if (rechlist == null) {
                primhistext.setText(getResources().getString(R.string.reqfail));
                primhistext.setVisibility(View.VISIBLE);
                return;
            }
            try {
                postAdapter = new DealersAdapter(rechlist);
                recyclerView.setAdapter(postAdapter);
                // A count of zero shows the "no dealer" message in primtextempty, and any other
                // count hides that view. Errors while binding the adapter are caught silently, and
                // the dialog is already dismissed by then.
                if (recyclerView.getAdapter().getItemCount() <= 0) {
                    primhistext.setText("Sorry, You dont't have any dealer.");
                    primhistext.setVisibility(View.VISIBLE);
                } else {
                    primhistext.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }


    }

    /**
     * Binds each Dealers entry to a row of mydealerscustomlist and wires its Edit, Location and
     * Block buttons to the activity.
     */
    public class DealersAdapter extends RecyclerView.Adapter<DealersAdapter.MyViewHolder> {

        private List<MyDealersDataClass.Dealers> dealerList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView dlid, dlfirm, dlname, dlbalance, dlexbalance, dlmno, dlisactive,status;
            public Button dbblock,dbedit,dbloc;

            public MyViewHolder(View view) {
                super(view);
                dlisactive = (TextView) view.findViewById(R.id.mydlisactive);
                dlid = (TextView) view.findViewById(R.id.mydlid);
                dlfirm = (TextView) view.findViewById(R.id.mydfirmname);
                dlname = (TextView) view.findViewById(R.id.mydname);
                dlbalance = (TextView) view.findViewById(R.id.mydbal);
                dlexbalance = (TextView) view.findViewById(R.id.mydexbal);
                dlmno = (TextView) view.findViewById(R.id.mydmno);
                status=(TextView)view.findViewById(R.id.mydstatus);
                dbblock=(Button)view.findViewById(R.id.mydlblock);
                dbedit=(Button)view.findViewById(R.id.mydledit);
                dbloc=(Button)view.findViewById(R.id.mydlloc);
            }
        }


        /**
         * The adapter keeps the list it is given without copying it, so it uses the same list
         * object as rechlist from the load.
         */
        public DealersAdapter(List<MyDealersDataClass.Dealers> dealerList) {
            this.dealerList = dealerList;
        }

        @Override
        public DealersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mydealerscustomlist, parent, false);

            return new DealersAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final MyDealersDataClass.Dealers dealer = dealerList.get(position);
            holder.dlid.setText(dealer.getId());
            // The first bind shows the raw "1"/"0" flag here, before the lines below replace it in
            // the model.
            holder.dlisactive.setText(dealer.getIs_active());
            holder.dlfirm.setText(dealer.getFirm_name());
            holder.dlname.setText(dealer.getContact_person_first_name() + " " + dealer.getContact_person_last_name());
            holder.dlbalance.setText(dealer.getBalance());
            holder.dlexbalance.setText(dealer.getExpress_balance());
            holder.dlmno.setText(dealer.getMobile1());
            // This writes the readable word back into the dealer object. On a later bind of the
            // same item, is_active is already "Active" or "InActive", so neither branch runs and
            // the button keeps the text and background it already had. Any value other than "1" or
            // "0" leaves the button unchanged and is shown as it is in the status text.
            if (dealer.getIs_active().equalsIgnoreCase("1"))
            {
                dealer.setIs_active("Active");
                holder.dbblock.setText("Block");
                holder.dbblock.setBackgroundResource(R.drawable.buttonclick);

            }
            else if(dealer.getIs_active().equalsIgnoreCase("0"))
            {
                dealer.setIs_active("InActive");
                holder.dbblock.setText("Unblock");
                holder.dbblock.setBackgroundResource(R.drawable.buttonreset);

            }
            holder.status.setText(dealer.getIs_active());
            // The colour is chosen from the displayed word, green for Active and red for InActive.
            // Any other text keeps the colour the holder already had.
            if(holder.status.getText().toString().equalsIgnoreCase("Active"))
            {
                holder.status.setTextColor(Color.parseColor("#22721b"));
            }
            else if(holder.status.getText().toString().equalsIgnoreCase("InActive"))
            {
                holder.status.setTextColor(Color.parseColor("#e12e0f"));
            }
            holder.dbedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dealer id passed on is read from the row's text view at click time, not
                    // from the model.
                    Intent i = new Intent(getApplicationContext(), editdealer.class);
                    i.putExtra("dealer_id",holder.dlid.getText().toString());
                    startActivity(i);
                }
            });
            holder.dbloc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent loc = new Intent(getApplicationContext(), DealerVisitCare.class);
                    loc.putExtra("dealer_id",holder.dlid.getText().toString());
                    loc.putExtra("dealerfirmname",holder.dlfirm.getText().toString());
                    loc.putExtra("dealermno",holder.dlmno.getText().toString());
                    startActivity(loc);
                }
            });
            holder.dbblock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The current status text decides the request. "Active" sends 0 to block, and
                    // anything else, including "InActive", sends 1 to unblock.
                    if(holder.status.getText().toString().equalsIgnoreCase("Active"))
                    {
                        sblock="0";
                    }
                    else
                    {
                        sblock="1";
                    }
                    // These values are passed through activity fields, not as execute() arguments,
                    // so a second tap before BlockDealer reads them replaces the first tap's
                    // values.
                    dealerid=holder.dlid.getText().toString();
                    new BlockDealer().execute();

                }
            });
        }

        @Override
        public int getItemCount() {
            return dealerList.size();
        }

        /**
         * Returning the position gives every row its own view type, so a holder is only reused for
         * the same position. This is why the rebinding case in onBindViewHolder always sees the
         * same dealer.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

    /**
     * Sends the block/unblock change for dealerid and then reloads the screen, whatever reply comes
     * back; a request that gets no reply reloads nothing.
     */
    private class BlockDealer extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(MyDealers.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
            // A failed request leaves result null instead of the list reply left in it.
            result = null;
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {


                httpclient = new DefaultHttpClient();
                // The dealer id is added as the last path segment. For example, dealerid "42" posts
                // to base link + myblockdl + "/42".
                httppost = new HttpPost(baseurl + getResources().getString(R.string.myblockdl)+"/"+dealerid);
                nameValuePairs = new ArrayList<NameValuePair>(5);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                // The literal "is_active" field carries sblock, next to the same four
                // resource-named fields the list request sends.
                nameValuePairs.add(new BasicNameValuePair("is_active",sblock));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);

                BasicResponseHandler responseHandler = new BasicResponseHandler();
                InputStream inputStream = response.getEntity().getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
                result = result.replaceAll("\\<[^>]*>", "");

            } catch (Exception e) {
            }
            // The reply is left in the activity's result field, not returned, so the String given
            // to onPostExecute is always null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Shows the outer result field, trimmed. If this request failed before result was set,
            // the toast tells so, and the list is not reloaded.
            boolean failed = MyDealers.this.result == null;
            Toast toast = Toast.makeText(getApplicationContext(), failed ? getResources().getString(R.string.reqfail) : MyDealers.this.result.trim(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            if (failed) return;
            // Reload the list after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(getApplicationContext(), MyDealers.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);

        }
    }
}
