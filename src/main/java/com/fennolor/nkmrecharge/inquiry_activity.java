/*
 * Runs a dealer sign-up form: it collects firm, personal, contact, tax and address fields, looks
 * up village/post choices for a six-digit pincode, and posts the finished form to a server. Typing
 * the sixth pincode digit starts GetPincode, which fills parallel arrays (names, ids, pincode ids,
 * districts, states, zones) from the response. MyAdapter lists the names in a sliding-up panel,
 * and a tap copies that index's entries into the selection fields. Submit checks the fields in a
 * fixed order; SendInq then posts everything, clears the form and, on a nonzero id, opens the
 * upload screen. Both tasks share the HTTP fields and the progress dialog, and back/home hide the
 * panel before returning to login.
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
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.LogUserDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class inquiry_activity extends ActionBarActivity {

    /**
     * Form inputs. postspin is not typed into in the normal flow: tapping it opens the
     * village/post panel, and choosing a row writes the name into it.
     */
    EditText efirmname,efname,elname,eno1,eno2,epan,epin,eemail,postspin,edd1,gstin;
    /**
     * Values taken from one row of the village/post arrays, all at the same index; SendInq posts
     * them, so they stay null until a row has been tapped.
     */
    String citytaluka,zoneid,pinid,custype,stateid,districts;
    Button bsubmit,breset;
    /**
     * Parallel arrays rebuilt by each pincode lookup. Index i in every array describes the same
     * village/post entry, so they are always allocated together with one length.
     */
    String state,city_taluka[],zone,districtarray[],pincode_id[],statearray[],zonearray[],vid[];
    ArrayList<String> village_post=new ArrayList();
    String[] village_post2;
    MyAdapter ma;
    StringBuffer buffer;
    NiftyDialogBuilder dialogBuilder;

    /**
     * Single progress dialog shared by both tasks; each onPreExecute replaces it and each
     * onPostExecute dismisses whichever one is current, unless onDestroy already did.
     */
    ProgressDialog dialog = null;
    String dis,doctype,id;
    ConnectionDetectorDealer cd;
    Boolean isInternetPresent = false;
    /**
     * result1 holds the raw lookup body and result the raw submit body; idinq and message are
     * parsed from the submit reply and read later on the UI thread.
     */
    String result,pincode,result1,idinq,message,suid;
    /**
     * Shared HTTP objects, reassigned at the start of each task's doInBackground, so the two tasks
     * overwrite each other's copies if they overlap.
     */
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    HttpResponse response;

    private SlidingUpPanelLayout mLayout;
    TextView name;
    /**
     * Server prefix; both tasks append an endpoint path taken from string resources.
     */
    String baseurl;
    BaseUrl bu;
    ListView lvvillage;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Zero animation ids turn off the enter/exit transition for this screen.
        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.inq_form_dealer);

        //          actionbar color
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Sign Up</font>"));

        efirmname = (EditText) findViewById(R.id.iqcompname);
        efname = (EditText) findViewById(R.id.iqfnamedealer);
        elname = (EditText) findViewById(R.id.iqlnamedealer);
        eno1 = (EditText) findViewById(R.id.iqmno1dealer);
        eno2 = (EditText) findViewById(R.id.iqmno2dealer);
        eemail = (EditText) findViewById(R.id.iqemaildealer);
        epan = (EditText) findViewById(R.id.iqpannum);
        epin = (EditText) findViewById(R.id.iqpindealer);
        postspin = (EditText) findViewById(R.id.spinnerpostdealer);
        edd1 = (EditText) findViewById(R.id.inqaddress);
        gstin = (EditText) findViewById(R.id.iqgstin);
        // suid is null when the "mobile1" key has never been stored.
        SharedPreferences sps = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = sps.getString("mobile1", null);

        bu=new BaseUrl();
        baseurl=bu.getBase_urllink();

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutact);
        name = (TextView) findViewById(R.id.nameact);
        lvvillage = (ListView) findViewById(R.id.listvillage);
        // The panel starts hidden. The anchor point 0.6f makes the ANCHORED state open it to 60%
        // of the layout height, which is the state the village/post picker uses.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        mLayout.setAnchorPoint(0.6f);

        cd = new ConnectionDetectorDealer(getApplicationContext());
        // Connectivity is checked only once, at creation. Being offline only shows a toast; the
        // form stays usable, so lookups and submits can still be tried and will fail inside the
        // tasks.
        isInternetPresent =cd.isConnectingToInternet();
        if(!isInternetPresent)
        {
            Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });
        // Tapping the faded area outside the open panel closes it, like the title tap below.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });
        // Opens the picker: sets the panel title, shows the list, anchors the panel and hides the
        // keyboard left by the field that had focus. The list holds whatever the last pincode
        // lookup loaded.
        postspin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                name.setText("Select Village/Post");
                lvvillage.setVisibility(View.VISIBLE);
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

        }});
        //for pincode search
        epin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole field text, so a lookup starts each time the text becomes exactly
                // six characters, e.g. on the sixth digit of "411001" or when a six-character
                // value is pasted. A seventh character gives length 7 and no lookup, and clearing
                // the field gives 0.
                if(s.length()==6)
                {
                    // Copied into a field because GetPincode reads it from its background thread
                    // rather than from the view.
                    pincode= epin.getText().toString();
                    GetPincode getPincode=new GetPincode();
                    getPincode.execute();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bsubmit=(Button)findViewById(R.id.iqbsubmitdealer);
        breset=(Button)findViewById(R.id.iqbresetdealer);

        bsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first failure, which shows a toast and
                // moves focus there. Only lengths are checked: mobile 1 needs at least 10
                // characters; mobile 2 and PAN may be empty, otherwise at least 10; GSTIN may be
                // empty, otherwise at least 15; pincode needs at least 6. Email is never checked.
                if (efirmname.getText().toString().length() <= 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enter Your Company/Shop Name ..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    efirmname.requestFocus();
                } else if (efname.getText().toString().length() <= 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enter Your First Name..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    efname.requestFocus();
                } else if (elname.getText().toString().length() <= 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enter Your Last Name..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    elname.requestFocus();
                } else if (eno1.getText().toString().length() <= 9) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enter Valid Mobile No..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    eno1.requestFocus();
                } else if ((eno2.getText().toString().length() > 0) && (eno2.getText().toString().length() <= 9)) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enter Valid Mobile No 2..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    eno2.requestFocus();

                } else if ((gstin.getText().toString().length() > 0) && (gstin.getText().toString().length() <= 14)) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enter Valid GSTIN no..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    gstin.requestFocus();

                } else if ((epan.getText().toString().length() > 0) && (epan.getText().toString().length() <= 9)) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enter Valid Pan No..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    epan.requestFocus();

                } else if ((edd1.getText().toString().length() <= 0)) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enter Your Address Line 1..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    edd1.requestFocus();
                } else if ((epin.getText().toString().length() <= 5)) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enter Valid Pincode..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    epin.requestFocus();
                } else if ((postspin.getText().toString().length() <= 0)) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enter Valid Pincode or select village post..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    postspin.performClick();
                }else
                {
                    // Hides the keyboard before the progress dialog appears for the submit
                    // request.
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    SendInq sendInq=new SendInq();
                    sendInq.execute();
                }
            }
        });
        // Clears only the visible fields. The chosen ids in citytaluka, pinid, districts, stateid
        // and zoneid, and the loaded arrays, are kept until the next row tap or lookup replaces
        // them.
        breset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                efirmname.setText("");
                efname.setText("");
                elname.setText("");
                eno1.setText("");
                eno2.setText("");
                eemail.setText("");
                epan.setText("");
                epin.setText("");
                edd1.setText("");
                postspin.setText("");
                gstin.setText("");

            }
        });
    }
    private class GetPincode extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate dialog. Touching outside closes the dialog only; the request keeps
            // running and onPostExecute still builds the list.
            dialog =  ProgressDialog.show(inquiry_activity.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
            // The villages of the last lookup go, so none of them is picked for this pincode.
            city_taluka = null;
            lvvillage.setAdapter(null);
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                httpclient = new DefaultHttpClient();
                // The endpoint path and the pincode parameter name both come from string
                // resources, appended to baseurl.
                httppost = new HttpPost(baseurl+getResources().getString(R.string.vilsea));
                nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.vilpin),pincode));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // The body is read straight from the entity, not through responseHandler, so the
                // status code is never checked and any body is handed to the JSON parser.
                response = httpclient.execute(httppost);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                InputStream inputStream = null;

                inputStream = response.getEntity().getContent();
                // Reads the body as UTF-8 line by line with an 8-character buffer, adding a
                // newline after each line. JSONObject ignores the newlines.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result1 = sb.toString();

                try {

                    // Expects an object with an array under the R.string.vils key, each element
                    // holding string fields name, id, pincode_id, district, state and zone. If the
                    // array key is missing, the exception comes before the arrays are reassigned,
                    // so city_taluka stays null.
                    JSONObject obj = new JSONObject(result1);
                    List<String> list = new ArrayList<String>();
                    JSONArray dataArray = obj.getJSONArray(getResources().getString(R.string.vils));
                    //declaring arrays to store the village/post list
                    city_taluka= new String[dataArray.length()];
                    pincode_id= new String[dataArray.length()];
                    districtarray= new String[dataArray.length()];
                    statearray= new String[dataArray.length()];
                    zonearray= new String[dataArray.length()];
                    vid=new String[dataArray.length()];



                    //loop for getting data and storing it in city_taluka
                    for(int i = 0;i<dataArray.length();i++){
                        JSONObject jsonObj = dataArray.getJSONObject(i);
                        city_taluka[i]=dataArray.getJSONObject(i).getString("name");
                        vid[i]=dataArray.getJSONObject(i).getString("id");
                        pincode_id[i]=dataArray.getJSONObject(i).getString("pincode_id");
                        districtarray[i]=dataArray.getJSONObject(i).getString("district");
                        statearray[i]=dataArray.getJSONObject(i).getString("state");
                        zonearray[i]=dataArray.getJSONObject(i).getString("zone");

                    }

                }catch (JSONException e) {
                    System.out.println("JSONException : " + e.getMessage());
                }

            } catch (Exception e) {
                System.out.println("Exception : " + e.getMessage());
            }

            // Nothing is returned; results reach onPostExecute only through the shared array
            // fields.
            return null;

        }

        @Override
        protected void onPostExecute(String dFromS) {
            try {
                //setting adapter to the village/post list
                ma = new MyAdapter(inquiry_activity.this, R.layout.custom_spinner, city_taluka);
                lvvillage.setAdapter(ma);
                // With at least one entry, the picker is opened by clicking postspin 200 ms later
                // on the UI thread. With zero entries nothing opens and the empty list is shown
                // the next time the panel is opened.
                if(ma.getCount()>0) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postspin.performClick();//do the click here
                        }
                    }, 200);       // 200 is the delayed time in milliseconds.

                }
            }catch (Exception e){
                // city_taluka is null: the lookup failed
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Adapter over the village/post names. Spinner-style and list-style views both go through
     * getCustomView, so rows look the same either way.
     */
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
         * Inflates a fresh row every time without reusing convertView. It reads city_taluka
         * directly rather than the adapter's own items, so rows are right only while that field is
         * the array this adapter was built with.
         */
        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.custom_spinner, parent, false);

            TextView sub = (TextView) row.findViewById(R.id.sub_text_seen);
            sub.setText(city_taluka[position]);

           // The ListView's click listener is set again on every row build; each copy does the
           // same thing, so the latest one handles taps. position2 is the tapped row and indexes
           // all the parallel arrays.
           lvvillage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position2, long arg3) {
                   // The posted village/post id is vid, not the name. Tapping row 2, for example,
                   // stores vid[2], pincode_id[2], district[2], state[2] and zone[2] and shows
                   // city_taluka[2] in postspin.
                   citytaluka=vid[position2];
                    pinid=pincode_id[position2];
                    districts=districtarray[position2];
                    stateid=statearray[position2];
                   zoneid=zonearray[position2];
                    postspin.setText(city_taluka[position2]);
                    // Closes the picker after a choice if it is still showing.
                    if (mLayout != null) {
                        if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        }

                    }
                }
            });
            return row;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds no items, so the action bar holds only the home/back icon set up in onCreate.
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        //this happens when an item in the actionbar is selected.
        int i=menuItem.getItemId();
        // The home icon acts like the back button: an open panel is closed first, and only a
        // second press leaves for the login screen.
        if (menuItem.getItemId() == android.R.id.home) {
            //This is called when the Home(Back) Button is pressed in the Action Bar.
                    if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    } else {
                        Intent contnow = new Intent(getApplicationContext(), login_activity.class);
                        startActivity(contnow);
                        finish();
                    }
            return true;
        }

        return super.onOptionsItemSelected(menuItem);

    }
    @Override
    public void onBackPressed() {
                    // Does not call super, so back never simply pops this activity: it closes the
                    // panel if it is open, otherwise it starts the login screen and finishes this
                    // one.
                    if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    } else {
                        Intent contnow = new Intent(getApplicationContext(), login_activity.class);
                        startActivity(contnow);
                        finish();
                    }

    }

    @Override
    protected void onDestroy() {
        // A request still running when the screen goes must not leave its dialog on a gone window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
     private class SendInq extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared dialog field; touching outside closes only the dialog, not the
            // request.
            dialog =  ProgressDialog.show(inquiry_activity.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
            // A failed request leaves idinq null, not an earlier refusal's "0".
            idinq = null;
        }

        @Override
        protected String doInBackground(String... params) {


            try {
                httpclient = new DefaultHttpClient();
                // Posts to the base URL plus the R.string.inqact path.
                httppost = new HttpPost(baseurl+getResources().getString(R.string.inqact));
                // customer_type is always "Dealer" and status always "new". Some keys are literals
                // and others come from string resources, which must match the server's field
                // names.
                nameValuePairs = new ArrayList<NameValuePair>(18);
                nameValuePairs.add(new BasicNameValuePair("customer_type","Dealer"));
                nameValuePairs.add(new BasicNameValuePair("firm_name", efirmname.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actfn), efname.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("last_name", elname.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actmno1), eno1.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actmno2),eno2.getText().toString()));



                // A blank email is sent as an empty string, so the email key is always present.
                if (eemail.getText().toString().length() <= 0) {
                    nameValuePairs.add(new BasicNameValuePair("email", ""));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("email", eemail.getText().toString()));

                }
                nameValuePairs.add(new BasicNameValuePair("pan", epan.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("address1", edd1.getText().toString()));
                // These five values come from the last tapped village/post row, not from the
                // pincode text, so they describe whatever row was chosen most recently.
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actzid), zoneid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actsid), stateid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actdisid), districts));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actvilpostid), citytaluka));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actpinid), pinid));
                nameValuePairs.add(new BasicNameValuePair("gstin", gstin.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("status","new"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string for statuses below 300 and
                // throws for others. The catch below then leaves idinq null.
                result = httpclient.execute(httppost, responseHandler);



                //Extract the inquiry id and message from the json response
                LogUserDataClass logUserDataCls = new Gson().fromJson(result, LogUserDataClass.class);
                idinq = logUserDataCls.getUser().getId();
                message = logUserDataCls.getUser().getMessage();

            } catch (Exception e) {
                System.out.println("Exception : " + e.getMessage());
            }

            return null;

        }

        @Override
        protected void onPostExecute(String dFromS) {

                // A request that got no reply keeps the form as typed and says it failed.
                if (idinq == null) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return;
                }
                // The form is cleared on every reply, before the reply is checked, so a rejected
                // submission must be typed in again.
                efirmname.setText("");
                efname.setText("");
                elname.setText("");
                eno1.setText("");
                eno2.setText("");
                eemail.setText("");
                epan.setText("");
                epin.setText("");
                edd1.setText("");
                postspin.setText("");
                gstin.setText("");
                epin.clearFocus();
                eemail.clearFocus();
                try {
                    // An id of "0" means the server refused, and its message is shown as a toast.
                    if (!idinq.equalsIgnoreCase("0")) {
                        // Modal dialog; touching outside does not close it, so OK is the only way
                        // forward from a successful submit.
                        dialogBuilder = NiftyDialogBuilder.getInstance(inquiry_activity.this);
                        dialogBuilder
                                .withTitle("NKM Recharge")
                                .withTitleColor("#ffffff")
                                .withDividerColor("#11000000")
                                .withMessage("Upload Your Id Proof.")
                                .withMessageColor("#4e4e4e")
                                .isCancelableOnTouchOutside(false)
                                .withDuration(700)
                                .withEffect(Effectstype.Slidetop)
                                .withButton1Text("OK")
                                .setButton1Click(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        View view1 = getCurrentFocus();

                                        if (view1 != null) {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                                        }


                                            // Opens the upload screen for the new inquiry id with
                                            // the document name "Visiting Card", then finishes
                                            // this activity so back does not return to the cleared
                                            // form.
                                            Intent actmapcont = new Intent(getApplicationContext(), CopyOfUploadActivityInq.class);
                                            actmapcont.putExtra("docname", "Visiting Card");
                                            actmapcont.putExtra("id", idinq);
                                            startActivity(actmapcont);
                                        dialogBuilder.dismiss();
                                            finish();

                                    }
                                })
                                .show();
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (Exception e) {
                }
                // Dismissed last so the dialog stays up until the result has been handled, even
                // when handling threw inside the try.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }


         }

     }
}
