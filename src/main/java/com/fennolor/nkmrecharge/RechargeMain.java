/*
 * Shows the prepaid recharge screen, with a toolbar and back arrow, a tabbed pager holding the
 * mobile and DTH recharge fragments, and a balance label. On creation it records "normal" as the
 * wallet type in the notification preferences and reads the stored mobile1, usertype and deviceid
 * values from the main preferences. It then starts GetMyCustomer. That task posts those values on
 * a background thread and parses the JSON reply into fields shared with the activity. Back on the
 * main thread it shows the balance and stores the notification message, or clears local data and
 * returns to login when the reply marks the device as blocked.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.ContentDataClass;
import com.fennolor.nkmrecharge.mdl.DatabaseHandler;
import com.fennolor.nkmrecharge.mdl.SessionManager;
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

public class RechargeMain extends AppCompatActivity {
    Fragment fragment;
    FragmentManager fragmentManager;
    boolean doubleBackToExitPressedOnce = false;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    ProgressDialog dialog = null;
    TextView tbal;
    BaseUrl bu;
    String baseurl;
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    HttpResponse response;
    String result;
    /**
     * suid, usertype and deviceid are filled in onCreate before GetMyCustomer starts, and the task
     * reads them. snotification, sblocked, sbal and sexbal are written by doInBackground and read
     * by onPostExecute. AsyncTask orders these two steps, so the reads happen after the writes.
     */
    String suid,deviceid,token,snotification,notmessage,sblocked,sconadmin,usertype,allowfos,adminallow_fos,allowutility,sbal,sexbal,inqid,inqmessage,mPhoneNumber,swallettype,responses;
    SharedPreferences prefs = null;
    SharedPreferences sharedpreferences;
    SharedPreferences sharedpreferencesnotification;
    /**
     * onCreate reads the main preferences and their keys through string literals that equal these
     * constants, not through the constants themselves. Renaming a constant therefore does not
     * change what onCreate reads.
     */
    public static final String MyPREFERENCES = "nkmrecharge";
    public static final String MyPREFERENCESNotification = "Notificationnkmrecharge";
    public static final String MESSAGE = "MESSAGE";
    public static final String STATUS = "STATUS";
    public static final String USER_MOBILE = "mobile1";
    public static final String USER_TYPE = "usertype";
    public static final String USER_ALLOWFOS = "allow_fos";
    public static final String USER_ALLOWUTILITY = "allow_utilitybill";
    public static final String USER_ADMINALLOWFOS = "adminallow_fos";
    SessionManager session;
    DatabaseHandler db;
    private Context context;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        // Passing 0 for both animations opens this screen without a transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_rec);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Prepaid Recharge");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);

        // This write happens on every open, so "wallet_type" is reset to "normal" whatever an
        // earlier screen stored. commit() writes synchronously, so the value is in place before
        // the fragments are built.
        sharedpreferencesnotification = getSharedPreferences(MyPREFERENCESNotification, Context.MODE_PRIVATE);
        swallettype = "normal";
        SharedPreferences.Editor editor = sharedpreferencesnotification.edit();
        editor.putString("wallet_type", swallettype);
        editor.commit();

        tbal = (TextView) findViewById(R.id.tmainbal);
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();
        session = new SessionManager(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        // This local variable shadows the prefs field, which stays null. Missing keys fall back to
        // "0" for mobile1 and allow_fos and to "" for the rest. Those defaults are what gets
        // posted if the user data was never saved.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        usertype = prefs.getString("usertype","");
        allowfos = prefs.getString("allow_fos","0");
        adminallow_fos = prefs.getString("adminallow_fos","");
        allowutility = prefs.getString("allow_utilitybill","");
        suid = prefs.getString("mobile1","0");
        deviceid = prefs.getString("deviceid","");
        token = prefs.getString("token","");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is attached before setupWithViewPager, so the tabs take their labels from
        // getPageTitle.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        // The task starts last, after every field it reads has been set above.
        new GetMyCustomer().execute();
    }


    /**
     * Tab order follows the order of the addFragment calls: position 0 is "Mobile Prepaid" and
     * position 1 is "DTH".
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new mobilerecharges(), "Mobile Prepaid");
        adapter.addFragment(new dthrecharges(), "DTH");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case has no break. After finish() control still reaches the super call, whose
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Back closes the screen at once and never passes through the default back handling.
        finish();
    }
    /**
     * Titles and fragments are kept in two parallel lists that addFragment always grows together,
     * so index i in one matches index i in the other. getCount is the size of the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    /**
     * Refreshes balance, blocked flag and notification text for the current device. Nothing is
     * returned through the AsyncTask result: every value travels through activity fields.
     */
    public class GetMyCustomer extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(baseurl + getResources().getString(R.string.cont));
                // The three form field names come from string resources. The values are the stored
                // mobile1, usertype and deviceid read in onCreate.
                nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), usertype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                InputStream inputStream = response.getEntity().getContent();
                // The body is read line by line with "\n" re-appended, so result holds the whole
                // reply text before tags are stripped.
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sbuild = new StringBuilder();
                String line = null;
                while ((line = bReader.readLine()) != null)
                    sbuild.append(line + "\n");
                result = sbuild.toString();
                // strip any HTML tags around the JSON payload
                result = result.replaceAll("\\<[^>]*>","");
                Gson gson = new Gson();
                // Gson maps the cleaned text onto ContentDataClass, and four of its values are
                // copied into the shared fields.
                ContentDataClass cdc = gson.fromJson(result, ContentDataClass.class);
                snotification = cdc.getNotification();
                sblocked = cdc.getBlocked();
                sbal = cdc.getBalance();
                sexbal = cdc.getExbalance();
            } catch (Exception e) {

            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // When sblocked is still null, this call throws NullPointerException. The outer
                // catch takes it, so neither the balance nor the notification below is written.
                if(sblocked.equalsIgnoreCase("1")) {
                    Toast toastd = Toast.makeText(getApplicationContext(), "Your Device Has Been Blocked Please Contact To Admin..!", Toast.LENGTH_LONG);
                    toastd.setGravity(Gravity.CENTER, 0, 0);
                    toastd.show();
                    // A blocked device clears the three local tables and ends the session. It then
                    // opens login with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. No return
                    // follows, so the balance and message below are still written.
                    db.deleteAll();
                    db.deleteAllComp();
                    db.deleteAllProduct();
                    session.logoutUser();
                    Intent intent = new Intent(getApplicationContext(), login_activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                try{
                    tbal.setText(sbal);
                }catch (NullPointerException npe){}
                try{
                    // The notification text is stored under MESSAGE in the notification
                    // preferences, the same file that holds wallet_type.
                    SharedPreferences.Editor editornofication = sharedpreferencesnotification.edit();
                    editornofication.putString(MESSAGE, snotification);
                    editornofication.commit();
                }catch (Exception e){
                    System.out.println(e);
                }
            }catch (NullPointerException npe){} catch (Exception e){}
        }
    }
}
