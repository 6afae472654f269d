/*
 * Shows a paginated two-column grid of hot-deal products and lets the user re-sort them from a
 * sliding panel or mark favourites. onCreate loads the stored user and device values, builds the
 * grid and sort list, and starts the first GetDeals fetch. Each fetch posts the current page
 * number and sort option, appends the parsed products to rowListItem on the UI thread, or says
 * that the request failed, and attaches a scroll listener that asks for the next page near the
 * end of the list. The fields mLoading, mLastPage and requestCount are shared by all fetches and
 * decide whether another page may be requested.
 * AddToFav posts one product id and reports the server's reply in a toast.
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity that owns the product grid, the sort panel and the two network tasks; all fetch state
 * lives in its fields so the adapter, listeners and tasks see the same values.
 */
public class ProductsDealsList extends ActionBarActivity {

	SessionManager session;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;

	String responses;
	StringBuffer buffer;
	String utype, sproid, sbrandid, smaxprice, sminprice,
			ssortoption, ssubcatassign;
	String[] ssort;

	List<NameValuePair> nameValuePairs;

	String baseurl, result;
	RecyclerView rView;
	CardAdapter rcAdapter;
	List<AllproductDataClass.Products> rowListItem;

	/**
	 * Filled from the last parsed response; page reaching pagelimit marks the last page.
	 */
	int pagelimit, page;
	BaseUrl bu;
	ConnectionDetectorDealer cd;
	Boolean isInternetPresent = false;
	ProgressDialog progressDialog;

	TextView name, thise;

	private SlidingUpPanelLayout mLayout;
	private GridLayoutManager lLayout;
	MKLoader mloader;
	/**
	 * Page number sent with each fetch; it is incremented before a request and decremented again
	 * when that request fails or returns no products, so the next scroll retries the same page.
	 */
	private int requestCount = 0;
	String suid, ssubcatname, deviceid, token;

	ListView lvsub;

	/**
	 * True while a fetch is running; the scroll listeners start no new fetch while it is set.
	 */
	boolean mLoading = true;
	/**
	 * Set once the server reports the final page, and reset only when the sort option changes.
	 */
	boolean mLastPage = false;

	boolean userScrolled = false;
	/**
	 * The fetch started last; the next one cancels it, so a fetch still running for an earlier
	 * sort adds nothing to the new list.
	 */
	GetDeals task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF",
				"fonts/Roboto-Light.ttf");

		setContentView(R.layout.productslist);

		ssubcatname = "";
		// Values saved under the "nkmrecharge" preferences; deviceid and token fall back to empty
		// strings, the user id and type to null.
		SharedPreferences settings = getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
		suid = settings.getString("mobile1", null);
		utype = settings.getString("usertype", null);
		deviceid = settings.getString("deviceid", "");
		token = settings.getString("token", "");
		lLayout = new GridLayoutManager(this, 2);

		rView = (RecyclerView) findViewById(R.id.recycler_view);

		// With no stored device id, the telephony id is tried first and the secure ANDROID_ID
		// second; any exception, such as a missing permission, leaves deviceid empty.
		if ("".equals(deviceid)) {
			try {
				final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getDeviceId() != null) {
					deviceid = tm.getDeviceId();
				} else {

					deviceid = Settings.Secure.getString(
							getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}
			} catch (NullPointerException e) {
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

		// The sort panel starts hidden and opens to 30 percent of its range when anchored from the
		// menu.
		mLayout.setPanelState(PanelState.HIDDEN);
		mLayout.setAnchorPoint(0.3f);

		session = new SessionManager(getApplicationContext());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html.fromHtml("<font color='"
				+ this.getResources().getColor(R.color.colorPrimary)
				+ "'>Hot Deals</font>"));

		// Sort labels come from a resource array; the label text itself is posted to the server as
		// the sort option.
		ssort = getResources().getStringArray(R.array.sort);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_list_item_single_choice, ssort);
		lvsub.setAdapter(adapter);

		mLayout.addPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelStateChanged(View panel,
					PanelState previousState, PanelState newState) {

			}
		});

		// Tapping the faded area or the panel header only closes the panel, without changing the
		// sort.
		mLayout.setFadeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				mLayout.setPanelState(PanelState.HIDDEN );				
			}
		});

		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				mLayout.setPanelState(PanelState.HIDDEN );				
			}
		});

		// Matches the default sort sent with the first fetch; a list click on the same label
		// therefore triggers no reload.
		ssortoption = "Newest First";

		// Marks row 1 as clicked before the click listener below is attached, so this call starts
		// no fetch; any failure is only logged.
		try{
			lvsub.performItemClick(lvsub.getAdapter().getView(1, null, null), 0, lvsub.getAdapter().getItemId(1));	
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Picking a different sort restarts paging from page one; the panel is hidden whether or
		// not the choice changed.
		lvsub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,

					int position, long id) {

				if (!ssortoption.equalsIgnoreCase(ssort[position])) {

					ssortoption = ssort[position];

					// Resetting the counter to zero makes the next doInBackground request page 1,
					// and clearing the list first stops old-order items from mixing with the new
					// order.
					requestCount = 0;
					mLastPage = false;
					rowListItem.clear();
					rcAdapter.notifyDataSetChanged();
					new GetDeals().execute();
				}
				if (mLayout != null) {
					if (mLayout.getPanelState() != PanelState.HIDDEN) {
						mLayout.setPanelState(PanelState.HIDDEN);
					}
				}
			}
		});

		// The adapter receives this list; rowListItem is replaced again below, and each fetch's
		// onPostExecute calls setItems so the adapter always points at the current list.
		rowListItem = new ArrayList<AllproductDataClass.Products>();
		rcAdapter = new CardAdapter(rowListItem, this);
		rView.setAdapter(rcAdapter);
		rView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),
				LinearLayoutManager.VERTICAL));
		rView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),
				LinearLayoutManager.HORIZONTAL));

		thise = (TextView) findViewById(R.id.popularprotext);
		mloader = (MKLoader) findViewById(R.id.progressBar);

		bu = new BaseUrl();
		baseurl = bu.getBase_urllink();
		rowListItem = new ArrayList<AllproductDataClass.Products>();

		// The first page is fetched only when a connection is detected; otherwise a centred toast
		// is shown and nothing is loaded.
		cd = new ConnectionDetectorDealer(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			new GetDeals().execute();
		} else {

			Toast toast = Toast.makeText(getApplicationContext(),
					"Please turn on internet connection", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	/**
	 * Reports the end of the list only when it holds at least 8 items and the last completely
	 * visible position equals the final index, e.g. 10 items and position 9. The layout manager is
	 * read as a LinearLayoutManager, which GridLayoutManager extends.
	 */
	private boolean isLastItemDisplaying(RecyclerView rView) {
		if (rView.getAdapter().getItemCount() != 0
				&& rView.getAdapter().getItemCount() >= 8) {
			int lastVisibleItemPosition = ((LinearLayoutManager) rView
					.getLayoutManager()).findLastCompletelyVisibleItemPosition();
			if (lastVisibleItemPosition != RecyclerView.NO_POSITION
					&& lastVisibleItemPosition == rView.getAdapter()
							.getItemCount() - 1)
				return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);

		// The first menu item gets the sort icon and always stays in the action bar.
		menu.getItem(0).setIcon(
				this.getResources().getDrawable(R.drawable.sort2));
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The sort item toggles the panel between hidden and anchored, hiding the soft keyboard when
	 * it opens; home closes an open panel before it finishes the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_settings:

			if (mLayout.getPanelState() != PanelState.HIDDEN) {
				mLayout.setPanelState(PanelState.HIDDEN);
			} else {
				mLayout.setPanelState(PanelState.ANCHORED);
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}

			break;
		case android.R.id.home:
			if (mLayout.getPanelState() != PanelState.HIDDEN) {
				mLayout.setPanelState(PanelState.HIDDEN);
			} else {
				finish();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Binds each product to a card holding an image slider, name, prices and a favourite button,
	 * reading the items from whatever list setItems last supplied.
	 */
	public class CardAdapter extends
			RecyclerView.Adapter<CardAdapter.ViewHolder> {

		List<AllproductDataClass.Products> products;
		private Context context;
		private ImageLoader imageLoader;
		private ArrayList<String> listarray = new ArrayList<String>();
		private DisplayImageOptions options;

		/**
		 * The display options configure empty or failed images to show ic_empty, with memory and
		 * disk caching and RGB_565 bitmaps.
		 */
		public CardAdapter(List<AllproductDataClass.Products> products,
				Context context) {
			this.products = products;
			this.context = context;
            options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		}

		public void setItems(List<AllproductDataClass.Products> products) {
			this.products = products;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.card_view_list, viewGroup, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder view, int i) {
			// The favourite and click listeners below capture this product, so each card opens or
			// favourites its own item.
			final AllproductDataClass.Products product = products.get(i);
			view.proname.setText(product.getName());
			// Any exception while building the slider, such as a null image list, is swallowed so
			// the price and button binding below still runs.
			try {

				// A recycled card first drops the slides of the product it showed before.
				view.mDemoSlider.removeAllSliders();
				listarray = new ArrayList<String>();
				for (int j = 0; j < product.getImages().size(); j++) {
					listarray
							.add(product.getImages().get(j).getImage());
				}
				// Hides the activity-wide loader as soon as any card is bound.
				mloader.setVisibility(View.GONE);
				// Adds one slide per image; every slide opens productDetails with the product's
				// brand name and id, and keeps its image address in the bundle under "extra".
				for (int vi = 0; vi < product.getImages().size(); vi++) {
					DefaultSliderView textSliderView = new DefaultSliderView(
							ProductsDealsList.this);

					textSliderView
							.image(listarray.get(vi))
							.setScaleType(BaseSliderView.ScaleType.CenterCrop)
							.setOnSliderClickListener(
									new BaseSliderView.OnSliderClickListener() {
										@Override
										public void onSliderClick(
												BaseSliderView slider) {

											Intent intent = new Intent(
													getApplicationContext(),
													productDetails.class);
											intent.putExtra("brand_name",
													product.getBrand_name());
											intent.putExtra("id",
													product.getId());
											startActivity(intent);

										}
									});

					textSliderView.bundle(new Bundle());
					textSliderView.getBundle().putString("extra",
							listarray.get(vi));

					view.mDemoSlider.addSlider(textSliderView);
				}

				// With fewer than two images a transformer that does nothing is installed, so a
				// single slide shows no page animation; otherwise the default transformer is used.
				if (product.getImages().size() < 2) {
					view.mDemoSlider.setPagerTransformer(false,
							new BaseTransformer() {
						@Override
						protected void onTransform(View view, float v) {
						}
					});
				} else {
					view.mDemoSlider
							.setPresetTransformer(SliderLayout.Transformer.Default);
				}

				view.progressBar.setVisibility(View.GONE);
				view.mDemoSlider
						.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
				view.mDemoSlider.setCustomAnimation(new DescriptionAnimation());
				view.mDemoSlider
						.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
				// The slider does not cycle by itself and shows no indicator; the 3000 ms duration
				// applies only if cycling is started elsewhere.
				view.mDemoSlider.stopAutoCycle();
				// The card's earlier listener is removed, so a recycled card keeps only one.
				view.mDemoSlider.removeOnPageChangeListener(view.pageListener);
				view.mDemoSlider.addOnPageChangeListener(view.pageListener = new ViewPagerEx.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
				view.mDemoSlider.setDuration(3000);

			} catch (Exception e) {
			}

			// Logged-in users see both the price and dl_price plus the favourite heart; guests see
			// only the price and no heart, and the login button stays hidden in both cases.
			if (session.isLoggedIn()) {

				view.proprice.setText(getResources().getString(R.string.Rs)
						+ " " + product.getPrice());
				view.prodlprice
						.setText(getResources().getString(R.string.Rs)
								+ " " + product.getDl_price());
				view.lpricing.setVisibility(View.VISIBLE);
				// A favprod value of "yes", in any letter case, shows the filled heart; any other
				// value shows the empty one.
				if (product.getFavprod().equalsIgnoreCase("yes")) {
					view.imfav.setImageResource(R.drawable.heartchecked);
				} else {
					view.imfav.setImageResource(R.drawable.heart);

				}
				view.imfav.setVisibility(View.VISIBLE);
				view.blogin.setVisibility(View.GONE);
			} else {

				view.proprice.setText(getResources().getString(R.string.Rs)
						+ " " + product.getPrice());
				view.lpricing.setVisibility(View.VISIBLE);
				view.imfav.setVisibility(View.GONE);
				view.blogin.setVisibility(View.GONE);

			}

			// Stores the product id in sproid and hands it to AddToFav, then flips the heart
			// locally by comparing drawable constant states, without waiting for the server reply.
			view.imfav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sproid = product.getId();
					new AddToFav().execute(sproid);

					if (view.imfav.getDrawable().getConstantState()
							.equals(getResources().getDrawable(R.drawable.heartchecked)
									.getConstantState())) {
						view.imfav.setImageResource(R.drawable.heart);
					} else if (view.imfav.getDrawable().getConstantState()
							.equals(getResources().getDrawable(R.drawable.heart)
									.getConstantState())) {
						view.imfav.setImageResource(R.drawable.heartchecked);
					}
				}
			});
			// Tapping the card body or the slider opens the same details screen as tapping a
			// slide.
			view.relview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getApplicationContext(),
							productDetails.class);
					intent.putExtra("brand_name", product.getBrand_name());
					intent.putExtra("id", product.getId());
					startActivity(intent);
				}
			});

			view.mDemoSlider.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getApplicationContext(),
							productDetails.class);
					intent.putExtra("brand_name", product.getBrand_name());
					intent.putExtra("id", product.getId());
					startActivity(intent);
				}
			});
		}

		@Override
		public int getItemCount() {
			return products.size();
		}

		/**
		 * Caches the card's child views once per inflated card_view_list layout.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {
			TextView proname;
			TextView proprice;
			TextView prodlprice;
			Button blogin;
			RelativeLayout relview;
			ImageButton imfav;
			LinearLayout lpricing;
			SliderLayout mDemoSlider;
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

	/**
	 * Fetches one page of products in the background; onPostExecute appends them to rowListItem,
	 * refreshes the grid and arms the scroll listener that starts the next page.
	 */
	private class GetDeals extends
			AsyncTask<String, Void, RecyclerView.Adapter> {
		List<AllproductDataClass.Products> items = new ArrayList<AllproductDataClass.Products>();
		boolean failed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Setting mLoading here on the UI thread blocks the scroll listeners from starting a
			// second fetch while this one runs.
			mLoading = true;
			if (task != null) {
				task.cancel(true);
			}
			task = this;
			mloader.setVisibility(View.VISIBLE);

		}

		@Override
		protected RecyclerView.Adapter doInBackground(String... params) {

			// The incremented counter is the page requested, so the first fetch asks for page 1.
			requestCount++;
			try {
				httpclient = new DefaultHttpClient();
				// The page number is appended directly to the base address plus the allhpop path.
				httppost = new HttpPost(baseurl
						+ getResources().getString(R.string.allhpop)
						+ requestCount);
				nameValuePairs = new ArrayList<NameValuePair>(11);
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.tkn), token));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.sopt), ssortoption));
				// The login flag is sent as the text "true" or "false".
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.lgd), "" + session.isLoggedIn()));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);

				InputStream in = response.getEntity().getContent(); // Get the
																	// data in
																	// the form
																	// of
																	// stream
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in, "UTF-8"), 8);
				// Lines are joined without separators before the JSON is parsed.
				StringBuilder builder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				responses = builder.toString();

				// page and page_limit arrive as strings; a missing or non-numeric value throws and
				// goes to the catch below, which rolls back the page counter.
				AllproductDataClass adc = new Gson().fromJson(responses, AllproductDataClass.class);
				page = Integer.parseInt(adc.getPage());
				pagelimit = Integer.parseInt(adc.getPage_limit());
				// An empty product list counts as a failed page: the counter is decremented and no
				// item is added.
				if (adc.getProducts().size() > 0 && adc.getProducts() != null) {
					// For example, page "3" with page_limit "3" sets mLastPage, so no further page
					// is requested; a fetch cancelled by a new sort leaves it alone.
					if (page >= pagelimit && !isCancelled()) {
						mLastPage = true;
					}

					for (int i = 0; i < adc.getProducts().size(); i++) {
						AllproductDataClass.Products products = new AllproductDataClass.Products();

						// Images are copied only when the source product has at least one image,
						// because setImages sits inside this loop.
						for (int l = 0; l < adc.getProducts().get(i).getImages()
								.size(); l++) {
							List<String> listarray = new ArrayList<String>();

							products.setImages(adc.getProducts().get(i).getImages());

						}
						products.setImage(adc.getProducts().get(i).getImage());
						products.setBrand_name(adc.getProducts().get(i)
								.getBrand_name());
						products.setName(adc.getProducts().get(i).getName());
						products.setId(adc.getProducts().get(i).getId());
						products.setProduct_code(adc.getProducts().get(i)
								.getProduct_code());
						products.setShort_description(adc.getProducts().get(i)
								.getShort_description());
						products.setPrice(adc.getProducts().get(i).getPrice());

						products.setDl_price(adc.getProducts().get(i)
								.getDl_price());
						products.setCompany_id(adc.getProducts().get(i)
								.getCompany_id());
						products.setFavprod(adc.getProducts().get(i)
								.getFavprod());
						products.setSubcatAssign(adc.getProducts().get(i)
								.getSubcatAssign());

						// Items are collected here and appended in onPostExecute, so earlier pages
						// stay in the list and each page adds below them.
						items.add(products);

					}

				} else if (!isCancelled()) {
					requestCount--;
				}

			} catch (Exception e) {
				// Network or parse errors leave the list unchanged and undo the counter increment,
				// so the same page number is tried on the next scroll; the user is told in
				// onPostExecute. A cancelled fetch leaves the counter to the new sort.
				failed = true;
				if (!isCancelled()) {
					requestCount--;
				}
				e.printStackTrace();
				Log.d("Exception", e.toString());
			}

			return rcAdapter;
		}

		@Override
		protected void onPostExecute(RecyclerView.Adapter result)
				throws NullPointerException {
			// finally update your recyclerview
			mloader.setVisibility(View.GONE);
			// Appends this page here on the UI thread and re-points the adapter at rowListItem
			// before refreshing, so the grid shows the list that was just appended to.
			rowListItem.addAll(items);
			rcAdapter.setItems(rowListItem);
			rcAdapter.notifyDataSetChanged();
			// Cleared only after the grid is refreshed, so the scroll listeners may start the next
			// page from here on.
			mLoading = false;

			// Below API 23 (Marshmallow), where the view's scroll-change listener first exists, the
			// RecyclerView scroll callback is used; from 23 on the view's scroll-change listener
			// is used; both apply the same end-of-list, not-loading and not-last-page test.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

				rView.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						super.onScrolled(recyclerView, dx, dy);

						if (isLastItemDisplaying(recyclerView)				
								&& !mLoading && !mLastPage) {

							new GetDeals().execute();

						}
					}
				});
			} else {
				rView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
					@Override
					public void onScrollChange(View v, int scrollX,
							int scrollY, int oldScrollX, int oldScrollY) {

						if (isLastItemDisplaying(rView)					
								&& !mLoading && !mLastPage) {

							new GetDeals().execute();

						}
					}
				});
			}

			// The empty message appears only when the adapter holds no items after a fetch that got
			// a reply; a failed fetch says so in a toast instead.
			if (failed) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			try {
				if (rcAdapter.getItemCount() <= 0 && !failed) {
					thise.setText("Sorry! No hot deals found.");
					thise.setVisibility(View.VISIBLE);

				} else {
					thise.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Posts the product id it is given with the user and device values to the afav address, then
	 * shows the server's reply as a toast.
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

				httppost = new HttpPost(baseurl
						+ getResources().getString(R.string.afav));
				nameValuePairs = new ArrayList<NameValuePair>(
						5);

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.rechdisid), params[0]));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.tkn), token));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);

				InputStream in = response.getEntity().getContent(); // Get the
																	// data in
																	// the form
																	// of
																	// stream
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in, "UTF-8"), 8);
				StringBuilder builder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Each line keeps a newline so the reply's layout survives into the toast.
					builder.append(line + "\n");
				}

				result = builder.toString();
				// Removes anything shaped like a markup tag, e.g. "<b>Added</b>" becomes "Added".
				result = result.replaceAll("\\<[^>]*>", "");

			} catch (Exception e) {
				result = null;
				System.out.println("Exception : " + e.getMessage());
			}
			// The reply is passed through the result field rather than the return value.
			return null;

		}

		/**
		 * A failed request leaves result null and shows the request-failed text instead.
		 */
		@Override
		protected void onPostExecute(String unused) {
			try {

				Toast toast = Toast.makeText(getApplicationContext(), result == null
						? getResources().getString(R.string.reqfail) : result.trim(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Back closes an open sort panel first and finishes the activity only when the panel is
	 * already hidden.
	 */
	@Override
	public void onBackPressed() {
		if (mLayout.getPanelState() != PanelState.HIDDEN) {
			mLayout.setPanelState(PanelState.HIDDEN);
		} else {

			finish();
		}
	}
}
