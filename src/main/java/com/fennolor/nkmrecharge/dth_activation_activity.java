/*
 * Collects the details for a DTH activation request, checks them, and posts them to the server.
 * onCreate wires the form fields to one sliding panel that holds four pick lists, and all of these
 * write into shared activity fields. Typing a six-digit pincode starts GetPincode, which fills
 * nine parallel arrays with village/post rows. MyAdapter shows those rows, and a tap on one copies
 * the ids at that index into zoneid, stateid, districts, citytaluka and pinid. Submit checks each
 * field in a fixed order, then runs SendDTHActivation, which posts everything and shows the
 * server's message.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dth_activation_activity extends ActionBarActivity {

	/**
	 * pinid, districts and citytaluka hold the ids of the chosen village/post row, not display
	 * text, and are sent as they are by SendDTHActivation.
	 */
	String pinid,zone,state,districts,citytaluka,id,pincode;
	/**
	 * Parallel arrays rebuilt by GetPincode: index i in every array describes the same
	 * village/post row, so they must always be filled together and keep the same length.
	 */
	String[] zonearray,statearray,districtarray,city_taluka,pincode_id,distri_idarray,stateidarray,zoneidarray;
	HttpClient httpclient;
	HttpPost httppost;
	EditText edateofbirth,eadd, efname, elname, emno1,emno2, epin,custtype,custtitle;
	Button bsubmit,breset;
	StringBuffer buffer;
	NiftyDialogBuilder dialogBuilder;
	List<NameValuePair> nameValuePairs;
	ProgressDialog dialog = null;
	String custype,zoneid,stateid;
	BaseUrl bu;
	MyAdapter ma;
	/**
	 * result, result1, id and message are written by the background tasks; message is what
	 * onPostExecute shows and also decides whether the screen closes.
	 */
	String suid,utype,baseurl,result,result1,message,deviceid,token,proidi,resultforconfirm;
	private SlidingUpPanelLayout mLayout;
	ConnectionDetectorDealer cd;
	int mYear,mMonth,mDay;
	Calendar myCalendar ;
	TextView name;
	String prf1,prf2;
	ListView lvcusttype,lvcusttitle,lvscompany;
	EditText villagepost;ListView lvvillagepost;
	/**
	 * Refreshed by each connectivity check: at startup, when the pincode reaches six characters,
	 * and on submit.
	 */
	Boolean isInternetPresent = false;
	ArrayList<String> village_post = new ArrayList<String>();
	HttpResponse response;
	/**
	 * vid holds the village/post ids that match city_taluka by index.
	 */
	String[] village_post2;String[] vid;SharedPreferences pref1;
	/**
	 * Set only by a tap in the title list, so it stays null until the user picks a title.
	 */
	String custitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing 0 for both animations turns off the transition when this screen opens.
		overridePendingTransition(0, 0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF",
				"fonts/Roboto-Light.ttf");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dth_activation);


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);

		ColorDrawable colorDrawable = new ColorDrawable(
				Color.parseColor("#ffffff"));
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		setTitle(Html
				.fromHtml("<font color='#4f6273'>DTH Activation</font>"));

		// Agent identity and session values, sent with the activation request; mobile1 and
		// usertype become null if they are missing, and deviceid and token become empty strings.
		SharedPreferences pref = getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
		suid = pref.getString("mobile1", null);
		utype = pref.getString("usertype", null);
		deviceid = pref.getString("deviceid", "");
		token = pref.getString("token", "");

		Intent si = getIntent();
		// Product id passed in by the caller; it is null when the extra is absent and is posted
		// unchanged.
		proidi  = si.getStringExtra("productid");

		bu = new BaseUrl();
		baseurl = bu.getBase_urllink();
		bsubmit = (Button) findViewById(R.id.dthactisubmit);
		breset = (Button) findViewById(R.id.dthactireset);

		efname = (EditText) findViewById(R.id.dthfname);
		elname = (EditText) findViewById(R.id.dthlname);
		eadd = (EditText) findViewById(R.id.dthaddress);
		epin = (EditText) findViewById(R.id.dthpincode);
		emno1 = (EditText) findViewById(R.id.dthmno1);
		emno2 = (EditText) findViewById(R.id.dthmno2);
		edateofbirth = (EditText) findViewById(R.id.dthdateofbirth);
		villagepost = (EditText)findViewById(R.id.Spinnervillage);
		custtype = (EditText)findViewById(R.id.spinnercusttype);
		custtitle = (EditText)findViewById(R.id.spinnertitle);

		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutaddcust);

		name = (TextView) findViewById(R.id.nameaddcust);

		lvcusttype = (ListView) findViewById(R.id.listrestype);
		lvcusttitle = (ListView) findViewById(R.id.listtitle);
		lvscompany = (ListView) findViewById(R.id.listcomp);
		lvvillagepost = (ListView) findViewById(R.id.listvillage);

		// The panel starts hidden; with the anchor at 0.6, ANCHORED opens it to 60% of its sliding
		// range.
		mLayout.setPanelState(PanelState.HIDDEN);
		mLayout.setAnchorPoint(0.6f);
		// Today's date, read once at creation; the date picker opens 18 years before it.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		pref1 = getSharedPreferences("activation", Context.MODE_PRIVATE);


		mLayout.addPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}
			@Override
			public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {


			}
		});
		// Tapping the faded area outside the panel, or the panel header, closes the panel without
		// changing any selection.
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
		// The four selector fields share one panel, so each click shows only its own list, sets
		// the header text, anchors the panel and hides the keyboard so the list is not covered.
		custtitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvcusttitle.setVisibility(View.VISIBLE);
				lvcusttype.setVisibility(View.GONE);
				lvscompany.setVisibility(View.GONE);
				lvvillagepost.setVisibility(View.GONE);
				name.setText("Select Title");
				mLayout.setPanelState(PanelState.ANCHORED);
				View view = getCurrentFocus();
				if (view != null) {
					   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					   imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		custtype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvcusttitle.setVisibility(View.GONE);
				lvcusttype.setVisibility(View.VISIBLE);
				lvscompany.setVisibility(View.GONE);
				lvvillagepost.setVisibility(View.GONE);
				name.setText("Select Customer Type");
				mLayout.setPanelState(PanelState.ANCHORED);
				View view = getCurrentFocus();
				if (view != null) {
					   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					   imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		villagepost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name.setText("Select Village/Post");
				lvcusttitle.setVisibility(View.GONE);
				lvcusttype.setVisibility(View.GONE);
				lvscompany.setVisibility(View.GONE);
				lvvillagepost.setVisibility(View.VISIBLE);
				mLayout.setPanelState(PanelState.ANCHORED);
				View view = getCurrentFocus();
				if (view != null) {
					   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					   imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		// Reset discards the whole form by closing the activity; it does not clear the fields.
		breset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The same resource arrays are read again in the item click handlers, so a list position
		// always maps to the text the adapter showed.
		String[] text = getResources().getStringArray(R.array.cust_type);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.custom_listtext, text);
		lvcusttype.setAdapter(aa);

		String[] text1 = getResources().getStringArray(R.array.title_type);
		ArrayAdapter<String> bb = new ArrayAdapter<String>(this, R.layout.custom_listtext, text1);
		lvcusttitle.setAdapter(bb);


		lvcusttype.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String[] text = getResources().getStringArray(R.array.cust_type);
				// custype keeps the chosen text for the request, and the field text is what the
				// submit check tests.
				custype = text[position];
				custtype.setText(text[position]);
				if (mLayout != null) {
					if(mLayout.getPanelState() != PanelState.HIDDEN){
						mLayout.setPanelState(PanelState.HIDDEN);
					}
				}
			}
		});
		lvcusttitle.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String[] text = getResources().getStringArray(R.array.title_type);
			     custitle = text[position];
				custtitle.setText(text[position]);
				if (mLayout != null) {
					if(mLayout.getPanelState() != PanelState.HIDDEN){
						mLayout.setPanelState(PanelState.HIDDEN);
					}
				}
			}
		});

		myCalendar = Calendar.getInstance();
		// The lookup starts when the text length becomes exactly 6, on every edit that leaves six
		// characters, so retyping a digit sends a new request. It relies on cd, which is assigned
		// later in onCreate, before any typing can happen.
		epin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int len = s.length();
				if(len==6){
					isInternetPresent = cd.isConnectingToInternet();
					pincode = epin.getText().toString();
					if(isInternetPresent){
						new GetPincode().execute();
					}else {
						Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show(); 
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// myCalendar is updated before the age check, so a rejected date still changes it, but the
		// field keeps its previous value.
		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				// The picked date is compared with today minus 18 years. For example, a birth date
				// one day after that point makes now.before(cal3) true and is rejected; a date
				// exactly 18 years back is accepted.
				GregorianCalendar cal3 = new GregorianCalendar(year,monthOfYear,dayOfMonth);
				final Calendar now = new GregorianCalendar();
				now.add(Calendar.YEAR, -18);
				// the customer must be at least 18 years old
				if(now.before(cal3)){
					Toast toast = Toast.makeText(getApplicationContext(), "Please Insert Valid Date of Birth..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					
				  // Stored as yyyy-MM-dd in US locale so the digits and format do not change with
				  // the device language.
				  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					edateofbirth.setText(sdf.format(myCalendar.getTime()));
				}

			}

		};

		edateofbirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the captured day and month, 18 years before creation, which
				// is the latest birth date the age check accepts.
				DatePickerDialog dpdd = new DatePickerDialog(dth_activation_activity.this, date,mYear-18,mMonth,mDay);
				dpdd.show();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
			}
		});

		// Built here, after the pincode watcher is registered; the watcher uses this instance.
		cd = new ConnectionDetectorDealer(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		if (!isInternetPresent) {
			Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
		// On submit, connectivity is checked again, then the fields are checked in order. Only the
		// first failing check shows a message and moves focus, or reopens the picker for that
		// field.
		bsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				 cd = new ConnectionDetectorDealer(getApplicationContext());
				 isInternetPresent = cd.isConnectingToInternet();
				
				 View view = getCurrentFocus();
					if (view != null) {
						   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						   imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					
				 if(isInternetPresent){
					 
					 if(custtype.getText().toString().trim().equals("")){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Select Customer Type..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							custtype.performClick();
						}else if(custtitle.getText().toString().trim().equals("")){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Select Customer Title..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							custtitle.performClick();
						}
					 else if(efname.getText().toString().trim().equals("")){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter First name..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							efname.requestFocus();
						}else if(elname.getText().toString().trim().equals("")){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Last name..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							elname.requestFocus();
						}else if(eadd.getText().toString().trim().equals("")){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Address..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							eadd.requestFocus();
						}else if(epin.getText().toString().length()<=5){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Valid Pincode..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							epin.requestFocus();
						}else if(villagepost.getText().toString().length()<=0){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Select Village/Post..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							villagepost.performClick();
						}else if(emno1.getText().toString().trim().equals("")){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Mobile No..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							emno1.requestFocus();
						}else if(emno1.getText().toString().length()<=9){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							emno1.requestFocus();
						}else if(emno2.getText().toString().length()>0 && emno2.getText().toString().length()<=9){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No 2..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							emno2.requestFocus();
						}else if(emno1.getText().toString().matches(emno2.getText().toString())){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Another Mobile No..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							emno2.requestFocus();
						}else if(edateofbirth.getText().toString().trim().equals("")){
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Date Of Birth..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							edateofbirth.performClick();
						}else {
							// Reached only when every check above has passed.
							new SendDTHActivation().execute();
						}
				 }else {
					 Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
					 toast.setGravity(Gravity.CENTER, 0, 0);
					 toast.show();
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes an open panel first and only leaves the screen when the panel is already
		// hidden; back press behaves the same way.
		int id = item.getItemId();
		switch (id) {

		case android.R.id.home:

			if (mLayout.getPanelState() != PanelState.HIDDEN) {
				mLayout.setPanelState(PanelState.HIDDEN);
		} else {
			finish();
		}
		return true;
		// Settings returns to MainActivity with CLEAR_TOP, so activities above it on the back
		// stack are removed, and then this one finishes.
		case R.id.action_settings:

			if (mLayout.getPanelState() != PanelState.HIDDEN) {
				mLayout.setPanelState(PanelState.HIDDEN);
			}
			Intent home = new Intent(getApplicationContext(),MainActivity.class);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		if (mLayout.getPanelState() != PanelState.HIDDEN) {
			mLayout.setPanelState(PanelState.HIDDEN);
		} else {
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
    /**
     * Adapter for the village/post list. Each row gets its label from city_taluka rather than from
     * the array given to the constructor, so both must be the same array, as in
     * GetPincode.onPostExecute.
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
		 * Inflates a new row on every call and ignores convertView, so rows are never reused.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.custom_spinner, parent, false);
			TextView label = (TextView) row.findViewById(R.id.sub_text_seen);
			label.setText(city_taluka[position]);
			// The item click handler is set again each time a row is built. A tap copies every id
			// at that position from the parallel arrays, so those arrays must still match the list
			// being shown.
			lvvillagepost.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					citytaluka = vid[position];
					pinid = pincode_id[position];
					districts = distri_idarray[position];
					stateid = stateidarray[position];				
					zoneid = zoneidarray[position];
					villagepost.setText(city_taluka[position]);
					
					if (mLayout != null) {
						if(mLayout.getPanelState() != PanelState.HIDDEN){
							mLayout.setPanelState(PanelState.HIDDEN);
						}
					}
				}
			});
			return row;
		}
	}

	/**
	 * Posts the form and saves the server reply in the shared message and id fields. It returns
	 * null, so onPostExecute works from those fields and not from its parameter.
	 */
	private class SendDTHActivation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// dialog is shared with GetPincode; whichever task started last owns the progress
			// dialog.
			dialog = ProgressDialog.show(dth_activation_activity.this,"", "Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				httpclient = new DefaultHttpClient();
				// The endpoint path and every form field name come from string resources appended
				// to the base URL.
				httppost = new HttpPost(baseurl+getResources().getString(R.string.actcreate));
				nameValuePairs = new ArrayList<NameValuePair>(20);

				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.acttype), custype));
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.acttit), custitle));
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.actfn), efname.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.actln), elname.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.actadd), eadd.getText().toString()));

				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
				// Zone, state, district, village/post and pin ids all come from the last tap in
				// the village list.
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actzid), zoneid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actsid), stateid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actdisid), districts));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actvilpostid), citytaluka));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.actpinid), pinid));
				
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.actmno1), emno1.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.actmno2), emno2.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.actdob), edateofbirth.getText().toString()));
				
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.dproid), proidi));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				BasicResponseHandler responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body as a string and throws for status codes of
				// 300 and above, and that exception goes to the catch below.
				final String response1 = httpclient.execute(httppost, responseHandler);
				
				result = response1;
				JSONObject jObject = new JSONObject(response1);
				// The reply is expected to be a JSON object with a nested object under the
				// resource-named key that holds id and message. On any failure message is the
				// request failure text, which keeps the form open.
				JSONObject 	calObject = jObject.getJSONObject(getResources().getString(R.string.uu));
				id = calObject.getString("id");
				message = calObject.getString("message");
				
			} catch (Exception e) {
				 System.out.println("Exception : " + e.getMessage());
				 message = getResources().getString(R.string.reqfail);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			try{
				// Closes the progress dialog, then shows the server message in a modal that cannot
				// be dismissed by tapping outside it.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialogBuilder = NiftyDialogBuilder.getInstance(dth_activation_activity.this);
				dialogBuilder
				.withTitleColor("#ffffff")
				.withTitle("NKM Recharge")
				.withDividerColor("#11000000")
				.withMessage(message)
				.withMessageColor("#4e4e4e")
				.isCancelableOnTouchOutside(false)
				.withDuration(700)
				.withEffect(Effectstype.Slidetop)
				.withButton1Text("OK")
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Only a message containing the success phrase returns to MainActivity and
						// closes this form; any other message leaves the form as it is so the user
						// can correct it.
						if(message.contains("Activation Request Generated Successfully")){
							Intent i = new Intent(dth_activation_activity.this, MainActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							finish();
						}
						dialogBuilder.dismiss();
					}
				})
				.show();	
			}catch (Exception e) {
			}
		}
	}

	/**
	 * Looks up the villages/posts for the typed pincode and fills the parallel arrays.
	 * onPostExecute then binds them to the list and opens it.
	 */
	private class GetPincode extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(dth_activation_activity.this,"", "Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
			// The villages of the last lookup go, so none of them is picked for this pincode.
			city_taluka = null;
			lvvillagepost.setAdapter(null);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(baseurl+getResources().getString(R.string.vilsea));
				nameValuePairs = new ArrayList<NameValuePair>(1);

				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.vilpin), pincode));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// The request runs without a response handler, so the body is read from the raw
				// stream below whatever the status code.
				response = httpclient.execute(httppost);
				BasicResponseHandler responseHandler = new BasicResponseHandler();
				
				InputStream is = response.getEntity().getContent();
				// Read as UTF-8 line by line; each line gets a newline added back before the JSON
				// is parsed.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				result1 = sb.toString();
				try {
					JSONObject jObject = new JSONObject(result1);
					ArrayList<String> states = new ArrayList<String>();

					// The reply must be an object with a village_posts array. Each element needs
					// name, id, pincode_id, district, state, zone and the three *_id keys,
					// otherwise getString throws and the loop stops partway.
					JSONArray dataArray = jObject.getJSONArray("village_posts");

					// All arrays are replaced with new ones of the same length before filling, so
					// indexes stay aligned. An empty array gives empty arrays and an empty list.
					city_taluka = new String[dataArray.length()];
					pincode_id = new String[dataArray.length()];
					districtarray = new String[dataArray.length()];
					statearray = new String[dataArray.length()];
					zonearray = new String[dataArray.length()];
					vid = new String[dataArray.length()];

					distri_idarray = new String[dataArray.length()];
					stateidarray  =  new String[dataArray.length()];
					zoneidarray  =  new String[dataArray.length()];
					
					for (int i = 0; i < dataArray.length(); i++) {

						city_taluka[i]= dataArray.getJSONObject(i).getString("name");
						vid[i] = dataArray.getJSONObject(i).getString("id");
						pincode_id[i] = dataArray.getJSONObject(i).getString("pincode_id");
						districtarray[i] = dataArray.getJSONObject(i).getString("district");
						statearray[i] = dataArray.getJSONObject(i).getString("state");
						zonearray[i] = dataArray.getJSONObject(i).getString("zone");
						
						distri_idarray[i] = dataArray.getJSONObject(i).getString("district_id");
						stateidarray[i] = dataArray.getJSONObject(i).getString("state_id");
						zoneidarray[i] = dataArray.getJSONObject(i).getString("zone_id");
					}

				} catch (JSONException e) {
					 System.out.println("JSONException : " + e.getMessage());
				}

				
				
			} catch (Exception e) {
				 System.out.println("Exception : " + e.getMessage());
			}
			return null;
		}
			@Override
			protected void onPostExecute(String result) {
				try {
					// If the lookup or parsing failed before the arrays were replaced, city_taluka is
					// null, and the catches below tell the user the request failed.
					ma = new MyAdapter(dth_activation_activity.this, R.layout.custom_spinner, city_taluka);
					lvvillagepost.setAdapter(ma);
					// The village panel opens by itself only when the lookup returned at least one
					// row.
					if(ma.getCount()>0){
						villagepost.performClick();
					}				
				} catch (NullPointerException e) {
				  e.printStackTrace();				
				  Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
				  toast.setGravity(Gravity.CENTER, 0, 0);
				  toast.show();
				}catch (Exception e) {
				  e.printStackTrace();
				}
				// The dialog is dismissed after the adapter is set, and also when binding failed,
				// because both catches fall through to this line.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				
			}		
		}
}
