/*
 * Runs a product search screen that reads the user's mobile number, user type, device id and token
 * from shared preferences and posts them, together with the typed query and a sort option, to a
 * paged search endpoint. Parsed products are appended to a shared list and shown in a two-column
 * grid by CardAdapter. Each new search or sort change resets the page counter and clears the list
 * before SearchProducts, cancelling a fetch still running, fetches page 1. Scrolling to the last card
 * fetches the next page, and the mLoading and mLastPage flags keep fetches from overlapping or
 * going past the final page. A sliding panel holds the sort list, and the heart on each card posts
 * a favourite toggle through AddToFav.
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
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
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

public class searchproduct extends ActionBarActivity {
	/**
	 * Two-column grid manager; isLastItemDisplaying casts it to LinearLayoutManager, which works
	 * because GridLayoutManager extends it.
	 */
	private GridLayoutManager lLayout;
	ListView lvsub;
	String[] ssort;
	ImageButton imsearch;
	TextView thise;
	private SlidingUpPanelLayout mLayout;
	/**
	 * Sort label sent with every search request; a new search starts only when the chosen label
	 * differs from this one.
	 */
	String ssortoption;
	ConnectionDetectorDealer cd;
	/**
	 * Checked once in onCreate, so a connection that comes back later does not enable searching
	 * until the activity is recreated.
	 */
	Boolean isInternetPresent = false;
	
	TextView name;
	EditText esearch;
	String suid,ssearchq="",utype;
	CardAdapter rcAdapter;	
	RecyclerView rView;
	
	/**
	 * Page number of the last request, appended to the search URL; it is incremented before each
	 * request and decremented again when a page brings nothing back, so the same page is asked for
	 * next time.
	 */
	private int requestCount=0;
	/**
	 * mLoading is true while a SearchProducts task runs, and mLastPage becomes true once the server
	 * reports page >= page_limit; the scroll listeners check both before starting another fetch.
	 */
	boolean mLoading = true,mLastPage=false,userScrolled=false;
	/**
	 * The fetch started last; the next one cancels it, so a fetch still running for an earlier
	 * search or sort adds nothing to the new list.
	 */
	SearchProducts task;
	/**
	 * Shared result list: SearchProducts appends to it in onPostExecute on the UI thread, which also
	 * clears it before each new search.
	 */
	List<AllproductDataClass.Products> rowListItem;
	/**
	 * sproid carries the id of the product whose heart was tapped to AddToFav; result holds the
	 * tag-stripped reply that AddToFav shows in a toast.
	 */
	String sminprice,smaxprice,result,sproid,deviceid,token,ssname;
    List<NameValuePair> nameValuePairs;
    StringBuffer buffer;
	int page,pagelimit;
	
	SessionManager session;
    ProgressDialog progressDialog;
    String baseurl,responses;
    
    BaseUrl bu;
	HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    MKLoader mloader;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.searchproduct);
        SharedPreferences pref = getSharedPreferences("nkmrecharge",Context.MODE_PRIVATE);
        suid=pref.getString("mobile1", null);
        utype=pref.getString("usertype", null);
        
    	// An empty stored device id is replaced by the telephony device id or, failing that,
    	// ANDROID_ID; any exception leaves it empty, and the value is not written back to
    	// preferences.
    	deviceid = pref.getString("deviceid","");
    	token=pref.getString("token","");
        if ("".equals(deviceid)){
        	try {
				TelephonyManager telephonyManager=null;
				telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager.getDeviceId()!=null){deviceid=telephonyManager.getDeviceId();
				}else{
					deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				}
			}
			catch (NullPointerException e) {
				e.printStackTrace();
				deviceid="";
			}
			catch (Exception e) {
				e.printStackTrace();
				deviceid="";
			}
        }
        // Both divider decorations below use the same helper with arguments 1 and 0, one for each
        // direction of the grid.
        lLayout = new GridLayoutManager(this, 2);
        rView = (RecyclerView)findViewById(R.id.recycler_view);
        esearch=(EditText)findViewById(R.id.esearchtext);
        imsearch=(ImageButton)findViewById(R.id.imsearch);
        esearch.clearFocus();
        lvsub=(ListView)findViewById(R.id.listsort);
        mLayout = (SlidingUpPanelLayout)findViewById(R.id.sliding_layoutfeed);
        name=(TextView)findViewById(R.id.namefeed);
        thise=(TextView)findViewById(R.id.popularprotext);
        mloader=(MKLoader)findViewById(R.id.progressBar);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(lLayout);
        rView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),LinearLayoutManager.VERTICAL));
        rView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),LinearLayoutManager.HORIZONTAL));
        
        // The sort panel starts hidden and, when opened from the menu, stops at the 0.30 anchor
        // point.
        mLayout.setPanelState(PanelState.HIDDEN);
        mLayout.setAnchorPoint(0.30f);
        
        session = new SessionManager(getApplicationContext());
        
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);  
	    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        // The primary colour int is concatenated as a number into the font colour attribute of the
        // title markup.
        String htmlString="<font color='"+getResources().getColor(R.color.colorPrimary)+"'>Search Products</font>";
		setTitle(Html.fromHtml(htmlString));
        
		ssort = getResources().getStringArray(R.array.sort);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,ssort);  
        lvsub.setAdapter(adapter);
        
        // The adapter is built on this first list, and the field is then pointed at a second one;
        // the adapter sees the second list only after SearchProducts's onPostExecute calls setItems.
        rowListItem = new ArrayList<AllproductDataClass.Products>();
        rcAdapter = new CardAdapter(rowListItem,this);
        rView.setAdapter(rcAdapter);
        rowListItem = new ArrayList<AllproductDataClass.Products>();
        try {
        	// A "search" extra starts a search at once. With no extra, setText(null) leaves the
        	// box empty and no request is made; exceptions just reset ssearchq.
        	ssearchq=getIntent().getStringExtra("search");
        	esearch.setText(ssearchq);
        	if (esearch.getText().toString().length()>0){
				// Every entry point resets paging the same way: page counter to 0, last-page flag
				// off, list cleared and adapter refreshed, so that page 1 replaces the old
				// results.
				requestCount=0;
				mLastPage=false;
				rowListItem.clear();
				rcAdapter.notifyDataSetChanged();
				// Hides the soft keyboard only when some view holds focus, since the window token
				// comes from that view.
				View view = getCurrentFocus();
				if(view != null){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				new SearchProducts().execute();	        		
        	}
        }  
        catch (NullPointerException e) {
        	ssearchq="";
			e.printStackTrace();
		}
        catch (Exception e) {
        	ssearchq="";
			e.printStackTrace();
		}
        
        mLayout.addPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }
            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {

            }
        });

        // Tapping the dimmed area outside the panel, or the header text, hides the sort panel.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(PanelState.HIDDEN);
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 mLayout.setPanelState(PanelState.HIDDEN);
                }
       }); 
        // Default sort label. The item click below is made before the list's listener is attached,
        // so it starts no search.
        ssortoption="Newest First";
        try {
			lvsub.performItemClick(lvsub.getAdapter().getView(1, null, null),0,lvsub.getAdapter().getItemId(1));
		} 
        catch (NullPointerException e) {
			e.printStackTrace();
		}
        catch (Exception e) {
			e.printStackTrace();
		}
	    lvsub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// A repeat tap on the current sort option changes nothing. A new option fetches
	        	// again only when there is a query or earlier results; otherwise a toast asks for
	        	// search text.
	        	if (!ssortoption.equalsIgnoreCase(ssort[position])){
	        		if (esearch.getText().toString().length()>0||rcAdapter.getItemCount()>0){
		        		ssortoption=ssort[position];
		        		requestCount=0;
		        		mLastPage=false;
		        		rowListItem.clear();
		        		rcAdapter.notifyDataSetChanged();
		        		new SearchProducts().execute();
	        		}
		        	else{
		        		Toast toast = Toast.makeText(getApplicationContext(), "Please enter product name/model/brand/category to search", Toast.LENGTH_LONG);
		        		toast.setGravity(Gravity.CENTER, 0, 0);
		        		toast.show();
		        		esearch.requestFocus();
		        		
					}
	        	}
	            // Whatever the outcome, a tap on a sort row always closes the panel.
	            if (mLayout != null) {
	                if (mLayout.getPanelState() != PanelState.HIDDEN) {
	                    mLayout.setPanelState(PanelState.HIDDEN);
	                }
	            }
	        }
	    });
	    
	    
	    bu= new BaseUrl();
		baseurl=bu.getBase_urllink();
		cd = new ConnectionDetectorDealer(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// Online at start: the search button and the Enter key both start a search. Offline: the
		// button only shows a toast and Enter gets no listener.
		if (isInternetPresent){
	    imsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (esearch.getText().toString().length()>0){
            		requestCount=0;
	        		mLastPage=false;
	        		rowListItem.clear();
	        		rcAdapter.notifyDataSetChanged();
            		View view = getCurrentFocus();
    				if(view != null){             
    					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    				}
    				new SearchProducts().execute();	        		
            	}else{
            		Toast toast = Toast.makeText(getApplicationContext(), "Please enter product name/model/brand/category to search", Toast.LENGTH_LONG);
            		toast.setGravity(Gravity.CENTER, 0, 0);
            		toast.show();
            		esearch.requestFocus();
            	}
           }
      });
	    
	    esearch.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter event is handled and consumed (returns true), so the
                // key-up does not start a second search; all other keys go on to the EditText.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_ENTER))
                {
                	if (esearch.getText().toString().length()>0){
                		requestCount=0;
		        		mLastPage=false;
    	        		rowListItem.clear();
	            		rcAdapter.notifyDataSetChanged();
                		View view = getCurrentFocus();
        				if(view != null){  
        					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        				}
						new SearchProducts().execute();	        		
                	}else{
                		Toast toast = Toast.makeText(getApplicationContext(), "Please enter product name/model/brand/category to search", Toast.LENGTH_LONG);
                		toast.setGravity(Gravity.CENTER, 0, 0);
                		toast.show();
                		esearch.requestFocus();
                	}
                	return true;
                }
                return false;
		       }
		    });
	    }else{
	    	imsearch.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                Toast toast = Toast.makeText(getApplicationContext(),"Please turn on internet connection", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
		           }
		      });
	    	Toast toast = Toast.makeText(getApplicationContext(),"Please turn on internet connection", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
	    }
	}
	
	 /**
	  * True only when the list has at least 8 items and its last item is fully visible. For
	  * example, with 10 items the last visible position must be 9; with 6 items this is always
	  * false, so short result lists never trigger paging.
	  */
	 private boolean isLastItemDisplaying(RecyclerView rrView){
	        if (rrView.getAdapter().getItemCount() != 0 && rrView.getAdapter().getItemCount()>=8) {
	            int lastVisibleItemPosition = ((LinearLayoutManager) rrView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
	            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == rrView.getAdapter().getItemCount() - 1)
	                return true;
	        }
	        return false;
	    }

	/**
	 * Binds products to card views. Besides the list it reads activity state: the session for
	 * pricing and the favourite heart, the activity loader, and the sproid field for the favourite
	 * request.
	 */
	public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
		List<AllproductDataClass.Products> products;
		 private Context context;
	     private ImageLoader imageLoader;
	     private DisplayImageOptions options;
	     private ArrayList<String> listarray = new ArrayList<String>();
	     
		public CardAdapter (List<AllproductDataClass.Products> products,Context context){
			this.products = products;
            this.context = context;
            // Image options are built here, but the slider views below load their own images.
            options = new 	DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		
		/**
		 * Replaces the list reference without notifying; the caller must call notifyDataSetChanged
		 * afterwards.
		 */
		public void setItems(List<AllproductDataClass.Products> products) {
	        this.products = products;

	    }
		
		class ViewHolder extends RecyclerView.ViewHolder {
			 protected TextView proname,proprice,prodlprice;
			 protected Button blogin;
			 protected SliderLayout mDemoSlider;
			 MKLoader progressBar;
			 protected RelativeLayout relview;
			 protected ImageButton imfav;
			 LinearLayout lpricing;
			 ViewPagerEx.OnPageChangeListener pageListener;
		        public ViewHolder(View v) {
		        	super(v);
		           progressBar=(MKLoader)v.findViewById(R.id.ppprogress);
			       mDemoSlider = (SliderLayout)v.findViewById(R.id.slider);
		           proname = (TextView)  v.findViewById(R.id.tppname);
		           proprice = (TextView)  v.findViewById(R.id.tppprice);
		           prodlprice=(TextView)  v.findViewById(R.id.tdlprice);
		           blogin=(Button) v.findViewById(R.id.bpplogin);
		           relview=(RelativeLayout) v.findViewById(R.id.relSelect);
		           lpricing=(LinearLayout) v.findViewById(R.id.linprice);
		           imfav=(ImageButton) v.findViewById(R.id.imfavprod);
		        }
		    }


		@Override
		public int getItemCount() {
			return products.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_list, viewGroup, false);
			return new ViewHolder(itemView);
		}
		
		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
			final AllproductDataClass.Products product = products.get(i);
			viewHolder.proname.setText(product.getName());
            //load image slider
            try {
            	// A recycled card first drops the slides of the product it showed before.
            	viewHolder.mDemoSlider.removeAllSliders();
            	// Collects every image URL of the product; each URL becomes one slide, and the
            	// same URL goes into the slide's bundle under "extra".
            	listarray=new ArrayList<String>();
	        	for (int j=0; j < product.getImages().size(); j++) {
	        		listarray.add(product.getImages().get(j).getImage());
	        	}	            
	        	// Hides the activity-wide loader, not the per-card one, as soon as any card binds.
	        	mloader.setVisibility(View.GONE);
 	            for(int j=0;j<product.getImages().size();j++)
 	 			{
 	            	DefaultSliderView defaultSliderView = new DefaultSliderView(searchproduct.this);
 	 				defaultSliderView
 	 	 			.image(listarray.get(j))
 	 	 			.setScaleType(BaseSliderView.ScaleType.CenterInside)
 	 	 			.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {             
 	            	@Override
 	                public void onSliderClick(BaseSliderView slider) {
 	                }
 	 	 		});
 	 				defaultSliderView.bundle(new Bundle());
 	 				defaultSliderView.getBundle()
 	 	 				.putString("extra", listarray.get(j));
 	 				viewHolder.mDemoSlider.addSlider(defaultSliderView);
 	         }
 	            
 	            // With one image or none, an empty transformer gives no page animation; two or
 	            // more images use the slider's default transition.
 	            if(product.getImages().size()<2){
 	            	viewHolder.mDemoSlider.setPagerTransformer(false, new BaseTransformer() {
 	                    @Override
 	                    protected void onTransform(View view, float position) {
 	                    }
 	                });
 	            }else{
 	            	viewHolder.mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
 	            }
 	            viewHolder.progressBar.setVisibility(View.GONE);
 	            viewHolder.mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
 	            viewHolder.mDemoSlider.setCustomAnimation(new DescriptionAnimation());
 	            viewHolder.mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
 	            // Auto-cycling is stopped, so slides change only on swipe; the duration set below
 	            // therefore has no visible effect while cycling stays off.
 	            viewHolder.mDemoSlider.stopAutoCycle();
 	            
 	            // The card's earlier listener is removed, so a recycled card keeps only one.
 	            viewHolder.mDemoSlider.removeOnPageChangeListener(viewHolder.pageListener);
 	            viewHolder.mDemoSlider.addOnPageChangeListener(viewHolder.pageListener = new ViewPagerEx.OnPageChangeListener() {             
 	            	@Override
 	                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
 	                }
 	 	 		@Override
 	            public void onPageSelected(int position) {	            	}
 	 	 		@Override
 	            public void onPageScrollStateChanged(int state) {}
 	 	 	});
 	            // Any failure while building slides, such as a product without an image list, is
 	            // swallowed, and the card still gets its text and prices.
 	            viewHolder.mDemoSlider.setDuration(3000);
            } 
    		catch (Exception e) {
    		}
                 
           
         
            // Logged-in users see both prices and a heart filled when favprod equals "yes" in any
            // case. Guests see only the price and no heart. The login button is hidden in both
            // cases.
            if(session.isLoggedIn())
            {
            	viewHolder.proprice.setText(getResources().getString(R.string.Rs)+" "+product.getPrice());
            	viewHolder.prodlprice.setText(getResources().getString(R.string.Rs)+" "+product.getDl_price());
            	viewHolder.lpricing.setVisibility(View.VISIBLE);
            	if (product.getFavprod().equalsIgnoreCase("yes")){viewHolder.imfav.setImageResource(R.drawable.heartchecked);}
            	else{viewHolder.imfav.setImageResource(R.drawable.heart);}
            	viewHolder.imfav.setVisibility(View.VISIBLE);
        		viewHolder.blogin.setVisibility(View.GONE);
            }else{
            	viewHolder.proprice.setText(getResources().getString(R.string.Rs)+" "+product.getPrice());
            	viewHolder.lpricing.setVisibility(View.VISIBLE);
            	viewHolder.imfav.setVisibility(View.GONE);
            	viewHolder.blogin.setVisibility(View.GONE);
            } 
        
		  viewHolder.imfav.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v1) 
	            {
	            	// The tapped product's id goes to AddToFav with execute, so a second heart tapped
	            	// before the task runs does not change it.
	            	sproid=product.getId();
	            	new AddToFav().execute(sproid);
		            
	               // The heart is flipped at once by comparing drawable constant states, without
	               // waiting for the server reply; the reply only appears as a toast.
	               if (viewHolder.imfav.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.heartchecked).getConstantState())) {
		            	viewHolder.imfav.setImageResource(R.drawable.heart);
		           }
		            else if(viewHolder.imfav.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.heart).getConstantState()))
		            {viewHolder.imfav.setImageResource(R.drawable.heartchecked);}
	               		           }
		       });
           
			 viewHolder.relview.setOnClickListener(new View.OnClickListener() {
				 @Override
		            public void onClick(View v1) {
		            	// Opens the product details screen, passing the brand name and product id
		            	// as extras.
		            	Intent callretail=new Intent(getApplicationContext(),productDetails.class);
		            	callretail.putExtra("brand_name", product.getBrand_name());
		            	callretail.putExtra("id", product.getId());
		            	

		        		startActivity(callretail);
		            }
		       }); 
			
		}
	}
	
	/**
	 * Posts a favourite toggle for the product id it is given with the user's id, device id, user
	 * type and token, and then shows the server's reply as a toast.
	 */
	private class AddToFav extends AsyncTask<String, Void, String> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

    	@Override
    	protected String doInBackground(String... params) {
    		try {
    			httpclient=new DefaultHttpClient();
   		 	 	httppost= new HttpPost(baseurl+getResources().getString(R.string.afav));
   		 	 	nameValuePairs = new ArrayList<NameValuePair>(5);
   		 	 	nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
   		 	    nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechdisid), params[0]));
   		 	 	nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
   		 	 	nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
   		 	 	nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
	   		 	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	   			ResponseHandler<String> responseHandler = new BasicResponseHandler();
	   			response = httpclient.execute(httppost);
	   			InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {stringBuilder.append(line + "\n");}
				result = stringBuilder.toString();
				// Removes anything between angle brackets, so markup in the reply does not show up
				// in the toast.
				result = result.replaceAll("\\<[^>]*>", "");				
    		} catch (Exception e) {
    			result=null;
    			System.out.println("Exception : " + e.getMessage());
    		}
    		return null;
    	}

    	@Override
    	protected void onPostExecute(String test) {	
    		try {
    			// If the request failed, result is null and the request-failed text is shown.
    			Toast toast = Toast.makeText(getApplicationContext(),result==null?getResources().getString(R.string.reqfail):result.trim(), Toast.LENGTH_LONG);
    			toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
			} catch (Exception e) {}
    		
    	}
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The first inflated menu item gets the sort icon and stays in the action bar; it is the
		// action_settings entry that toggles the sort panel.
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.sort2));
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
            	// Up and Back both close an open sort panel first and leave the screen only when
            	// it is already hidden.
            	if(mLayout.getPanelState()!=PanelState.HIDDEN){
            		mLayout.setPanelState(PanelState.HIDDEN);
            	}else{
            		finish();
            	}
                return true;

            case R.id.action_settings:
            	// The sort panel opens only when there is a query or earlier results. Opening it
            	// also hides the keyboard, and a second tap hides the panel.
            	if (esearch.getText().toString().length()>0||rcAdapter.getItemCount()>0){
            		if(mLayout.getPanelState()!=PanelState.HIDDEN){
            			mLayout.setPanelState(PanelState.HIDDEN);
	            	}else{
	            		mLayout.setPanelState(PanelState.ANCHORED);
	            		View view = getCurrentFocus();
	    				if(view != null){
	    					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    				}
	            	}
            	}
            	else{
	        		Toast toast = Toast.makeText(getApplicationContext(), "Please enter product name/model/brand/category to search", Toast.LENGTH_LONG);
	        		toast.setGravity(Gravity.CENTER, 0, 0);
	        		toast.show();
	        		esearch.requestFocus();
	        		
				}
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
            if(mLayout.getPanelState()!=PanelState.HIDDEN){
        		mLayout.setPanelState(PanelState.HIDDEN);
        	}else{
        		finish();
        	}
    }
    
    /**
     * Fetches the next page of results for the current query and sort, then appends them to
     * rowListItem on the UI thread, refreshes the grid and sets up scroll paging.
     */
    private class SearchProducts extends AsyncTask<String, Void,  RecyclerView.Adapter> {
		List<AllproductDataClass.Products> items=new ArrayList<AllproductDataClass.Products>();
		boolean failed;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the background work starts, so scroll events during the request cannot
			// queue a second fetch.
			mLoading = true;
			if (task!=null) {task.cancel(true);}
			task=this;
			mloader.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected RecyclerView.Adapter doInBackground(String... params) {
			// Page number for this request; a fresh search resets it to 0, so the first request
			// asks for page 1.
			requestCount++;
			try
			{
				
				httpclient=new DefaultHttpClient();
				// The page number is appended straight to the endpoint path, and the query, sort
				// label, user data and login state are posted as form fields.
				httppost= new HttpPost(baseurl+getResources().getString(R.string.srpop)+requestCount);
				nameValuePairs = new ArrayList<NameValuePair>(9); 
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.sopt), ssortoption));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.psearch), esearch.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lgd), ""+ session.isLoggedIn()));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder s = new StringBuilder();
				String line = null;
				// Lines are joined with no separator, which is fine for JSON, where line breaks
				// are only whitespace.
				while ((line = bufferedReader.readLine()) != null) {s.append(line);}
				responses = s.toString();
				AllproductDataClass adc = new Gson().fromJson(responses, AllproductDataClass.class);
				// page and page_limit arrive as strings. A non-numeric value throws, and the catch
				// below undoes the page increment. For example, page "3" with page_limit "3" marks
				// the last page.
				page=Integer.parseInt(adc.getPage());
				pagelimit=Integer.parseInt(adc.getPage_limit());
				// An empty product list means nothing was added, so the counter is stepped back
				// and the next scroll asks for the same page again. A fetch cancelled by a new
				// search or sort leaves the counter and the last-page flag alone.
				if (adc.getProducts().size()>0&&adc.getProducts()!=null){
					if(page>=pagelimit&&!isCancelled()) {mLastPage=true;}
					for (int j=0; j < adc.getProducts().size(); j++)
		    	      {
						AllproductDataClass.Products products=new AllproductDataClass.Products();
		    	    	  // The image list is copied only when it has items; a product with no
		    	    	  // images keeps whatever Products sets by default.
		    	    	  for (int k=0;k<adc.getProducts().get(j).getImages().size();k++)
				    	   {
				    		 ArrayList<String> listarray=new ArrayList<String>();
				    		 products.setImages(adc.getProducts().get(j).getImages());
				    	   }
		    	    	  products.setImage(adc.getProducts().get(j).getImage());
		    	    	  products.setBrand_name(adc.getProducts().get(j).getBrand_name());
		    	    	  products.setName(adc.getProducts().get(j).getName());
		    	    	  products.setId(adc.getProducts().get(j).getId());
		    	    	  products.setProduct_code(adc.getProducts().get(j).getProduct_code());
		    	    	  products.setShort_description(adc.getProducts().get(j).getShort_description());
		    	    	  products.setPrice(adc.getProducts().get(j).getPrice());
			    		  products.setCompany_id(adc.getProducts().get(j).getCompany_id());
			    		  products.setFavprod(adc.getProducts().get(j).getFavprod());
			    		  products.setDl_price(adc.getProducts().get(j).getDl_price());
			    		  items.add(products);
			    		  	
				    	}
				}else if(!isCancelled()){requestCount--;}}
				catch(Exception e)
				{
						failed=true;
						if(!isCancelled()){requestCount--;}
						Log.d("Exception",e.toString()+"");
				}
				// The return value is not used: onPostExecute works on the rcAdapter field
				// directly.
				return rcAdapter;
		}
		@Override
		protected void onPostExecute( RecyclerView.Adapter result) throws NullPointerException {
			mloader.setVisibility(View.GONE);
			// Appends the page the background step read, points the adapter at the list and
			// redraws. Clearing mLoading afterwards lets the scroll listener request the next page.
			rowListItem.addAll(items);
			rcAdapter.setItems(rowListItem);
			rcAdapter.notifyDataSetChanged();
            mLoading = false;
            // View.setOnScrollChangeListener is only available from API 23
            if(Build.VERSION.SDK_INT <Build.VERSION_CODES.M){
	            rView.addOnScrollListener(new RecyclerView.OnScrollListener() {
	            	
	     			@Override
	     		    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	     		        super.onScrolled(recyclerView, dx, dy);
	     		        final boolean lastItemDisplaying = isLastItemDisplaying(recyclerView);
	     		        if (lastItemDisplaying) {
	     		            if (!mLoading && !mLastPage){
	                                 new SearchProducts().execute(); }}}});
	        }else{
	        	rView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
					@Override
					public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
						 final boolean lastItemDisplaying = isLastItemDisplaying(rView);
			     		            if (lastItemDisplaying && !mLoading && !mLastPage){
		                                 new SearchProducts().execute();}}
				});}
	        // The thise view is shown only when the adapter has no items after a fetch that got a
	        // reply, and is hidden otherwise; a failed fetch says so in a toast.
	        if (failed){
	        	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
	        	toast.setGravity(Gravity.CENTER, 0, 0);
	        	toast.show();
	        }
	        try {if (rcAdapter.getItemCount()<=0&&!failed){
	        	thise.setVisibility(View.VISIBLE);
	        }else{thise.setVisibility(View.GONE);}
	        } catch (Exception e) {
			}
				}}

	
}
