/*
 * A logged-in dashboard. On create it reads the session from the "nkmrecharge" preferences,
 * registers for push messages, builds the menu as two parallel lists of titles and intents, and
 * starts a download of recharge data into local tables. Each resume fetches both balances and
 * restores the wallet choice kept in the "Notificationnkmrecharge" preferences. Changing that
 * choice stores it and rewrites the wallet extra on the prepared intents. Both background tasks
 * call post, which sends the four session fields. A blocked flag in the balance reply logs the
 * user out.
 */
package com.fennolor.nkmrecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.ContentDataClass;
import com.fennolor.nkmrecharge.mdl.DatabaseHandler;
import com.fennolor.nkmrecharge.mdl.SessionManager;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The dashboard: the balances of both wallets, logout, and a list of entries that opens the
 * app's screens.
 */
public class MainActivity extends ActionBarActivity {
    /**
     * Static copy of the logged-in mobile, set on every onCreate, so other classes can read it
     * without the preferences.
     */
    public static String dlmobile1;
    TextView tmainbal, texbal, tname;
    ListView lentries;
    Button blogout;
    SessionManager session;
    BaseUrl bu;
    String baseurl, suid, utype, deviceid, token, ssname;
    ContentDataClass content;
    /**
     * Parallel lists: title i is shown at list position i and opens intent i. Only entry adds to
     * them, which keeps their lengths equal.
     */
    final List<String> titles = new ArrayList<String>();
    final List<Intent> intents = new ArrayList<Intent>();
    RadioGroup rgwallet;
    /**
     * Holds either "express" or "normal". Any stored or chosen value other than express is treated
     * as normal.
     */
    String swallettype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.activity_main);
        tmainbal = (TextView) findViewById(R.id.tmainbal);
        texbal = (TextView) findViewById(R.id.texbal);
        tname = (TextView) findViewById(R.id.tdashname);
        lentries = (ListView) findViewById(R.id.lentries);
        blogout = (Button) findViewById(R.id.blogout);
        session = new SessionManager(getApplicationContext());
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();
        SharedPreferences pref = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = pref.getString("mobile1", null);
        utype = pref.getString("usertype", null);
        ssname = pref.getString("name", null);
        deviceid = pref.getString("deviceid", "");
        token = pref.getString("token", "");
        dlmobile1 = suid;
        // Registers this device for push messages on every create of the dashboard.
        GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
        tname.setText(ssname);
        // Read before addEntries, so the segment intents are built with the stored wallet.
        swallettype = getSharedPreferences("Notificationnkmrecharge", Context.MODE_PRIVATE).getString("wallet_type", "normal");

        // The lists are filled before the adapter is made over titles, so the first layout already
        // shows every entry.
        addEntries();
        // Runs in the background with no result handler. The dashboard doesn't wait for the
        // download.
        new GetRechargeData().execute();
        lentries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        lentries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes intents in the same order as titles, because entry adds to both
                // together.
                startActivity(intents.get(position));
            }
        });

        // The wallet choice, which the recharge screens read.
        rgwallet = (RadioGroup) findViewById(R.id.rgwallet);
        // check in onResume also calls this listener whenever it changes the selection. That only
        // stores the same value again.
        rgwallet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                swallettype = checkedId == R.id.rwexpress ? "express" : "normal";
                // commit writes synchronously, so a screen opened next reads the new choice.
                getSharedPreferences("Notificationnkmrecharge", Context.MODE_PRIVATE).edit().putString("wallet_type", swallettype).commit();
                // Only intents built with a wallet_type extra, the seven segment entries, are
                // changed. The list holds those Intent objects, so later clicks carry the new
                // value.
                for (Intent i : intents) {
                    if (i.hasExtra("wallet_type")) {
                        i.putExtra("wallet_type", swallettype);
                    }
                }
            }
        });

        blogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balances on every return to the dashboard, not only the first time it
        // opens.
        new GetBalance().execute();
        // Checks the stored wallet.
        boolean express = "express".equals(getSharedPreferences("Notificationnkmrecharge", Context.MODE_PRIVATE).getString("wallet_type", "normal"));
        // Syncs the radio buttons with the stored choice, which another screen may have changed.
        rgwallet.check(express ? R.id.rwexpress : R.id.rwnormal);
    }

    /** The dashboard's entries, one a screen, grouped by the app's areas. */
    void addEntries() {
        // recharges
        entry("Prepaid And DTH Recharge", new Intent(this, RechargeMain.class));
        // One entry for each of the seven segments, all opening the same screen. Each is told its
        // segment and the current wallet.
        for (String segment : new String[]{"Mobile Prepaid", "Mobile Postpaid", "DTH", "Landline", "Gas", "Electricity", "Insurance"}) {
            entry(segment, new Intent(this, rechargesmobselected.class).putExtra("segment", segment).putExtra("wallet_type", swallettype));
        }
        entry("Recharge Status", new Intent(this, RechargeStatus.class));
        entry("Recharge History", new Intent(this, Recharge_History.class));
        entry("Recharges On Hold", new Intent(this, Recharge_Hold.class));
        entry("Recharge Reversal Status", new Intent(this, Recharge_Reversal_status_history.class));
        entry("DTH Heavy Refresh", new Intent(this, HeavyRefresh.class));
        entry("Account Statement", new Intent(this, AccountReport.class));

        // funds
        entry("Balance Request", new Intent(this, SendFundReq.class));
        entry("Fund Refill Report", new Intent(this, FundRefillReport.class));
        entry("Fund Reversal Report", new Intent(this, FundRefillRevReport.class));
        // Two fragment class names paired with two labels at the same indexes, as FragmentsHost
        // requires.
        entry("Add / Withdraw Dealer Fund", new Intent(this, FragmentsHost.class).putExtra("title", "Dealer Fund")
                .putExtra("fragments", new String[]{AddFund.class.getName(), WithdrawFund.class.getName()})
                .putExtra("titles", new String[]{"Add Fund", "Withdraw Fund"}));
        entry("Dealer Fund Requests", new Intent(this, DealerFundReq.class));
        entry("Dealer Fund Report", new Intent(this, DealerFundRefillReport.class));
        entry("Dealer Fund Reversal", new Intent(this, DealerFundRefillRevReport.class));
        entry("Add Fund To FOS", new Intent(this, AddFosFund.class));
        entry("Withdraw Fund From FOS", new Intent(this, WithdrawFosFund.class));

        // dealers and FOS
        entry("My Dealers", new Intent(this, MyDealers.class));
        entry("My FOS", new Intent(this, myfos.class));

        // DTH activation and sign-up
        entry("DTH Activation", new Intent(this, FragmentsHost.class).putExtra("title", "DTH Activation")
                .putExtra("fragments", new String[]{SelectCompProducts.class.getName(), PopularProducts.class.getName()})
                .putExtra("titles", new String[]{"Companies", "Popular"}));
        entry("My Activations", new Intent(this, My_Activation_History.class));

        // shop
        entry("Hot Deals", new Intent(this, ProductsDealsList.class));
        entry("Mobiles", new Intent(this, ProductsList.class).putExtra("subcat", "Mobiles").putExtra("subid", "1"));
        entry("Accessories", new Intent(this, ProductsList.class).putExtra("subcat", "Accessories").putExtra("subid", "2"));
        entry("Search Products", new Intent(this, searchproduct.class));
        entry("My Favourites", new Intent(this, FragmentsHost.class).putExtra("title", "My Favourites")
                .putExtra("fragments", new String[]{MyFavProducts.class.getName()}).putExtra("titles", new String[]{"Favourites"}));
        entry("Shopping Cart", new Intent(this, MyCartProducts.class));
        entry("My Orders", new Intent(this, AllOrders.class));

        // account and support
        entry("My Profile", new Intent(this, myprofileacnt.class));
        entry("Complain", new Intent(this, complain.class));
        entry("Complain Status", new Intent(this, Complain_Status.class));
        entry("Feedback", new Intent(this, feedback.class));

        // notifications
        entry("Notifications", new Intent(this, mynotifications_list.class));

    }

    /**
     * Adds to both lists in one place, so a title can never end up next to another entry's intent.
     */
    void entry(String title, Intent intent) {
        titles.add(title);
        intents.add(intent);
    }

    /**
     * Clears the session and opens login. With FLAG_ACTIVITY_CLEAR_TOP, a login screen already in
     * the task comes to the front with the screens above it removed.
     */
    void logout() {
        session.logoutUser();
        Intent i = new Intent(getApplicationContext(), login_activity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /** Posts the session fields to an endpoint; returns the reply. */
    String post(int endpoint) throws IOException {
        HttpPost httppost = new HttpPost(baseurl + getResources().getString(endpoint));
        // Four session fields are sent: the mobile, user type, device id and token.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Blocking request. Any failure reaches the caller as an exception, so it must be called
        // off the main thread, as both tasks do.
        InputStream is = new DefaultHttpClient().execute(httppost).getEntity().getContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        // The raw body, with a "\n" after each line. Callers do their own cleanup and parsing.
        return sb.toString();
    }

    /** Downloads the operators, products and states of both wallets into the local tables. */
    private class GetRechargeData extends AsyncTask<String, Void, String> {
        protected String doInBackground(final String... args) {
            try {
                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                // The reply must parse as a JSON object. A bad reply or a network failure throws
                // before saveRechargeData is called.
                db.saveRechargeData(new JSONObject(post(R.string.rechdata)));
                db.close();
            } catch (Exception e) {
                // Failures are only printed. The data is fetched again on the next create of the
                // dashboard.
                System.out.println("Exception : " + e.getMessage());
            }
            return null;
        }
    }

    private class GetBalance extends AsyncTask<String, Void, String> {
        protected String doInBackground(final String... args) {
            // Reset, so a failed fetch leaves null and onPostExecute does not show the previous
            // balances again.
            content = null;
            try {
                // Strips <...> tags before Gson parses the text into ContentDataClass.
                content = new Gson().fromJson(post(R.string.cont).replaceAll("\\<[^>]*>", ""), ContentDataClass.class);
            } catch (Exception e) {
                System.out.println("Exception : " + e.getMessage());
            }
            return null;
        }

        protected void onPostExecute(String result) {
            // With no reply or no balance, the old balance texts stay as they were.
            if (content == null || content.getBalance() == null) {
                return;
            }
            // equals on the literal stays false for a null flag, so only an explicit "1" logs the
            // user out.
            if ("1".equals(content.getBlocked())) {
                Toast toast = Toast.makeText(getApplicationContext(), "Your Device Has Been Blocked Please Contact To Admin..!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // logout finishes this activity, and the return skips setting balances on the
                // closed screen.
                logout();
                return;
            }
            tmainbal.setText(content.getBalance());
            texbal.setText(content.getExbalance());
        }
    }
}
