/*
 * Shows the user's favourite products in a two-column grid and lets the user remove them. Each
 * time the fragment resumes with a connection, GetFavourites posts the stored user, device and
 * token values, parses the JSON reply into rowListItem, and builds a fresh CardAdapter over that
 * same list. Tapping a card's heart removes the product from the shared list at once and starts
 * AddToFav with the product id; its reply is shown as a toast. The two tasks and the adapter share
 * the fragment's fields: the HTTP objects, rowListItem, rcAdapter and the message view thise. The
 * back key hides the sliding panel first and finishes the activity only when the panel is hidden.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.AllproductDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.DividerItemDecoration;
import com.fennolor.nkmrecharge.mdl.MyCustomProgressDialog;
import com.fennolor.nkmrecharge.mdl.SessionManager;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.tuyenmonkey.mkloader.MKLoader;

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

public class MyFavProducts extends Fragment{

    RecyclerView rView;
    private GridLayoutManager lLayout;
    CardAdapter rcAdapter;
    SessionManager session;
    ProgressDialog dialog;
    ProgressDialog progressDialog;
    HttpPost httppost;
    StringBuffer buffer;
    HttpResponse response;
    HttpClient httpclient;
    List<NameValuePair> nameValuePairs;
    /**
     * suid, utype, deviceid and token come from preferences in onCreateView and are sent with
     * every request. result holds the last AddToFav reply, or null after a failed one.
     */
    String result,suid,utype,baseurl,responses,sid,deviceid,token,sproid,ssname,stype;
    /**
     * The adapter is built over this same list object, so removing from it here also shrinks what
     * the adapter shows.
     */
    List<AllproductDataClass.Products> rowListItem;
    ConnectionDetectorDealer cd;
    Boolean isInternetPresent = false;
    /**
     * Message view shown in place of the grid when there is nothing to list.
     */
    TextView thise;
    private SlidingUpPanelLayout mLayout;

    MKLoader mloader;
    BaseUrl bu;

    public static MyFavProducts newInstance() {

        MyFavProducts fragment = new MyFavProducts();
        return fragment;

    }

    /**
     * The list created here is replaced again in onCreateView and by each completed fetch.
     */
    public MyFavProducts()
    {
        dialog = null;
        rowListItem =new ArrayList<AllproductDataClass.Products>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.productslist, container,
                false);

        // mobile1 and usertype default to null, while deviceid and token default to an empty
        // string; an empty deviceid triggers the device lookup below.
        SharedPreferences shared = getActivity().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);

        suid = shared.getString("mobile1", null);
        utype = shared.getString("usertype", null);
        deviceid=shared.getString("deviceid","");
        token=shared.getString("token","");

        rView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Two columns, so positions 0 and 1 fill the first row, 2 and 3 the second, and so on.
        lLayout = new GridLayoutManager(getActivity(),2);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(lLayout);

        // The key listener only receives events while its view has focus, so the root view is made
        // focusable and takes focus here.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Only the key-down half is acted on. Otherwise one press would be handled
                    // twice, once for down and once for up; the up half is still consumed, so the
                    // activity does not act on it either.
                    if ( event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                    // While the panel is showing, back only hides it and consumes the key. Back
                    // closes the activity only when the panel is already hidden.
                    if(mLayout.getPanelState() != PanelState.HIDDEN){mLayout.setPanelState(PanelState.HIDDEN);return true;}
                    else{getActivity().finish();}
                    return true;
                }
                else
                {
                    // Keys other than back are not consumed and pass on to the activity.
                    return false;
                }

            }

        });

        // The id found here is kept only in this field and is not written back to preferences, so
        // the lookup runs again on each new view.
        if("".equals(deviceid))
        {
            try {
                // Any failure here, including a refused phone-state permission, which throws,
                // leaves deviceid empty, and it is sent empty.
                TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                // A null telephony id falls back to the secure ANDROID_ID setting.
                if(telephonyManager.getDeviceId() != null)
                {
                    deviceid=telephonyManager.getDeviceId();
                }
                else
                {
                    deviceid= Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
            catch (NullPointerException NP)
            {
                NP.printStackTrace();
                deviceid="";
            }
            catch (Exception e)
            {
                e.printStackTrace();
                deviceid="";
            }
        }

        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layoutfeed);
        // The panel starts hidden, so until it is shown the back key finishes the activity at
        // once.
        mLayout.setPanelState(PanelState.HIDDEN);
        session = new SessionManager(getActivity().getApplicationContext());
        // Two dividers, one vertical and one horizontal, draw lines between both rows and columns
        // of the grid.
        rView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL));
        rView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL));

        thise=(TextView)rootView.findViewById(R.id.popularprotext);

        mloader = (MKLoader) rootView.findViewById(R.id.progressBar);
        mloader.setVisibility(View.GONE);
        bu =new BaseUrl();
        baseurl=bu.getBase_urllink();
        rowListItem =new ArrayList<AllproductDataClass.Products>();
        cd = new ConnectionDetectorDealer(getActivity().getApplicationContext());
        // This check only warns the user; the fetch itself starts in onResume.
        isInternetPresent = cd.isConnectingToInternet();
        if(!isInternetPresent)
        {
            Toast toast =Toast.makeText(getActivity().getApplicationContext(),"Please turn on internet connection" , Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onResume() {
        // Connectivity is checked again on every resume, so the list is fetched afresh each time
        // the fragment comes back into view, for example after a product details screen closes.
        cd = new ConnectionDetectorDealer(getActivity().getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if(isInternetPresent)
        {
            new GetFavourites().execute();
        }
        else
        {
            Toast toast =Toast.makeText(getActivity().getApplicationContext(),"Please turn on internet connection" , Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        super.onResume();
    }

    /**
     * Binds each product to a favourite card. It keeps the list reference it is given rather than
     * a copy, so changes to rowListItem show up here.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
        List<AllproductDataClass.Products> products;
        private Context context;
        private DisplayImageOptions options;
        private ImageLoader imageLoader;

        /**
         * Only swaps the reference; callers must notify the adapter themselves.
         */
        public void setItems(List<AllproductDataClass.Products> products) {
            this.products = products;
        }

        public CardAdapter(List<AllproductDataClass.Products> products, Context context) {
            this.products = products;
            this.context = context;

            // The small logo is shown when a product has no image URL or loading fails. Images are
            // cached in memory and on disk, and decoded as RGB_565, which uses 2 bytes per pixel
            // where ARGB_8888 uses 4.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.complogosmall)
                    .showImageOnFail(R.drawable.complogosmall).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        /**
         * Holds the views of one card so they are looked up once per inflated card, not on every
         * bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView proname,proprice,prodlprice;
            RelativeLayout relview;
            LinearLayout lpricing;
            Button blogin;
            ImageButton imfav;
            public ImageView imageView;
            MKLoader progressBar;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.ppimage);
                progressBar = (MKLoader) itemView
                        .findViewById(R.id.ppprogress);
                proname = (TextView) itemView.findViewById(R.id.tppname);
                proprice = (TextView) itemView.findViewById(R.id.tppprice);
                prodlprice = (TextView) itemView.findViewById(R.id.tdlprice);
                blogin=(Button)itemView.findViewById(R.id.bpplogin);
                relview=(RelativeLayout)itemView.findViewById(R.id.relSelect);
                lpricing=(LinearLayout)itemView.findViewById(R.id.linprice);
                imfav=(ImageButton) itemView.findViewById(R.id.imfavprod);
            }
        }

        @Override
        public CardAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_list_fav, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final CardAdapter.ViewHolder viewHolder, final int i) {

            // Held as final so the click listeners below act on the product bound at this moment.
            final AllproductDataClass.Products product = products.get(i);

            viewHolder.proname.setText(product.getName());

            // Each card's own spinner is shown while its image loads and hidden on either success
            // or failure.
            ImageLoader.getInstance().displayImage(product.getImage(),
                    viewHolder.imageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            viewHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            viewHolder.progressBar.setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view,
                                                     int current, int total) {
                        }
                    });

            // A logged-in user sees both prices and the heart; otherwise pricing and heart are
            // hidden and a login button is shown.
            if(session.isLoggedIn())
            {
                // The price is shown after the currency string and a space, e.g. a price of 120
                // becomes that string followed by " 120".
                viewHolder.proprice.setText(getResources().getString(R.string.Rs) + " "+product.getPrice());
                viewHolder.prodlprice.setText(getResources().getString(R.string.Rs) + " "+product.getDl_price());
                viewHolder.lpricing.setVisibility(View.VISIBLE);

                // Only a value of "yes", in any letter case, shows the filled heart; any other
                // value shows the empty one.
                if (product.getFavprod().equalsIgnoreCase("yes")) {
                    viewHolder.imfav.setImageResource(R.drawable.heartchecked);
                } else {
                    viewHolder.imfav.setImageResource(R.drawable.heart);
                }
                viewHolder.imfav.setVisibility(View.VISIBLE);

                viewHolder.blogin.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.lpricing.setVisibility(View.GONE);
                viewHolder.imfav.setVisibility(View.GONE);
                viewHolder.blogin.setVisibility(View.VISIBLE);

                viewHolder.blogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CLEAR_TOP brings up the login screen, and finishing this activity takes
                        // it off the back stack.
                        Intent intl = new Intent(getActivity().getApplicationContext(), login_activity.class);
                        intl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intl);
                        getActivity().finish();

                    }
                });
            }

            // On this screen a heart tap always removes the favourite: the card leaves the grid at
            // once, before the server replies.
            viewHolder.imfav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rowListItem.remove(i);
                    // notifyItemRemoved animates the card away, and the range change rebinds the
                    // cards after it so they pick up their new positions; e.g. removing position 0
                    // of 3 leaves 2 items, which are rebound as positions 0 and 1.
                    CardAdapter.this.notifyItemRemoved(i);
                    CardAdapter.this.notifyItemRangeChanged(i, rowListItem.size());
                    // rcAdapter is the field set by onPostExecute, which is this adapter when it
                    // was built there.
                    if(rcAdapter.getItemCount() <= 0)
                    {
                        thise.setText("No items yet. \n\n Simply browse and tap on the heart icon.");
                        thise.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        thise.setVisibility(View.GONE);
                    }

                    // AddToFav is handed the product id as its parameter, so a later tap that
                    // overwrites this shared field does not change the id an earlier task sends.
                    sproid=product.getId();
                    new AddToFav().execute(sproid);

                    // The heart is reset to empty so that a holder reused for another card does
                    // not keep the filled icon until it is rebound.
                    viewHolder.imfav.setImageResource(R.drawable.heart);
                }
            });

            //click to parent view
            viewHolder.relview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent int3 = new Intent(getActivity().getApplicationContext(), productDetails.class);
                    int3.putExtra("brand_name", product.getBrand_name());
                    int3.putExtra("id", product.getId());
                    startActivity(int3);
                }
            });

            //click to image
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent int3 = new Intent(getActivity().getApplicationContext(), productDetails.class);
                    int3.putExtra("brand_name", product.getBrand_name());
                    int3.putExtra("id", product.getId());
                    startActivity(int3);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so it drops as soon as an item is removed from
            // it.
            return products.size();
        }
    }


    /**
     * Fetches the favourites from the server in the background. It shows a blocking progress
     * dialog while the request runs and rebuilds the grid when the request finishes.
     */
    private class GetFavourites extends AsyncTask<String, Void, RecyclerView.Adapter> {

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled by the user, but that only closes the dialog; the
            // request keeps running.
            dialog = MyCustomProgressDialog.ctor(getActivity());
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected RecyclerView.Adapter doInBackground(String... params) {
            try {

                httpclient = new DefaultHttpClient();
                // The endpoint is the base URL followed by a path held in string resources.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.favpro));
                nameValuePairs = new ArrayList<NameValuePair>(5);
                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.chdid),
                        suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid),deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn),token));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype),utype));
                // The logged-in flag is sent as the text "true" or "false".
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lgd),session.isLoggedIn()+""));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                InputStream inputStream;
                inputStream = response.getEntity().getContent();
                // The reply's lines are joined with no separators, which leaves JSON content
                // unchanged apart from line breaks.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                responses = sb.toString();
                Gson gson = new Gson();
                // An empty body makes Gson return null, so the call below throws, and the catch
                // treats that as a failed request.
                AllproductDataClass adc = gson.fromJson(responses, AllproductDataClass.class);
                // This replaces the list reference on success. On any exception it becomes null,
                // and onPostExecute shows an empty grid that says the request failed.
                rowListItem = adc.getProducts();

            } catch (Exception e) {
                e.printStackTrace();
                rowListItem = null;
            }
            return rcAdapter;
        }

        @Override
        protected void onPostExecute(RecyclerView.Adapter result)throws NullPointerException {
            // The dialog is dismissed before anything else, so a failure below cannot leave it on
            // screen.
            dialog.dismiss();

            try{
                boolean failed = rowListItem == null;
                if(failed)
                {
                    rowListItem = new ArrayList<AllproductDataClass.Products>();
                }
                // A new adapter is built on each fetch, over the same list object held in
                // rowListItem, so later heart taps that remove from rowListItem update this
                // adapter.
                rcAdapter = new CardAdapter(rowListItem, getActivity());
                rView.setAdapter(rcAdapter);

                // An empty result shows the hint text in place of the grid, a failed fetch the
                // request-failed text.
                if(rcAdapter.getItemCount() <= 0)
                {
                    thise.setText(failed ? getResources().getString(R.string.reqfail) : "No items yet. \n\n Simply browse and tap on the heart icon.");
                    thise.setVisibility(View.VISIBLE);
                }
                else
                {
                    // The grid is made visible explicitly in case an earlier state hid it.
                    rView.setVisibility(View.VISIBLE);
                    thise.setVisibility(View.GONE);
                }
            }
            catch(NullPointerException npe)
            {
                npe.printStackTrace();
            }catch(Exception e){e.printStackTrace();}

        }
    }

    /**
     * Sends the favourite toggle for one product id and shows the server's reply.
     */
    private class AddToFav extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                httpclient = new DefaultHttpClient();
                // This request posts the product id handed to execute(). The server's reply text,
                // stripped of tags, is shown as a toast.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.afav));
                // Five fields are sent: user type, user, product id, device id and token.
                nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.utype),
                        utype));
                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.chdid),
                        suid));
                nameValuePairs.add(new BasicNameValuePair(
                        getResources().getString(R.string.rechdisid),
                        params[0]));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid),deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn),token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                ResponseHandler<String> res = new BasicResponseHandler();
                InputStream on = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(on, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line keeps its newline, so a reply spread over several lines is still
                    // shown over several lines in the toast.
                    sb.append(line + "\n");
                }
                result = sb.toString();
                // strip HTML tags from the response
                result = result.replaceAll("\\<[^>]*>", "");

            } catch (Exception e) {
                // Only the exception message is printed, without a stack trace.
                System.out.println("Exception : " + e.getMessage());
                // A failed request leaves no reply, so no earlier tap's reply is shown as this one's.
                result = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                // This reads the outer field filled in by doInBackground, not the parameter, which
                // is always null because doInBackground returns null; a null field means the
                // request failed. trim() drops the trailing newline that line 483 adds.
                Toast toast =Toast.makeText(getActivity().getApplicationContext(),MyFavProducts.this.result == null ? getResources().getString(R.string.reqfail) : MyFavProducts.this.result.trim() , Toast.LENGTH_LONG);
                // The toast is centred on screen, like the connection warnings.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            catch (Exception e){}
        }

    }

}
