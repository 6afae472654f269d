/*
 * Shows the logged-in user's order history as a one-column card list. onCreate reads the stored
 * credentials from shared preferences and fills in a device id if none is stored. If the device is
 * online and the session is logged in, it starts GetOrders; if not logged in, it redirects to
 * login; if offline, it shows a toast. GetOrders posts the credentials as a form, parses the
 * JSON reply with Gson into rowListItem, and then, on the UI thread, wraps that list in a fresh
 * CardAdapter and shows an empty-state text when it has no rows. CardAdapter turns one-letter
 * status codes into coloured labels and, for delivered orders, offers an invoice download through
 * DownloadManager.
 */
package com.fennolor.nkmrecharge;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.OrderDataClass;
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

public class AllOrders extends ActionBarActivity {
    /**
     * suid and token come from preferences in onCreate and are sent as two of the five form fields
     * of the order request.
     */
    String suid, token, responses;
    private SlidingUpPanelLayout mLayout;
    ProgressDialog progressDialog;
    private GridLayoutManager lLayout;
    Boolean isInternetPresent = false;
    ConnectionDetectorDealer cd;
    /**
     * Shared between threads: doInBackground replaces it with the parsed orders, and onPostExecute
     * reads it on the UI thread to build the adapter.
     */
    List<OrderDataClass.Orders> rowListItem = new ArrayList<>();
    String utype, deviceid, baseurl, sproid, ssname, screditenable;
    int sposition;
    Double itotal;
    CardAdapter rcAdapter;
    HttpResponse response;
    HttpPost httppost;
    HttpClient httpclient;
    List<NameValuePair> nameValuePairs;
    StringBuffer buffer;
    String result;
    BaseUrl bu;
    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute, so it stays up for the
     * whole request.
     */
    ProgressDialog dialog = null;
    SessionManager session;
    MKLoader mloader;
    RecyclerView rView;
    TextView thise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations makes the activity appear without a transition.
        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.productslist);

        // suid and utype fall back to null when absent, while deviceid and token fall back to "",
        // which the device id check below relies on.
        SharedPreferences prefs = getSharedPreferences("nkmrecharge", MODE_PRIVATE);
        suid = prefs.getString("mobile1", null);
        utype = prefs.getString("usertype", null);
        deviceid = prefs.getString("deviceid", "");
        token = prefs.getString("token", "");

        // A span count of 1 makes the grid behave as a plain vertical list with one card per row.
        lLayout = new GridLayoutManager(AllOrders.this, 1);

        rView = (RecyclerView) findViewById(R.id.recycler_view);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(lLayout);

        // Runs only when no id was stored: it tries the telephony device id, then ANDROID_ID, and
        // any exception (for example a missing phone permission) leaves an empty string. The
        // result is not written back to preferences, so this runs again on every launch.
        if("".equals(deviceid)) {
            try {
                final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getDeviceId() != null) {
                    deviceid = tm.getDeviceId();
                } else {
                    deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            } catch (NullPointerException nu) {
                nu.printStackTrace();
                deviceid = "";
            } catch (Exception e) {
                e.printStackTrace();
                deviceid = "";
            }
        }


        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutfeed);
        // The panel starts hidden, and nothing else in this activity changes its state.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        session = new SessionManager(getApplicationContext());

        String headerstring="My Orders";
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        // The title text is wrapped in a font tag whose colour attribute is the integer returned
        // by getColor for colorPrimary.
        setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + headerstring + "</font>"));

        thise = (TextView) findViewById(R.id.popularprotext);
        mloader = (MKLoader) findViewById(R.id.progressBar);
        // The in-layout loader stays hidden, because loading progress is shown by the dialog from
        // GetOrders instead.
        mloader.setVisibility(View.GONE);
        bu = new BaseUrl();
        // baseurl is the prefix that GetOrders joins with the R.string.apor path to form the
        // request address.
        baseurl= bu.getBase_urllink();

        // Starts empty; GetOrders replaces it with the parsed orders, or with null when the
        // request or parsing fails.
        rowListItem = new ArrayList<>();

        cd = new ConnectionDetectorDealer(getApplicationContext());
        // Connectivity is checked only once, at creation, and nothing in this activity retries
        // when the connection comes back.
        isInternetPresent = cd.isConnectingToInternet();

        if(isInternetPresent)
        {
            if (session.isLoggedIn()) {
                new GetOrders().execute();
            } else {
                Intent login_screen = new Intent(getApplicationContext(), login_activity.class);
                // CLEAR_TOP plus finish() removes this screen, so pressing back on the login
                // screen does not return to an order list that never loaded.
                login_screen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(login_screen);
                finish();
            }
        }
        else {
            Toast toast = Toast
                    .makeText(getApplicationContext(), "Please turn on internet connection", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow enabled in onCreate simply closes the activity rather than navigating to
        // a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Binds one OrderDataClass.Orders per card. It reads the session and resources of the
     * enclosing activity, so it can only be created from an AllOrders instance.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

        private Context context;
        private DisplayImageOptions options;
        private ImageLoader imageLoader;
        List<OrderDataClass.Orders> orders;
        /**
         * Swaps the backing list without calling notifyDataSetChanged, so a caller must do that
         * for the change to appear.
         */
        public void setItems(List<OrderDataClass.Orders> orders) {
            this.orders = orders;
        }

        public CardAdapter(List<OrderDataClass.Orders> orders, Context context) {
            this.orders = orders;
            this.context = context;
            // Empty or failing image URIs fall back to the complogosmall drawable. Images are
            // cached in memory and on disk, and RGB_565 stores 2 bytes per pixel instead of the 4
            // of ARGB_8888, so a 200×200 thumbnail takes about 80 KB rather than 160 KB.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.complogosmall)
                    .showImageOnFail(R.drawable.complogosmall)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.allordercustomlist, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder,  int position) {
            final OrderDataClass.Orders order = orders.get(position);
            viewHolder.proname.setText(order.getProductname());
            viewHolder.procompany.setText(order.getBrand_name());
            viewHolder.deliver.setText(order.getDelivered_date());
            viewHolder.orderat.setText(order.getCreated_at());
            // The listener shows the row's own loader when a load starts and hides it on both
            // success and failure, so the loader never stays visible after the image settles.
            ImageLoader.getInstance().displayImage(order.getImage(), viewHolder.imageView, options, new SimpleImageLoadingListener() {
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
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }
            });

            // Maps the server's one-letter status to a label and writes it back into the model. On
            // a later bind of the same row the status is already a label and none of these letter
            // branches match. An unknown code is displayed as the raw text.
            if (order.getStatus().equalsIgnoreCase("f")) {
                order.setStatus("Pending");
                viewHolder.lindeldate.setVisibility(View.GONE);
            } else if (order.getStatus().equalsIgnoreCase("p")) {
                order.setStatus("Processing");
                viewHolder.lindeldate.setVisibility(View.GONE);
            } else if (order.getStatus().equalsIgnoreCase("s")) {
                order.setStatus("Shipped");
                viewHolder.lindeldate.setVisibility(View.GONE);
            } else if (order.getStatus().equalsIgnoreCase("d")) {
                order.setStatus("Delivered");
                viewHolder.lindeldate.setVisibility(View.VISIBLE);
            } else if (order.getStatus().equalsIgnoreCase("r")) {
                order.setStatus("Reject");
                viewHolder.lindeldate.setVisibility(View.GONE);
            } else if (order.getStatus().equalsIgnoreCase("c")) {
                order.setStatus("Cancelled");
                viewHolder.lindeldate.setVisibility(View.GONE);
            }
            viewHolder.prostatus.setText(order.getStatus());
            // This chain compares the displayed label rather than the code, so it works whether
            // the model still holds a letter or was already relabelled in an earlier bind.
            if (viewHolder.prostatus.getText().toString().equalsIgnoreCase("Pending")) {
                viewHolder.prostatus.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.prostatus.setBackgroundColor(Color.parseColor("#e7c32a"));
                viewHolder.iminvoice.setVisibility(View.GONE);
            } else if (viewHolder.prostatus.getText().toString().equalsIgnoreCase("Processing")) {
                viewHolder.prostatus.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.prostatus.setBackgroundColor(Color.parseColor("#6495ed"));
                viewHolder.iminvoice.setVisibility(View.GONE);
            } else if (viewHolder.prostatus.getText().toString().equalsIgnoreCase("Shipped")) {
                viewHolder.prostatus.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.prostatus.setBackgroundColor(Color.parseColor("#a984ab"));
                viewHolder.iminvoice.setVisibility(View.GONE);
            } else if (viewHolder.prostatus.getText().toString().equalsIgnoreCase("Delivered")) {
                viewHolder.prostatus.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.prostatus.setBackgroundColor(Color.parseColor("#87d37c"));
                // Only delivered orders show the invoice button, and its click listener is
                // attached on every bind of such a row.
                viewHolder.iminvoice.setVisibility(View.VISIBLE);
                viewHolder.iminvoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(order.getInvoice() !=null || order.getInvoice()!="" ||  !order.getInvoice().equalsIgnoreCase("null")) {
                            try {
                                // Only spaces are escaped to %20 before parsing; other characters
                                // reach Uri.parse unchanged. The file goes to the public Downloads
                                // folder under the invoice_image value, and because of the "" +
                                // concatenation a null name becomes the text "null".
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(order.getInvoice().replaceAll(" ", "%20")));
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "" + order.getInvoice_image());
                                request.allowScanningByMediaScanner();
                                // The system notification stays visible after completion, so the
                                // user can open the downloaded invoice from it.
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                dm.enqueue(request);
                            } catch (Exception e) {
                                // Any failure while building or enqueuing the request shows the
                                // same message as a missing invoice.
                                Toast toast = Toast.makeText(getApplicationContext(), "Invoice not found", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                        else{
                            Toast toast = Toast.makeText(getApplicationContext(), "Invoice not found", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
            } else if (viewHolder.prostatus.getText().toString().equalsIgnoreCase("Reject")) {
                viewHolder.prostatus.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.prostatus.setBackgroundColor(Color.parseColor("#bf0a0a"));
                viewHolder.iminvoice.setVisibility(View.GONE);
            } else if (viewHolder.prostatus.getText().toString().equalsIgnoreCase("Cancelled")) {
                viewHolder.prostatus.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.prostatus.setBackgroundColor(Color.parseColor("#474747"));
                viewHolder.iminvoice.setVisibility(View.GONE);
            }

            // Price, model, quantity and total are filled only for a logged-in session. Each
            // setter has its own try so that a NullPointerException in one field does not skip the
            // rest.
            if (session.isLoggedIn()) {
                try {
                    // Shown as the R.string.Rs text, a space and the price, so a price of 250
                    // displays as that resource followed by " 250".
                    viewHolder.proprice.setText(getResources().getString(R.string.Rs) + " " + order.getPrice());
                }catch (NullPointerException nu){
                    nu.printStackTrace();
                }

                try {
                    viewHolder.procartmodel.setText(order.getProduct_code());
                }catch (NullPointerException nu){
                    nu.printStackTrace();
                }

                try {
                    viewHolder.proquantity.setText(order.getQuantity());
                }catch (NullPointerException nu){
                    nu.printStackTrace();
                }

                try {
                    viewHolder.prototalprice.setText(getResources().getString(R.string.Rs) + " " + order.getDl_billingamnt());
                }catch (NullPointerException nu){
                    nu.printStackTrace();
                }
            }
            // Tapping the image opens productDetails, passing the order's brand name and product
            // id as the "brand_name" and "id" extras.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent productspath = new Intent(getApplicationContext(), productDetails.class);
                    productspath.putExtra("brand_name",order.getBrand_name());
                    productspath.putExtra("id",order.getProduct_id());
                    startActivity(productspath);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list is never null here: onPostExecute passes an empty list in place of a
            // failed request's null.
            return orders.size();
        }

        /**
         * Looks up every child view once, when the card is inflated, so that binding only assigns
         * values.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView proname;
            TextView procompany;
            TextView deliver;
            TextView orderat;
            TextView proprice;
            TextView proquantity;
            TextView prototalprice;
            TextView procartmodel;
            TextView prostatus;
            ImageView imageView;
            MKLoader progressBar;
            LinearLayout lindeldate;
            Button iminvoice;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.cartimage);
                progressBar = (MKLoader) itemView.findViewById(R.id.ppprogress);
                proname = (TextView) itemView.findViewById(R.id.cartname);
                proprice = (TextView) itemView.findViewById(R.id.cartmrp);
                procompany = (TextView) itemView.findViewById(R.id.cartbrand);
                proquantity = (TextView) itemView.findViewById(R.id.cartquantity);
                prototalprice = (TextView) itemView.findViewById(R.id.carttotalamnt);
                procartmodel = (TextView) itemView.findViewById(R.id.cartmodel);
                prostatus = (TextView) itemView.findViewById(R.id.cartstatus);
                deliver = (TextView) itemView.findViewById(R.id.cartdeldate);
                orderat = (TextView) itemView.findViewById(R.id.cartcreatedat);
                lindeldate = (LinearLayout) itemView.findViewById(R.id.lindelat);
                iminvoice = (Button) itemView.findViewById(R.id.iminvoice);
            }
        }
    }

    /**
     * Fetches and parses the orders off the UI thread. Its only real output is the rowListItem
     * field, because the adapter it returns is ignored by onPostExecute.
     */
    private class GetOrders extends AsyncTask<String, Void, RecyclerView.Adapter> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = MyCustomProgressDialog.ctor(AllOrders.this);
            // Cancelling only hides the dialog; the task keeps running, and onPostExecute still
            // fills the list.
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected RecyclerView.Adapter doInBackground(String... args) {

            try {
                // default HTTP client
                httpclient = new DefaultHttpClient();

                // sending POST request
                httppost = new HttpPost(baseurl + getResources().getString(R.string.apor));

                // The capacity of 5 matches the five form fields added below, whose names all come
                // from string resources.
                nameValuePairs = new ArrayList<>(5);

                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid),suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                // String.valueOf turns the session flag into the text "true" or "false".
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lgd), String.valueOf(session.isLoggedIn())));

                // Sends the pairs as an application/x-www-form-urlencoded body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // read the whole response body
                response = httpclient.execute(httppost);
                final HttpEntity entity2 = response.getEntity();
                InputStream inputStream = entity2.getContent();
                // readLine drops line terminators and the lines are appended without separators,
                // so "{\n\"orders\":[]\n}" becomes "{\"orders\":[]}". This does not change how the
                // JSON parses.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                responses = sb.toString();

                Gson gson = new Gson();
                // Gson maps the reply onto OrderDataClass. An empty body yields null, and the next
                // line then throws. On any exception in this block rowListItem becomes null, so
                // that onPostExecute says the request failed instead of showing no orders.
                OrderDataClass odc = gson.fromJson(responses, OrderDataClass.class);
                rowListItem = odc.getOrders();
            } catch (Exception e) {
                rowListItem = null;
            }

            // Returns the rcAdapter field as it stands, which is null on the first load;
            // onPostExecute builds the real adapter itself.
            return rcAdapter;
        }

        @Override
        protected void onPostExecute(RecyclerView.Adapter result1) throws NullPointerException {
            // The dialog is dismissed before the adapter is built, so it closes even if building
            // the list throws.
            dialog.dismiss();
            try {
                // A fresh adapter is created from the parsed orders, or from an empty list when
                // the request failed.
                boolean failed = rowListItem == null;
                if (failed) {
                    rowListItem = new ArrayList<>();
                }
                rcAdapter = new CardAdapter(rowListItem, AllOrders.this);
                rView.setAdapter(rcAdapter);
                // When there are zero orders, the popularprotext view doubles as the empty-state
                // or request-failed message; otherwise it is hidden.
                if (rcAdapter.getItemCount() <= 0) {
                    thise.setText(failed ? getResources().getString(R.string.reqfail) : "No orders found.");
                    thise.setVisibility(View.VISIBLE);
                } else {
                    thise.setVisibility(View.GONE);
                }
            } catch (Exception npe) {
            }
        }
    }

    @Override
    public void onBackPressed()
    {
      // Back closes this activity directly, bypassing the default handling in
      // super.onBackPressed().
      finish();
    }

}
