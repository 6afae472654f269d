/*
 * Shows the signed-in user's shopping cart and lets them remove items or go on to checkout or
 * product details. Each time the screen resumes, GetCart posts the stored user id, device id,
 * user type, token and login flag, parses the JSON reply with Gson into a Products list plus a
 * commission percentage, and binds both into a one-column RecyclerView through CardAdapter. A
 * row's remove button stores its cart id and position in activity fields and runs RemoveCart,
 * which deletes the row only when the server's text reply matches a fixed success message.
 * Background work and UI callbacks talk through shared activity fields (rowListItem, scartcomm,
 * result, sproid, sposition), so each onPostExecute reads what its own doInBackground just wrote.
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
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.CartproductDataClass;
import com.fennolor.nkmrecharge.jsnprs.CartproductDataClass.Products;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.MyCustomProgressDialog;
import com.fennolor.nkmrecharge.mdl.SessionManager;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tuyenmonkey.mkloader.MKLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MyCartProducts extends ActionBarActivity {
    SessionManager session;
    RecyclerView rView;
    ProgressDialog progressDialog;
    StringBuffer buffer;
    CardAdapter rcAdapter;
    HttpClient httpClient;
    HttpResponse response;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    /**
     * Set fresh in every onResume, and decides whether the cart is reloaded or a toast is shown.
     */
    Boolean isInternetPresent = false;
    ConnectionDetectorDealer cd;
    /**
     * Last remove reply with markup stripped, or the request-failed text when the remove request
     * failed; RemoveCart.onPostExecute reads this field, not its own argument, because
     * doInBackground always returns null.
     */
    String result;
    /**
     * Cart id of the row last tapped for remove or checkout; RemoveCart sends it as the cart-id
     * form field.
     */
    String sproid, ssname;
    MKLoader mloader;
    private GridLayoutManager lLayout;
    /**
     * GetCart replaces this list with the parsed products, and CardAdapter wraps the same list
     * object, so delete() changes what the adapter shows.
     */
    List<Products> rowListItem = new ArrayList<Products>();
    /**
     * Bind-time adapter index of the row whose remove button was tapped; RemoveCart passes it to
     * delete() on success.
     */
    int sposition;
    private SlidingUpPanelLayout mLayout;
    /**
     * scartcomm is the commission percentage string taken from the cart reply; onBindViewHolder
     * parses it for each row's commission.
     */
    String scartcomm, screditenable;
    BaseUrl bu;
    String baseurl;
    /**
     * Message view shown only when the cart has no rows.
     */
    TextView thise;
    String token;
    String utype, suid, deviceid;
    /**
     * Shared scratch value that each bind overwrites with that row's dealer price times quantity.
     */
    Double itotal;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.productslist);

        // Identity comes from the "nkmrecharge" preferences; suid and utype default to null, while
        // deviceid and token default to an empty string.
        SharedPreferences ref = getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = ref.getString("mobile1", null);
        utype = ref.getString("usertype", null);
        deviceid = ref.getString("deviceid", "");
        token = ref.getString("token", "");

        // A span count of 1 makes the grid behave as a plain vertical list.
        lLayout = new GridLayoutManager(MyCartProducts.this, 1);

        rView = (RecyclerView)findViewById(R.id.recycler_view);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(lLayout);

        // With no stored device id, the telephony device id is tried first, then ANDROID_ID; any
        // exception on the way leaves it as an empty string.
        if(deviceid==""){
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager.getDeviceId() != null){
                    deviceid = telephonyManager.getDeviceId();
                } else {
                    deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (NullPointerException  e) {
                e.printStackTrace();
                deviceid = "";
            } catch (Exception e) {
                e.printStackTrace();
                deviceid = "";
            }
        }
        // Get the instance of the Sliding Layout defined in view
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutfeed);
        // The sliding panel starts hidden and nothing on this screen opens it.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        session = new SessionManager(getApplicationContext());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.colorPrimary) + "'>Shopping Cart</font>"));
        thise = (TextView)findViewById(R.id.popularprotext);
        mloader = (MKLoader)findViewById(R.id.progressBar);
        // The inline loader stays hidden; both tasks show a progress dialog instead.
        mloader.setVisibility(View.GONE);
        bu = new BaseUrl();
        // Base URL prefix used by both the cart-list and remove endpoints.
        baseurl = bu.getBase_urllink();
        // Empty until the first GetCart run replaces it.
        rowListItem = new ArrayList<Products>();
    }

    /**
     * Precondition: rcAdapter exists, so GetCart has finished at least once. Because the
     * adapter shares rowListItem, one remove updates both. The range notify rebinds every later
     * row so its click listeners capture the new index; for example, removing position 0 of three
     * rows rebinds the remaining two as 0 and 1.
     */
    public void delete(int position) { //removes the row
        rowListItem.remove(position);
        rcAdapter.notifyItemRemoved(position);
        rcAdapter.notifyItemRangeChanged(position, rowListItem.size());
        if(rcAdapter.getItemCount() <= 0){
            thise.setText("No items in your cart. \n\n Add item you want to shop.");
            thise.setVisibility(View.VISIBLE);
        }else{
            thise.setVisibility(View.GONE);
        }
    }
 

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu of its own; only the default behaviour.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The action-bar up arrow closes the screen, the same as back.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The cart is reloaded on every resume, so coming back from checkout or details shows
        // fresh data. When offline, only a toast appears and the current list stays.
        cd = new ConnectionDetectorDealer(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            new GetCart().execute();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Please turn on internet connection", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // Back simply finishes, matching the up arrow.
        finish();
    }


    /**
     * Binds each Products entry to a cart_view_list row and holds a reference to the list given to
     * its constructor, not a copy.
     */
    public class CardAdapter extends  RecyclerView.Adapter<CardAdapter.ViewHolder> {
        private Context context;
        List<Products> products;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;


        public CardAdapter(List<Products> products, Context context){
            super();
            this.products = products;
            this.context = context;
            // Shared image options: a fallback logo for an empty or failed URI, memory and disk
            // caching, and RGB_565 decoding, which uses two bytes per pixel instead of four.
            options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.complogosmall)
                .showImageOnFail(R.drawable.complogosmall)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        }

        /**
         * Swaps the list reference without notifying, so the view reflects it only after a
         * separate notify call.
         */
        public void setItems(List<Products> products) {
            this.products = products;
        }

        @Override
        public CardAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cart_view_list, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CardAdapter.ViewHolder viewHolder, final int i) {
            final Products product =  products.get(i);
            viewHolder.proname.setText(product.getName());

            // The row spinner shows while the image loads and hides on failure or completion; byte
            // progress updates are ignored.
            ImageLoader.getInstance().displayImage(product.getImage(), viewHolder.imageView,options, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            } , new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });
            // Prices, product code, quantity, commission and total are filled in only for a
            // logged-in session; otherwise those views are left unset.
            if (session.isLoggedIn()){
                try {
                    // Each field has its own try so that a missing value blanks only that view and
                    // the rest still bind.
                    viewHolder.proprice.setText(getResources().getString(R.string.Rs) + " " + product.getPrice());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {

                    viewHolder.procartmodel.setText(product.getProduct_code());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    // The dealer-price view falls back to the MRP when the dealer price is "0.00"
                    // or empty.
                    if (product.getDl_price().equalsIgnoreCase("0.00") || product.getDl_price()=="" || product.getDl_price()==null){
                        viewHolder.prodealerprice.setText(getResources().getString(R.string.Rs) + " " + product.getPrice());
                    }else{
                        viewHolder.prodealerprice.setText(getResources().getString(R.string.Rs) + " " + product.getDl_price());
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    viewHolder.proquantity.setText(product.getQuantity());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                     // Total = dealer price × quantity, and commission = total × scartcomm / 100,
                     // shown to two decimals. For example, dealer price "250.00", quantity "2" and
                     // scartcomm "2" give itotal 500, commission 10.00 and a shown total of
                     // 510.00.
                     itotal = (Double.parseDouble(product.getDl_price())*Double.parseDouble(product.getQuantity()));
                    Double dcartcomm = (itotal*Double.parseDouble(scartcomm)/100);

                    viewHolder.tcartcomm.setText(getResources().getString(R.string.Rs) + " " + String.format("%.2f", dcartcomm) );
                    viewHolder.prototalprice.setText(getResources().getString(R.string.Rs) + " " + String.format("%.2f", (itotal+dcartcomm)));

                } catch (NullPointerException | NumberFormatException e) {
                    e.printStackTrace();
                }


            }
            // Checkout opens productcheckout with the product id and an "activity" extra of "cart"
            // that tells it where it was started from.
            viewHolder.rmcheckout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sproid = product.getCartid();
                    Intent intent = new Intent(getApplicationContext(), productcheckout.class);
                    intent.putExtra("id", product.getId());
                    intent.putExtra("activity","cart");
                    startActivity(intent);
                }
            });
            // i is the index at bind time; delete()'s range notify rebinds later rows so this
            // stays right after earlier rows are removed.
            viewHolder.rmcart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sproid = product.getCartid();
                    sposition = i;
                    new RemoveCart().execute();
                }
            });

            // Tapping the image opens productDetails with the brand name and product id.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), productDetails.class);
                    intent.putExtra("brand_name", product.getBrand_name());
                    intent.putExtra("id", product.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The empty-cart checks in delete() and GetCart rely on this count.
            return products.size();
        }


        /**
         * Holds each row's views, looked up once when the row is inflated.
         */
        class  ViewHolder extends RecyclerView.ViewHolder{
            ImageView imageView;
            TextView proprice, prodealerprice, prototalprice, proquantity, proname, procartmodel,  tcartcomm;
            Button rmcart, rmcheckout;
            MKLoader progressBar;
            public ViewHolder(View v){
                super(v);
                imageView =(ImageView)v.findViewById(R.id.cartimage);
                progressBar = (MKLoader)v.findViewById(R.id.ppprogress);

                proname = (TextView) v.findViewById(R.id.cartname);
                proprice = (TextView) v.findViewById(R.id.cartmrp);
                prodealerprice = (TextView) v.findViewById(R.id.cartdlprice);
                proquantity = (TextView) v.findViewById(R.id.cartquantity);
                prototalprice = (TextView) v.findViewById(R.id.carttotalamnt);
                procartmodel = (TextView) v.findViewById(R.id.cartmodel);
                tcartcomm = (TextView) v.findViewById(R.id.cartcomm);
                rmcart = (Button)v.findViewById(R.id.cartremove);
                rmcheckout = (Button)v.findViewById(R.id.cartcheckout);
            }
        }
    }

    /**
     * One dialog field shared by both tasks: each onPreExecute replaces it and each onPostExecute
     * dismisses whichever dialog is stored there at that moment.
     */
    ProgressDialog dialog = null;

    /**
     * Removes the cart entry named by sproid on the server, then drops row sposition locally if
     * the reply confirms it.
     */
    private class RemoveCart extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = MyCustomProgressDialog.ctor(MyCartProducts.this);
            // The dialog can be cancelled with back, but the request keeps running and
            // onPostExecute still runs.
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                httpClient = new DefaultHttpClient();
                // The endpoint path comes from a string resource added to baseurl. Five form
                // fields are sent: user mobile id, cart id, user type, device id and token.
                httppost = new HttpPost(baseurl+getResources().getString(R.string.rmct));
                nameValuePairs = new ArrayList<NameValuePair>(5);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.ctid), sproid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpClient.execute(httppost);
                InputStream isr = null;
                HttpEntity entity = null;
                BufferedReader reader = null;
                StringBuilder sb = null;
                entity = response.getEntity();
                isr = entity.getContent();
                // The whole reply is read line by line, and each line keeps a newline that trim()
                // removes later.
                reader = new BufferedReader(new InputStreamReader(isr, "UTF-8"), 8);
                sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
                // Strips every <...> tag so a markup-wrapped reply becomes plain text; "<p>Removed
                // from cart.</p>\n" becomes "Removed from cart.\n".
                result = result.replaceAll("\\<[^>]*>", "");
            }
            catch (Exception e) {
                // A failure is printed, and result becomes the request-failed text, so an earlier
                // remove's success reply is neither shown nor taken as this one's.
                System.out.println("Exception : " + e.getMessage());
                result = getResources().getString(R.string.reqfail);
            }
            return null;
        }

        protected void onPostExecute(String result) {
            dialog.dismiss();
            try {
                // The trimmed server text is always toasted, whether it is a success or an error.
                Toast toast = Toast.makeText(getApplicationContext(), MyCartProducts.this.result.trim(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Only this exact message, compared without regard to case, counts as success; any
                // other reply leaves the row in place.
                if (MyCartProducts.this.result.trim().equalsIgnoreCase("Removed from cart.")){
                    delete(sposition);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the cart and rebuilds the adapter. The returned value is just the current rcAdapter,
     * and onPostExecute does not use it.
     */
    private class GetCart extends AsyncTask<String, Void, RecyclerView.Adapter> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = MyCustomProgressDialog.ctor(MyCartProducts.this);
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected RecyclerView.Adapter doInBackground(String... arg0) {
            try {
                httpClient = new DefaultHttpClient();
                // Same identity fields as RemoveCart, except that the cart id is replaced by the
                // login flag sent as "true" or "false".
                httppost = new HttpPost(baseurl+getResources().getString(R.string.myct));
                nameValuePairs = new ArrayList<NameValuePair>(5);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lgd), ""+session.isLoggedIn()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpClient.execute(httppost);
                InputStream isr = null;
                HttpEntity entity = null;
                BufferedReader reader = null;
                StringBuilder sb = null;
                entity = response.getEntity();
                isr = entity.getContent();
                reader = new BufferedReader(new InputStreamReader(isr, "UTF-8"), 8);
                sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators because the body is parsed as one JSON
                    // document.
                    sb.append(line );
                }
                responses = sb.toString();
                Gson gson = new Gson();
                // Gson maps the reply onto CartproductDataClass; its products replace rowListItem
                // and its upcommission becomes scartcomm, "0" when the reply has none. If the
                // request or parsing fails, rowListItem becomes null.
                CartproductDataClass cdc = gson.fromJson(responses, CartproductDataClass.class);
                rowListItem = cdc.getProducts();
                scartcomm = cdc.getUpcommission();
                if (scartcomm == null || scartcomm.isEmpty()) {
                    scartcomm = "0";
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                rowListItem = null;
            }
            return rcAdapter;
        }

        String responses;
        protected void onPostExecute(RecyclerView.Adapter result1) throws NullPointerException{
            dialog.dismiss();
            try {

                // Each load builds a new adapter over the current rowListItem (an empty list when
                // the load failed) instead of updating the old one, then shows or hides the
                // empty-cart or request-failed message from its count.
                boolean failed = rowListItem == null;
                if (failed) {
                    rowListItem = new ArrayList<Products>();
                }
                rcAdapter = new CardAdapter(rowListItem, MyCartProducts.this);
                rView.setAdapter(rcAdapter);
                if(rcAdapter.getItemCount() <= 0){
                    thise.setText(failed ? getResources().getString(R.string.reqfail) : "No items in your cart. \n\n Add item you want to shop.");
                    thise.setVisibility(View.VISIBLE);
                }else{
                    thise.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }
}
