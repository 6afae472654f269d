/*
 * Shows a dealer price list split into nine segments. onCreate reads stored credentials and, when
 * a connection is reported, starts GetPriceList. That task posts the credentials to the server,
 * strips tag-like text from the reply and parses it with Gson into nine per-segment lists held in
 * fields. Its onPostExecute shows the first segment and only then wires the next and previous
 * buttons. Those buttons move the shared index i through segments and attach a fresh adapter for
 * the matching list. All nine inner BaseAdapter classes render their list into the same three-text
 * row layout.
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
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.PriceListDataClass;
import com.fennolor.nkmrecharge.jsnprs.PriceListDataClass.Dth;
import com.fennolor.nkmrecharge.jsnprs.PriceListDataClass.Dthactivation;
import com.fennolor.nkmrecharge.jsnprs.PriceListDataClass.Electricity;
import com.fennolor.nkmrecharge.jsnprs.PriceListDataClass.Gas;
import com.fennolor.nkmrecharge.jsnprs.PriceListDataClass.Insurance;
import com.fennolor.nkmrecharge.jsnprs.PriceListDataClass.Landline;
import com.fennolor.nkmrecharge.jsnprs.PriceListDataClass.Mobilepostpaid;
import com.fennolor.nkmrecharge.jsnprs.PriceListDataClass.Mobileprepaid;
import com.fennolor.nkmrecharge.jsnprs.PriceListDataClass.Moneytransfer;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;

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

public class pricelist extends ActionBarActivity 
{
	/**
	 * suid, utype, deviceid and token are read from shared preferences in onCreate and sent as the
	 * four form fields of the price-list request; suid and utype fall back to null when missing,
	 * the other two to an empty string.
	 */
	String suid,sname,deviceid, utype, seffective, token;
	/**
	 * Index into segments of the segment currently shown. It starts at 0 to match the initial
	 * label and the Mobile Prepaid adapter set in onPostExecute, and the button handlers keep it
	 * within 0..8.
	 */
	int i = 0;
	String baseurl, result;
	/**
	 * The array order is the navigation order. Index 0 must stay Mobile Prepaid because
	 * onPostExecute always starts there, and the handlers hard-code 8 as the last index, so adding
	 * or removing an entry means changing those bounds too.
	 */
	static String[] segments ={"Mobile Prepaid","DTH","Landline","Gas","Electricity","Insurance","Mobile Postpaid","Payment Transfer","DTH Activation"};
	Boolean isInternetPresent = false;
	ConnectionDetectorDealer cd;
	Button bterms;
	ListView lv;
	/**
	 * One adapter field per segment; each is rebuilt from its list every time that segment is
	 * shown, so none is reused between visits.
	 */
	private PostAdapterMobileprepaid postAdapterMobileprepaid;
	private PostAdapterPrimDth postAdapterPrimDth;
	private PostAdapterPrimDthactivation postAdapterPrimDthactivation;
	private PostAdapterPrimLandline postAdapterPrimLandline;
	private PostAdapterPrimGas postAdapterPrimGas;
	private PostAdapterPrimElectricity postAdapterPrimElectricity;
	private PostAdapterPrimInsurance postAdapterPrimInsurance;
	private PostAdapterPrimMobilepostpaid postAdapterPrimMobilepostpaid;
	private PostAdapterPrimMoneytransfer postAdapterPrimMoneytransfer;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of GetPriceList, or in onDestroy if
	 * the screen goes first.
	 */
	ProgressDialog dialog = null;
	BaseUrl bu ;	
	List<NameValuePair> nameValuePairs;
    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    ImageButton dlnext, dlprev;
    TextView tseg;
    StringBuffer buffer;
	/**
	 * These nine lists are filled by doInBackground from the parsed reply and read later on the UI
	 * thread by onPostExecute and the button handlers. Any of them is still null if the request or
	 * the parse threw before it was assigned.
	 */
	List<Mobileprepaid> mobileprepaidlist;
	List<Dth> dthlist;
	List<Dthactivation> dthactlist;
	List<Landline> landlinelist;
	List<Gas> gaslist;
	List<Electricity> electricitylist;
	List<Insurance> insurancelist;
	List<Mobilepostpaid> mobilepostpaidlist;
	List<Moneytransfer> moneytransferlist;
	String responses;
	/**
	 * Kept in a field so the OK button's listener can dismiss the same dialog instance that was
	 * shown.
	 */
	NiftyDialogBuilder dialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations suppresses the activity transition animation.
		overridePendingTransition(0, 0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		setContentView(R.layout.pricelistsviewpager);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html.fromHtml("<font color='#4f6273'>Price List</font>"));
		// This file is where the stored mobile number, user type, name,
		// device id and token are read from.
		SharedPreferences pref = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
		suid = pref.getString("mobile1", null);
		utype = pref.getString("usertype", null);
		sname = pref.getString("name", "");
		deviceid = pref.getString("deviceid", "");
		token = pref.getString("token", "");
		bterms = (Button) findViewById(R.id.dlterms);
		lv = (ListView) findViewById(R.id.listpricelist);
		dlnext = (ImageButton) findViewById(R.id.dlnext);
		dlprev = (ImageButton) findViewById(R.id.dlprev);
		tseg = (TextView) findViewById(R.id.textsegment);
		bu = new BaseUrl();
		baseurl = bu.getBase_urllink();
		// The label is set to segments[0] before any data exists, because the list itself is only
		// filled once the fetch completes.
		tseg.setText(segments[i]);
		cd = new ConnectionDetectorDealer(getApplicationContext());		
		// The fetch runs only when a connection is reported. Otherwise a centred toast is shown
		// and the list stays empty. The next and previous buttons then never get listeners, since
		// those are attached only in onPostExecute.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) 
		{
			new GetPriceList().execute();
		}
		else
		{
			Toast toast= Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);  
			toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 0, 0);  
			toast.show();
		}
		// The terms dialog does not depend on the fetch and works offline. Because
		// isCancelableOnTouchOutside is false, only the OK button closes it.
		bterms.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialogBuilder = NiftyDialogBuilder.getInstance(pricelist.this);
				dialogBuilder
				.withTitle("Terms & Conditions")
				.withTitleColor("#ffffff")
				.withDividerColor("#11000000")
				.withMessage("The Prices are Informative and may be Subject to Change without any Prior Notice.")
				.withMessageColor("#4e4e4e") .isCancelableOnTouchOutside(false)
				.withDuration(700)
				.withEffect(Effectstype.Fliph)
				.withButton1Text("OK")
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{ dialogBuilder.dismiss();  }
				})
				.show();       
			}
		});	
	}

	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought forward and
	 * the activities above it are cleared. This activity is then finished as well. The home arrow
	 * simply finishes this activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case R.id.action_settings:
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		case android.R.id.home:
			finish();
			return true;	
		default:
			return super.onOptionsItemSelected(item);
		}	
	}
	/**
	 * The network work runs in doInBackground and the UI setup in onPostExecute on the main
	 * thread, after the background step ends. doInBackground returns null, or the failure text if
	 * the request failed, so results reach the UI only through the activity's fields.
	 */
	private class GetPriceList extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			super.onPreExecute();		
			// This is an indeterminate spinner. Since it can be cancelled by touching outside, the
			// user may hide it while the request continues in the background.
			dialog = ProgressDialog.show(pricelist.this, "", "Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
		}
		protected String doInBackground(String... numbers) 
		{
			try 
			{
				httpclient = new DefaultHttpClient();
				// The endpoint is baseurl followed by the plist string resource. The four form
				// field names are also string resources, so the shape of the request is defined in
				// resources rather than here.
				httppost = new HttpPost(baseurl+getResources().getString(R.string.plist));
				nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid),suid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype),utype));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid),deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn),token));
				// The name-value pairs are sent as a URL-encoded form body in the POST.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);
				// get response from server
				InputStream inputStream = response.getEntity().getContent();
				// convert inputstream to string
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"),8);
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = bufferedReader.readLine()) != null)
				{
					stringBuilder.append(line + "\n");
				}
				// The regex deletes every run from '<' to the next '>'. For example,
				// "<p>{\"a\":1}</p>" becomes {"a":1}. It also removes any such run inside JSON
				// string values, so angle-bracket text in the data never reaches Gson.
				result = stringBuilder.toString().replaceAll("\\<[^>]*>", "");
				
		    	Gson gSon = new Gson();
		        // Gson maps the cleaned text onto PriceListDataClass. A parse error throws and
		        // lands in the catch below, leaving these fields unassigned.
		        PriceListDataClass pldc = gSon.fromJson(result, PriceListDataClass.class);
		        mobileprepaidlist=pldc.getMobileprepaid();
		        dthlist=pldc.getDth();
		        dthactlist=pldc.getDthactivation();
		        landlinelist=pldc.getLandline();
		        gaslist=pldc.getGas();
		        electricitylist=pldc.getElectricity();
		        insurancelist=pldc.getInsurance();
		        mobilepostpaidlist=pldc.getMobilepostpaid();
		        moneytransferlist=pldc.getMoneytransfer();
		        seffective=pldc.getEffective_from();
			} 
			catch (Exception e) 
			{ return getResources().getString(R.string.reqfail); }  return null;
		}
		protected void onPostExecute(String result) 
		{
			// The spinner is dismissed first so it closes even if the adapter setup below throws;
			// onDestroy has already closed the dialog of a screen that is gone.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A failed fetch is said; the list stays empty and the buttons get no listeners.
			if (result != null) {
				Toast toast= Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			try {
				// The view always starts on Mobile Prepaid, matching i == 0. If mobileprepaidlist
				// is null, getCount throws when the ListView queries the adapter, and the outer
				// catch then skips attaching both button listeners.
				postAdapterMobileprepaid = new PostAdapterMobileprepaid(pricelist.this, mobileprepaidlist);
				lv.setAdapter(postAdapterMobileprepaid);
				// Navigation listeners exist only after a completed fetch, so the buttons do
				// nothing while the request is pending.
				dlnext.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						try 
						{
						     // 8 is the last index of segments. For example, from i = 7 (Payment
						     // Transfer) one press gives i = 8 and shows DTH Activation; further
						     // presses change nothing.
						     if(i<8)
						     {
						    	i = i + 1;
								tseg.setText(segments[i]);
								// Branches match on the segment name rather than the index, so
								// reordering segments needs no change here. Every name must still
								// have a branch spelled the same (case is ignored), otherwise the
								// label changes while the old adapter stays.
								if (segments[i].equalsIgnoreCase("Mobile Prepaid")) {	
									// The old adapter is detached, then a new one is built over
									// the current list for the chosen segment.
									lv.setAdapter(null);
									postAdapterMobileprepaid = new PostAdapterMobileprepaid(pricelist.this, mobileprepaidlist);
									lv.setAdapter(postAdapterMobileprepaid);
								}	
								else if (segments[i].equalsIgnoreCase("DTH")) {	
									lv.setAdapter(null);
									postAdapterPrimDth = new PostAdapterPrimDth(pricelist.this, dthlist);
									lv.setAdapter(postAdapterPrimDth);
								}	else if (segments[i].equalsIgnoreCase("DTH Activation")) {	
									lv.setAdapter(null);
									postAdapterPrimDthactivation = new PostAdapterPrimDthactivation(pricelist.this, dthactlist);
									lv.setAdapter(postAdapterPrimDthactivation);
								}	else if (segments[i].equalsIgnoreCase("Landline")) {	
									lv.setAdapter(null);
									postAdapterPrimLandline = new PostAdapterPrimLandline(pricelist.this, landlinelist);
									lv.setAdapter(postAdapterPrimLandline);
								}else if (segments[i].equalsIgnoreCase("Gas")) {	
									lv.setAdapter(null);
									postAdapterPrimGas = new PostAdapterPrimGas(pricelist.this, gaslist);
									lv.setAdapter(postAdapterPrimGas);
								}
								else if (segments[i].equalsIgnoreCase("Electricity")) {	
									lv.setAdapter(null);
									postAdapterPrimElectricity = new PostAdapterPrimElectricity(pricelist.this, electricitylist);
									lv.setAdapter(postAdapterPrimElectricity);
								}
								else if (segments[i].equalsIgnoreCase("Insurance")) {	
									lv.setAdapter(null);
									postAdapterPrimInsurance = new PostAdapterPrimInsurance(pricelist.this, insurancelist);
									lv.setAdapter(postAdapterPrimInsurance);
								}
								else if (segments[i].equalsIgnoreCase("Mobile Postpaid")) {	
									lv.setAdapter(null);
									postAdapterPrimMobilepostpaid = new PostAdapterPrimMobilepostpaid(pricelist.this, mobilepostpaidlist);
									lv.setAdapter(postAdapterPrimMobilepostpaid);
								}
								else if (segments[i].equalsIgnoreCase("Payment Transfer")) {	
									lv.setAdapter(null);
									postAdapterPrimMoneytransfer = new PostAdapterPrimMoneytransfer(pricelist.this, moneytransferlist);
									lv.setAdapter(postAdapterPrimMoneytransfer);
								} 
						      }
							} 
						catch (Exception e)
						{ }		
					}});
			
				    // This mirrors the next handler, stepping i down instead of up.
				    dlprev.setOnClickListener(new OnClickListener()
				{
			          public void onClick(View v)
			          {
							try 
							{
							  // 0 is the lower bound. For example, from i = 1 (DTH) one press
							  // gives i = 0 and shows Mobile Prepaid; at 0 the press is ignored.
							  if(i >0)
							    {						
						    	i = i-1;
								tseg.setText(segments[i]);
								// The same name-to-list mapping as the next handler; a segment
								// added there must be added here too, or moving backwards onto it
								// leaves the old list showing.
								if (segments[i].equalsIgnoreCase("Mobile Prepaid")) {	
									lv.setAdapter(null);
									postAdapterMobileprepaid = new PostAdapterMobileprepaid(pricelist.this, mobileprepaidlist);
									lv.setAdapter(postAdapterMobileprepaid);
								}	
								else if (segments[i].equalsIgnoreCase("DTH")) {	
									lv.setAdapter(null);
									postAdapterPrimDth = new PostAdapterPrimDth(pricelist.this, dthlist);
									lv.setAdapter(postAdapterPrimDth);
								}	else if (segments[i].equalsIgnoreCase("DTH Activation")) {	
									lv.setAdapter(null);
									postAdapterPrimDthactivation = new PostAdapterPrimDthactivation(pricelist.this, dthactlist);
									lv.setAdapter(postAdapterPrimDthactivation);
								}	else if (segments[i].equalsIgnoreCase("Landline")) {	
									lv.setAdapter(null);
									postAdapterPrimLandline = new PostAdapterPrimLandline(pricelist.this, landlinelist);
									lv.setAdapter(postAdapterPrimLandline);
								}else if (segments[i].equalsIgnoreCase("Gas")) {	
									lv.setAdapter(null);
									postAdapterPrimGas = new PostAdapterPrimGas(pricelist.this, gaslist);
									lv.setAdapter(postAdapterPrimGas);
								}
								else if (segments[i].equalsIgnoreCase("Electricity")) {	
									lv.setAdapter(null);
									postAdapterPrimElectricity = new PostAdapterPrimElectricity(pricelist.this, electricitylist);
									lv.setAdapter(postAdapterPrimElectricity);
								}
								else if (segments[i].equalsIgnoreCase("Insurance")) {	
									lv.setAdapter(null);
									postAdapterPrimInsurance = new PostAdapterPrimInsurance(pricelist.this, insurancelist);
									lv.setAdapter(postAdapterPrimInsurance);
								}
								else if (segments[i].equalsIgnoreCase("Mobile Postpaid")) {	
									lv.setAdapter(null);
									postAdapterPrimMobilepostpaid = new PostAdapterPrimMobilepostpaid(pricelist.this, mobilepostpaidlist);
									lv.setAdapter(postAdapterPrimMobilepostpaid);
								}
								else if (segments[i].equalsIgnoreCase("Payment Transfer")) {	
									lv.setAdapter(null);
									postAdapterPrimMoneytransfer = new PostAdapterPrimMoneytransfer(pricelist.this, moneytransferlist);
									lv.setAdapter(postAdapterPrimMoneytransfer);
								}
						     } 
							} 
						catch (Exception e)
						{ }
					
					}});		 
			} 
			catch (Exception e) 
			{ }
		}
	}
	
	
	
	/**
	 * Renders the Mobile Prepaid list. It keeps the reference it was given rather than a copy, so
	 * it always reflects that list object.
	 */
	public class PostAdapterMobileprepaid extends BaseAdapter 
	{
		Context context;
		List<Mobileprepaid> postArrayList;
		public PostAdapterMobileprepaid(Context context,
				List<Mobileprepaid> postArrayList) {
			this.context = context;
			this.postArrayList = postArrayList;		
		}
		@Override
		public int getCount() {
			// Reads the size directly, so a null list throws here.
			return postArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return postArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Each row's id is simply its position in the list.
			return position;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// The inflater is fetched from the context on every call, including for recycled rows.
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// Rows follow the view-holder pattern. A row is inflated only when no recycled view is
			// passed in, and its three TextViews are cached in the view's tag. Recycled rows reuse
			// that holder, so all three texts must be set below on every call or a previous row's
			// values would show.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.pricelistcustomlist, parent,false);
				holder = new ViewHolder();
				holder.dashproduct = (TextView) convertView.findViewById(R.id.plprod);
				holder.dashdiscount = (TextView) convertView.findViewById(R.id.pldisc);
				holder.disctype = (TextView) convertView.findViewById(R.id.pldisctype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.dashproduct.setText(postArrayList.get(position).getName());
			// The discount type is shown in parentheses, so a type X displays as "(X)". A null
			// type becomes "(null)" through string concatenation.
			holder.disctype.setText("("+postArrayList.get(position).getDiscountType()+")");
			holder.dashdiscount.setText(postArrayList.get(position).getDiscount_dealer()); 
			return convertView;
		}
		/**
		 * Caches the row's three TextViews so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView dashproduct;
			TextView dashdiscount;
			TextView disctype;
		}
	}
	
	
	/**
	 * Renders the DTH list; it behaves exactly like the Mobile Prepaid adapter, but over Dth
	 * items.
	 */
	public class PostAdapterPrimDth extends BaseAdapter 
	{
		Context context;
		List<Dth> postArrayList;
		public PostAdapterPrimDth(Context context,List<Dth> postArrayList) 
		{
			this.context = context;
			this.postArrayList = postArrayList;		
		}
		@Override
		public int getCount() {
			return postArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return postArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// A recycled row keeps the holder stored in its tag, and all three fields are
			// overwritten below.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.pricelistcustomlist, parent,false);
				holder = new ViewHolder();
				holder.dashproduct = (TextView) convertView.findViewById(R.id.plprod);
				holder.dashdiscount = (TextView) convertView.findViewById(R.id.pldisc);
				holder.disctype = (TextView) convertView.findViewById(R.id.pldisctype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.dashproduct.setText(postArrayList.get(position).getName());
			holder.disctype.setText("("+postArrayList.get(position).getDiscountType()+")");
			holder.dashdiscount.setText(postArrayList.get(position).getDiscount_dealer()); 

			return convertView;
		}
		class ViewHolder {
			TextView dashproduct;
			TextView dashdiscount;
			TextView disctype;
		
		}
	}
	
	/**
	 * Renders the DTH Activation list, shown at index 8; it is the last segment, reachable only by
	 * pressing next.
	 */
	public class PostAdapterPrimDthactivation extends BaseAdapter 
	{
		Context context;
		List<Dthactivation> postArrayList;
		public PostAdapterPrimDthactivation(Context context,List<Dthactivation> postArrayList) 
		{			
			this.context = context;
			this.postArrayList = postArrayList;		
		}
		@Override
		public int getCount() {
			return postArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return postArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.pricelistcustomlist, parent,false);
				holder = new ViewHolder();
				holder.dashproduct = (TextView) convertView.findViewById(R.id.plprod);
				holder.dashdiscount = (TextView) convertView.findViewById(R.id.pldisc);
				holder.disctype = (TextView) convertView.findViewById(R.id.pldisctype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Same three fields as the other adapters: name, the type in parentheses, then the
			// dealer discount.
			holder.dashproduct.setText(postArrayList.get(position).getName());
			holder.disctype.setText("("+postArrayList.get(position).getDiscountType()+")");
			holder.dashdiscount.setText(postArrayList.get(position).getDiscount_dealer()); 
			return convertView;
		}
		class ViewHolder {
			TextView dashproduct;
			TextView dashdiscount;
			TextView disctype;	
		}
	}
	
	
	/**
	 * Renders the Landline list with the shared row layout.
	 */
	public class PostAdapterPrimLandline extends BaseAdapter 
	{
		Context context;
		List<Landline> postArrayList;
		public PostAdapterPrimLandline(Context context,List<Landline> postArrayList) 
		{			
			this.context = context;
			this.postArrayList = postArrayList;		
		}
		@Override
		public int getCount() {
			return postArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return postArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// Inflation happens only for new rows; recycled ones reuse the cached holder.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.pricelistcustomlist, parent,false);
				holder = new ViewHolder();
				holder.dashproduct = (TextView) convertView.findViewById(R.id.plprod);
				holder.dashdiscount = (TextView) convertView.findViewById(R.id.pldisc);
				holder.disctype = (TextView) convertView.findViewById(R.id.pldisctype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.dashproduct.setText(postArrayList.get(position).getName());
			holder.disctype.setText("("+postArrayList.get(position).getDiscountType()+")");
			holder.dashdiscount.setText(postArrayList.get(position).getDiscount_dealer()); 

			return convertView;
		}
		class ViewHolder {
			TextView dashproduct;
			TextView dashdiscount;
			TextView disctype;
			
		}
	}
	
	
	/**
	 * Renders the Gas list with the shared row layout.
	 */
	public class PostAdapterPrimGas extends BaseAdapter 
	{
		Context context;
		List<Gas> postArrayList;
		public PostAdapterPrimGas(Context context,
				List<Gas> postArrayList) {
			this.context = context;
			this.postArrayList = postArrayList;		
		}
		@Override
		public int getCount() {
			return postArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return postArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.pricelistcustomlist, parent,false);
				holder = new ViewHolder();
				holder.dashproduct = (TextView) convertView.findViewById(R.id.plprod);
				holder.dashdiscount = (TextView) convertView.findViewById(R.id.pldisc);
				holder.disctype = (TextView) convertView.findViewById(R.id.pldisctype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Each getter is read per call, so changes to the list object show after the ListView
			// redraws.
			holder.dashproduct.setText(postArrayList.get(position).getName());
			holder.disctype.setText("("+postArrayList.get(position).getDiscountType()+")");
			holder.dashdiscount.setText(postArrayList.get(position).getDiscount_dealer()); 

			return convertView;
		}
		class ViewHolder {
			TextView dashproduct;
			TextView dashdiscount;
			TextView disctype;
			
		}
	}
	
	/**
	 * Renders the Electricity list with the shared row layout.
	 */
	public class PostAdapterPrimElectricity extends BaseAdapter 
	{
		Context context;
		List<Electricity> postArrayList;
		public PostAdapterPrimElectricity(Context context,
				List<Electricity> postArrayList) {
			this.context = context;
			this.postArrayList = postArrayList;		
		}
		@Override
		public int getCount() {
			return postArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return postArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.pricelistcustomlist, parent,false);
				holder = new ViewHolder();
				holder.dashproduct = (TextView) convertView.findViewById(R.id.plprod);
				holder.dashdiscount = (TextView) convertView.findViewById(R.id.pldisc);
				holder.disctype = (TextView) convertView.findViewById(R.id.pldisctype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// All three texts are set on every call so recycled rows never keep stale values.
			holder.dashproduct.setText(postArrayList.get(position).getName());
			holder.disctype.setText("("+postArrayList.get(position).getDiscountType()+")");
			holder.dashdiscount.setText(postArrayList.get(position).getDiscount_dealer());
			return convertView;
		}
		class ViewHolder {
			TextView dashproduct;
			TextView dashdiscount;
			TextView disctype;
			
		}
	}
	
	/**
	 * Renders the Insurance list with the shared row layout.
	 */
	public class PostAdapterPrimInsurance extends BaseAdapter 
	{
		Context context;
		List<Insurance> postArrayList;
		public PostAdapterPrimInsurance(Context context,
				List<Insurance> postArrayList) {
			this.context = context;
			this.postArrayList = postArrayList;		
		}
		@Override
		public int getCount() {
			return postArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return postArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.pricelistcustomlist, parent,false);
				holder = new ViewHolder();
				holder.dashproduct = (TextView) convertView.findViewById(R.id.plprod);
				holder.dashdiscount = (TextView) convertView.findViewById(R.id.pldisc);
				holder.disctype = (TextView) convertView.findViewById(R.id.pldisctype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row fields are filled in the same order as in the other adapters.
			holder.dashproduct.setText(postArrayList.get(position).getName());
			holder.disctype.setText("("+postArrayList.get(position).getDiscountType()+")");
			holder.dashdiscount.setText(postArrayList.get(position).getDiscount_dealer());
			return convertView;
		}
		class ViewHolder {
			TextView dashproduct;
			TextView dashdiscount;
			TextView disctype;
			
		}
	}
	
	/**
	 * Renders the Mobile Postpaid list with the shared row layout.
	 */
	public class PostAdapterPrimMobilepostpaid extends BaseAdapter 
	{
		Context context;
		List<Mobilepostpaid> postArrayList;
		public PostAdapterPrimMobilepostpaid(Context context,List<Mobilepostpaid> postArrayList) 
		{	
			this.context = context;
			this.postArrayList = postArrayList;		
		}
		@Override
		public int getCount() {
			return postArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return postArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.pricelistcustomlist, parent,false);
				holder = new ViewHolder();
				holder.dashproduct = (TextView) convertView.findViewById(R.id.plprod);
				holder.dashdiscount = (TextView) convertView.findViewById(R.id.pldisc);
				holder.disctype = (TextView) convertView.findViewById(R.id.pldisctype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			

			// Name, bracketed discount type and dealer discount are written to the cached views.
			holder.dashproduct.setText(postArrayList.get(position).getName());
			holder.disctype.setText("("+postArrayList.get(position).getDiscountType()+")");
			holder.dashdiscount.setText(postArrayList.get(position).getDiscount_dealer()); 

			return convertView;
		}
		class ViewHolder {
			TextView dashproduct;
			TextView dashdiscount;
			TextView disctype;
			
		}
	}
	
	
	/**
	 * Renders the list labelled Payment Transfer, which is backed by moneytransferlist.
	 */
	public class PostAdapterPrimMoneytransfer extends BaseAdapter 
	{
		Context context;
		List<Moneytransfer> postArrayList;
		public PostAdapterPrimMoneytransfer(Context context,
				List<Moneytransfer> postArrayList) {
			this.context = context;
			this.postArrayList = postArrayList;		
		}
		@Override
		public int getCount() {
			return postArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return postArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.pricelistcustomlist, parent,false);
				holder = new ViewHolder();
				holder.dashproduct = (TextView) convertView.findViewById(R.id.plprod);
				holder.dashdiscount = (TextView) convertView.findViewById(R.id.pldisc);
				holder.disctype = (TextView) convertView.findViewById(R.id.pldisctype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The same row filling as the other adapters, here over Moneytransfer items.
			holder.dashproduct.setText(postArrayList.get(position).getName());
			holder.disctype.setText("("+postArrayList.get(position).getDiscountType()+")");
			holder.dashdiscount.setText(postArrayList.get(position).getDiscount_dealer());
			return convertView;
		}
		class ViewHolder {
			TextView dashproduct;
			TextView dashdiscount;
			TextView disctype;
		
		}
	}

	/**
	 * Back simply finishes this activity, ending the price-list screen.
	 */
	@Override
	public void onBackPressed() {   
		finish();
	}
	
}
