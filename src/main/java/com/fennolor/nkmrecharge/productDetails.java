/*
 * Shows one product fetched from the server and sets up its buy and cart buttons. onCreate reads
 * the extras and the login data saved in the nkmrecharge preferences, then starts
 * GetProductDetails if a network is up. That task posts the product request off the UI thread and
 * parses it with Gson into productList; back on the UI thread, it fills the views from the first
 * product. AddToCart posts to the cart endpoint and toasts the reply. Both tasks build their forms
 * through post, which adds the product id and the user's credentials to every request.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.PopularproductDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.MyCustomProgressDialog;
import com.fennolor.nkmrecharge.mdl.SessionManager;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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
 * One product, opened with the extras "brand_name" and "id": image, name, brand, model, prices and
 * description. A logged-in user adds it to the cart or buys it now (productcheckout); an
 * unavailable product shows "Coming Soon"; a guest is sent to login.
 */
public class productDetails extends ActionBarActivity {
    /**
     * result and productList are written in background tasks and read in their onPostExecute,
     * which AsyncTask runs only after doInBackground has finished.
     */
    String id, sbrand, suid, utype, deviceid, token, baseurl, result;
    List<PopularproductDataClass.Products> productList = new ArrayList<PopularproductDataClass.Products>();
    ImageView imageView;
    TextView tname, tbrand, tmodel, tprice, tdlprice, tdesc;
    Button bbuynow, baddcart;
    ProgressDialog progressDialog;
    SessionManager session;
    BaseUrl bu;
    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    List<NameValuePair> nameValuePairs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the static Typeface.SERIF for the whole process, not just this screen.
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        // Both 0 ids turn off the opening animation.
        overridePendingTransition(0, 0);
        setContentView(R.layout.productdetails);
        id = getIntent().getStringExtra("id");
        sbrand = getIntent().getStringExtra("brand_name");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + (sbrand == null ? "" : sbrand) + "</font>"));

        imageView = (ImageView) findViewById(R.id.pdimage);
        tname = (TextView) findViewById(R.id.pdname);
        tbrand = (TextView) findViewById(R.id.pdbrand);
        tmodel = (TextView) findViewById(R.id.pdmodel);
        tprice = (TextView) findViewById(R.id.pdprice);
        tdlprice = (TextView) findViewById(R.id.pddlprice);
        tdesc = (TextView) findViewById(R.id.pddesc);
        bbuynow = (Button) findViewById(R.id.pdbuynow);
        baddcart = (Button) findViewById(R.id.pdaddcart);

        // suid and utype stay null if never saved; deviceid and token default to "".
        SharedPreferences preferences = getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = preferences.getString("mobile1", null);
        utype = preferences.getString("usertype", null);
        deviceid = preferences.getString("deviceid", "");
        token = preferences.getString("token", "");
        session = new SessionManager(getApplicationContext());
        bu = new BaseUrl();
        baseurl = bu.getBase_urllink();

        // Without a network nothing is loaded and the views keep their layout defaults.
        if (new ConnectionDetectorDealer(getApplicationContext()).isConnectingToInternet()) {
            new GetProductDetails().execute();
        } else {
            toast("Please turn on internet connection");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow set in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void toast(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** Posts the form to an endpoint and returns the reply's text. */
    String post(int endpoint, List<NameValuePair> fields) throws Exception {
        httpclient = new DefaultHttpClient();
        // endpoint is a string resource holding the path, appended to the base address.
        httppost = new HttpPost(baseurl + getResources().getString(endpoint));
        // Adds to the caller's list, so every request carries these five fields after its own; the
        // capacities 6 and 5 used by callers leave room for them.
        fields.add(new BasicNameValuePair(getResources().getString(R.string.rechdisid), id));
        fields.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
        fields.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
        fields.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
        fields.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
        httppost.setEntity(new UrlEncodedFormEntity(fields));
        response = httpclient.execute(httppost);
        InputStream instream = response.getEntity().getContent();
        // Each line gets a newline appended, so the text ends with one even if the reply didn't;
        // the 8 is the reader's buffer size in chars.
        BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"), 8);
        StringBuilder builder = new StringBuilder();
        for (String line = null; (line = reader.readLine()) != null;)
            builder.append(line).append("\n");
        return builder.toString();
    }

    class GetProductDetails extends AsyncTask<String, Void, String> {
        final productDetails productDetails = productDetails.this;

        @Override
        protected void onPreExecute() {
            progressDialog = MyCustomProgressDialog.ctor(productDetails.this);
            // Cancelable lets the user close the dialog with back while the request still runs;
            // onPostExecute dismisses it regardless.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                nameValuePairs = new ArrayList<NameValuePair>(6);
                // The form's first field is the login flag as text, "true" or "false".
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lgd), "" + session.isLoggedIn()));
                PopularproductDataClass offerData = new Gson().fromJson(post(R.string.pdetail, nameValuePairs), PopularproductDataClass.class);
                // Any failure here, from the network or from a reply Gson can't map, is only
                // printed, leaving productList as it was, which onPostExecute shows as not found.
                productList = offerData.getProducts();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            progressDialog.dismiss();
            // A null list from the reply is swapped for an empty one so later reads of productList
            // don't need a null check.
            if (productList == null || productList.isEmpty()) {
                productList = new ArrayList<PopularproductDataClass.Products>();
                tname.setText("Product not found.");
                return;
            }
            // Only the first product of the reply is shown.
            PopularproductDataClass.Products p = productList.get(0);
            tname.setText(p.getName());
            tbrand.setText(p.getBrand_name());
            tmodel.setText(p.getProduct_code());
            tprice.setText("MRP " + getResources().getString(R.string.Rs) + " " + p.getPrice());
            tdesc.setText(p.getShort_description());
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_empty)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Loads the image asynchronously; a null or failing URL shows ic_empty, and RGB_565
            // uses half the memory per pixel of ARGB_8888.
            ImageLoader.getInstance().displayImage(p.getImage(), imageView, options);

            bbuynow.setVisibility(View.VISIBLE);
            // getDl_price is shown only to a logged-in user.
            if (session.isLoggedIn()) {
                tdlprice.setText("Your price " + getResources().getString(R.string.Rs) + " " + p.getDl_price());
            }
            // Order matters: a guest always gets the Login action, even for an unavailable
            // product, and the cart button appears only for an available product and a logged-in
            // user.
            if (!session.isLoggedIn()) {
                bbuynow.setText("Login");
                bbuynow.setOnClickListener(new ProductLoginListener(this));
            } else if ("0".equals(p.getProduct_available())) {
                bbuynow.setText("Coming Soon");
                bbuynow.setOnClickListener(new ProductComingSoonListener(this));
            } else {
                bbuynow.setOnClickListener(new ProductBuyNowListener(this));
                baddcart.setVisibility(View.VISIBLE);
                baddcart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AddToCart().execute();
                    }
                });
            }
        }
    }

    private class AddToCart extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // Strips anything between angle brackets, so "<b>Added</b>" becomes "Added",
                // before the text is trimmed and toasted.
                result = post(R.string.adct, new ArrayList<NameValuePair>(5)).replaceAll("\\<[^>]*>", "");
            } catch (Exception e) {
                // On failure result is null and no toast appears.
                result = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            if (result != null) {
                toast(result.trim());
            }
        }
    }
}
