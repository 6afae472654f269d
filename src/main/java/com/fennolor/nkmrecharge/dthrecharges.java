/*
 * Runs a screen for DTH recharges. The user picks an operator in a sliding panel, fed from the
 * local database, and then a product, which is chosen automatically, shown as radio buttons or
 * listed in the same panel, depending on how many the operator has. The user then enters a VC
 * ID/Sub. Id, an amount and an optional transaction password, and posts them to the server in
 * SendMobReqRecharge. Selection state lives in fields (mobid, sproid, listproducts) that the
 * adapters write and the tasks read. The reply's message is shown in a dialog, and GetMyCustomer
 * then refreshes the host activity's balance view or sends a blocked device to login. GetCustData
 * looks up the subscriber for the entered id under the selected operator.
 */
package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.ContentDataClass;
import com.fennolor.nkmrecharge.jsnprs.CustomerInfoRechDataClass;
import com.fennolor.nkmrecharge.jsnprs.DTHRechargDataClassFirst;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.DatabaseHandler;
import com.fennolor.nkmrecharge.mdl.GPSTracker;
import com.fennolor.nkmrecharge.mdl.MyOperators;
import com.fennolor.nkmrecharge.mdl.MyProducts;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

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
 * The three AsyncTasks and both adapters are inner classes that read and write these fields
 * directly. The HTTP fields (httpclient, httppost, response, nameValuePairs) and result are
 * overwritten by whichever task runs, so they hold no state between requests.
 */
public class dthrecharges extends Fragment {
	DatabaseHandler db;
	ListView lv, lvprod;
	HttpPost httppost;
	StringBuffer buffer;
	HttpResponse response;
	HttpClient httpclient;
	List<NameValuePair> nameValuePairs;
	ProgressDialog dialog = null;
	CheckBox chbox;
	/**
	 * Wallet type read from the notification preferences in onCreateView. It is sent with every
	 * recharge and also filters which products the database returns for an operator.
	 */
	String swallettype = "normal";
	SharedPreferences sharedpreferencesnotification;
	RadioButton chregi;
	RadioGroup rgrpproduct;
	/**
	 * sstatus and smybal carry the recharge reply from doInBackground to onPostExecute. sbal,
	 * sexbal and sblocked are filled by GetMyCustomer, and result is shared by SendMobReqRecharge
	 * and GetMyCustomer.
	 */
	String result, result2,utype, sstatus, sstatus2, usertype, sbal = "",
			sexbal = "", smybal, smybal2, latitude, longitude, sblocked;
	String deviceid;
	/**
	 * Customer fields filled by GetCustData's worker thread and read by its onPostExecute to fill
	 * the details dialog.
	 */
	String scvcid,scname,scmobile,scpackage,scamnt,sclast,scnext,scmessage;
	BaseUrl bu;
	String token, baseurl;
	ImageButton imfindcust;
	ConnectionDetectorDealer cd;
	GPSTracker gps;
	TextView tbal, namesliding;
	List<MyOperators> listoperators;
	List<MyProducts> listproducts;
	PostAdapterProduct postAdapter;
	SharedPreferences sharedpreferencesetting;
	/**
	 * sproid is the selected product id, with empty or null meaning none chosen; submit refuses to
	 * send until it is set. mobid is the selected operator id, used both in the recharge form and
	 * in the customer lookup URL.
	 */
	String sproid, mobid, formattedDate,susetranspass,sendconfirm,sstranspass;
	NiftyDialogBuilder dialogBuilder;
	private TextInputLayout inputmobno,inputconf,inputacno,inputcycle,inputmtranspass;
	EditText emno,econfmno, eamnt, etranspass,mobcompspin,selectproduct,selectcat;
	private PostAdapterMob postAdapterMob;
	private SlidingUpPanelLayout mLayout;
	/**
	 * segment is set to "DTH" in onCreateView before operators are loaded. It selects the operator
	 * and product rows and is sent twice in the recharge form.
	 */
	String srechargeId,segment="";
	Toolbar toolbar;
	ImageView imlogod;
	/**
	 * Label for the id field, set in onCreateView and spliced into the validation toasts, e.g.
	 * "Please Enter VC ID/Sub. Id..!".
	 */
	String snumformat;
	Button bsubmit, bcancel;
	AlertDialog alertD;
	LinearLayout lincheck,linprod,ldob;
	private Effectstype effect;
	/**
	 * Captured once per onResume; it decides which submit listener is installed and is not
	 * refreshed on each tap.
	 */
	Boolean isInternetPresent = false;
	/**
	 * The two preference file names and the keys read from the settings file. Missing keys fall
	 * back to "" for the stored password and to "yes" for both visibility switches.
	 */
	public static final String MyPREFERENCESNotification = "Notificationnkmrecharge";
	public static final String MyPREFERENCESSettings = "DealerSettingsMobi";
	public static final String DEALERID = "dealer_id";
	public static final String TRANSPASS = "transaction_password";
	public static final String CONFVCID = "confirmvcid";
	public static final String USETRANS = "use_trans_password";
	ProgressBar pspin;
	/**
	 * Creates the fragment with no arguments; all setup happens in onCreateView and onResume.
	 */
	public static dthrecharges newInstance() {
		dthrecharges fragment = new dthrecharges();
		return fragment;
	}

	/**
	 * Inflates the layout, reads session values and settings from preferences, and wires the
	 * panel, the back key, the cancel button and the operator list. The submit button is wired
	 * later, in onResume, because its listener depends on connectivity checked there.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.selected_dth_recharge,
				container, false);
		// Must be set before the DTH branch below and before getAllCompany, which both read it.
		segment="DTH";
		sharedpreferencesnotification = getActivity()
				.getSharedPreferences(MyPREFERENCESNotification, Context.MODE_PRIVATE);
		swallettype = sharedpreferencesnotification.getString("wallet_type","normal");
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		bu = new BaseUrl();
		baseurl = bu.getBase_urllink();
		db = new DatabaseHandler(getActivity().getApplicationContext());
		db.getReadableDatabase();
		sharedpreferencesetting = getActivity().getSharedPreferences(MyPREFERENCESSettings,Context.MODE_PRIVATE);
		// The stored transaction password is sent in place of a typed one when the password field
		// is hidden.
		sstranspass = sharedpreferencesetting.getString(TRANSPASS, "");
		sendconfirm = sharedpreferencesetting.getString(CONFVCID, "yes");
		susetranspass = sharedpreferencesetting.getString(USETRANS, "yes");
		SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
		// suid, utype, usertype, deviceid and token identify the session in every request. suid,
		// utype and usertype default to null if the preferences lack them.
		suid = preferences.getString("mobile1", null);
		utype = preferences.getString("usertype", null);
		usertype = preferences.getString("usertype", null);
		deviceid = preferences.getString("deviceid","");
		token = preferences.getString("token","");
		imfindcust = (ImageButton) rootView.findViewById(R.id.imcustinfo2);
		eamnt = (EditText) rootView.findViewById(R.id.mamnt);
		etranspass = (EditText) rootView.findViewById(R.id.mtranspass);
		bsubmit = (Button) rootView.findViewById(R.id.bmrecsubmit);
		bcancel = (Button) rootView.findViewById(R.id.bmreccancel);
		mobcompspin = (EditText) rootView.findViewById(R.id.spinnermobcomp);
		lv = (ListView) rootView.findViewById(R.id.listmob);
		imlogod = (ImageView) rootView.findViewById(R.id.immlogo);
		mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layoutmob);
		// Same view id as mobcompspin, so selectcat and mobcompspin refer to one EditText.
		selectcat = (EditText) rootView.findViewById(R.id.spinnermobcomp);
		namesliding = (TextView) rootView.findViewById(R.id.namemob);
		selectproduct = (EditText) rootView.findViewById(R.id.spinnerselectproduct);
		pspin = (ProgressBar) rootView.findViewById(R.id.progressBarmobile);
		linprod = (LinearLayout) rootView.findViewById(R.id.lindprod);
		lvprod = (ListView) rootView.findViewById(R.id.listprod);
		rgrpproduct = (RadioGroup) rootView.findViewById(R.id.rgrpdprodu);
		inputmobno= (TextInputLayout) rootView.findViewById(R.id.input_layout_mobno);
		inputconf= (TextInputLayout) rootView.findViewById(R.id.input_layout_mobnoconf);
		ldob= (LinearLayout) rootView.findViewById(R.id.lindob);
		inputacno= (TextInputLayout) rootView.findViewById(R.id.input_layout_acno);
		inputcycle= (TextInputLayout) rootView.findViewById(R.id.input_layout_cycle);
		emno = (EditText) rootView.findViewById(R.id.mmobnum);
		econfmno = (EditText) rootView.findViewById(R.id.econfmno);
		lincheck = (LinearLayout) rootView.findViewById(R.id.lincheck);
		chbox = (CheckBox) rootView.findViewById(R.id.chdth);
		// Shows the container of chbox. When chbox is checked, picking an operator starts a
		// customer lookup at once, provided an id has been typed.
		lincheck.setVisibility(View.VISIBLE);
		inputmtranspass = (TextInputLayout) rootView.findViewById(R.id.inputmtranspass);
		Typeface typeface=null;
		typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Light.ttf");
		etranspass.setTypeface(typeface);
		inputmtranspass.setTypeface(typeface);
		// Hides the password field when the setting is "no"; submit then skips the password check
		// and sends the stored password.
		if (susetranspass.equalsIgnoreCase("no")) {
			etranspass.setVisibility(View.GONE);
		} else { etranspass.setVisibility(View.VISIBLE);}
		// When the confirm field is hidden, submit skips the id-match check because that check
		// tests visibility first.
		if (sendconfirm.equalsIgnoreCase("no")) {
			econfmno.setVisibility(View.GONE);
		}else{econfmno.setVisibility(View.VISIBLE);}
		// The root view must hold focus for this key listener to receive the back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// On back press, an open panel is hidden. With the panel already hidden, the host
				// activity is finished and the key is consumed by returning true.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
							mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
							return false;
						} else {
							
							getActivity().finish();
						}
						return true;
					}

				}
				return false;
			}
		});
		// The panel starts hidden; ANCHORED, used by the two pickers, opens it to the 0.5 anchor
		// point of the layout.
		mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
		mLayout.setAnchorPoint(0.5f);
		mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

			}
		});

		//Close Sliding Panel
		mLayout.setFadeOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
			}
		});

		//Close Panel
		namesliding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

			}
		});

		//Category
		mobcompspin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// One panel serves both pickers: opening it for companies shows lv and hides
				// lvprod and sets the panel title. The keyboard is hidden so it does not cover the
				// panel.
				mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
				lv.setVisibility(View.VISIBLE);
				lvprod.setVisibility(View.GONE);
				namesliding.setText("Select Company");
				View view2 = getActivity().getCurrentFocus();
				if (view2 != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
				}
			}
		});

		//Products
		selectproduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Mirror of the company picker: lvprod is shown and lv hidden in the same shared
				// panel.
				mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
				lvprod.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				namesliding.setText("Select Product");
				View view2 = getActivity().getCurrentFocus();
				if (view2 != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
				}
			}
		});
		Gson gson = new Gson();
		// segment was set to "DTH" above, so this branch runs: numeric keyboards, DTH hints and a
		// 25-character cap on both id fields.
		if (segment.equalsIgnoreCase("DTH")) {
			emno.setInputType(InputType.TYPE_CLASS_NUMBER);
			econfmno.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputmobno.setHint("Enter VC ID/Sub. Id");
			inputconf.setHint("Confirm VC ID/Sub. Id");snumformat="VC ID/Sub. Id";
			etranspass.setImeOptions(EditorInfo.IME_ACTION_DONE);
			emno.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
			econfmno.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
		} 
		try{
		// Operators for the segment come from the local database. An exception leaves
		// listoperators null, which the check below turns into an "update data" toast.
		listoperators = db.getAllCompany(segment,"");
			postAdapterMob = new PostAdapterMob(getActivity(), listoperators);
		lv.setAdapter(postAdapterMob);
		
		}catch (Exception e){}
		
		// listoperators is null only when the load above threw or the database returned nothing;
		// then the list stays empty and the user is told to refresh data from the main menu.
		if (listoperators!=null) {
			try {
			postAdapterMob = new PostAdapterMob(getActivity(), listoperators);
			lv.setAdapter(postAdapterMob);}
			catch (NullPointerException e) {
				Toast toast5 = Toast.makeText(getActivity().getApplicationContext(),
						"Please update data from main menu..!", Toast.LENGTH_LONG);
				toast5.setGravity(Gravity.CENTER, 0, 0);
				toast5.show();}
		}
		else{
			Toast toast5 = Toast.makeText(getActivity().getApplicationContext(),
					"Please update data from main menu..!", Toast.LENGTH_LONG);
			toast5.setGravity(Gravity.CENTER, 0, 0);
			toast5.show();
		  }
		// Clears the whole form and product state. sproid is emptied so the next submit asks for a
		// product again; listproducts is still null if no operator was ever picked, hence the
		// caught NPE.
		bcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emno.setText("");
				eamnt.setText("");
				mobcompspin.setText("");
				try{listproducts.clear();}
				catch (NullPointerException e){System.out.println(e);}
				sproid = "";
				linprod.setVisibility(View.GONE);
				selectproduct.setVisibility(View.GONE);
				rgrpproduct.setVisibility(View.GONE);
				rgrpproduct.removeAllViews();
				selectproduct.setText("");imlogod.setImageDrawable(null);
				econfmno.setText("");etranspass.setText("");
				etranspass.clearFocus();
				imlogod.setBackgroundDrawable(null);
				View view2 = getActivity().getCurrentFocus();
				if (view2 != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
				}
			}
		});
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return rootView;
	}

	/**
	 * Dismisses a progress dialog still showing, so no task dismisses it after the view is gone.
	 */
	@Override
	public void onDestroyView() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}

	String suid;

	@Override
	public void onResume() {
		cd = new ConnectionDetectorDealer(getActivity().getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		sstranspass = sharedpreferencesetting.getString(TRANSPASS, "");
		sendconfirm = sharedpreferencesetting.getString(CONFVCID, "yes");
		susetranspass = sharedpreferencesetting.getString(USETRANS, "yes");
		if (susetranspass.equalsIgnoreCase("no")) {
			etranspass.setVisibility(View.GONE);
		} else { etranspass.setVisibility(View.VISIBLE);}
		if (sendconfirm.equalsIgnoreCase("no")) {
			econfmno.setVisibility(View.GONE);
		}else{econfmno.setVisibility(View.VISIBLE);}
		if (isInternetPresent) {
				// Latitude and longitude are set only when a location is available; otherwise they
				// keep their earlier values, which are null on the first run, and are sent that
				// way.
				gps = new GPSTracker(getActivity());
				if (gps.canGetLocation()) {
					double flat = gps.getLatitude();
					double flong = gps.getLongitude();
					latitude = "" + flat;
					longitude = "" + flong;
				}
				bsubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						View view2 = getActivity().getCurrentFocus();
						if (view2 != null) {
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
						}
						// Checks run in a fixed order and stop at the first failure: id, id match,
						// company, product, amount, password, then connectivity. Each failure
						// shows a toast and, where a field applies, focuses it.
						if (emno.getText().toString().length() <= 0) {
							Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
									"Please Enter "+snumformat+"..!", Toast.LENGTH_LONG);
							toast1.setGravity(Gravity.CENTER, 0, 0);
							toast1.show();
							emno.requestFocus();
						}
						else if (econfmno.getVisibility() == View.VISIBLE && !emno.getText().toString().equals(econfmno.getText().toString())) {
							Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
									"Please Check Confirm "+snumformat+","+snumformat+" Does Not Match..!", Toast.LENGTH_LONG);
							toast1.setGravity(Gravity.CENTER, 0, 0);
							toast1.show();
							econfmno.requestFocus();
						}
						else if (mobcompspin.getText().toString().length() <=0) {
							Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
									"Please Select Company..!", Toast.LENGTH_LONG);
							toast1.setGravity(Gravity.CENTER, 0, 0);
							toast1.show();
							// After a 200 ms delay the company field is clicked programmatically,
							// opening the operator panel so the user can pick one straight away.
							android.os.Handler handler;
							handler = new android.os.Handler();
							final Runnable r = new Runnable() {
								public void run() {
									mobcompspin.performClick();
								}
							};
							handler.postDelayed(r, 200);
						}
						else if (sproid == null || sproid.length() <= 0 || sproid == "") {
							Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
									"Please Select Product..!", Toast.LENGTH_LONG);
							toast1.setGravity(Gravity.CENTER, 0, 0);
							toast1.show();
						}
						else if (eamnt.getText().toString().length() <= 0) {
							Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
									"Please Enter Amount..!", Toast.LENGTH_LONG);
							toast1.setGravity(Gravity.CENTER, 0, 0);
							toast1.show();
							eamnt.requestFocus();
						}
						else if (etranspass.getVisibility() == View.VISIBLE && etranspass.getText().toString().length() <= 0) {
							Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
									"Please Enter Transaction Password..!", Toast.LENGTH_LONG);
							toast1.setGravity(Gravity.CENTER, 0, 0);
							toast1.show();
							etranspass.requestFocus();
						}else if (isInternetPresent) {
								// Reached only when every field check passed; a new task instance
								// is created on each tap.
								new SendMobReqRecharge().execute();
								} else {
									Toast toast2 = Toast.makeText(getActivity().getApplicationContext(),
											"Please Turn On Internet Connection..!",Toast.LENGTH_LONG);
									toast2.setGravity(Gravity.CENTER, 0, 0);
									toast2.show();}
						}
				});
			} else {
				// Without connectivity at resume, every tap only shows the toast. A working
				// listener returns only after the next onResume finds a connection.
				bsubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						View view2 = getActivity().getCurrentFocus();
						if (view2 != null) {
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
						}
						Toast toast1 = Toast.makeText(getActivity().getApplicationContext(), "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
						toast1.setGravity(Gravity.CENTER, 0, 0);
						toast1.show();
					}
				});
				Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
						"Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();

			}
		super.onResume();
	}
	/**
	 * Posts the recharge form and stores the reply's status and message in sstatus and smybal for
	 * onPostExecute. Field values are read from the form when the request is built.
	 */
	private class SendMobReqRecharge extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			View view2 = getActivity().getCurrentFocus();
			if (view2 != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
			}
			// The dialog is held in a shared field, which onDestroyView and onPostExecute both
			// dismiss.
			dialog = ProgressDialog.show(getActivity(), "",
					"Please Wait...", true);
			// The spinner stays until onPostExecute or the view goes: a touch outside must not
			// uncover the submit button while this recharge runs. Nothing of an earlier recharge
			// is reused: the message is the failure text until a reply sets it.
			dialog.setCanceledOnTouchOutside(false);
			sstatus = null;
			smybal = getResources().getString(R.string.reqfail);
		}

		@Override
		protected String doInBackground(String... params) {
			DTHRechargDataClassFirst dthFirst;
			try {
				// A new client is created per request and stored in the shared field, replacing
				// whatever an earlier task left there.
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(baseurl
						+ getResources().getString(R.string.rechc));
				// 19 is only the initial capacity; fifteen pairs are added below.
				nameValuePairs = new ArrayList<NameValuePair>(19);
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.refwallet), swallettype));
				// sproid and mobid come from the product and operator selections; validation on
				// submit ensured sproid is non-empty.
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechdisid),sproid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechvc), emno.getText().toString()));
				// This key is always sent with an empty value.
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechm), ""));
				// The amount is trimmed but the id is sent as typed.
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechamnt), eamnt.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechcmpid), mobid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.segm), segment));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lat), latitude));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.longi), longitude));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid),deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn),token));
				// The typed password is sent when the field is shown. When it is hidden by
				// USETRANS "no", the password stored in the settings is sent under the same key.
				if(etranspass.getVisibility()==View.VISIBLE) {
					nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.logpass),etranspass.getText().toString()));
				}else{nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.logpass),sstranspass));}
				// segment is sent a second time under a different key.
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechtype), segment));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				InputStream is = response.getEntity().getContent();
				// Lines are rejoined with "\n", so the line structure of the body is kept for the
				// parser.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				// Tags are stripped before Gson parsing, so a reply wrapped in markup still parses
				// as JSON. If the body is not valid JSON, fromJson throws, and the task returns
				// with sstatus null.
				result = sb.toString();result = result.replaceAll("\\<[^>]*>", "");
				Gson gson = new Gson();
				// The reply is expected to hold a recharge object with a message and a status; any
				// other shape fails one of the two steps below.
				dthFirst = gson.fromJson(result, DTHRechargDataClassFirst.class);
			} catch (Exception e) {
				System.out.println("Exception : " + e.getMessage());
				// On a network or parse failure this returns early, leaving sstatus null and
				// smybal the failure text.
				return null;
			}
			try{
			// A reply without a recharge object leaves sstatus null and smybal the failure text,
			// as onPreExecute set them.
			smybal = dthFirst.getRecharge().getMessage();
			sstatus = dthFirst.getRecharge().getStatus();
			}catch(Exception e){}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the progress spinner from onPreExecute before any result dialog opens.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
			// When sstatus is null (the request failed), the dialog shows the failure text and the
			// form is not reset, but the balance is still refreshed.
			if("success".equalsIgnoreCase(sstatus)) {
				// NiftyDialogBuilder.getInstance is given the activity, and the builder is kept in
				// a field so the button listener can dismiss it.
				dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
				dialogBuilder.withTitle(getResources().getString(R.string.app_name))
						.withTitleColor("#ffffff").withDividerColor("#11000000").withMessage(smybal).withMessageColor("#4e4e4e")
						.isCancelableOnTouchOutside(false).withDuration(700).withEffect(Effectstype.Fliph).withButton1Text("OK")
						.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogBuilder.dismiss();
					}
				}).show();
				new GetMyCustomer().execute();
			}else {
				dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
				dialogBuilder.withTitle(getResources().getString(R.string.app_name))
						.withTitleColor("#ffffff").withDividerColor("#11000000").withMessage(smybal).withMessageColor("#4e4e4e")
						.isCancelableOnTouchOutside(false).withDuration(700).withEffect(Effectstype.Fliph).withButton1Text("OK")
						.setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialogBuilder.dismiss();
							}
						}).show();
			}
			if (sstatus == null) {
				new GetMyCustomer().execute();
				return;
			}
			// Any non-null status, success or not, resets the form. For example, status "failure"
			// shows the server message and then clears the id, amount, operator and product state.
			emno.setText("");
			eamnt.setText("");
			mobcompspin.setText("");
			listproducts.clear();
			etranspass.setText("");
			econfmno.setText("");
				linprod.setVisibility(View.GONE);
				selectproduct.setVisibility(View.GONE);
				rgrpproduct.setVisibility(View.GONE);
				rgrpproduct.removeAllViews();
				selectproduct.setVisibility(View.GONE);
				selectproduct.setText("");

			eamnt.clearFocus();
			etranspass.clearFocus();

			// Clears the shared reply text so GetMyCustomer's parse starts from a fresh value.
			dthrecharges.this.result = "";
			// postAdapter exists only after an operator with three or more products (or none) was
			// picked, hence the caught NPE.
			try{postAdapter.notifyDataSetChanged();
				}
			catch (NullPointerException e){}

			imlogod.setImageDrawable(null);
			imlogod.setBackgroundDrawable(null);
			imlogod.setVisibility(View.GONE);
			// Clearing sproid forces a new product choice before the next submit.
			sproid="";}catch (Exception e){}
			// Refreshes the balance after the form reset; on the null-status path the same refresh
			// runs at the early return instead.
			new GetMyCustomer().execute();
		}
			}
	/**
	 * Adapter for the operator list. Each row shows the brand name and logo, and getView also
	 * installs lv's item-click listener, which drives operator selection.
	 */
	public class PostAdapterMob extends BaseAdapter {
		Context context;
		List<MyOperators> postArrayList;

		public PostAdapterMob(Context context,
							  List<MyOperators> postArrayList) {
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
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// View-holder pattern: a recycled row reuses the text and image views found when it
			// was first inflated.
			ViewHolder viewHolder = null;
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_spinnerforcompanies, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.main_text = (TextView) convertView
						.findViewById(R.id.sub_text_seendthcomp);
				viewHolder.imlogo = (ImageView) convertView
						.findViewById(R.id.logoiconimg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.main_text.setText(postArrayList.get(position)
					.getBrand_name());
			// Spaces in the logo URL are replaced with %20 before loading; complogo is the
			// placeholder while loading or on failure.
			UrlImageViewHelper.setUrlDrawable(viewHolder.imlogo, postArrayList.get(position).getLogo().replace(" ","%20"), R.drawable.complogo);
			// The listener is set on the whole list and closes over this adapter's list, so
			// setting it from each row leaves one working listener.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Picking an operator first discards any product state from the previous one,
					// so a product id can never belong to a different operator.
					linprod.setVisibility(View.GONE);
					selectproduct.setVisibility(View.GONE);
					rgrpproduct.setVisibility(View.GONE);
					rgrpproduct.removeAllViews();
					selectproduct.setVisibility(View.GONE);
					selectproduct.setText("");
					sproid="";
					mobcompspin.setText(postArrayList.get(position)
							.getBrand_name());
					// mobid is read by the product query below, by GetCustData's URL and by the
					// recharge form.
					mobid = postArrayList.get(position)
							.getId();
					// Shows the chosen operator's logo next to the company field.
					UrlImageViewHelper.setUrlDrawable(imlogod, postArrayList.get(position).getLogo().replace(" ","%20"));
					if (mLayout != null && mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
						mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
											}
					View view2 = getActivity().getCurrentFocus();
					if (view2 != null) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
					}
					// With chbox checked, the lookup runs at once if an id is typed. The find
					// button is shown either way and runs the same check-then-lookup on each tap.
					if (segment.equalsIgnoreCase("DTH")) {
						if(chbox.isChecked()) {
							if (emno.getText().toString().length() > 0) {
								new GetCustData().execute();
							} else {
								Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
										"Please enter vc id/subscriber id..!", Toast.LENGTH_LONG);
								toast1.setGravity(Gravity.CENTER, 0, 0);
								toast1.show();
							}
						}
						imfindcust.setVisibility(View.VISIBLE);
						imfindcust.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (emno.getText().toString().length() > 0) {
									new GetCustData().execute();
								} else {
									Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
											"Please enter vc id/subscriber id..!", Toast.LENGTH_LONG);
									toast1.setGravity(Gravity.CENTER, 0, 0);
									toast1.show();
								}
							}
						});
					}else{imfindcust.setVisibility(View.GONE);}
					// Products come from the local database for this operator, segment and wallet
					// type. How many come back decides how the choice is shown.
					listproducts = db.getAllProduct(mobid,segment,swallettype);
					if (listproducts!=null) {
						try{
							selectproduct.setVisibility(View.VISIBLE);
							// With one product it is selected at once and no product picker is
							// shown.
							if(listproducts.size()==1){//only one product
								linprod.setVisibility(View.GONE);
								sproid=listproducts.get(0).getId();
							}
							else if(listproducts.size()==2) {//radio buttons, ids are the product ids
								linprod.setVisibility(View.VISIBLE);
								linprod.setOrientation(LinearLayout.VERTICAL);
								selectproduct.setVisibility(View.GONE);
								rgrpproduct.setVisibility(View.VISIBLE);
								for (int j = 0; j < listproducts.size(); j++) {
									chregi = new RadioButton(getActivity());
									chregi.setText(listproducts.get(j).getName());
									chregi.setTextColor(Color.parseColor("#2f2f2f"));
									chregi.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
									chregi.setId(Integer.parseInt(listproducts.get(j).getId()));
									rgrpproduct.addView(chregi);
									chregi.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((RadioGroup) v.getParent()).check(v.getId());
											sproid= String.valueOf(v.getId());
										}
									});
								}
								linprod.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							}
							else{//product list in the sliding panel
								linprod.setVisibility(View.VISIBLE);
								selectproduct.setVisibility(View.VISIBLE);
								rgrpproduct.setVisibility(View.GONE);
								linprod.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
								postAdapter = new PostAdapterProduct(getActivity().getApplicationContext(), listproducts);
								lvprod.setAdapter(postAdapter);
							}
					}catch (NullPointerException e){
							Toast toast5 = Toast.makeText(getActivity().getApplicationContext(),
									"Sorry no products found for this operator..!", Toast.LENGTH_LONG);
							toast5.setGravity(Gravity.CENTER, 0, 0);
							toast5.show();}}
					else{Toast toast5 = Toast.makeText(getActivity().getApplicationContext(),
							"Sorry no products found for this operator..!", Toast.LENGTH_LONG);
						toast5.setGravity(Gravity.CENTER, 0, 0);
						toast5.show();}
				}
				});

			return convertView;
		}

		class ViewHolder {
			TextView main_text;
			ImageView imlogo;
		}
	}
	/**
	 * Adapter for the product list in the sliding panel; getView also sets lvprod's item-click
	 * listener, which selects the product.
	 */
	public class PostAdapterProduct extends BaseAdapter {
		Context context;
		List<MyProducts> postArrayList;

		public PostAdapterProduct(Context context,
								  List<MyProducts> postArrayList) {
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
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder viewHolder = null;
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_spinner, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.main_text = (TextView) convertView
						.findViewById(R.id.sub_text_seen);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.main_text.setText(postArrayList.get(position)
					.getName());

			// As with operators, the listener covers the whole list; a tap stores the product id
			// in sproid, shows its name and closes the panel.
			lvprod.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					sproid = postArrayList.get(position).getId();
					selectproduct.setText(postArrayList.get(position)
							.getName());
					if (mLayout != null && mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
						mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
					}

				  }
				});
			return convertView;
		}class ViewHolder {
			TextView main_text;
		}
	}
	/**
	 * Looks up subscriber details for the entered id under the selected operator and shows them in
	 * a dialog, or a "not found" toast.
	 */
	private class GetCustData extends AsyncTask<String, Void, String> {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = ProgressDialog.show(getActivity(), "",
							"Please Wait...", true);
					// Unlike the recharge spinner, this one can be dismissed by a touch outside;
					// the lookup then carries on and its dialog still appears.
					dialog.setCanceledOnTouchOutside(true);
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						httpclient = new DefaultHttpClient();
						// Both values go in the URL path, e.g. mobid "5" and id "1234" give base +
						// rechcinfo + "5/1234". The POST body is an empty form.
						httppost = new HttpPost(baseurl
								+ getResources().getString(R.string.rechcinfo)+mobid+"/"+emno.getText().toString());
						nameValuePairs = new ArrayList<NameValuePair>(0);
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						response = httpclient.execute(httppost);
						InputStream is = response.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						// Unlike the other two replies, this one is parsed without stripping tags.
						String result2 = sb.toString();
						Gson gson = new Gson();
						CustomerInfoRechDataClass cirdc = gson.fromJson(
								result2, CustomerInfoRechDataClass.class);
						// A reply without a customer object throws here into the catch below.
						scvcid=cirdc.getCustomer().getVc_id();
						scname=cirdc.getCustomer().getFirst_name();
						scmobile=cirdc.getCustomer().getMobile1();
						scpackage=cirdc.getCustomer().getNpackage();
						scamnt=cirdc.getCustomer().getRech_amount();
						sclast=cirdc.getCustomer().getLast_rech_date();
						 scnext=cirdc.getCustomer().getNxt_rech_date();
						scmessage=cirdc.getCustomer().getMessage();
					} catch (Exception e) {
						// This catch runs on the worker thread, where a Toast cannot be shown. The
						// cleared scmessage makes onPostExecute, on the UI thread, show the "not
						// found" toast and no customer of an earlier lookup.
						scmessage = null;
						System.out.println("Exception : " + e.getMessage());
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// The screen is gone (closed or rotated): onDestroyView dismissed the dialog
					// and nothing is left to show.
					if (getActivity() == null) {
						return;
					}
					try{
					// The popup layout is inflated with no parent because the AlertDialog will
					// host it.
					LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
					View promptView = inflater.inflate(R.layout.popdialogcustinfo, null);
				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
				adb.setView(promptView);adb.setTitle("Customer Details");
				// An empty, centred TextView is passed as the custom title.
				TextView tv = new TextView(getActivity());
				tv.setGravity(Gravity.CENTER);
				adb.setCustomTitle(tv);
				TextView tvcivcid = (TextView) promptView.findViewById(R.id.cinfovc);
				TextView tvcname = (TextView) promptView.findViewById(R.id.cinfoname);
					TextView tvcmobile = (TextView) promptView.findViewById(R.id.cinfomobile);
					TextView tvcpackage = (TextView) promptView.findViewById(R.id.cinfopackage);
					TextView tvcamnt = (TextView) promptView.findViewById(R.id.crechamnt);
					TextView tvclast = (TextView) promptView.findViewById(R.id.cinfolstrech);
					TextView tvcnext = (TextView) promptView.findViewById(R.id.cinfonxtrech);
					TextView tvblank = (TextView) promptView.findViewById(R.id.tcinfoblank);
					LinearLayout llcust = (LinearLayout) promptView.findViewById(R.id.custinfo);
				Button bcustinfoclose = (Button) promptView.findViewById(R.id.bcustinfoclose);
					// The server's message text decides which view to show: an exact match
					// (ignoring case) on that sentence shows only the message. A null scmessage,
					// as after any failed lookup, throws and falls to the catch, which
					// shows the not-found toast.
					if (scmessage.equalsIgnoreCase("Customer details not found.")) {
					tvblank.setVisibility(View.VISIBLE);
					tvblank.setText(scmessage);
					llcust.setVisibility(View.GONE);
				} else {
					llcust.setVisibility(View.VISIBLE);
					tvcivcid.setText(scvcid); tvcname.setText(scname);
						tvcmobile.setText(scmobile);
						tvcpackage.setText(scpackage);
						tvcamnt.setText(scamnt);
						tvclast.setText(sclast);
						tvcnext.setText(scnext);
						tvblank.setVisibility(View.GONE);
				}
					bcustinfoclose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						View view2 = getActivity().getCurrentFocus();
						if (view2 != null) {
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
						}
						// The dialog is reached through the field, which is assigned below, before
						// the button can be tapped.
						alertD.cancel();
					}
				});
				alertD = adb.create();
				// The details dialog can be closed by a touch outside, by the back key, or by its
				// close button.
				alertD.setCanceledOnTouchOutside(true);
				alertD.setCancelable(true);
				alertD.show();
			} catch (NullPointerException e) {e.printStackTrace();
						Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
								"Customer details not found..!", Toast.LENGTH_LONG);
						toast1.setGravity(Gravity.CENTER, 0, 0);
						toast1.show();
			}
					catch (Exception e) {
					Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
							"Customer details not found..!", Toast.LENGTH_LONG);
					toast1.setGravity(Gravity.CENTER, 0, 0);
					toast1.show();
					e.printStackTrace();
			}
					// The dialog, if it still shows, is dismissed after both catches, so the
					// progress spinner is closed on every path.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}

	/**
	 * Fetches the account state after a recharge: the blocked flag and the balances for this user
	 * and device. The balance text goes into a view of the host activity.
	 */
	public class GetMyCustomer extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(baseurl
						+ getResources().getString(R.string.cont));
				// Three pairs: the user id, the user type and the device id; unlike the recharge
				// form, no token is sent.
				nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), usertype));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid),deviceid));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);

				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				// Tags are stripped before parsing, as with the recharge reply.
				result = sb.toString();
				result = result.replaceAll("\\<[^>]*>", "");
				Gson gson = new Gson();
				ContentDataClass cdc = gson.fromJson(result, ContentDataClass.class);
				// Any exception above leaves these fields as they were, so onPostExecute shows the
				// last known values or, with sblocked still null, does nothing.
				sblocked=cdc.getBlocked();
				sbal=cdc.getBalance();
				sexbal=cdc.getExbalance();
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null sblocked throws here into the outer catch, which skips the balance update
			// too. A value of "1" shows the blocked toast, opens the login screen with
			// FLAG_ACTIVITY_CLEAR_TOP and finishes this activity.
			try{if(sblocked.equalsIgnoreCase("1")) {
				Toast toast = Toast.makeText(getActivity().getApplicationContext(),
						"Your Device Has Been Blocked Please Contact To Admin..!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent intent = new Intent(getActivity().getApplicationContext(),
						login_activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
				// tmainbal is looked up in the host activity, not in this fragment's view. Only
				// sbal is displayed; sexbal is fetched but not shown.
				try {TextView tviewmenu=	(TextView) getActivity().findViewById(R.id.tmainbal);
					tviewmenu.setText(sbal);
				}catch (NullPointerException e){e.printStackTrace();}catch (Exception e){e.printStackTrace();}
			}catch (Exception e){}

		}
	}
}
