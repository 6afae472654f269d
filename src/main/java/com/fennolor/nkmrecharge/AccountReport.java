/*
 * Shows an account statement screen: the user picks a from date, a to date and a wallet type, then
 * a background task posts these with the stored session values to the server and fills four totals
 * and a list of entries from the JSON reply. onCreate reads the session values from shared
 * preferences, ties the two radio buttons to swallettype and builds the date dialogs through
 * setDateTimeField. The submit button checks the three inputs and starts GetPrimDetailHistory.
 * That task writes the parsed totals and rechlist into activity fields off the UI thread, and
 * onPostExecute copies them into the TextViews and a new AccountAdapter, or says the request
 * failed.
 */
package com.fennolor.nkmrecharge;

import android.app.DatePickerDialog;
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
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.AccountDataClass;
import com.fennolor.nkmrecharge.jsnprs.AccountDataClass.Account;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AccountReport extends ActionBarActivity implements OnClickListener{
    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    StringBuffer buffer;
    /**
     * result holds the raw reply body after tags are stripped; deviceid and token come from
     * preferences and are sent with every request.
     */
    String responses,result,deviceid,token;
    ProgressDialog dialog = null;
    /**
     * swallettype stays null until a wallet radio button is checked, and the submit handler
     * refuses to send while it is null or empty.
     */
    String suid,utype,baseurl,swallettype;
    private  AccountAdapter postAdapter;
    private RecyclerView recyclerView;
    List<NameValuePair> nameValuePairs;
    /**
     * Replaced by the parsed account list in doInBackground and handed to a new adapter in
     * onPostExecute; a failed request, or a reply without a list, leaves it null.
     */
    private List<Account> rechlist = new ArrayList<Account>();
    RadioButton rb,pmy,pmn;
    RadioGroup rd;
    Button bsubmit;
    EditText edtfrom,edtto;
    /**
     * Totals shown in the summary TextViews; they start at "0.00", are set in doInBackground (null
     * when the request failed) and are read in onPostExecute, which AsyncTask runs after the
     * background work has finished.
     */
    String stcredit="0.00",stdebit="0.00",stopening="0.00",stclosing="0.00",formattedDate;
    TextView tcredit,tdebit,topening,tclosing;
    DatePicker datepick;
    private int year, month, day;
    BaseUrl bu;
    ConnectionDetectorDealer cd;
    Boolean isInternetPresent = false;
    /**
     * Shared by both date dialogs so that the fields always hold yyyy-MM-dd text, which is also
     * the format the to-date check parses and the server receives.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    final Calendar calender = Calendar.getInstance();

    /**
     * Binds each Account to one row of the accountcustomlist layout. It keeps the list reference
     * it was given, so the list must not be replaced while the adapter is showing.
     */
    public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.MyViewHolder> {

        /**
         * Looks up the five row TextViews once per row view, so binding only sets text.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder  {

            public TextView dashdate, dashcr,dashdb,dashbal,dashinfo;

            public MyViewHolder(View view) {
                super(view);
                dashdate = (TextView) view.findViewById(R.id.accdate);
                dashcr = (TextView) view.findViewById(R.id.acccredit);
                dashdb = (TextView) view.findViewById(R.id.accdebit);
                dashbal = (TextView) view.findViewById(R.id.accbal);
                dashinfo = (TextView) view.findViewById(R.id.accinfo);

            }

        }

        private List<Account> accountList;

        public AccountAdapter(List<Account> accountList){
            this.accountList = accountList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.accountcustomlist, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // Each row shows the entry's date, credit, debit, closing balance and particulars
            // exactly as the server sent them, with no number formatting.
            Account account = accountList.get(position);
            holder.dashdate.setText(account.getCreated_at());
            holder.dashcr.setText(account.getAmount_credit());
            holder.dashdb.setText(account.getAmount_debit());
            holder.dashbal.setText(account.getClosing_balance());
            holder.dashinfo.setText(account.getParticulars());

        }

        @Override
        public int getItemCount() {
            return accountList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each row its own view type, so rows are not handed each
            // other's holders.
            return position;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing zero for both animations turns off the transition when this screen opens.
        overridePendingTransition(0, 0);
        /** set the application default font */
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF","fonts/Roboto-Light.ttf");
        setContentView(R.layout.account_report);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Account Statement</font>"));

        // These keys must already have been stored, presumably at login; suid and utype fall back
        // to null, while deviceid and token fall back to empty strings.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = preferences.getString("mobile1", null);
        utype = preferences.getString("usertype", null);
        deviceid = preferences.getString("deviceid", "");
        token = preferences.getString("token", "");

        recyclerView = (RecyclerView) findViewById(R.id.pdhistorylist);
        try {

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // This call replaces the layout manager set just above, so it is the one that stays in
            // effect.
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        } catch (Exception e) {
            System.out.println(e);
        }

        rd = (RadioGroup) findViewById(R.id.radioGroupAc);
        pmy = (RadioButton) findViewById(R.id.radiopmy);
        pmn = (RadioButton) findViewById(R.id.radiopmn);
        bsubmit = (Button) findViewById(R.id.acsubmit);
        edtfrom = (EditText) findViewById(R.id.acfrom);
        edtto = (EditText) findViewById(R.id.acto);
        tcredit = (TextView) findViewById(R.id.accredit);
        tdebit = (TextView) findViewById(R.id.acdebit);
        topening = (TextView) findViewById(R.id.acopening);
        tclosing = (TextView) findViewById(R.id.acclosing);
        // Covers a layout in which the first radio button starts out checked; a listener set
        // afterwards would not fire for that initial state.
        if(pmy.isChecked()){
            swallettype="normal";
        }

        pmy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    swallettype  = "normal";
                }
            }

        });

        pmn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    swallettype  = "express";
                }
            }

        });
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();
        cd = new ConnectionDetectorDealer(getApplicationContext());
        // Connectivity is checked only once, here. The submit listener chosen now stays in place
        // for the life of the screen, even if the network comes or goes later.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            bsubmit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three checks run in order and show only the first problem found; the
                    // request starts only when both dates and a wallet type are set.
                    if(edtfrom.getText().toString().length()<=0){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please select from date..!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                    }else if(edtto.getText().toString().length()<=0){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please select to date..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else if(swallettype == null || swallettype.length()<=0){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please select wallet type..!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        new GetPrimDetailHistory().execute();
                    }

                }
            });
        } else {
            Toast toast=Toast.makeText(getApplicationContext(),  "Please Turn On Internet..!", Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
            bsubmit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast toast=Toast.makeText(getApplicationContext(),  "Please Turn On Internet..!", Toast.LENGTH_LONG);toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
                }
            });

        }

        datepick =new DatePicker(this);
        // TYPE_NULL stops the soft keyboard from opening, so the date fields can only be filled
        // through the picker dialogs that onClick opens.
        edtfrom.setInputType(InputType.TYPE_NULL);
        edtto.setInputType(InputType.TYPE_NULL);
        day= datepick.getDayOfMonth();
        month = datepick.getMonth();
        year = datepick.getYear();
        // Both fields start at today's date. With no further input, a submit therefore asks for a
        // single-day statement once a wallet type is chosen.
        CharSequence s1  = DateFormat.format("yyyy-MM-dd", new Date().getTime());
        edtfrom.setText(""+s1);
        edtto.setText(""+s1);
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Has to run after edtfrom and edtto are found, because it registers this activity as
        // their click listener and builds the dialogs that onClick shows.
        setDateTimeField();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        formattedDate = df.format(c.getTime());
    }


    @Override
    public void onClick(View v) {
        // Compares by reference against the two date fields; the activity is the shared click
        // listener for both.
        if(v == edtfrom) {
            fromDatePickerDialog.show();
        }
        if(v == edtto) {
            toDatePickerDialog.show();
        }

    }
    /**
     * Both dialogs open on today's date and cannot go past the current time because of setMaxDate.
     * Months are zero-based in both Calendar and the dialog callback, so they go straight into
     * Calendar.set, and the yyyy-MM-dd output shows them one-based.
     */
    private void setDateTimeField() {
        edtfrom.setOnClickListener(this);
        edtto.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();

        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year1, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Only the day fields are set here; the time of day stays at the current time,
                // which the yyyy-MM-dd format drops.
                newDate.set(year1, monthOfYear, dayOfMonth);
                Date fromdatum = new Date(year1,monthOfYear,dayOfMonth);
                edtfrom.setText(dateFormatter.format(newDate.getTime()));
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        fromDatePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year1, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year1, monthOfYear, dayOfMonth);
                Date todatum = new Date(year1,monthOfYear,dayOfMonth);
                // The picked date is written first and then checked against the from date. If the
                // from field is empty, parse throws, the catch only logs it, and the picked date
                // stays.
                edtto.setText(dateFormatter.format(newDate.getTime()));
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date datefr;
                Date dateto;

                try {
                    datefr = formatter.parse(edtfrom.getText().toString());
                    dateto = formatter.parse(edtto.getText().toString());

                    // Example: with from on the 10th, picking the 5th of the same month as the to
                    // date makes dateto fall before datefr, so the to field is cleared and a toast
                    // is shown; picking the 10th or any later day keeps the date.
                    if (dateto.equals(datefr)) {
                        edtto.setText(dateFormatter.format(newDate.getTime()));
                    } else if (dateto.before(datefr)) {
                        edtto.setText("");
                        Toast toast = Toast.makeText(getApplicationContext(), "To Date should be less than from date..!", Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
                    } else {
                        edtto.setText(dateFormatter.format(newDate.getTime()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // The limit is set on the dialog's own picker, so it applies every time the dialog is
        // shown.
        toDatePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (item.getItemId()){
            case R.id.action_settings:
                // CLEAR_TOP brings back an existing MainActivity instance and closes the screens
                // above it; this one also calls finish itself.
                Intent akapps =	new	Intent(getApplicationContext(),	MainActivity.class);
                akapps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(akapps);
                finish();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly, the same as the home button.
        finish();
    }

    /**
     * Runs the statement request. doInBackground fills the shared fields off the UI thread, and
     * onPostExecute moves them into the views on the UI thread.
     */
    private class GetPrimDetailHistory extends AsyncTask<String, Void, AccountAdapter> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(AccountReport.this, "", "Please Wait...", true);
            // Touching outside only closes the dialog; the request keeps running, and
            // onPostExecute still runs.
            dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        protected AccountAdapter doInBackground(String... params) {
            try {

                httpclient = new DefaultHttpClient();
                // The endpoint is the base URL from BaseUrl plus a path kept in string
                // resources. The names of the first five form fields are also resource strings,
                // while the date fields use literal names.
                httppost = new HttpPost(baseurl+getResources().getString(R.string.frac));

                nameValuePairs = new ArrayList<NameValuePair>(7);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.refwallet), swallettype));
                // Both dates are sent as the yyyy-MM-dd text from the fields, trimmed.
                nameValuePairs.add(new BasicNameValuePair("date_from", edtfrom.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("date_to", edtto.getText().toString().trim()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                InputStream inputStream = response.getEntity().getContent();
                // UTF-8 decoding is stated explicitly. readLine drops line endings, so each line
                // gets a newline added back; JSON does not care about this whitespace.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
                // Removes anything between angle brackets before parsing. For example, a body of
                // <br>{"a":1} becomes {"a":1}, so markup sent ahead of the JSON does not break
                // Gson.
                result = result.replaceAll("\\<[^>]*>","");
                AccountDataClass adc = new Gson().fromJson(result,AccountDataClass.class );
                // If the reply cannot be parsed, or Gson returns null for an empty body, the
                // exception jumps to the outer catch, which clears the list and all four totals
                // so that nothing of an earlier statement is shown.
                rechlist = adc.getAccount();
                try {
                    // Each total is read in its own try, so a getter that throws resets only that
                    // total to "0.00" and leaves the others as parsed.
                    stclosing = adc.getClosingBalanceHead();
                }catch (NullPointerException e){
                    stclosing="0.00";
                }catch (Exception e){
                    stclosing="0.00";
                }

                try {
                    stcredit = adc.getCreditAmount();
                }catch (NullPointerException e){
                    stcredit="0.00";
                }catch (Exception e){
                    stcredit="0.00";
                }

                try {
                    stdebit = adc.getDebitAmount();
                }catch (NullPointerException e){
                    stdebit="0.00";
                }catch (Exception e){
                    stdebit="0.00";
                }

                try {
                    stopening = adc.getOpeningBalanceHead();
                }catch (NullPointerException e){
                    stopening="0.00";
                }catch (Exception e){
                    stopening="0.00";
                }
            } catch (Exception e) {
                rechlist = null;
                stclosing = stcredit = stdebit = stopening = null;
            }
            // The adapter is built later in onPostExecute on the UI thread; the value returned
            // here is not used there.
            return postAdapter;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(final AccountAdapter result) {
            // Skipped when the user already closed the dialog by touching outside it, or the
            // screen is gone and onDestroy closed it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            try{
                tclosing.setText(stclosing);
            }catch (Exception e){}
            try{
                tcredit.setText(stcredit);
            }catch (Exception e){}
            try{
                tdebit.setText(stdebit);
            }catch (Exception e){}
            try{
                topening.setText(stopening);
            }catch (Exception e){}
            try {
                // A new adapter is built for every result, so each request replaces the whole list
                // rather than adding to it.
                postAdapter = new AccountAdapter(rechlist);

                recyclerView.setAdapter(postAdapter);
                // An empty account list shows the no-records toast, while the totals from the same
                // reply are still displayed. A null list (a failed request) throws here.
                if (recyclerView.getAdapter().getItemCount() > 0) {

                }else{
                    Toast toast=Toast.makeText(getApplicationContext(),  "Sorry no records found..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }catch (Exception e){
                recyclerView.setAdapter(null);
                Toast toast=Toast.makeText(getApplicationContext(),  getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with the screen, so a request still running does not dismiss it later
        // on a window that is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
