/*
 * Shows a checkout screen for one product, fetched from the server by the id passed in the intent.
 * The screen shows the product's price, quantity, commission and total next to the user's delivery
 * address, and posts an order with the chosen quantity, the computed total and the device
 * location. onCreate reads the saved login values and starts GetProductDetails when a connection
 * is present. That task's onPostExecute starts GetData for the address, fills the views from the
 * first product, sets up the quantity picker and, only for an available product, wires the pay
 * button to SubmitOrder. All three tasks share the activity's HTTP and progress-dialog fields and
 * pass results through string fields rather than return values.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.Enums.ActionEnum;
import com.fennolor.nkmrecharge.Interface.ValueChangedListener;
import com.fennolor.nkmrecharge.jsnprs.AddressDataClass;
import com.fennolor.nkmrecharge.jsnprs.LogUserDataClass;
import com.fennolor.nkmrecharge.jsnprs.PopularproductDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.GPSTracker;
import com.fennolor.nkmrecharge.mdl.MyCustomProgressDialog;
import com.fennolor.nkmrecharge.mdl.NumberPicker;
import com.fennolor.nkmrecharge.mdl.SessionManager;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tuyenmonkey.mkloader.MKLoader;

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
 * The String fields are shared between the three background tasks and the UI callbacks.
 * SubmitOrder reads sdealerprice, stotalamntpay and the quantity text, so those must already have
 * been set by GetProductDetails.
 */
public class productcheckout extends ActionBarActivity{
    /**
     * sminorder, smaxorder and sbundle_size start as "1", "10" and "1". The product task writes
     * these same values back when reading the server field throws.
     */
    String sname="",simage="",sid="",sproprice="",squantity="",sdealerprice="",smodelno="",stotalprice="",sminorder="1",smaxorder="10",sbundle_size="1";
    String resstatus, resmessage,suid,deviceid,sproduct_available;
    String utype,sstate,sactivity;
    String seadd1,seadd2,sepincode,sepincodeid,sevillageid,sevillage,scitytaluka;
    String sdeliverto,srbadmin,srbdealer,id;
    String token;
    TextView tbalance,proname, tstate,proprice, prodealerprice,prototalprice, procartmodel,tcartcomm,tquantity,eadd1,eadd2,epincode,evillage,spincitytaluka;
    Button bpay;
    Double tdlprice;
    LinearLayout linshipping;
    ImageView imageView;
    ProgressDialog dialog = null;
    private List<PopularproductDataClass.Products> productList = new ArrayList<PopularproductDataClass.Products>();
    private DisplayImageOptions options;
    BaseUrl bu;
    String baseurl,result,scartcomm;
    ConnectionDetectorDealer cd;
    Boolean isInternetPresent = false;
    MKLoader progressBar;
    private ProgressDialog progressDialog;

    NiftyDialogBuilder dialogBuilder;
    private Effectstype effect;
    GPSTracker gps;
    String latitude,longitude,stotalamnt,stotalamntpay;
    int iclick=0;

    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    StringBuffer buffer;
    List<NameValuePair> nameValuePairs;
    SessionManager session;
    String balance,message;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        overridePendingTransition(0, 0);
        setContentView(R.layout.productcheckout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.colorPrimary) + "'>Shipping Information</font>"));

        imageView = (ImageView) findViewById(R.id.cartimage);
        progressBar = (MKLoader) findViewById(R.id.ppprogress);

        proname = (TextView) findViewById(R.id.cartname);
        proprice = (TextView) findViewById(R.id.cartmrp);
        prodealerprice = (TextView) findViewById(R.id.cartdlprice);
        prototalprice = (TextView) findViewById(R.id.carttotalamnt);
        procartmodel = (TextView) findViewById(R.id.cartmodel);
        tquantity = (TextView) findViewById(R.id.cartquantity);
        tbalance = (TextView) findViewById(R.id.walletbal);
        tcartcomm = (TextView) findViewById(R.id.cartcommision);
        linshipping = (LinearLayout) findViewById(R.id.linshipping);
        bpay = (Button) findViewById(R.id.bproceed);
        gps = new GPSTracker(this);
        latitude="";
        longitude="";

        // These values come from the app's private preferences. suid and utype are null when never
        // saved, while deviceid and token fall back to an empty string.
        SharedPreferences preferences = getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = preferences.getString("mobile1", null);
        utype = preferences.getString("usertype", null);
        deviceid = preferences.getString("deviceid", "");
        token = preferences.getString("token", "");
        session=new SessionManager(getApplicationContext());

        // getStringExtra returns null when the extra is absent, so sid or sactivity can be null
        // here rather than throwing.
        try {
            sid = getIntent().getStringExtra("id");
        }catch (Exception e){}
        try {
            sactivity = getIntent().getStringExtra("activity");
        }catch (Exception e){}

        eadd1 = (TextView) findViewById(R.id.dthaddress);
        eadd2 = (TextView) findViewById(R.id.dthaddress2);
        epincode = (TextView) findViewById(R.id.dthpincode);
        evillage = (TextView) findViewById(R.id.Spinnervillage);
        spincitytaluka = (TextView) findViewById(R.id.spincitytaluka);
        tstate = (TextView) findViewById(R.id.ststate);

        bu =new BaseUrl();
        baseurl = bu.getBase_urllink();
        // Connectivity is checked once at creation. Without a connection no product request is
        // made and the screen stays unfilled.
        cd = new ConnectionDetectorDealer(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if(isInternetPresent)
            new GetProductDetails().execute();

    }

    @Override
    protected void onResume() {
        // Connectivity is re-checked each time the screen comes to the front, only to warn the
        // user with a toast. No request is restarted here.
        cd = new ConnectionDetectorDealer(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if(!isInternetPresent){
            Toast toast = Toast.makeText(getApplicationContext(), "Please turn on internet connection", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();}
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * The action-bar home arrow closes the screen, the same as the back button below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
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
     * Loads the product, wallet balance and commission rate into fields, then fills the whole
     * screen from the first product in the response. The BaseAdapter result is always null.
     */
    private class GetProductDetails extends AsyncTask<String, Void, BaseAdapter>
    {
        @Override
        protected void onPreExecute() {
            // The shared progressDialog field is replaced on each task start, so dismiss in
            // onPostExecute closes the dialog this task opened.
            progressDialog = MyCustomProgressDialog.ctor(productcheckout.this);
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected BaseAdapter doInBackground(String... params) {
            try {
                httpclient = new DefaultHttpClient();

                httppost = new HttpPost(baseurl + getResources().getString(R.string.cartdetails));

                // Six form fields are posted: product id, device id, user type, user id, token and
                // login state. Login state is sent in its string form.
                nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechdisid), sid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lgd), "" + session.isLoggedIn()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                InputStream instream = response.getEntity().getContent();
                // Each line read is re-joined with "\n", so the JSON text reaches Gson intact
                // apart from line endings.
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"), 8);
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;)
                    builder.append(line).append("\n");
                String jsonString = builder.toString();

                Gson gson = new Gson();
                // Gson returns null for an empty body. The following call then throws, and the
                // outer catch leaves productList at its earlier value, which starts as an empty
                // list.
                PopularproductDataClass offerData = gson.fromJson(jsonString, PopularproductDataClass.class);

                productList = offerData.getProducts();

                try{
                    balance=offerData.getBalance();
                }catch (NullPointerException n){
                    balance = "";
                }
                catch (Exception e){
                    balance = "";
                }

                try{
                    // A missing or empty commission becomes "0", so the total works out with no
                    // commission. An exception sets it to "" instead, and parseDouble then throws
                    // when totals are computed.
                    scartcomm=offerData.getUpcommission();
                    if(scartcomm==null || scartcomm.isEmpty()){scartcomm="0";}
                }catch (NullPointerException n){
                    scartcomm = "";
                }
                catch (Exception e){
                    scartcomm = "";
                }

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(BaseAdapter result) {
            progressDialog.dismiss();
            // With no product the screen stops here after a failure toast. The address is not
            // loaded and the pay button keeps its layout state.
            if(productList==null || productList.isEmpty()){
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // The address request starts before the product views are filled and runs alongside
            // the rest of this method.
            new GetData().execute();
            try{ tbalance.setText(getResources().getString(R.string.Rs)+" "+balance);}catch (Exception e){ }
            try {
                // Availability "0" disables the button and removes its listener, and "1" enables
                // it. Any other value leaves the button as laid out, and a null value is caught
                // below.
                sproduct_available = productList.get(0).getProduct_available();
                if(sproduct_available.equalsIgnoreCase("0")){
                    bpay.setEnabled(false);
                    bpay.setOnClickListener(null);
                    bpay.setText("Currently Product Unavailable.");
                    bpay.setBackgroundResource(R.drawable.buttonreset);}
                else if(sproduct_available.equalsIgnoreCase("1")){
                    bpay.setEnabled(true);
                    bpay.setBackgroundResource(R.drawable.buttonclick);}
            } catch (NullPointerException n) { n.printStackTrace(); } catch (Exception e) {}

            try{
                try{sname = productList.get(0).getName(); proname.setText(sname);}catch (Exception e){}

                // Order limits fall back to the field defaults only when the getter throws. A
                // returned null is stored as is.
                try{sminorder = productList.get(0).getMin_order();}catch (NullPointerException n){sminorder="1";} catch (Exception e){sminorder="1";}
                try{smaxorder = productList.get(0).getMax_order();}catch (NullPointerException n){smaxorder="10";} catch (Exception e){smaxorder="10";}
                try{sbundle_size = productList.get(0).getBundle_size();}catch (NullPointerException n){sbundle_size="1";} catch (Exception e){sbundle_size="1";}

                try{simage = productList.get(0).getImage(); }catch (Exception e){}
                try{sproprice = productList.get(0).getPrice(); proprice.setText(getResources().getString(R.string.Rs)+" "+sproprice);}catch (Exception e){}

                try {squantity = productList.get(0).getQuantity();
                    // An empty quantity from the server starts the picker at the product's minimum
                    // order.
                    if(squantity==null || squantity.isEmpty()){squantity=productList.get(0).getMin_order();}
                    tquantity.setText(squantity);}
                catch (NullPointerException n){squantity="1";}
                catch (Exception e){squantity="1";}

                // Fall back to the list price when no dealer price is set
                try {
                    // Only the exact strings "", null and "0.00" trigger the fallback. A value
                    // such as "0" is used as the dealer price unchanged.
                    if("".equals(productList.get(0).getDl_price()) || productList.get(0).getDl_price()==null || "0.00".equals(productList.get(0).getDl_price())){
                        sdealerprice = productList.get(0).getPrice();}
                    else{sdealerprice = productList.get(0).getDl_price();}
                    prodealerprice.setText(getResources().getString(R.string.Rs)+" "+sdealerprice);}
                catch (NullPointerException n){n.printStackTrace();} catch (Exception e){e.printStackTrace();}

                try{smodelno = productList.get(0).getProduct_code(); procartmodel.setText(smodelno);}catch (Exception e){}

                try {
                    // Total is dealer price times quantity plus a commission percentage of that.
                    // For example, 250.00 × 2 = 500.0, and at 5 percent the commission is 25.0,
                    // giving stotalamnt "525.0" and stotalamntpay "525.00".
                    Double totalprice = Double.parseDouble(sdealerprice) * Double.parseDouble(squantity);
                    Double commision=(totalprice * Double.parseDouble(scartcomm))/100.0;
                    tcartcomm.setText(getResources().getString(R.string.Rs)+" "+String.format("%.2f",commision));
                    stotalamnt=""+(totalprice+commision);
                    prototalprice.setText(getResources().getString(R.string.Rs) + " " + String.format("%.2f",(totalprice+commision)));
                    stotalamntpay=String.format("%.2f",(totalprice+commision));
                    if(sproduct_available.equalsIgnoreCase("0")){
                        bpay.setText("Currently Product Unavailable.");
                    } else if(sproduct_available.equalsIgnoreCase("1")){
                        bpay.setText("Place Order");}
                } catch (NullPointerException n) {n.printStackTrace();} catch (Exception e) {e.printStackTrace();}

                // The picker's limits and step come from the order fields through
                // Integer.parseInt. If any of them is not a whole number, the outer catch skips
                // everything below, including the pay-button listener.
                final NumberPicker nb = (NumberPicker) findViewById(R.id.number_picker_default);
                nb.setMin(Integer.parseInt(sminorder));
                nb.setMax(Integer.parseInt(smaxorder));
                nb.setUnit(Integer.parseInt(sbundle_size));
                nb.setValue(Integer.parseInt(squantity));

                // Each picker change recomputes commission and total from the same formula as
                // above. It also writes the value into the quantity text, which SubmitOrder later
                // posts.
                nb.setValueChangedListener(new ValueChangedListener() {
                    @Override
                    public void valueChanged(int value, ActionEnum action) {
                        Double totalprice = Double.parseDouble(sdealerprice) * value;
                        Double commision=(totalprice * Double.parseDouble(scartcomm))/100.0;
                        tcartcomm.setText(getResources().getString(R.string.Rs)+" "+String.format("%.2f",commision));
                        stotalamnt=""+(totalprice+commision);
                        stotalamntpay=String.format("%.2f",(totalprice+commision));
                        prototalprice.setText(getResources().getString(R.string.Rs)+" "+String.format("%.2f",(totalprice+commision)));
                        if(sproduct_available.equalsIgnoreCase("0")){
                            bpay.setText("Currently Product Unavailable.");
                        } else if(sproduct_available.equalsIgnoreCase("1")){
                            bpay.setText("Place Order ");}
                        tquantity.setText(""+value);
                    }
                });

                // A missing or failing image URI shows the app logo. RGB_565 stores two bytes per
                // pixel instead of four.
                options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.complogosmall)
                        .showImageOnFail(R.drawable.complogosmall)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // The loader spinner is shown while the image downloads and hidden on both success
                // and failure.
                ImageLoader.getInstance().displayImage(simage, imageView, options, new SimpleImageLoadingListener() {
                    @Override public void onLoadingStarted(String imageUri, View view) { progressBar.setVisibility(View.VISIBLE); }
                    @Override public void onLoadingFailed(String imageUri, View view,FailReason failReason) { progressBar.setVisibility(View.GONE); }
                    @Override public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) { progressBar.setVisibility(View.GONE);}
                }, new ImageLoadingProgressListener() { @Override public void onProgressUpdate(String s, View view, int i, int i1) { } });

                // Tapping the image opens the product details for the first product. A null brand
                // or id is passed as the text "null" because of the string concatenation.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View p) {
                        iclick--;
                        Intent intent = new Intent(getApplicationContext(), productDetails.class);
                        intent.putExtra("brand_name",""+ productList.get(0).getBrand_name());
                        intent.putExtra("id",""+ productList.get(0).getId());
                        startActivity(intent);
                    }
                });

                // The order listener is attached only for availability "1". Otherwise the button
                // has no click handler from this code.
                if(sproduct_available.equalsIgnoreCase("1")){
                    bpay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View p) {
                            // A new tracker is made on every tap so the coordinates are read at
                            // order time. When canGetLocation is false, only the settings alert is
                            // shown and no order is posted.
                            gps = new GPSTracker(productcheckout.this);
                            // check if GPS enabled
                            if (gps.canGetLocation()) {
                                double latitudeD = gps.getLatitude();
                                double longitudeD = gps.getLongitude();
                                latitude = "" + latitudeD;
                                longitude = "" + longitudeD;

                                new SubmitOrder().execute();

                            } else {
                                // can't get location
                                // GPS or Network is not enabled
                                // Ask user to enable GPS/network in settings
                                gps.showSettingsAlert();
                            }

                        }
                    });
                }
            }catch (NullPointerException n){n.printStackTrace();}catch (Exception e){e.printStackTrace(); }

        }
    }

    /**
     * Posts the order and stores the server's reply in resstatus and resmessage for the result
     * dialog.
     */
    private class SubmitOrder extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = MyCustomProgressDialog.ctor(productcheckout.this);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                httpclient = new DefaultHttpClient();

                httppost = new HttpPost(baseurl + getResources().getString(R.string.strns));

                nameValuePairs = new ArrayList<NameValuePair>(10);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechdisid), sid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));

                // The quantity is taken from the on-screen text, which the picker listener keeps
                // in step. The price fields come from the last total computed.
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.qnt), tquantity.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.snl), sdealerprice));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.stotl), stotalamntpay.trim()));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lat), latitude));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.longi), longitude));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);

                InputStream instream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"), 8);
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;)
                    builder.append(line).append("\n");
                String jsonString = builder.toString();

                Gson gson = new Gson();
                LogUserDataClass offerData = gson.fromJson(jsonString, LogUserDataClass.class);

                // The reply's status is read from the user object's name field and its text from
                // its message field.
                resmessage=offerData.getUser().getMessage();
                resstatus=offerData.getUser().getName();

            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the status is empty and the message is the generic request-failed
                // text, so the dialog still appears but no navigation follows.
                resstatus="";
                resmessage=getResources().getString(R.string.reqfail);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // The dialog cannot be closed by touching outside it, so its OK button is the only
            // path to the navigation below.
            dialogBuilder = NiftyDialogBuilder.getInstance(productcheckout.this);
            dialogBuilder.withTitle(getResources().getString(R.string.app_name)).withTitleColor("#ffffff").withDividerColor("#11000000")
                    .withMessage(resmessage).withMessageColor("#4e4e4e").isCancelableOnTouchOutside(false)
                    .withDuration(700).withEffect(Effectstype.Fliph)
                    .withButton2Text("OK")
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            // When the screen was opened from the cart, OK only closes the dialog.
                            // From elsewhere, a "success" status brings the main screen to the
                            // front and finishes this one.
                            if (sactivity.equalsIgnoreCase("cart")) {
                                if (resstatus.equalsIgnoreCase("success")) {
                                }
                            } else {
                                if (resstatus.equalsIgnoreCase("success")) {
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                    productcheckout.this.finish();
                                }
                            }
                        }
                    }).show();
        }
    }


    /**
     * Loads the user's delivery address into fields and then shows it in the shipping section.
     */
    private class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressDialog = MyCustomProgressDialog.ctor(productcheckout.this);
            progressDialog.setCancelable(true);
            progressDialog.show();

            // Views and fields are cleared first, so a failed request leaves the address blank
            // rather than showing earlier values.
            eadd1.setText("");
            eadd2.setText("");
            epincode.setText("");
            evillage.setText("");
            spincitytaluka.setText("");
            tstate.setText("");


            seadd1="";
            seadd2="";
            sepincode="";
            sepincodeid="";
            sevillage="";
            sevillageid="";
            scitytaluka="";
            sstate="";

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(baseurl + getResources().getString(R.string.dadd));
                nameValuePairs = new ArrayList<NameValuePair>(5);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair("deliverto", sdeliverto));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                InputStream instream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"), 8);
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;)
                    builder.append(line).append("\n");
                result = builder.toString();

                Gson gson = new Gson();
                AddressDataClass offerData = gson.fromJson(result, AddressDataClass.class);

                // Fields are assigned in order, so an exception partway through leaves the later
                // fields empty while the earlier ones keep their values.
                seadd1 = offerData.getUser().getAddress1();
                sepincode = offerData.getUser().getPincode();
                sepincodeid = offerData.getUser().getPincode_id();
                sevillage = offerData.getUser().getVillageName();
                sevillageid = offerData.getUser().getVillage_post_id();
                scitytaluka = offerData.getUser().getDistrict();
                sstate = offerData.getUser().getState();

            } catch (Exception e) { System.out.println("Exception : " + e.getMessage()); }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // The shipping section is made visible whether or not the request succeeded.
            linshipping.setVisibility(View.VISIBLE);
            try{eadd1.setText(seadd1);}catch (Exception e){}
            try{eadd2.setText(seadd2); }catch (Exception e){ }
            try{epincode.setText(sepincode); }catch (Exception e){ }
            try{evillage.setText(sevillage); }catch (Exception e){ }
            try{spincitytaluka.setText(scitytaluka); }catch (Exception e){}
            try{tstate.setText(sstate);}catch (Exception e){}

        }}
}
