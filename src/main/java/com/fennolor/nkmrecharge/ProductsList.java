/*
 * Shows a paginated two-column grid of products for one subcategory and lets the user re-sort it
 * from a sliding panel or mark products as favourites. onCreate reads stored credentials, sets up
 * the grid, the sort panel and the action bar, then starts GetProducts, which posts the paging,
 * sort and login fields and parses the Gson reply. GetProducts appends each page's products to
 * rowListItem and hands that list to CardAdapter. After each load it registers a scroll listener
 * that asks for the next page when the last card is fully visible. Tapping a heart stores the
 * product id in sproid and runs AddToFav with it, whose reply text is shown as a toast;
 * rowListItem, requestCount, mLoading and mLastPage hold the paging state shared by these parts.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.AllproductDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.DividerItemDecoration;
import com.fennolor.nkmrecharge.mdl.SessionManager;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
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
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class ProductsList extends ActionBarActivity {

    /**
     * Two columns per row; isLastItemDisplaying casts this to LinearLayoutManager, which
     * GridLayoutManager extends, to read the last fully visible position.
     */
    private GridLayoutManager lLayout;
    RecyclerView rView;
    CardAdapter rcAdapter;
    /**
     * Products gathered across all loaded pages; GetProducts's onPostExecute appends to it and
     * passes it to the adapter with setItems, and a sort change clears it.
     */
    List<AllproductDataClass.Products> rowListItem;
    ConnectionDetectorDealer cd;
    MKLoader mloader;
    Boolean isInternetPresent = false;
    String baseurl, suid;
    BaseUrl bu;
    TextView thise;
    SessionManager session;
    /**
     * ssortoption is the sort label sent to the server and is compared with the entries of ssort
     * to tell whether the user picked a different order.
     */
    String smaxprice, sminprice, stitle, sbrandid, ssortoption, ssubid, utype;
    /**
     * Page number of the last successful request: it is incremented before each request and
     * decremented when that page fails or comes back empty, so the next request asks for the same
     * number again.
     */
    private int requestCount = 0;
    int page, pagelimit;
    /**
     * True while a page request is in flight; the scroll listeners check it so a second request
     * does not start on top of the first.
     */
    boolean mLoading = true;
    /**
     * Set once the server's page reaches its page limit; it stops scroll-triggered loads until a
     * sort change resets it.
     */
    boolean mLastPage = false;
    /**
     * The fetch started last; the next one cancels it, so a fetch still running for an earlier
     * sort adds nothing to the new list.
     */
    GetProducts task;
    StringBuffer buffer;
    /**
     * sproid is the id of the product whose heart was last tapped, handed to AddToFav; result holds
     * AddToFav's cleaned reply for its toast.
     */
    String result, responses, sproid, deviceid, token;
    HttpResponse response;
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    ProgressDialog progressDialog;
    ListView lvsub;
    String[] ssort;
    String ssubcatassign;
    boolean userScrolled = false;
    private SlidingUpPanelLayout mLayout;
    TextView name;
    /**
     * Starts empty so the no-items message still builds when no subcategory name was read.
     */
    String ssubcatname = "";

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.productslist);
        // suid and utype are null when their keys are missing, while deviceid and token default to
        // an empty string, so an empty deviceid triggers the fallback below.
        SharedPreferences sp = getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = sp.getString("mobile1", null);
        utype = sp.getString("usertype", null);
        deviceid = sp.getString("deviceid", "");
        token = sp.getString("token", "");
        lLayout = new GridLayoutManager(ProductsList.this, 2);
        rView = (RecyclerView) findViewById(R.id.recycler_view);
        // no stored device id: fall back to the IMEI, then to ANDROID_ID
        if ("".equals(deviceid)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getDeviceId() != null)
                    deviceid = telephonyManager.getDeviceId();
                else
                    deviceid = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            } catch (NullPointerException e) {
                // Any failure here, such as a null telephony service, leaves deviceid empty, and
                // the empty string is then sent in every request.
                e.printStackTrace();
                deviceid = "";
            } catch (Exception e) {
                e.printStackTrace();
                deviceid = "";
            }
        }
        lvsub = (ListView) findViewById(R.id.listsort);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutfeed);
        name = (TextView) findViewById(R.id.namefeed);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(lLayout);
        // The sort panel starts hidden and is opened only from the sort menu item; with anchor
        // 0.3f the anchored state opens it to 30% of its range.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        mLayout.setAnchorPoint(0.3f);
        session = new SessionManager(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        try {
            // The title is tinted with colorPrimary; if building it throws, the catch blocks show
            // "All products" instead and ssubcatname stays empty.
            setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + getIntent().getStringExtra("subcat") + "</font>"));

            ssubcatname = getIntent().getStringExtra("subcat");
        } catch (NullPointerException e) {
            setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.colorPrimary) + "'>All products</font>"));

        } catch (Exception e) {
            setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.colorPrimary) + "'>All products</font>"));

        }
        stitle = getIntent().getStringExtra("brand");
        ssort = getResources().getStringArray(R.array.sort);
        // Single-choice rows from R.array.sort; the clicked position i indexes ssort directly.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, ssort);
        lvsub.setAdapter(adapter);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });
        // Tapping the faded area outside the panel closes it.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });
        // The name view in the panel also closes it.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });
        // Default order used by the first request; choosing this same label again from the list
        // does not reload.
        ssortoption = "Newest First";
        try {
            lvsub.performItemClick(lvsub.getAdapter().getView(1, null, null), 0, lvsub.getAdapter().getItemId(1));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lvsub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Same label, e.g. "Newest First" tapped again: nothing reloads. A new label
                // resets paging: requestCount 0 makes the next request ask for page 1, mLastPage
                // is cleared, and the list is emptied and the adapter notified before the fetch so
                // old cards vanish at once.
                if (!ssortoption.equalsIgnoreCase(ssort[i])) {
                    ssortoption = ssort[i];
                    requestCount = 0;
                    mLastPage = false;
                    rowListItem.clear();
                    rcAdapter.notifyDataSetChanged();
                    new GetProducts().execute();
                }
                // The panel closes whether or not the order changed.
                if (mLayout != null) {
                    if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN)
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            }
        });
        // A second empty list replaces rowListItem further down, so the adapter still holds this
        // first list until onPostExecute calls setItems with the current one.
        rowListItem = new ArrayList<>();
        rcAdapter = new CardAdapter(rowListItem, this);
        rView.setAdapter(rcAdapter);
        rView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
        rView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.HORIZONTAL));
        thise = (TextView) findViewById(R.id.popularprotext);
        mloader = (MKLoader) findViewById(R.id.progressBar);
        bu = new BaseUrl();
        // Base address that both GetProducts and AddToFav prefix to their endpoint paths.
        baseurl = bu.getBase_urllink();
        rowListItem = new ArrayList<>();
        try {
            // ssubid may be null when the extra is missing; it is sent as-is in the subcategory
            // form field.
            ssubid = getIntent().getStringExtra("subid");
        } catch (Exception ex) {
        }
        cd = new ConnectionDetectorDealer(getApplicationContext());
        // Only the first page is started here; with no connection just a toast appears, and
        // because scroll listeners are attached only in onPostExecute, nothing loads until the
        // screen is reopened.
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (isInternetPresent) {
            new GetProducts().execute();
        } else {
            Toast toast2 = Toast.makeText(getApplicationContext(), "Please turn on internet connection", Toast.LENGTH_LONG);
            toast2.setGravity(Gravity.CENTER, 0, 0);
            toast2.show();
        }
    }

    /**
     * True only when the adapter has at least 8 items and the last fully visible position is the
     * final index. Example: 10 items with position 9 fully visible gives true; 7 items scrolled to
     * the end give false, so short lists never ask for more pages. NO_POSITION, when no card is
     * fully visible, gives false.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (recyclerView.getAdapter().getItemCount() >= 8) {
                if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                    return true;
            }
        }
        return false;

    }

    /**
     * Binds one product per card: its name, an image slider, the prices and a favourite heart;
     * tapping the card or the slider opens productDetails with the brand_name and id extras.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

        private ImageLoader imageLoader;
        private DisplayImageOptions options;
        /**
         * Rebuilt on every bind with the image URLs of the product being bound.
         */
        private ArrayList<String> listarray = new ArrayList<>();
        List<AllproductDataClass.Products> products;
        private Context context;

        public CardAdapter(List<AllproductDataClass.Products> products, Context context) {
            this.products = products;
            this.context = context;
            // Image options: an empty or failed URI shows ic_empty, images are cached in memory
            // and on disk, and RGB_565 halves the bytes per pixel compared with ARGB_8888.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_empty)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        /**
         * Only swaps the list reference and does not notify; the caller must call
         * notifyDataSetChanged, as onPostExecute does.
         */
        public void setItems(List<AllproductDataClass.Products> products) {
            this.products = products;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_view_list, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int i) {

            final AllproductDataClass.Products product = products.get(i);
            holder.proname.setText(product.getName());
            try {
                // A recycled card first drops the slides of the product it showed before.
                holder.mDemoSlider.removeAllSliders();
                // Image URLs are collected first, then one slide is made per URL, each opening the
                // same details screen when clicked.
                listarray = new ArrayList<>();
                for (int j = 0; j < product.getImages().size(); j++)
                    listarray.add(product.getImages().get(j).getImage());
                // The screen-level loader is hidden as soon as any card binds its images.
                mloader.setVisibility(View.GONE);
                for (int j = 0; j < product.getImages().size(); j++) {
                    DefaultSliderView textSliderView = new DefaultSliderView(ProductsList.this);
                    textSliderView
                            .image(listarray.get(j))
                            .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent inte = new Intent(getApplicationContext(), productDetails.class);
                                    inte.putExtra("brand_name", product.getBrand_name());
                                    inte.putExtra("id", product.getId());
                                    startActivity(inte);
                                }
                            });
                    // Each slide carries its own URL in its bundle under "extra".
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle()
                            .putString("extra", listarray.get(j));
                    holder.mDemoSlider.addSlider(textSliderView);
                }
                // a single image gets a no-op transformer so it does not animate
                if (product.getImages().size() < 2) {
                    holder.mDemoSlider.setPagerTransformer(false, new BaseTransformer() {
                        @Override
                        protected void onTransform(View view, float v) {

                        }
                    });
                } else {
                    holder.mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                }
                // The per-card loader is hidden only when the whole block succeeds; an exception,
                // such as a null image list, is swallowed and leaves the slider empty and the
                // loader showing.
                holder.progressBar.setVisibility(View.GONE);
                holder.mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                holder.mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                holder.mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                // Auto-cycling is stopped so slides change only on swipe; the 3000 ms duration
                // below applies only if cycling is started again.
                holder.mDemoSlider.stopAutoCycle();
                // The card's earlier listener is removed, so a recycled card keeps only one.
                holder.mDemoSlider.removeOnPageChangeListener(holder.pageListener);
                holder.mDemoSlider.addOnPageChangeListener(holder.pageListener = new ViewPagerEx.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                holder.mDemoSlider.setDuration(3000);
            } catch (Exception ex) {
            }
            // Logged-in users see both the price and the dl price, plus a heart that is filled
            // when favprod equals "yes" ignoring case; guests see only the price and no heart. The
            // login button is hidden either way.
            if (session.isLoggedIn()) {
                holder.proprice.setText(getResources().getString(R.string.Rs) + " " + product.getPrice());
                holder.prodlprice.setText(getResources().getString(R.string.Rs) + " " + product.getDl_price());
                holder.lpricing.setVisibility(View.VISIBLE);
                if (product.getFavprod().equalsIgnoreCase("yes"))
                    holder.imfav.setImageResource(R.drawable.heartchecked);
                else
                    holder.imfav.setImageResource(R.drawable.heart);
                holder.imfav.setVisibility(View.VISIBLE);
                holder.blogin.setVisibility(View.GONE);
            } else {
                holder.proprice.setText(getResources().getString(R.string.Rs) + " " + product.getPrice());
                holder.lpricing.setVisibility(View.VISIBLE);
                holder.imfav.setVisibility(View.GONE);
                holder.blogin.setVisibility(View.GONE);

            }
            // Stores this product's id in sproid, starts AddToFav with it, then flips the icon
            // at once by comparing the drawable's constant state with each heart resource, without
            // waiting for the server.
            holder.imfav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sproid = product.getId();
                    new AddToFav().execute(sproid);
                    if (holder.imfav.getDrawable().getConstantState().equals
                            (getResources().getDrawable(R.drawable.heartchecked).getConstantState())) {
                        holder.imfav.setImageResource(R.drawable.heart);
                    } else if (holder.imfav.getDrawable().getConstantState().equals
                            (getResources().getDrawable(R.drawable.heart).getConstantState())) {
                        holder.imfav.setImageResource(R.drawable.heartchecked);
                    }
                }
            });
            // The card body and the slider both open productDetails with the same extras.
            holder.relview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent inte = new Intent(getApplicationContext(), productDetails.class);
                    inte.putExtra("brand_name", product.getBrand_name());
                    inte.putExtra("id", product.getId());
                    startActivity(inte);
                }
            });
            holder.mDemoSlider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent inte = new Intent(getApplicationContext(), productDetails.class);
                    inte.putExtra("brand_name", product.getBrand_name());
                    inte.putExtra("id", product.getId());
                    startActivity(inte);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Size of the list currently held; zero drives the no-items message in onPostExecute.
            return products.size();
        }

        /**
         * Looks up each card's views once so binding does not search the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            SliderLayout mDemoSlider;
            Button blogin;
            TextView proname, proprice, prodlprice;
            ImageButton imfav;
            RelativeLayout relview;
            LinearLayout lpricing;
            MKLoader progressBar;
            ViewPagerEx.OnPageChangeListener pageListener;

            public ViewHolder(View itemView) {
                super(itemView);
                progressBar = (MKLoader) itemView.findViewById(R.id.ppprogress);
                mDemoSlider = (SliderLayout) itemView.findViewById(R.id.slider);
                proname = (TextView) itemView.findViewById(R.id.tppname);
                proprice = (TextView) itemView.findViewById(R.id.tppprice);
                prodlprice = (TextView) itemView.findViewById(R.id.tdlprice);
                blogin = (Button) itemView.findViewById(R.id.bpplogin);
                relview = (RelativeLayout) itemView.findViewById(R.id.relSelect);
                lpricing = (LinearLayout) itemView.findViewById(R.id.linprice);
                imfav = (ImageButton) itemView.findViewById(R.id.imfavprod);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The first item of R.menu.main is given the sort icon and is always shown in the action
        // bar; its id, action_settings, opens the sort panel.
        menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.sort2));
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Toggles the panel between hidden and anchored, and hides the soft keyboard when opening
        // it so the list is not covered.
        if (id == R.id.action_settings) {
            if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN)
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            else {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return true;
        } else if (id == android.R.id.home) {
            if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN)
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            else
                finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the up arrow: close the panel first, then leave.
        if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN)
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        else
            finish();
    }


    /**
     * Loads the next page in the background, then appends it to rowListItem on the UI thread,
     * refreshes the grid and attaches the listener that loads further pages.
     */
    private class GetProducts extends AsyncTask<String, Void, RecyclerView.Adapter> {
        List<AllproductDataClass.Products> items = new ArrayList<>();
        boolean failed;

        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request starts so scroll events during the load do not start another
            // one.
            mLoading = true;
            if (task != null)
                task.cancel(true);
            task = this;
            mloader.setVisibility(View.VISIBLE);
        }

        protected RecyclerView.Adapter doInBackground(String... args) {
            // Example: requestCount 0 becomes 1, so the URL is baseurl plus the allpop string plus
            // "1"; each following scroll load asks for 2, 3 and so on.
            requestCount++;
            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(baseurl + getResources().getString(R.string.allpop) + requestCount);
                // Form fields: stored id, device id, user type, token, subcategory id, sort label
                // and the login flag as "true" or "false".
                nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));

                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.subid), ssubid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.sopt), ssortoption));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lgd), session.isLoggedIn() + ""));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                InputStream is = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Lines are joined without separators, which the JSON parse below does not need.
                while ((line = reader.readLine()) != null)
                    sb.append(line);
                responses = sb.toString();
                Gson gson = new Gson();
                AllproductDataClass adc = gson.fromJson(responses, AllproductDataClass.class);
                // A page or page_limit that is not numeric throws NumberFormatException, which the
                // catch below turns into a rolled-back request count.
                page = Integer.parseInt(adc.getPage());
                pagelimit = Integer.parseInt(adc.getPage_limit());
                if (adc.getProducts().size() > 0 && adc.getProducts() != null) {
                    // Example: page 3 with page_limit 3 marks the last page, while page 2 with
                    // page_limit 3 leaves more pages to load. A fetch cancelled by a new sort leaves
                    // the flag alone.
                    if (page >= pagelimit && !isCancelled())
                        mLastPage = true;
                    for (int g = 0; g < adc.getProducts().size(); g++) {
                        // Each product's images and fields are copied into a new Products object
                        // that onPostExecute appends to the shared list.
                        AllproductDataClass.Products AD = new AllproductDataClass.Products();
                        for (int i = 0; i < adc.getProducts().get(g).getImages().size(); i++) {
                            List<String> myList = new ArrayList<>();
                            AD.setImages(adc.getProducts().get(g).getImages());
                        }
                        AD.setImage(adc.getProducts().get(g).getImage());
                        AD.setBrand_name(adc.getProducts().get(g).getBrand_name());
                        AD.setName(adc.getProducts().get(g).getName());
                        AD.setId(adc.getProducts().get(g).getId());
                        AD.setProduct_code(adc.getProducts().get(g).getProduct_code());
                        AD.setShort_description(adc.getProducts().get(g).getShort_description());
                        AD.setPrice(adc.getProducts().get(g).getPrice());
                        AD.setDl_price(adc.getProducts().get(g).getDl_price());
                        AD.setCompany_id(adc.getProducts().get(g).getCompany_id());
                        AD.setFavprod(adc.getProducts().get(g).getFavprod());
                        AD.setSubcatAssign(adc.getProducts().get(g).getSubcatAssign());
                        items.add(AD);
                    }
                } else if (!isCancelled())
                    requestCount--;
            } catch (Exception e) {
                // Network, read or parse failures roll the count back the same way, so that page
                // number is retried, and onPostExecute says the request failed. A cancelled fetch
                // leaves the count to the new sort.
                failed = true;
                if (!isCancelled())
                    requestCount--;
                e.printStackTrace();
                Log.d("Exception", e.toString());
            }
            return rcAdapter;
        }

        protected void onPostExecute(RecyclerView.Adapter result) throws NullPointerException {

            // Runs on the UI thread, so the page is appended and the grid refreshed here.
            mloader.setVisibility(View.GONE);
            rowListItem.addAll(items);
            rcAdapter.setItems(rowListItem);
            rcAdapter.notifyDataSetChanged();
            // Clearing the flag lets the next scroll to the bottom start another page, unless
            // mLastPage is set.
            mLoading = false;
            // load the next page once the last item is fully visible; View's scroll-change
            // listener exists only from API 23 (Marshmallow)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Each completed load registers a listener; a new request starts only when the
                // last card is fully visible, no load is running and the last page has not been
                // reached.
                rView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (isLastItemDisplaying(recyclerView))
                            if (!mLoading)
                                if (!mLastPage)
                                    new GetProducts().execute();
                    }
                });
            } else {
                // From API 23 the view's scroll-change listener is used; setting it replaces
                // the listener from the previous load.
                rView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                        if (isLastItemDisplaying(rView))
                            if (!mLoading)
                                if (!mLastPage)
                                    new GetProducts().execute();
                    }
                });
            }
            if (failed) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            try {
                // With no products the message uses the subcategory name; with ssubcatname empty
                // it reads "Sorry! No item present for .". A failed fetch shows the toast above
                // instead.
                if (rcAdapter.getItemCount() <= 0 && !failed) {
                    thise.setText("Sorry! No item present for "+ssubcatname+".");
                    thise.setVisibility(View.VISIBLE);
                } else
                    thise.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Posts the tapped product to the favourites endpoint and shows the server's reply as a toast;
     * the heart icon was already flipped by the click handler.
     */
    private class AddToFav extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(baseurl + getResources().getString(R.string.afav));
                nameValuePairs = new ArrayList<NameValuePair>(5);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                // The id comes with execute, so a second heart tapped before this task runs does
                // not change it.
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechdisid), args[0]));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
                InputStream is = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // A newline is kept after each line; the trim in onPostExecute removes the
                    // trailing one.
                    sb.append(line + "\n");
                }
                // Example: the reply "<p>Added</p>\n" becomes "Added\n" after tag removal, and the
                // toast shows "Added".
                result = sb.toString();
                // strip HTML tags from the server reply
                result = result.replaceAll("\\<[^>]*>", "");
            } catch (Exception e) {
                // On failure result is cleared, so onPostExecute shows the request-failed text
                // and not an earlier reply.
                result = null;
                System.out.println("Exception : " + e.getMessage());
            }
            return null;
        }

        protected void onPostExecute(String result) {
            try {
                // Reads the activity field result, not the parameter, because doInBackground
                // always returns null.
                Toast toast1 = Toast.makeText(getApplicationContext(), ProductsList.this.result == null
                        ? getResources().getString(R.string.reqfail) : ProductsList.this.result.trim(), Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.CENTER, 0, 0);
                toast1.show();
            } catch (Exception ex) {

            }
        }
    }
}
