/*
 * Lets a logged-in dealer or distributor send a balance (fund) request to the server and shows the
 * server's reply. onCreate reads the user id, user type, device id and token from the
 * "nkmrecharge" preferences, and for distributors starts GetBankDis to load a bank list into a
 * picker; dealers type the bank name instead. Payment mode and bank are chosen from two lists
 * sharing one sliding panel, and the chosen mode decides which bank, branch and cheque/transaction
 * rows are shown. Submit checks the visible fields in order, then SendPrimReq posts the form,
 * shows the raw reply in a dialog and clears the inputs, or, when the post failed, says so and
 * keeps them.
 */
package com.fennolor.nkmrecharge;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.BankDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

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

/**
 * The activity fields double as shared state between the UI listeners and the two background
 * tasks: the listeners write pay, sbankname and swallettype, and SendPrimReq reads them together
 * with the visibility of the form rows.
 */
public class SendFundReq extends ActionBarActivity {

	private SlidingUpPanelLayout mLayout;
	TextView name;
	BankAdapter postAdapter;
	ListView lvpaymode, lvbank;
	LinearLayout linbranchname, linbankname, checklinid;
	EditText paymode, ebranchname, echeckid, ebankname, eremarks,
			eamntrefill, bankspin;
	Button primadd, breset;
	/**
	 * pay holds the payment mode string exactly as listed in the Payment_Mode array, and sbankname
	 * holds the bank name last tapped in the bank list; both are only set by list taps, so they
	 * keep their old values after a reset.
	 */
	String pay, sbankname;
	ProgressDialog dialog = null;
	Boolean isInternetPresent = false;
	
	long diffDays = 0;
	BaseUrl bu;
	String baseurl, suid, ssname, utype, deviceid, token,swallettype;
	long diff;
	public static final String MyPREFERENCES = "PrimBalReq";

	// sets up the key/ value pairs for stored values
	public static final String BranchName = "nameKey";
	public static final String remarks = "emailKey";
	public static final String Amount = "phoneKey";
	public static final String Bankname = "bankname";
	HttpResponse response;
	HttpClient httpclient;
	HttpPost httppost;
	List<NameValuePair> nameValuePairs;
	String responseString;
	String result;

	StringBuffer buffer;

	ConnectionDetectorDealer cd;
	SharedPreferences sharedpreferences;

	/**
	 * Filled by GetBankDis from the parsed server reply and handed to BankAdapter; it stays
	 * null until a fetch succeeds.
	 */
	List<BankDataClass.Banks> rechlist;

	RadioButton pmy, pmn, rb;
	RadioGroup rd;

	// Dialog
	NiftyDialogBuilder dialogBuilder;
	
	// Date Dialog
	private DatePickerDialog fromDatePickerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Disable Keyboard Auto Loading
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Disable Activity Animation
		overridePendingTransition(0, 0);

		// for custom font
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF",
				"fonts/Roboto-Light.ttf");

		// The layout must be set before any findViewById call below, otherwise every view lookup
		// returns null.
		setContentView(R.layout.sendfundreq);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.back1);
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html.fromHtml("<font color='#4f6273'>Balance Request</font>"));

		primadd = (Button) findViewById(R.id.primreqadddealer);
		breset = (Button) findViewById(R.id.primreqcanceldealer);
		ebranchname = (EditText) findViewById(R.id.branchnamedealer);
		echeckid = (EditText) findViewById(R.id.echeckdddealer);
		eremarks = (EditText) findViewById(R.id.eremarksdealer);
		ebankname = (EditText) findViewById(R.id.bankname);
		paymode = (EditText) findViewById(R.id.spinnerpaymodedealer);
		checklinid = (LinearLayout) findViewById(R.id.checklinid);
		eamntrefill = (EditText) findViewById(R.id.primamnthrefill);
		linbranchname = (LinearLayout) findViewById(R.id.linbranchname);
		linbankname = (LinearLayout) findViewById(R.id.linbankname);
		bankspin = (EditText) findViewById(R.id.SpinnerPrimbankname);
		lvbank = (ListView) findViewById(R.id.listprimbank);
		
		// Radio Buttons
		rd = (RadioGroup)findViewById(R.id.radioGroupPrimreq);
		pmy = (RadioButton)findViewById(R.id.radiopmy);
		pmn = (RadioButton)findViewById(R.id.radiopmn);
		
		//set Default selection
		if(pmy.isChecked())
		{
			// Only covers the radio button that the layout already checks; from here on the two
			// listeners below keep swallettype in step with the group, "normal" for pmy and
			// "express" for pmn.
			swallettype = "normal";
		}
		
		pmy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					swallettype = "normal";
				}
				
			}
		});
		pmn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					swallettype = "express";
				}
			}
		});

		bu = new BaseUrl();
		// Every request URL below is this base plus a path taken from string resources.
		baseurl = bu.getBase_urllink();

		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutprimpaymode);
		name = (TextView) findViewById(R.id.nameprimpaymode);
		lvpaymode = (ListView) findViewById(R.id.listprimpaymode);
		// The panel starts hidden and opens only when the payment mode or bank field is tapped;
		// the anchor point of 0.6 is where those taps leave it.
		mLayout.setPanelState(PanelState.HIDDEN);
		mLayout.setAnchorPoint(0.6f);

		cd = new ConnectionDetectorDealer(getApplicationContext());
		sharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);

		// Reads the session values that both server calls send; suid and utype default to null
		// when absent, deviceid and token to an empty string.
		final SharedPreferences shref = getApplicationContext()
				.getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);

		// get user detail from shared preference
		suid = shref.getString("mobile1", null);
		utype = shref.getString("usertype", null);
		deviceid = shref.getString("deviceid", "");
		token = shref.getString("token", ""); 

		// With no connection neither branch runs, so the bank list is never fetched and the bank
		// field keeps its layout visibility. Distributors get the bank list from the server, while
		// dealers get the free-text bank field right away.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			if (utype.equalsIgnoreCase("distributor")) {
				new GetBankDis().execute();
			} else if (utype.equalsIgnoreCase("dealer")) {
				ebankname.setVisibility(View.VISIBLE);
				bankspin.setVisibility(View.GONE);
			}
		}

		mLayout.addPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}

			@Override
			public void onPanelStateChanged(View panel,
					PanelState previousState, PanelState newState) {

			}

		});

		// Tapping the dimmed area outside the panel, or its header text below, closes the panel
		// without picking anything.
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

		// The payment mode field acts as a button: it shows the mode list, hides the bank list in
		// the same panel, retitles the header and anchors the panel. The keyboard is hidden so it
		// does not cover the list.
		paymode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvpaymode.setVisibility(View.VISIBLE);
				lvbank.setVisibility(View.GONE);
				name.setText("Select Payment Mode");
				mLayout.setPanelState(PanelState.ANCHORED);

				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});

		// Same pattern as the payment mode field, but shows the bank list that GetBankDis filled;
		// if no adapter was set, the panel opens on an empty list.
		bankspin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvbank.setVisibility(View.VISIBLE);
				lvpaymode.setVisibility(View.GONE);
				name.setText("Select Bank");
				mLayout.setPanelState(PanelState.ANCHORED);

				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});

		primadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View view1 = getCurrentFocus();
				if (view1 != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
				}

				// Checks run in a fixed order and stop at the first failure, which shows a centred
				// toast and moves the user to that field. Bank, branch and cheque checks apply
				// only when their rows are visible, so a mode such as cash skips the cheque check.
				// Remarks are never required. Only when every check passes does the request task
				// start.
				if (paymode.getText().toString().length() <= 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Select Payment Mode..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					paymode.performClick();
				} else if(swallettype.length() <= 0){
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Select Wallet Type..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if (linbankname.getVisibility() == View.VISIBLE
						&& bankspin.getVisibility() == View.VISIBLE
						&& bankspin.getText().toString().length() <= 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Select Bank..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					bankspin.performClick();
				} else if (linbankname.getVisibility() == View.VISIBLE
						&& ebankname.getVisibility() == View.VISIBLE
						&& ebankname.getText().toString().length() <= 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Enter Bank..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					ebankname.requestFocus();
				} else if (linbranchname.getVisibility() == View.VISIBLE
						&& ebranchname.getText().toString().length() <= 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Enter Branch Name..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					ebranchname.requestFocus();
				} else if (checklinid.getVisibility() == View.VISIBLE
						&& echeckid.getText().toString().length() <= 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Enter Check Id or Transaction Id..!",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					echeckid.requestFocus();
				} else if (eamntrefill.getText().toString().length() <= 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Enter Refill Amount..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					eamntrefill.requestFocus();
				} else {
					// Runs the post on a background thread; the form is cleared when the reply
					// comes.
					new SendPrimReq().execute();
				}

			}

		});

		// Mode Data Set on List View
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.Payment_Mode, android.R.layout.simple_list_item_1);

		// Bind data to the ListView
		lvpaymode.setAdapter(adapter);

		// Reads the same string array resource that feeds the adapter, so the tapped position maps
		// straight to the displayed mode text.
		lvpaymode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String[] items = getResources()
						.getStringArray(R.array.Payment_Mode);
				pay = items[position];
				paymode.setText(pay);

				// payment mode condition
				if (pay.equalsIgnoreCase("cash")) {
					// Cash needs no cheque or transaction number, so that row is hidden; every
					// other mode shows it.
					checklinid.setVisibility(View.GONE);
				} else {
					checklinid.setVisibility(View.VISIBLE);
				}

				if (!pay.equalsIgnoreCase("Credit_Balance")
						|| !pay.equalsIgnoreCase("other")
						|| !pay.equalsIgnoreCase("NEFT") 
						|| !pay.equalsIgnoreCase("RTGS")
						|| !pay.equalsIgnoreCase("Bank_Transfer")) {
					// Order matters here: the bank and branch rows are shown first and the checks
					// below then hide rows for particular modes. For example, picking RTGS keeps
					// the bank and cheque/transaction rows but hides the branch row, while "other"
					// or Credit_Balance hides all three.
					linbranchname.setVisibility(View.VISIBLE);
					linbankname.setVisibility(View.VISIBLE);
				}

				if (pay.equalsIgnoreCase("other")) {
					linbranchname.setVisibility(View.GONE);
					linbankname.setVisibility(View.GONE);
					checklinid.setVisibility(View.GONE);
				}

				if (pay.equalsIgnoreCase("Credit_Balance")) {
					linbranchname.setVisibility(View.GONE);
					linbankname.setVisibility(View.GONE);
					checklinid.setVisibility(View.GONE);
				}

				// NEFT, RTGS and Bank_Transfer need a bank but no branch, which matches
				// SendPrimReq sending "null" as the branch for these modes.
				if (pay.equalsIgnoreCase("RTGS")) {
					linbranchname.setVisibility(View.GONE);
				}

				if (pay.equalsIgnoreCase("NEFT")) {
					linbranchname.setVisibility(View.GONE);
				}
				if (pay.equalsIgnoreCase("Bank_Transfer")) {
					linbranchname.setVisibility(View.GONE);
				}

				// Closing the panel after a pick returns the user to the form.
				if (mLayout != null
						&& mLayout.getPanelState() != PanelState.HIDDEN) {
					mLayout.setPanelState(PanelState.HIDDEN);
				}
			}
		});

		// Reset clears the text inputs only; the chosen mode in pay, the row visibility, the
		// picked bank in sbankname and the wallet radio choice stay as they were.
		breset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ebranchname.setText("");
				ebankname.setText("");
				eremarks.setText("");
				paymode.setText("");
				bankspin.setText("");
				if (checklinid.getVisibility() == View.VISIBLE) {
					echeckid.setText("");
				}
				eamntrefill.setText("");
				eremarks.clearFocus();
				eamntrefill.clearFocus();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The settings item simply closes the screen; the home arrow first closes an open panel and
	 * only finishes the activity when the panel is already hidden.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_settings:

			finish();
			return true;

		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			if (mLayout.getPanelState() != PanelState.HIDDEN) {
				mLayout.setPanelState(PanelState.HIDDEN);
			} else {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back works like the home arrow: one press closes an open list panel, the next leaves the
	 * screen.
	 */
	@Override
	public void onBackPressed() {

		if (mLayout.getPanelState() != PanelState.HIDDEN) {
			mLayout.setPanelState(PanelState.HIDDEN);
		} else {
			finish();
		}
		return;
	}

	/**
	 * A request still running when the screen goes must not leave its dialog on a gone window.
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Adapter for the bank picker list, built only once GetBankDis has loaded a list. Each row
	 * shows the bank name with its account number in brackets underneath.
	 */
	public class BankAdapter extends BaseAdapter {

		Context context;
		List<BankDataClass.Banks> postArrayList;

		public BankAdapter(Context context,
				List<BankDataClass.Banks> postArrayList) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder;

			// Reuses recycled row views through the ViewHolder tag, so the layout is inflated and
			// its views looked up only once per row view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.custom_spinner, parent,
						false);
				holder = new ViewHolder();
				holder.main_text = (TextView) convertView
						.findViewById(R.id.sub_text_seen);
				holder.subtext = (TextView) convertView
						.findViewById(R.id.subacno);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Re-shown on every bind because rows are recycled between banks.
			holder.subtext.setVisibility(View.VISIBLE);
			holder.main_text.setText(postArrayList.get(position)
					.getBank_name());

			// A bank without an account number shows its name only.
			if (postArrayList.get(position).getAccount_no() != null
					&& postArrayList.get(position).getAccount_no() != ""
					&& !postArrayList.get(position)
							.getAccount_no().equalsIgnoreCase("")
					&& postArrayList.get(position).getAccount_no()
							.length() > 1) {
				holder.subtext
						.setText("("
								+ postArrayList
										.get(position)
										.getAccount_no() + ")");
			} else {
				holder.subtext.setVisibility(View.GONE);
			}

			// Each bound row sets the list's click listener again; it always reads this adapter's
			// postArrayList, so a tapped position picks that bank, stores its name in sbankname
			// for SendPrimReq and closes the panel.
			lvbank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					sbankname = postArrayList.get(position)
							.getBank_name();
					bankspin.setText(sbankname);

					if (mLayout != null
							&& mLayout.getPanelState() != PanelState.HIDDEN) {
						mLayout.setPanelState(PanelState.HIDDEN);
					}

				}
			});

			return convertView;
		}

		/**
		 * Caches the two text views of a row so getView does not look them up again on reuse.
		 */
		class ViewHolder {
			TextView main_text, subtext;
		}
	}

	// Get Bank Details from Server
	private class GetBankDis extends AsyncTask<String, Void, BaseAdapter> {

		/**
		 * Both tasks store their progress dialog in the shared dialog field, which onPostExecute
		 * dismisses if it is still showing; a tap outside, or onDestroy, also dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(SendFundReq.this, "",
					"Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
		}

		@Override
		protected BaseAdapter doInBackground(String... args) {
			try {

				 // Posts four form fields (user id, user type, device id and token) to the bank
				 // list path and reads the whole reply body as UTF-8, line by line.
				 httpclient = new DefaultHttpClient();
				 httppost = new HttpPost(baseurl
						+ getResources().getString(R.string.disb));
				// add your data
				 nameValuePairs = new ArrayList<NameValuePair>(4);

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.chdid), suid));
				
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.utype), utype));
				
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.devid), deviceid));

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.tkn), token));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				 response = httpclient.execute(httppost);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				InputStream inputStream = response.getEntity().getContent();

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"), 8);

				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					sb.append(line + "\n");
				}

				result = sb.toString();

				// Removes every run of text from "<" up to the next ">", so markup around the JSON
				// is dropped before parsing; for example "<pre>{...}</pre>" becomes "{...}".
				result = result.replaceAll("\\<[^>]*>", "");
				// now parse the json to get your type
				BankDataClass bdc = new Gson().fromJson(result,
						BankDataClass.class);
				// The bank list is kept in the activity field rather than returned, and
				// onPostExecute reads it from there.
				rechlist = bdc.getBanks();

			} catch (Exception e) {
				rechlist = null;
			}
			return postAdapter;
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A failed fetch, or a reply without banks, leaves rechlist null: the user is told.
			if (rechlist == null) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			try {
				// Chooses how the bank is entered: dealers always type it, and distributors get
				// the picker only when the server returned at least one bank, otherwise the typed
				// field. If rechlist was never set, the size call throws and the catch leaves both
				// fields as they were.
				if (utype.equalsIgnoreCase("dealer")) {
					ebankname.setVisibility(View.VISIBLE);
					bankspin.setVisibility(View.GONE);
				} else {
					if (rechlist.size() > 0 && utype.equalsIgnoreCase("distributor")) {
						ebankname.setVisibility(View.GONE);
						bankspin.setVisibility(View.VISIBLE);
						postAdapter = new BankAdapter(
								SendFundReq.this, rechlist);
						lvbank.setAdapter(postAdapter);
					} else if (rechlist.size() <= 0 && utype.equalsIgnoreCase("distributor")) {
						ebankname.setVisibility(View.VISIBLE);
						bankspin.setVisibility(View.GONE);
					}

				}
			} catch (Exception e) {
			}
		}
	}

	// Send the fund request to the server and show its reply
	private class SendPrimReq extends AsyncTask<String, Void, String> {

		/**
		 * Shows a blocking progress dialog while the request is sent.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(SendFundReq.this, "",
					"Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				 httpclient = new DefaultHttpClient();
				 // Builds the request form for the create path. Several fields get the literal
				 // text "null" when the chosen mode does not use them, instead of being left out.
				 httppost = new HttpPost(baseurl
						+ getResources().getString(R.string.refcreate));
				// add your data
				 nameValuePairs = new ArrayList<NameValuePair>(12);

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.utype), utype));

				// "other" and Credit_Balance send no bank. Otherwise the bank comes from whichever
				// input is visible: the typed name for dealers or distributors without a list, or
				// sbankname from the picker. If neither is visible, no bank field is added at all.
				if (pay.equalsIgnoreCase("other") || pay.equalsIgnoreCase("credit_Balance")) {
					nameValuePairs.add(new BasicNameValuePair(getResources()
							.getString(R.string.refbid), "null"));
				} else {

					if (ebankname.getVisibility() == View.VISIBLE) {
						nameValuePairs.add(new BasicNameValuePair(getResources()
								.getString(R.string.refbid), ebankname.getText().toString()));
					} else if (bankspin.getVisibility() == View.VISIBLE) {
						nameValuePairs.add(new BasicNameValuePair(getResources()
								.getString(R.string.refbid), sbankname));
					}

				}

				// Branch is sent only for modes that show the branch row; the five modes listed
				// here hide it in the mode list handler.
				if (pay.equalsIgnoreCase("other")
						|| pay.equalsIgnoreCase("credit_Balance")
						|| pay.equalsIgnoreCase("neft") 
						|| pay.equalsIgnoreCase("rtgs")
						|| pay.equalsIgnoreCase("bank_transfer")) {
					nameValuePairs.add(new BasicNameValuePair(getResources()
							.getString(R.string.refbranch), "null"));
				} else {
					nameValuePairs.add(new BasicNameValuePair(getResources()
							.getString(R.string.refbranch), ebranchname
							.getText().toString()));
				}
				// The mode goes out lowercased, so "Bank_Transfer" is sent as "bank_transfer".
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.refpaym), pay.toLowerCase()));

				// Tied to the row's visibility rather than to the mode, so it follows whatever the
				// last mode pick left visible: cash, "other" and Credit_Balance send "null".
				if (checklinid.getVisibility() == View.GONE) {
					nameValuePairs.add(new BasicNameValuePair(getResources()
							.getString(R.string.reftrano), "null"));
				} else {
					nameValuePairs.add(new BasicNameValuePair(getResources()
							.getString(R.string.reftrano), echeckid.getText().toString()));
				}
				
				// Sends the wallet type chosen with the radio buttons, either "normal" or
				// "express".
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.refwallet),swallettype));

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.refre), eremarks.getText().toString()));

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.refamntref), eamntrefill.getText().toString()));

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.devid), deviceid));

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.tkn), token));
				
				// The form is URL-encoded as the POST body; the reply body is then read whole,
				// line by line with a newline added after each, just as GetBankDis does.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				 response = httpclient.execute(httppost);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					sb.append(line + "\n");

				}
				final String result = sb.toString();

				// doInBackground runs off the main thread, so the reply dialog is posted back to
				// the UI thread. The reply body is shown as is, without parsing, so whatever text
				// the server returns becomes the dialog message.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						try {
							// Add Dialog Box
							dialogBuilder = NiftyDialogBuilder
									.getInstance(SendFundReq.this);
							// The dialog cannot be dismissed by a tap outside; only the OK button
							// closes it.
							dialogBuilder.withTitle("Fund Request")
									.withTitleColor("#ffffff")
									.withDividerColor("#11000000")
									.withMessage(result)
									.withMessageColor("#4e4e4e")
									.isCancelableOnTouchOutside(false)
									.withDuration(700)
									.withEffect(Effectstype.Fliph)
									.withButton1Text("OK")
									.setButton1Click(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialogBuilder.dismiss();
										}
									}).show();

						} catch (Exception e) {
						}

					}
				});

			} catch (Exception e) {
				System.out.println("Exception : " + e.getMessage());
				// No reply came: onPostExecute says so and keeps the form.
				return getResources().getString(R.string.reqfail);
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Clears the form after every reply, whether the server accepted the request or not; a
			// failed post keeps it for another try. The cheque field is cleared only if its row is
			// visible, and pay, sbankname and the wallet choice are kept.
			ebranchname.setText("");
			ebankname.setText("");
			eremarks.setText("");
			bankspin.setText("");
			paymode.setText("");
			eremarks.clearFocus();
			
			if (checklinid.getVisibility() == View.VISIBLE) {
				echeckid.setText("");
			}
			
			eamntrefill.setText("");
			eamntrefill.clearFocus();
		}

	}

}
