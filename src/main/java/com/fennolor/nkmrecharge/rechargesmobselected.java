/*
 * Runs one recharge or bill-payment form whose layout, hints, input types and length limits come
 * from the "segment" intent extra: Mobile Prepaid, Mobile Postpaid, DTH, Landline, Gas,
 * Electricity or Insurance. The user picks an operator from a sliding panel filled from
 * DatabaseHandler. That choice loads the operator's products, and choosing a product sets sproid
 * and shows any account, cycle or date fields it needs. onResume rewires the submit button, which
 * checks the visible fields in a fixed order and then runs SendMobReqRecharge to post the form and
 * show the server's message. Side tasks fetch a default electricity state, DTH customer details
 * and prepaid offers. Every task shares the activity's fields, the single ProgressDialog field and
 * the HTTP objects, so each one writes state that later listeners read.
 */
package com.fennolor.nkmrecharge;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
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

import com.fennolor.nkmrecharge.jsnprs.CustomerInfoRechDataClass;
import com.fennolor.nkmrecharge.jsnprs.DTHRechargDataClassFirst;
import com.fennolor.nkmrecharge.jsnprs.RofferClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.DatabaseHandler;
import com.fennolor.nkmrecharge.mdl.GPSTracker;
import com.fennolor.nkmrecharge.mdl.MyOperators;
import com.fennolor.nkmrecharge.mdl.MyProducts;
import com.fennolor.nkmrecharge.mdl.MyState;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnClickListener only so that taps on the date-of-birth field reach onClick. Every
 * other view gets its own anonymous listener.
 */
public class rechargesmobselected extends ActionBarActivity implements OnClickListener
{
	/**
	 * Extra inputs for account number, cycle number and date of birth. Each one is checked and
	 * sent only while its wrapping layout (lacno, lcycleno or ldob) is visible, and product or
	 * segment choices switch those layouts on.
	 */
	EditText eacno, ecycleno, edob;
	LinearLayout lacno, lcycleno, ldob;
	ImageButton imfindcust;
	RadioButton chregi;
	/**
	 * mobcompspin and selectcat both look up the same view. estate, mobcompspin and selectproduct
	 * are tapped to open the sliding panel rather than typed into, and their text is what the
	 * submit checks treat as "selected".
	 */
	EditText emno, estate, esendmno, econfmno, eamnt, etranspass, mobcompspin, selectcat, selectproduct;
	ProgressBar pspin;
	/**
	 * lv lists operators and lvstate lists states. Both sit in the sliding panel with lvprod, and
	 * each opener makes exactly one of the three visible.
	 */
	ListView lv, lvstate;
	Button bsubmit, bcancel;
	StringBuffer buffer;
	TextView namesliding;
	List<MyState> liststate;
	List<MyOperators> listoperators;
	/**
	 * listproducts is replaced every time an operator is picked. The product adapter is built from
	 * this same list, so its click handler can index listproducts with the row position the
	 * adapter reports.
	 */
	List<MyProducts> listproducts;
	/**
	 * String state shared between listeners and tasks. sproid is the chosen product id, mobid the
	 * chosen operator id and stateid the chosen state id. snumformat is the label used in
	 * validation toasts. smybal and sstatus receive the recharge response's message and status.
	 * The sc* values hold DTH customer details for the popup.
	 */
	String stateid, mobid, formattedDate, latitude, longitude, sproid, snumformat, sbal = "", sexbal = "",
			utype, suid, scvcid, scname, scmobile, scpackage, scamnt, sclast, scnext, sstatus2,
			scmessage, sstatus, smybal, smybal2, srechargeId, deviceid, sstranspass, sendconfirm, susetranspass;
	/**
	 * Both defaults are overwritten in onCreate by intent extras. The wallet type is sent with the
	 * recharge and also filters the products read from the database.
	 */
	String segment = "", swallettype = "normal";
	ImageView imlogod;
	/**
	 * Sliding panel that hosts the three pickers. It starts HIDDEN and the openers set it
	 * ANCHORED. Back and home close it before they do anything else.
	 */
	private SlidingUpPanelLayout mLayout;
	ListView lvprod;
	RadioGroup rgrpproduct;
	/**
	 * linprod holds the product choice. It shows a RadioGroup when an operator has exactly two
	 * products, or the selectproduct opener when it has three or more. With a single product both
	 * stay hidden and that product is chosen automatically.
	 */
	LinearLayout linprod, lincheck;
	/**
	 * Prefix for every request URL. Each task appends a path from string resources, and
	 * GetCustData and getRoffer also append mobid and the entered number as path segments.
	 */
	String baseurl;
	CheckBox chbox;
	/**
	 * Filled by getRoffer in the background and read by PostAdapterPrim's constructor. Offers
	 * therefore move through this field and not through the task's return value.
	 */
	List<RofferClass.Records> offerslist;
	/**
	 * Form list shared by all tasks. Each task assigns a fresh list before it posts, so only the
	 * latest request's pairs stay here.
	 */
	List<NameValuePair> nameValuePairs;
	DatePicker datepick;
	private Effectstype effect;
	SharedPreferences sharedpreferencesetting;
	ListView listoffer;
	/**
	 * Name of the settings preference file. TRANSPASS holds a saved transaction password, and
	 * USETRANS and CONFVCID hold "yes"/"no" switches for the password and confirmation fields.
	 */
	public static final String MyPREFERENCESSettings = "DealerSettingsMobi";
	public static final String TRANSPASS = "transaction_password";
	public static final String USETRANS = "use_trans_password";
	public static final String DEALERID = "dealer_id";
	public static final String CONFVCID = "confirmvcid";
	/**
	 * Shared by every background task. Each task overwrites them at the start of doInBackground,
	 * so they only ever describe the most recent request.
	 */
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response, responseconf;
	private TextInputLayout inputmobno, inputconf, inputacno, inputcycle;
	/**
	 * SendMobReqRecharge keeps the response body here and clears it after use. The other tasks use
	 * local variables with the same name.
	 */
	String result, result2;
	DatabaseHandler db;
	/**
	 * Adapter for three or more products. It stays null until such an operator is picked, which is
	 * why the refresh after a recharge is guarded.
	 */
	PostAdapterProduct postAdapter;
	/**
	 * Result dialog from NiftyDialogBuilder.getInstance. It is kept in a field so that the OK
	 * listener can dismiss the same instance.
	 */
	NiftyDialogBuilder dialogBuilder;
	BaseUrl bu;
	/**
	 * Customer-details dialog. It is kept in a field because its close button lives inside the
	 * dialog's own layout and must cancel it from there.
	 */
	AlertDialog alertD;
	ConnectionDetectorDealer cd;
	/**
	 * Computed once per onResume. The submit listener reads this same field, so a change in
	 * connectivity is only seen after the activity resumes again.
	 */
	Boolean isInternetPresent = false;
	/**
	 * The one progress dialog shared by SendMobReqRecharge, GetCustData and getRoffer. Each
	 * onPreExecute replaces it, and each onPostExecute dismisses whatever the field holds at that
	 * moment if it still shows; onDestroy dismisses it if the screen goes first.
	 */
	ProgressDialog dialog = null;
	TextView toffer;
	private PostAdapterMob postAdapterMob;
	private PostAdapterstate postAdapterstate;
	PostAdapterPrim postAdapterPrim;

	private TextInputLayout inputmtranspass;
	/**
	 * Created again on each online onResume. It supplies the latitude and longitude strings sent
	 * with a recharge.
	 */
	GPSTracker gps;
	String token;

	/**
	 * Formats the date-of-birth text as dd-MM-yyyy. fromDatePickerDialog is built once in
	 * setDateTimeField and shown on each tap of edob.
	 */
	private SimpleDateFormat dateFormatter;
	private DatePickerDialog fromDatePickerDialog;
	final Calendar calender = Calendar.getInstance();
	private int year;
	private int month;
	private int day;
	/**
	 * Default electricity state taken from GetStateIdData's response. The id comes from the status
	 * field and the display name from the message field.
	 */
	String cstateid;
	String cstatename;

	/**
	 * Builds the form once. It picks the layout, reads settings and login values, finds the views,
	 * and then shapes hints, input types and length limits for the segment and loads operators or
	 * states from the local database. Button wiring that depends on connectivity and settings is
	 * left to onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations shows this screen with no transition animation.
		overridePendingTransition(0, 0);
		TypefaceUtil.overrideFont(this.getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		try
		{
			// The segment drives almost every branch below. It is always compared with
			// equalsIgnoreCase, so "dth" and "DTH" behave the same.
			segment = getIntent().getStringExtra("segment");
		}
		catch (Exception e)
		{
			segment = "";
		}
		try
		{
			// DTH has its own layout and every other segment shares the mobile layout. For that
			// reason toffer and listoffer are looked up only for non-DTH segments, and lincheck
			// and chbox only for DTH.
			if (segment.equalsIgnoreCase("DTH"))
			{
				setContentView(R.layout.selected_dth_recharge);
			}
			else
			{
				setContentView(R.layout.selected_mob_recharge);
			}
		}
		catch (Exception e)
		{

		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		swallettype = getIntent().getStringExtra("wallet_type");
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		// The title is set as HTML so that the font tag can colour the segment name.
		setTitle(Html.fromHtml("<font color='#4f6273'>" + segment + "</font>"));
		bu = new BaseUrl();
		baseurl = bu.getBase_urllink();

		db = new DatabaseHandler(getApplicationContext());
		db.getReadableDatabase();

		// With "yes" as the default, the password and confirmation fields stay visible unless a
		// setting stores "no". When the field is hidden and nothing was saved, the empty default
		// password is what gets sent.
		sharedpreferencesetting = getSharedPreferences(rechargesmobselected.MyPREFERENCESSettings, Context.MODE_PRIVATE);
		sstranspass = sharedpreferencesetting.getString(rechargesmobselected.TRANSPASS, "");
		sendconfirm = sharedpreferencesetting.getString(rechargesmobselected.CONFVCID, "yes");
		susetranspass = sharedpreferencesetting.getString(rechargesmobselected.USETRANS, "yes");

		// Login values from the "nkmrecharge" preference file. suid and utype default to null,
		// while deviceid and token default to empty strings. All four are posted with the
		// requests.
		SharedPreferences useridents = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
		suid = useridents.getString("mobile1", null);
		utype = useridents.getString("usertype", null);
		deviceid = useridents.getString("deviceid", "");
		token = useridents.getString("token", "");

		if (segment.equalsIgnoreCase("DTH"))
		{
			// Only the DTH layout is searched for this checkbox. When it is checked, picking an
			// operator fetches customer details at once for the number already entered.
			lincheck = (LinearLayout) findViewById(R.id.lincheck);
			chbox = (CheckBox) findViewById(R.id.chdth);
			lincheck.setVisibility(View.VISIBLE);
		}
		if (!segment.equalsIgnoreCase("DTH"))
		{
			// The offers link and offer list are looked up only outside DTH. Every later use of
			// them is guarded by a segment check, including the back handling.
			toffer = (TextView) findViewById(R.id.tbrowseplan);
			listoffer = (ListView) findViewById(R.id.listViewPlans);
		}
		sbal = getIntent().getStringExtra("balance");
		sexbal = getIntent().getStringExtra("exbalance");
		imfindcust = (ImageButton) findViewById(R.id.imcustinfo2);
		estate = (EditText) findViewById(R.id.spinnerstate);
		lvstate = (ListView) findViewById(R.id.liststate);
		eamnt = (EditText) findViewById(R.id.mamnt);
		etranspass = (EditText) findViewById(R.id.mtranspass);
		esendmno = (EditText) findViewById(R.id.esendnum);
		bsubmit = (Button) findViewById(R.id.bmrecsubmit);
		bcancel = (Button) findViewById(R.id.bmreccancel);
		mobcompspin = (EditText) findViewById(R.id.spinnermobcomp);
		lv = (ListView) findViewById(R.id.listmob);
		imlogod = (ImageView) findViewById(R.id.immlogo);
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutmob);
		selectcat = (EditText) findViewById(R.id.spinnermobcomp);
		namesliding = (TextView) findViewById(R.id.namemob);
		selectproduct = (EditText) findViewById(R.id.spinnerselectproduct);
		pspin = (ProgressBar) findViewById(R.id.progressBarmobile);
		linprod = (LinearLayout) findViewById(R.id.lindprod);
		lvprod = (ListView) findViewById(R.id.listprod);
		rgrpproduct = (RadioGroup) findViewById(R.id.rgrpdprodu);
		inputmobno = (TextInputLayout) findViewById(R.id.input_layout_mobno);
		inputconf = (TextInputLayout) findViewById(R.id.input_layout_mobnoconf);
		edob = (EditText) findViewById(R.id.dob);
		ldob = (LinearLayout) findViewById(R.id.lindob);
		inputacno = (TextInputLayout) findViewById(R.id.input_layout_acno);
		inputcycle = (TextInputLayout) findViewById(R.id.input_layout_cycle);
		eacno = (EditText) findViewById(R.id.accountno);
		ecycleno = (EditText) findViewById(R.id.cycle);
		lacno = (LinearLayout) findViewById(R.id.linacno);
		lcycleno = (LinearLayout) findViewById(R.id.lincycle);
		emno = (EditText) findViewById(R.id.mmobnum);
		econfmno = (EditText) findViewById(R.id.econfmno);

		inputmtranspass = (TextInputLayout) findViewById(R.id.inputmtranspass);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		etranspass.setTypeface(font);
		inputmtranspass.setTypeface(font);

		// The panel is hidden before any listener is attached. The 0.5f anchor is the position
		// used whenever an opener sets PanelState.ANCHORED.
		mLayout.setPanelState(PanelState.HIDDEN);
		mLayout.setAnchorPoint(0.5f);

		//////////Check transaction password Use Or Not
		if (susetranspass.equalsIgnoreCase("no"))
		{
			// Hiding the password field changes both the checks and the request. The submit
			// handlers skip the empty-password check, and SendMobReqRecharge sends the saved
			// sstranspass instead of the field's text.
			etranspass.setVisibility(View.GONE);
		}
		else
		{
			etranspass.setVisibility(View.VISIBLE);
		}
		//////////Check confirm mobile no Use Or Not
		if (sendconfirm.equalsIgnoreCase("no"))
		{
			// With the confirmation hidden, the match check is skipped, because both submit
			// handlers test econfmno's visibility before they compare it.
			econfmno.setVisibility(View.GONE);
		}
		else
		{
			econfmno.setVisibility(View.VISIBLE);
		}
		// The slide callbacks do nothing. The panel is closed only through the fade area, the
		// header text, list picks, back and home.
		mLayout.addPanelSlideListener(new PanelSlideListener()
		{
			@Override
			public void onPanelSlide(View panel, float slideOffset)
			{
			}

			@Override
			public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState)
			{
			}
		});
		// Tapping the dimmed area outside the panel hides it.
		mLayout.setFadeOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mLayout.setPanelState(PanelState.HIDDEN);
			}
		});

		// The panel header doubles as a close control. The openers also reuse it as the picker
		// title.
		namesliding.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mLayout.setPanelState(PanelState.HIDDEN);
			}
		});
		// Each opener anchors the panel and shows only its own list, so a pick can only come from
		// the list whose title is shown. It also hides the keyboard so the list is not covered.
		mobcompspin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mLayout.setPanelState(PanelState.ANCHORED);
				lv.setVisibility(View.VISIBLE);
				lvprod.setVisibility(View.GONE);
				lvstate.setVisibility(View.GONE);
				namesliding.setText("Select Company");
				View vi = getCurrentFocus();
				if (vi != null)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
				}
			}
		});
		selectproduct.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mLayout.setPanelState(PanelState.ANCHORED);
				lvprod.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				lvstate.setVisibility(View.GONE);
				namesliding.setText("Select Product");
				View vi = getCurrentFocus();
				if (vi != null)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
				}
			}
		});
		selectproduct.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mLayout.setPanelState(PanelState.ANCHORED);
				lvprod.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				lvstate.setVisibility(View.GONE);
				namesliding.setText("Select Product");
				View vi = getCurrentFocus();
				if (vi != null)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
				}
			}
		});
		// Only electricity makes estate visible, so this opener is only reachable for that
		// segment.
		estate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mLayout.setPanelState(PanelState.ANCHORED);
				lvprod.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				lvstate.setVisibility(View.VISIBLE);
				namesliding.setText("Select State");
				View vi = getCurrentFocus();
				if (vi != null)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
				}
			}
		});

		// Mobile numbers are numeric and LengthFilter caps them at 10 characters. The offers link
		// toffer is visible only for this segment, and onResume wires it only here.
		if (segment.equalsIgnoreCase("Mobile Prepaid"))
		{
			emno.setInputType(InputType.TYPE_CLASS_NUMBER);
			econfmno.setInputType(InputType.TYPE_CLASS_NUMBER);
			etranspass.setImeOptions(EditorInfo.IME_ACTION_DONE);
			emno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(10) });
			econfmno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(10) });
			esendmno.setVisibility(View.GONE);
			inputmobno.setHint("Enter Mobile No.");
			inputconf.setHint("Confirm Mobile No.");
			snumformat = "Mobile No.";
			estate.setVisibility(View.GONE);
			toffer.setVisibility(View.VISIBLE);
		}
		else if (segment.equalsIgnoreCase("Mobile Postpaid"))
		{
			toffer.setVisibility(View.GONE);
			emno.setInputType(InputType.TYPE_CLASS_NUMBER);
			econfmno.setInputType(InputType.TYPE_CLASS_NUMBER);
			emno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(10) });
			econfmno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(10) });
			esendmno.setVisibility(View.GONE);
			etranspass.setImeOptions(EditorInfo.IME_ACTION_DONE);
			inputmobno.setHint("Enter Mobile No.");
			inputconf.setHint("Confirm Mobile No.");
			snumformat = "Mobile No.";
			estate.setVisibility(View.GONE);
		}
		else if (segment.equalsIgnoreCase("DTH"))
		{
			emno.setInputType(InputType.TYPE_CLASS_NUMBER);
			econfmno.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputmobno.setHint("Enter VC ID/Sub. Id");
			inputconf.setHint("Confirm VC ID/Sub. Id");
			snumformat = "VC ID/Sub. Id";
			etranspass.setImeOptions(EditorInfo.IME_ACTION_DONE);
			esendmno.setVisibility(View.GONE);
			emno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(25) });
			econfmno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(25) });
			estate.setVisibility(View.GONE);
		}
		else if (segment.equalsIgnoreCase("Landline"))
		{
			toffer.setVisibility(View.GONE);
			// Landline, Gas, Electricity and Insurance show esendmno. This is a separate contact
			// mobile that submit requires to be exactly 10 characters, and SendMobReqRecharge
			// sends it as the mobile parameter instead of the account number.
			esendmno.setVisibility(View.VISIBLE);
			emno.setInputType(InputType.TYPE_CLASS_NUMBER);
			econfmno.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputmobno.setHint("Enter Landline No");
			inputconf.setHint("Confirm Landline No");
			snumformat = "Landline No";
			etranspass.setImeOptions(EditorInfo.IME_ACTION_DONE);
			esendmno.setVisibility(View.VISIBLE);
			emno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(25) });
			econfmno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(25) });
			estate.setVisibility(View.GONE);
		}
		else if (segment.equalsIgnoreCase("Gas"))
		{
			toffer.setVisibility(View.GONE);
			esendmno.setVisibility(View.VISIBLE);
			emno.setInputType(InputType.TYPE_CLASS_NUMBER);
			econfmno.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputmobno.setHint("Enter Consumer No");
			inputconf.setHint("Confirm Consumer No");
			snumformat = "Consumer No";
			etranspass.setImeOptions(EditorInfo.IME_ACTION_DONE);
			esendmno.setVisibility(View.VISIBLE);
			emno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(25) });
			econfmno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(25) });
			estate.setVisibility(View.GONE);
		}
		else if (segment.equalsIgnoreCase("Electricity"))
		{
			toffer.setVisibility(View.GONE);
			esendmno.setVisibility(View.VISIBLE);
			// Electricity takes plain text, so a consumer number may contain letters as well as
			// digits.
			emno.setInputType(InputType.TYPE_CLASS_TEXT);
			econfmno.setInputType(InputType.TYPE_CLASS_TEXT);
			inputmobno.setHint("Enter Consumer No");
			inputconf.setHint("Confirm Consumer No");
			snumformat = "Consumer No";
			etranspass.setImeOptions(EditorInfo.IME_ACTION_DONE);
			esendmno.setVisibility(View.VISIBLE);
			emno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(25) });
			econfmno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(25) });
			// Electricity is the only segment with a state picker. Its operators are not loaded
			// here: they come later, either for GetStateIdData's default state or for a state
			// tapped in lvstate.
			estate.setVisibility(View.VISIBLE);

			liststate = db.getAllState();
			if (liststate != null)
			{
				try
				{
					postAdapterstate = new PostAdapterstate(rechargesmobselected.this, liststate);
					lvstate.setAdapter(postAdapterstate);
				}
				catch (NullPointerException np)
				{
					Toast toast = Toast.makeText(getApplicationContext(), "Please update data from select wallet page..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			else
			{
				Toast toast = Toast.makeText(getApplicationContext(), "Please update data from select wallet page..!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else if (segment.equalsIgnoreCase("Insurance"))
		{
			// Insurance keeps the layout's input type and shows the date-of-birth row. Its value
			// is checked on submit and sent as the remark field.
			toffer.setVisibility(View.GONE);
			esendmno.setVisibility(View.VISIBLE);
			ldob.setVisibility(View.VISIBLE);
			inputmobno.setHint("Enter Policy No");
			inputconf.setHint("Confirm Policy No");
			snumformat = "Policy No";
			etranspass.setImeOptions(EditorInfo.IME_ACTION_DONE);
			emno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(25) });
			econfmno.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(25) });
			estate.setVisibility(View.GONE);
		}
		// Every segment except electricity gets its operators filtered by segment only, with an
		// empty state id.
		if (!segment.equalsIgnoreCase("electricity"))
		{
			try
			{
				listoperators = db.getAllCompany(segment, "");
				if (listoperators != null)
				{
					try
					{
						postAdapterMob = new PostAdapterMob(getApplicationContext(), listoperators);
						lv.setAdapter(postAdapterMob);
					}
					catch (NullPointerException np)
					{
						Toast toast = Toast.makeText(getApplicationContext(), "Please update data from main menu..!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				else
				{
					Toast toast = Toast.makeText(getApplicationContext(), "Please update data from main menu..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			catch (NullPointerException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}

		// Clears the whole form, including sproid, so that a later submit asks for a product
		// again. listproducts is null until an operator has been picked, which is what the
		// NullPointerException guard covers.
		bcancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				emno.setText("");
				eamnt.setText("");
				mobcompspin.setText("");
				try
				{
					listproducts.clear();
				}
				catch (NullPointerException e)
				{
					System.out.println(e);
				}
				estate.setText("");
				sproid = "";
				linprod.setVisibility(View.GONE);
				selectproduct.setVisibility(View.GONE);
				rgrpproduct.setVisibility(View.GONE);
				rgrpproduct.removeAllViews();
				selectproduct.setVisibility(View.GONE);
				selectproduct.setText("");
				imlogod.setImageDrawable(null);
				econfmno.setText("");
				etranspass.setText("");
				etranspass.clearFocus();
				esendmno.clearFocus();
				esendmno.setText("");
				eacno.setText("");
				ecycleno.setText("");
				edob.setText("");
				ecycleno.clearFocus();
				edob.clearFocus();
				eacno.clearFocus();
				imlogod.setBackgroundDrawable(null);
				View vi = getCurrentFocus();
				if (vi != null)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
				}
			}
		});

		datepick = new DatePicker(this);
		// TYPE_NULL stops the keyboard from opening on edob. Its text comes only from the date
		// dialog opened in onClick.
		edob.setInputType(InputType.TYPE_NULL);
		this.day = datepick.getDayOfMonth();
		this.month = datepick.getMonth();
		this.year = datepick.getYear();
		// Locale.US keeps the digits and separators of the formatted date independent of the
		// device locale.
		dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

		setDateTimeField();
		final Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		// Today's date as dd-MM-yyyy, stored in formattedDate.
		formattedDate = df.format(c.getTime());
	}

	/**
	 * Registers this activity as edob's click listener and builds the date dialog preset to today.
	 * The picked date is written to edob through dateFormatter. For example, dayOfMonth 7 with
	 * monthOfYear 0 gives text that starts with 07-01-.
	 */
	private void setDateTimeField()
	{
		edob.setOnClickListener(this);

		Calendar newCalendar = Calendar.getInstance();
		fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				Calendar newDate = Calendar.getInstance();
				// monthOfYear is zero-based in the same way as Calendar's month, so it can be
				// passed straight to set without adjusting it.
				newDate.set(year, monthOfYear, dayOfMonth);
				Date startDate = new Date(year, monthOfYear, dayOfMonth);
				edob.setText(dateFormatter.format(newDate.getTime()));
			}

		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

	}

	/**
	 * Only edob is registered with this activity as its listener. Any other view arriving here
	 * would be ignored.
	 */
	@Override
	public void onClick(View view)
	{
		if (view == edob)
		{
			fromDatePickerDialog.show();
		}
	}

	/**
	 * Reads the settings again each time the screen comes forward, so changes saved on another
	 * screen apply without recreating this one. It then checks connectivity and wires the submit
	 * button and offers link to match.
	 */
	@Override
	protected void onResume()
	{

		cd = new ConnectionDetectorDealer(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		sstranspass = sharedpreferencesetting.getString(rechargesmobselected.TRANSPASS, "");
		sendconfirm = sharedpreferencesetting.getString(rechargesmobselected.CONFVCID, "yes");
		susetranspass = sharedpreferencesetting.getString(rechargesmobselected.USETRANS, "yes");

		//////////Check transaction password Use Or Not
		if (susetranspass.equalsIgnoreCase("no"))
		{
			etranspass.setVisibility(View.GONE);
		}
		else
		{
			etranspass.setVisibility(View.VISIBLE);
		}
		//////////Check confirm mobile no Use Or Not
		if (sendconfirm.equalsIgnoreCase("no"))
		{
			econfmno.setVisibility(View.GONE);
		}
		else
		{
			econfmno.setVisibility(View.VISIBLE);
		}
		///////////Check for internet connection is available or not////////////
		if (isInternetPresent)
		{

			// The default electricity state is only requested while online. Offline, the user must
			// pick a state by hand before any operators appear.
			if(segment.equalsIgnoreCase("electricity"))
			{
				new GetStateIdData().execute();
			}
			gps = new GPSTracker(rechargesmobselected.this);

			// check if GPS enabled
			if (gps.canGetLocation())
			{

				double dlatitude = gps.getLatitude();
				double dlongitude = gps.getLongitude();
				latitude = dlatitude + "";
				longitude = dlongitude + "";
			}

			if (segment.equalsIgnoreCase("DTH"))
			{
				// DTH checks the fields in this order: id, confirmation, state, company, product,
				// amount, password, contact mobile, date of birth, account, cycle. Only the first
				// failing check shows a toast and moves focus.
				bsubmit.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View vss)

					{
						View vix = getCurrentFocus();
						if (vix != null)
						{
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(vix.getWindowToken(), 0);
						}
						if (emno.getText().toString().length() <= 0)
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter " + snumformat + "..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							emno.requestFocus();
						}
						else if (econfmno.getVisibility() == View.VISIBLE && !emno.getText().toString().equals(econfmno.getText().toString()))
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please Check Confirm " + snumformat + "," + snumformat + " Does Not Match..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							econfmno.requestFocus();
						}
						else if (estate.getVisibility() == View.VISIBLE && estate.getText().toString().length() <= 0)
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please Select State..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// The state picker is opened 200 ms later through the same click path
							// as a tap, so the panel appears already set to the state list.
							new Handler().postDelayed(new Runnable()
							{
								public void run()
								{
									estate.performClick();
								}
							}, 200);
						}
						else if (mobcompspin.getText().toString().length() <= 0)
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please Select Company..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							new Handler().postDelayed(new Runnable()
							{
								public void run()
								{
									mobcompspin.performClick();
								}
							}, 200);
						}
						else if ((sproid != null) && (sproid.length() > 0) && (sproid != ""))
						{
							if (eamnt.getText().toString().length() <= 0)
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Amount..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								eamnt.requestFocus();
							}
							else if (etranspass.getVisibility() == View.VISIBLE && etranspass.getText().toString().length() <= 0)
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Transaction Password..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								etranspass.requestFocus();
							}
							else if (esendmno.getVisibility() == View.VISIBLE && (esendmno.getText().toString().length() <= 9 || esendmno.getText().toString().length() >= 11))
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile Number..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								esendmno.requestFocus();
							}
							else if (ldob.getVisibility() == View.VISIBLE && edob.getText().toString().length() <= 0)
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Date of birth..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								edob.performClick();
							}
							else if (lacno.getVisibility() == View.VISIBLE && eacno.getText().toString().length() <= 0)
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Account/Billing Cycle No..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								eacno.requestFocus();
							}
							else if (lcycleno.getVisibility() == View.VISIBLE && ecycleno.getText().toString().length() <= 0)
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Cycle No..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								ecycleno.requestFocus();
							}
							else if (isInternetPresent)
							{
								new SendMobReqRecharge().execute();
							}
							else
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
						else
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please Select Product..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					}
				});
			}
			else
			{
				// Non-DTH segments check the fields in this order: state, company, product,
				// number, confirmation, date of birth, account, cycle, amount, contact mobile,
				// password. The product must be set before the number is even checked.
				bsubmit.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View vss)

					{
						View vix = getCurrentFocus();
						if (vix != null)
						{
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(vix.getWindowToken(), 0);
						}
						if (estate.getVisibility() == View.VISIBLE && estate.getText().toString().length() <= 0)
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please Select State..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							new Handler().postDelayed(new Runnable()
							{
								public void run()
								{
									estate.performClick();
								}
							}, 200);
						}
						else if (mobcompspin.getText().toString().length() <= 0)
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please Select Company..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							new Handler().postDelayed(new Runnable()
							{
								public void run()
								{
									mobcompspin.performClick();
								}
							}, 200);
						}
						else if ((sproid != null) && (sproid.length() > 0) && (sproid != ""))
						{
							if (emno.getText().toString().length() <= 0)
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter " + snumformat + "..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								emno.requestFocus();
							}
							else if (econfmno.getVisibility() == View.VISIBLE && !emno.getText().toString().equals(econfmno.getText().toString()))
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Check Confirm " + snumformat + "," + snumformat + " Does Not Match..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								econfmno.requestFocus();
							}
							else if (ldob.getVisibility() == View.VISIBLE && edob.getText().toString().length() <= 0)
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Date of birth..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								edob.performClick();
							}
							else if (lacno.getVisibility() == View.VISIBLE && eacno.getText().toString().length() <= 0)
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Account/Billing Cycle No..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								eacno.requestFocus();
							}
							else if (lcycleno.getVisibility() == View.VISIBLE && ecycleno.getText().toString().length() <= 0)
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Cycle No..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								ecycleno.requestFocus();
							}
							else if (eamnt.getText().toString().length() <= 0)
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Amount..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								eamnt.requestFocus();
							}
							else if (esendmno.getVisibility() == View.VISIBLE && (esendmno.getText().toString().length() <= 9 || esendmno.getText().toString().length() >= 11))
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile Number..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								esendmno.requestFocus();
							}
							else if (etranspass.getVisibility() == View.VISIBLE && etranspass.getText().toString().length() <= 0)
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Transaction Password..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								etranspass.requestFocus();
							}
							else if (isInternetPresent)
							{
								new SendMobReqRecharge().execute();
							}
							else
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
						else
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please Select Product..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					}
				});
			}
			// Offers are only fetched for prepaid mobile numbers, and only while online, because
			// this listener is attached inside the online branch.
			if (segment.equalsIgnoreCase("Mobile Prepaid"))
			{
				toffer.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						View vix = getCurrentFocus();
						if (vix != null)
						{
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(vix.getWindowToken(), 0);
						}
						if (mobcompspin.getText().toString().length() <= 0)
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please Select Mobile Company..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							new Handler().postDelayed(new Runnable()
							{
								public void run()
								{
									mobcompspin.performClick();
								}
							}, 200);

						}
						else if (emno.getText().toString().length() <= 0)
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Mobile No..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							emno.requestFocus();
						}
						else if (emno.getText().toString().length() <= 9)
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							emno.requestFocus();
						}
						else
						{
							// getRoffer builds its URL from mobid and the entered number, so the
							// operator must already be picked; the first check guarantees that.
							new getRoffer().execute();
						}
					}
				});
			}
		}
		else
		{
			// Offline, submit does no validation and only repeats the connection toast. The offers
			// link gets no listener in this branch.
			bsubmit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View vss)

				{
					View vix = getCurrentFocus();
					if (vix != null)
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(vix.getWindowToken(), 0);
					}
					Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
			Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		super.onResume();

	}

	/**
	 * Inflates the main menu. Its action_settings item is handled in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home behaves like back: close the panel first, then close a visible offer list outside DTH,
	 * and only then finish.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case android.R.id.home:
			if (mLayout.getPanelState() != PanelState.HIDDEN)
			{
				mLayout.setPanelState(PanelState.HIDDEN);
			}
			else
			{
				// DTH never looks up listoffer, so it finishes without touching it.
				if (segment.equalsIgnoreCase("DTH"))
				{
					finish();
				}
				else
				{
					if (listoffer.getVisibility() == View.VISIBLE)
					{
						listoffer.setVisibility(View.GONE);
					}
					else
					{
						finish();
					}
				}
			}
			return true;
		// Closes the panel if it is open and then always finishes the activity.
		case R.id.action_settings:
			if (mLayout.getPanelState() != PanelState.HIDDEN)
			{
				mLayout.setPanelState(PanelState.HIDDEN);
			}
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Steps back one layer at a time: the open panel, then a visible offer list outside DTH, then
	 * the activity itself.
	 */
	@Override
    public void onBackPressed() 
	{
		if (mLayout.getPanelState() != PanelState.HIDDEN)
		{
			mLayout.setPanelState(PanelState.HIDDEN);
		}
		else
		{
			if (segment.equalsIgnoreCase("DTH"))
			{
				finish();
			}
			else
			{
				if (listoffer.getVisibility() == View.VISIBLE)
				{
					listoffer.setVisibility(View.GONE);
				}
				else
				{
					finish();
				}
			}
		}
	
    }

	@Override
	protected void onDestroy()
	{
		// The dialog goes with the screen, so a task still running does not dismiss it later on a
		// window that is gone.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		super.onDestroy();
	}


	/**
	 * Posts the recharge form, parses the reply with Gson into smybal and sstatus, then shows the
	 * message in a dialog and resets the form. The result travels through fields, and the String
	 * result type is always null.
	 */
	private class SendMobReqRecharge extends AsyncTask<String, Void, String>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
			View vi = getCurrentFocus();
			if (vi != null)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
			}
			// The progress dialog stays until onPostExecute or the screen goes: a touch outside
			// must not uncover the submit button while this recharge runs. Nothing of an earlier
			// recharge is reused: the message is the failure text until a reply sets it.
			dialog = ProgressDialog.show(rechargesmobselected.this, "", "Please Wait...", true);
			dialog.setCanceledOnTouchOutside(false);
			sstatus = null;
			smybal = getResources().getString(R.string.reqfail);

		}

		protected String doInBackground(String... urls)
		{

			try
			{
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(baseurl + getResources().getString(R.string.rechc));
				// The capacity of 18 covers 15 fixed pairs plus up to three optional remark pairs.
				nameValuePairs = new ArrayList<NameValuePair>(18);
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.refwallet), swallettype));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechdisid), sproid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechvc), emno.getText().toString()));
				// With no contact mobile shown, the mobile parameter repeats the entered number
				// for the two mobile segments and is empty for the others. Example: DTH sends ""
				// and prepaid sends the same 10 digits as rechvc.
				if (esendmno.getVisibility() == View.GONE)
				{
					if (segment.equalsIgnoreCase("Mobile Postpaid") || segment.equalsIgnoreCase("Mobile Prepaid"))
					{
						nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechm), emno.getText().toString()));
					}
					else
					{
						nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechm), ""));
					}
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechm), esendmno.getText().toString()));
				}
				// The segment is sent under both the rechtype and segm keys.
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechtype), segment));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechamnt), eamnt.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechcmpid), mobid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.segm), segment));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lat), latitude));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.longi), longitude));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
				// A visible password field sends what was typed. A hidden one sends the password
				// saved in settings.
				if (etranspass.getVisibility() == View.VISIBLE)
				{
					nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.logpass), etranspass.getText().toString()));
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.logpass), sstranspass));

				}
				// Date of birth and account number both use the "remark" key. If both rows were
				// visible, two pairs with the same name would be posted. The cycle number always
				// goes in "remark2".
				if (ldob.getVisibility() == View.VISIBLE)
				{
					nameValuePairs.add(new BasicNameValuePair("remark", edob.getText().toString()));
				}
				if (lacno.getVisibility() == View.VISIBLE)
				{
					nameValuePairs.add(new BasicNameValuePair("remark", eacno.getText().toString()));
				}
				if (lcycleno.getVisibility() == View.VISIBLE)
				{
					nameValuePairs.add(new BasicNameValuePair("remark2", ecycleno.getText().toString()));
				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);
				InputStream is = null;

				is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;

				// readLine drops line breaks, so each line gets "\n" added back before parsing.
				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}

				result = sb.toString();
				// Removes anything shaped like a tag before Gson parses the text. For example,
				// "<br>{...}" becomes "{...}". Any text between < and > inside the JSON is removed
				// as well.
				result = result.replaceAll("\\<[^>]*>", "");
				final Gson util = new Gson();
				DTHRechargDataClassFirst rechdatclss = util.fromJson(result, DTHRechargDataClassFirst.class);

				try
				{

					// If the recharge object is missing, the inner catch leaves sstatus null and
					// smybal the failure text.
					smybal = rechdatclss.getRecharge().getMessage();
					sstatus = rechdatclss.getRecharge().getStatus();
				}
				catch (Exception ex)
				{

				}
			}
			catch (Exception e)
			{
				System.out.println("Exception : " + e.getMessage());

				return null;
			}
			return null;

		}

		/**
		 * Runs on the UI thread. If sstatus is null (the request failed), the dialog shows the
		 * failure text and the form keeps what the user entered.
		 */
		protected void onPostExecute(String response)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
			try
			{
				// Both branches build the same dialog with smybal as the message. The status only
				// decides which branch runs.
				if ("success".equalsIgnoreCase(sstatus))
				{
					dialogBuilder = NiftyDialogBuilder.getInstance(rechargesmobselected.this);
					dialogBuilder.withTitle(getResources().getString(R.string.app_name)).withTitleColor("#ffffff").withDividerColor("#11000000").withMessage(smybal)
							.withMessageColor("#4e4e4e").isCancelableOnTouchOutside(false).withDuration(700).withEffect(Effectstype.Fliph).withButton1Text("OK").setButton1Click(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialogBuilder.dismiss();
								}
							}).show();
				}
				else
				{
					dialogBuilder = NiftyDialogBuilder.getInstance(rechargesmobselected.this);
					dialogBuilder.withTitle(getResources().getString(R.string.app_name)).withTitleColor("#ffffff").withDividerColor("#11000000").withMessage(smybal)
							.withMessageColor("#4e4e4e").isCancelableOnTouchOutside(false).withDuration(700).withEffect(Effectstype.Fliph).withButton1Text("OK").setButton1Click(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialogBuilder.dismiss();
								}
							}).show();
				}
				if (sstatus == null)
				{
					return;
				}
				emno.setText("");
				eamnt.setText("");
				mobcompspin.setText("");
				// listproducts is not null here because sproid can only be set after an operator
				// pick has loaded it.
				listproducts.clear();
				edob.setText("");
				etranspass.setText("");
				econfmno.setText("");
				linprod.setVisibility(View.GONE);
				selectproduct.setVisibility(View.GONE);
				rgrpproduct.setVisibility(View.GONE);
				rgrpproduct.removeAllViews();
				selectproduct.setVisibility(View.GONE);
				selectproduct.setText("");

				eamnt.clearFocus();
				esendmno.clearFocus();
				esendmno.setText("");
				eacno.clearFocus();
				ecycleno.clearFocus();
				eacno.setText("");
				ecycleno.setText("");
				etranspass.clearFocus();
				result = "";

				try
				{
					// postAdapter is only created for operators with three or more products, hence
					// the guard.
					postAdapter.notifyDataSetChanged();
				}
				catch (NullPointerException ex)
				{
				}

				imlogod.setImageDrawable(null);
				imlogod.setBackgroundDrawable(null);
				imlogod.setVisibility(View.GONE);
				// Clearing sproid makes the next submit require a fresh product choice.
				sproid = "";
			}

			catch (Exception e)
			{
			}

			result = "";
		}
	}

	/**
	 * Asks the server for the default electricity state. It reads the state id from the status
	 * field and the name from the message field of a DTHRechargDataClassFirst reply, then loads
	 * that state's operators.
	 */
	private class GetStateIdData extends AsyncTask<String, Void, String>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		protected String doInBackground(String... urls)
		{

			try
			{

				httpclient = new DefaultHttpClient();
				// Posts only login values: user id, user type, device id and token.
				httppost = new HttpPost(baseurl + getResources().getString(R.string.rechcstateid));
				nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);
				InputStream is = null;

				is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}

				String result = sb.toString();
				final Gson util = new Gson();
				// No tag stripping is done here, unlike the recharge and offer tasks.
				DTHRechargDataClassFirst rechdatclss = util.fromJson(result, DTHRechargDataClassFirst.class);
				try
				{
					cstateid = rechdatclss.getRecharge().getStatus();
					cstatename = rechdatclss.getRecharge().getMessage();
				}
				catch (NullPointerException e)
				{
				}

			}
			catch (Exception e)
			{
			}
			return null;

		}

		protected void onPostExecute(String response)
		{
			try
			{

				estate.setText(cstatename);
				stateid = cstateid;
				// If the reply gave an empty id, the operator list stays empty until a state is
				// tapped in lvstate. A null id throws into the catch with the same result.
				if(cstateid.length()>0)
				{
					listoperators = db.getAllCompany(segment, stateid);
					if (listoperators != null) 
					{
						try 
						{
							postAdapterMob = new PostAdapterMob(rechargesmobselected.this, listoperators);
							lv.setAdapter(postAdapterMob);
						}
						catch (NullPointerException np) 
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please update data from select wallet page..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					else 
					{
						Toast toast = Toast.makeText(getApplicationContext(), "Please update data from select wallet page..!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
			catch(Exception e)
			{
				
			}
		}
	}

	/**
	 * Rows for the state picker. It reuses the operator row layout with the logo hidden, and a tap
	 * loads that state's operators.
	 */
	public class PostAdapterstate extends BaseAdapter
	{
		Context context;
		List<MyState> postArrayList;

		public PostAdapterstate(Context context, List<MyState> postArrayList)
		{
			this.context = context;
			this.postArrayList = postArrayList;
		}

		private class ViewHolder
		{
			TextView main_text;
			ImageView imlogo;
		}

		@Override
		public int getCount()
		{
			return postArrayList.size();
		}

		@Override
		public Object getItem(int i)
		{
			return postArrayList.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder viewHolder;
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.custom_spinnerforcompanies, parent, false);
				viewHolder = new ViewHolder();

				viewHolder.main_text = (TextView) convertView.findViewById(R.id.sub_text_seendthcomp);
				viewHolder.imlogo = (ImageView) convertView.findViewById(R.id.logoiconimg);
				viewHolder.imlogo.setVisibility(View.GONE);

				convertView.setTag(viewHolder);

			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.main_text.setText(postArrayList.get(position).getName());

			// The click listener is installed again every time a row is drawn. Each install
			// captures this adapter's list, so the result is the same whichever install runs last.
			lvstate.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView, int itemPosition, long itemId)
				{
					// Operators depend on the state, so choosing a state clears the operator text,
					// the product list and the radio buttons before reloading.
					mobcompspin.setText("");
					try
					{
						listproducts.clear();
						rgrpproduct.removeAllViews();

					}
					catch (Exception e)
					{
					}
					rechargesmobselected.this.getSupportActionBar().setSubtitle("");
					linprod.setVisibility(View.GONE);
					selectproduct.setVisibility(View.GONE);
					rgrpproduct.setVisibility(View.GONE);
					selectproduct.setVisibility(View.GONE);
					selectproduct.setText("");
					estate.setText(postArrayList.get(itemPosition).getName());
					// The id read from MyState becomes the filter for getAllCompany.
					stateid = postArrayList.get(itemPosition).getId();
					listoperators = db.getAllCompany(segment, stateid);
					if (listoperators != null)
					{
						try
						{
							postAdapterMob = new PostAdapterMob(rechargesmobselected.this, listoperators);
							lv.setAdapter(postAdapterMob);
						}
						catch (NullPointerException np)
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Please update data from select wallet page..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					else
					{
						Toast toast = Toast.makeText(getApplicationContext(), "Please update data from select wallet page..!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					if (mLayout != null)
					{
						if (mLayout.getPanelState() != PanelState.HIDDEN)
						{
							mLayout.setPanelState(PanelState.HIDDEN);
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Rows for the operator picker. A tap records mobid, shows the logo, offers DTH customer
	 * lookup and loads the operator's products into one of three layouts depending on how many
	 * there are.
	 */
	public class PostAdapterMob extends BaseAdapter
	{
		Context context;
		List<MyOperators> postArrayList;

		public PostAdapterMob(Context context, List<MyOperators> postArrayList)
		{
			this.context = context;
			this.postArrayList = postArrayList;
		}

		private class ViewHolder
		{
			TextView main_text;
			ImageView imlogo;
		}

		@Override
		public int getCount()
		{
			return postArrayList.size();
		}

		@Override
		public Object getItem(int i)
		{
			return postArrayList.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder viewHolder;
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.custom_spinnerforcompanies, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.main_text = (TextView) convertView.findViewById(R.id.sub_text_seendthcomp);
				viewHolder.imlogo = (ImageView) convertView.findViewById(R.id.logoiconimg);

				convertView.setTag(viewHolder);

			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.main_text.setText(postArrayList.get(position).getBrand_name());
			// Spaces in the logo path become %20 before loading, so "a b.png" turns into
			// "a%20b.png". complogo is shown while the image loads.
			String strURL = postArrayList.get(position).getLogo().replace(" ", "%20");
			UrlImageViewHelper.setUrlDrawable(viewHolder.imlogo, strURL, R.drawable.complogo);
			lv.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView, int itemPosition, long itemId)
				{
					// Products belong to the previous operator, so the product views and sproid
					// are cleared before the new operator's products are loaded.
					linprod.setVisibility(View.GONE);
					selectproduct.setVisibility(View.GONE);
					rgrpproduct.setVisibility(View.GONE);
					rgrpproduct.removeAllViews();
					selectproduct.setVisibility(View.GONE);
					selectproduct.setText("");
					sproid = "";
					mobcompspin.setText(postArrayList.get(itemPosition).getBrand_name());
					mobid = postArrayList.get(itemPosition).getId();
					String strURL = postArrayList.get(itemPosition).getLogo().replace(" ", "%20");
					UrlImageViewHelper.setUrlDrawable(imlogod, strURL);
					if (mLayout != null)
					{
						if (mLayout.getPanelState() != PanelState.HIDDEN)
						{
							mLayout.setPanelState(PanelState.HIDDEN);
						}
					}
					View vi = getCurrentFocus();
					if (vi != null)
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
					}
					// For DTH, a checked chbox fetches customer details right away when an id is
					// entered. The imfindcust button is shown either way so the lookup can be run
					// later.
					if (segment.equalsIgnoreCase("DTH"))
					{
						if (chbox.isChecked())
						{
							if (emno.getText().toString().length() > 0)
							{
								new GetCustData().execute();
							}
							else
							{
								Toast toast = Toast.makeText(getApplicationContext(), "Please enter vc id/subscriber id..!", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
						imfindcust.setVisibility(View.VISIBLE);
						imfindcust.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (emno.getText().toString().length() > 0)
								{
									new GetCustData().execute();
								}
								else
								{
									Toast toast = Toast.makeText(getApplicationContext(), "Please enter vc id/subscriber id..!", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						});
					}
					else
					{
						imfindcust.setVisibility(View.GONE);
					}
					// Products are filtered by operator, segment and wallet type.
					listproducts = db.getAllProduct(mobid, segment, swallettype);
					if (listproducts != null)
					{
						try
						{
							selectproduct.setVisibility(View.VISIBLE);
							// With one product it is selected at once and no product picker is
							// shown.
							if (listproducts.size() == 1)
							{
								linprod.setVisibility(View.GONE);
								sproid = listproducts.get(0).getId();
								// The account row appears only when account_req is "1" and the
								// product's account field is "consumerno". A null account field
								// falls into the empty catch and leaves the row as it was.
								if (listproducts.get(0).getAccount_req().equalsIgnoreCase("1"))
								{
									try
									{
										if (listproducts.get(0).getAccount().equalsIgnoreCase("consumerno"))
										{
											lacno.setVisibility(View.VISIBLE);
										}
										else
										{
											lacno.setVisibility(View.GONE);
										}
									}
									catch (NullPointerException npe)
									{
									}
								}
								else
								{
									lacno.setVisibility(View.GONE);
								}
								// The cycle row follows the same rule using auth_req and
								// authenticator3 equal to "cycleno".
								if (listproducts.get(0).getAuth_req().equalsIgnoreCase("1"))
								{
									try
									{
										if (listproducts.get(0).getAuthenticator3().equalsIgnoreCase("cycleno"))
										{
											lcycleno.setVisibility(View.VISIBLE);
										}
										else
										{
											lcycleno.setVisibility(View.GONE);
										}
									}
									catch (NullPointerException npe)
									{
									}
								}
								else
								{
									lcycleno.setVisibility(View.GONE);
								}
								// The account hint and the landline toasts depend on substrings of
								// the product name.
								if (listproducts.get(0).getName().contains("Reliance"))
								{
									inputacno.setHint("Enter Cycle No");
								}
								else if (listproducts.get(0).getName().contains("MSEDC"))
								{
									inputacno.setHint("Enter Billing Unit");
									Toast toast = Toast.makeText(getApplicationContext(), "Enter Cycle No With Starting 0 (i.e 01)..!", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								else
								{
									inputacno.setHint("Enter Account No");
								}

								if (listproducts.get(0).getName().contains("BSNL") && segment.equalsIgnoreCase("Landline"))
								{
									Toast toast = Toast.makeText(getApplicationContext(), "Enter Landline No With STD Code But Without Starting 0 (1-10 digits)..!", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								else if (listproducts.get(0).getName().contains("Airtel") && segment.equalsIgnoreCase("Landline"))
								{
									Toast toast = Toast.makeText(getApplicationContext(), "Enter Landline No With STD Code..!", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
							else if (listproducts.size() == 2)
							{
								linprod.setVisibility(View.VISIBLE);
								linprod.setOrientation(LinearLayout.VERTICAL);
								selectproduct.setVisibility(View.GONE);
								rgrpproduct.setVisibility(View.VISIBLE);
								for (int index = 0; index < listproducts.size(); index++)
								{
									chregi = new RadioButton(rechargesmobselected.this);
									chregi.setText(listproducts.get(index).getName());
									chregi.setTextColor(Color.parseColor("#2f2f2f"));
									// Integer.parseInt needs each product id to be a decimal
									// integer string. For example, id "42" gives button id 42, and
									// a tap sets sproid back to "42".
									chregi.setId(Integer.parseInt(listproducts.get(index).getId()));
									rgrpproduct.addView(chregi);
									chregi.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											((RadioGroup) v.getParent()).check(v.getId());
											sproid = v.getId() + "";
											// The tapped product decides the account and cycle rows.
											MyProducts p = listproducts.get(((RadioGroup) v.getParent()).indexOfChild(v));
											lacno.setVisibility(p.getAccount_req().equalsIgnoreCase("1") && "consumerno".equalsIgnoreCase(p.getAccount()) ? View.VISIBLE : View.GONE);
											lcycleno.setVisibility(p.getAuth_req().equalsIgnoreCase("1") && "cycleno".equalsIgnoreCase(p.getAuthenticator3()) ? View.VISIBLE : View.GONE);
										}
									});
								}
								// With two products, the account and cycle rows follow the first
								// product until a button is tapped; a tap sets them for its product.
								if (listproducts.get(0).getAccount_req().equalsIgnoreCase("1"))
								{
									try
									{
										if (listproducts.get(0).getAccount().equalsIgnoreCase("consumerno"))
										{
											lacno.setVisibility(View.VISIBLE);
										}
										else
										{
											lacno.setVisibility(View.GONE);
										}
									}
									catch (NullPointerException npe)
									{
									}
								}
								else
								{
									lacno.setVisibility(View.GONE);
								}
								if (listproducts.get(0).getAuth_req().equalsIgnoreCase("1"))
								{
									try
									{
										if (listproducts.get(0).getAuthenticator3().equalsIgnoreCase("cycleno"))
										{
											lcycleno.setVisibility(View.VISIBLE);
										}
										else
										{
											lcycleno.setVisibility(View.GONE);
										}
									}
									catch (NullPointerException npe)
									{
									}
								}
								else
								{
									lcycleno.setVisibility(View.GONE);
								}
								if (listproducts.get(0).getName().contains("Reliance"))
								{
									inputacno.setHint("Enter Cycle No");
								}
								else if (listproducts.get(0).getName().contains("MSEDC"))
								{
									inputacno.setHint("Enter Billing Unit");
									Toast toast = Toast.makeText(getApplicationContext(), "Enter Cycle No With Starting 0 (i.e 01)..!", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								else
								{
									inputacno.setHint("Enter Account No");
								}

								if (listproducts.get(0).getName().contains("BSNL") && segment.equalsIgnoreCase("Landline"))
								{
									Toast toast = Toast.makeText(getApplicationContext(), "Enter Landline No With STD Code But Without Starting 0 (1-10 digits)..!", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								else if (listproducts.get(0).getName().contains("Airtel") && segment.equalsIgnoreCase("Landline"))
								{
									Toast toast = Toast.makeText(getApplicationContext(), "Enter Landline No With STD Code..!", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								linprod.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							}
							else
							{
								linprod.setVisibility(View.VISIBLE);
								selectproduct.setVisibility(View.VISIBLE);
								rgrpproduct.setVisibility(View.GONE);
								linprod.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
								postAdapter = new PostAdapterProduct(getApplicationContext(), listproducts);
								lvprod.setAdapter(postAdapter);
							}
						}
						catch (NullPointerException np)
						{
							Toast toast = Toast.makeText(getApplicationContext(), "Sorry no products found for this operator..!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					else
					{
						Toast toast = Toast.makeText(getApplicationContext(), "Sorry no products found for this operator..!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				}
			});
			return convertView;
		}
	}

	/**
	 * Rows for the product picker. A tap sets sproid and shows the account and cycle rows that the
	 * chosen product needs.
	 */
	public class PostAdapterProduct extends BaseAdapter
	{
		Context context;
		List<MyProducts> postArrayList;

		public PostAdapterProduct(Context context, List<MyProducts> postArrayList)
		{
			this.context = context;
			this.postArrayList = postArrayList;
		}

		private class ViewHolder
		{
			TextView main_text;
		}

		@Override
		public int getCount()
		{
			return postArrayList.size();
		}

		@Override
		public Object getItem(int i)
		{
			return postArrayList.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder viewHolder;
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.custom_spinner, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.main_text = (TextView) convertView.findViewById(R.id.sub_text_seen);

				convertView.setTag(viewHolder);

			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.main_text.setText(postArrayList.get(position).getName());

			lvprod.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView, int itemPosition, long itemId)
				{
					// postArrayList and listproducts are the same list here, so both are read at
					// the same itemPosition.
					sproid = postArrayList.get(itemPosition).getId();
					selectproduct.setText(postArrayList.get(itemPosition).getName());
					if (listproducts.get(itemPosition).getAccount_req().equalsIgnoreCase("1"))
					{
						try
						{
							if (listproducts.get(itemPosition).getAccount().equalsIgnoreCase("consumerno"))
							{
								lacno.setVisibility(View.VISIBLE);
							}
							else
							{
								lacno.setVisibility(View.GONE);
							}
						}
						catch (NullPointerException npe)
						{
						}
					}
					else
					{
						lacno.setVisibility(View.GONE);
					}
					if (listproducts.get(itemPosition).getAuth_req().equalsIgnoreCase("1"))
					{
						try
						{
							if (listproducts.get(itemPosition).getAuthenticator3().equalsIgnoreCase("cycleno"))
							{
								lcycleno.setVisibility(View.VISIBLE);
							}
							else
							{
								lcycleno.setVisibility(View.GONE);
							}
						}
						catch (NullPointerException npe)
						{
						}
					}
					else
					{
						lcycleno.setVisibility(View.GONE);
					}
					if (listproducts.get(itemPosition).getName().contains("Reliance"))
					{
						inputacno.setHint("Enter Cycle No");
					}
					else if (listproducts.get(itemPosition).getName().contains("MSEDC"))
					{
						inputacno.setHint("Enter Billing Unit");
						Toast toast = Toast.makeText(getApplicationContext(), "Enter Cycle No With Starting 0 (i.e 01)..!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else
					{
						inputacno.setHint("Enter Account No");
					}

					if (listproducts.get(itemPosition).getName().contains("BSNL") && segment.equalsIgnoreCase("Landline"))
					{
						Toast toast = Toast.makeText(getApplicationContext(), "Enter Landline No With STD Code But Without Starting 0 (1-10 digits)..!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else if (listproducts.get(itemPosition).getName().contains("Airtel") && segment.equalsIgnoreCase("Landline"))
					{
						Toast toast = Toast.makeText(getApplicationContext(), "Enter Landline No With STD Code..!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					if (mLayout != null)
					{
						if (mLayout.getPanelState() != PanelState.HIDDEN)
						{
							mLayout.setPanelState(PanelState.HIDDEN);
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Fetches customer details for the entered DTH id from a URL that ends in mobid and the id.
	 * The fields are kept in the sc* strings for the popup that onPostExecute builds.
	 */
	private class GetCustData extends AsyncTask<String, Void, String>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = ProgressDialog.show(rechargesmobselected.this, "", "Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
		}

		protected String doInBackground(String... urls)
		{

			try
			{

				httpclient = new DefaultHttpClient();
				// All parameters travel in the URL path, and the form body is empty.
				httppost = new HttpPost(baseurl + getResources().getString(R.string.rechcinfo) + mobid + "/" + emno.getText().toString());
				nameValuePairs = new ArrayList<NameValuePair>(0);

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);

				InputStream is = null;

				is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}

				String result = sb.toString();
				final Gson util = new Gson();
				CustomerInfoRechDataClass custclss = util.fromJson(result, CustomerInfoRechDataClass.class);
				// If the customer object is missing, this throws into the catch below, which clears
				// scmessage so that no earlier customer is shown.
				scvcid = custclss.getCustomer().getVc_id();
				scname = custclss.getCustomer().getFirst_name();
				scmobile = custclss.getCustomer().getMobile1();
				scpackage = custclss.getCustomer().getNpackage();
				scamnt = custclss.getCustomer().getRech_amount();
				sclast = custclss.getCustomer().getLast_rech_date();
				scnext = custclss.getCustomer().getNxt_rech_date();
				scmessage = custclss.getCustomer().getMessage();

			}
			catch (Exception e)
			{
				scmessage = null;
				// Toasts must be shown on the UI thread
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast toast = Toast.makeText(getApplicationContext(), "Customer details not found..!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
				System.out.println("Exception : " + e.getMessage());
			}
			return null;

		}

		protected void onPostExecute(String response)
		{

			try
			{

				// get the layout inflater
				LayoutInflater inflate = LayoutInflater.from(getApplicationContext());
				// inflate the layout using the inflater
				View promptView = inflate.inflate(R.layout.popdialogcustinfo, null);

				// Use the builder class for convenience
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(rechargesmobselected.this);

				alertDialogBuilder.setView(promptView);

				alertDialogBuilder.setTitle("Customer Details");

				TextView title = new TextView(rechargesmobselected.this);
				title.setGravity(Gravity.CENTER);

				alertDialogBuilder.setCustomTitle(title);

				// Initialize View
				TextView tvcivcid = (TextView) promptView.findViewById(R.id.cinfovc);
				TextView tvcname = (TextView) promptView.findViewById(R.id.cinfoname);
				TextView tvcmobile = (TextView) promptView.findViewById(R.id.cinfomobile);
				TextView tvcpackage = (TextView) promptView.findViewById(R.id.cinfopackage);
				TextView tvcamnt = (TextView) promptView.findViewById(R.id.crechamnt);
				TextView tvclast = (TextView) promptView.findViewById(R.id.cinfolstrech);
				TextView tvcnext = (TextView) promptView.findViewById(R.id.cinfonxtrech);
				TextView tvcustm = (TextView) promptView.findViewById(R.id.tcinfoblank);
				LinearLayout linlaycust = (LinearLayout) promptView.findViewById(R.id.custinfo);
				Button bcustinfoclose = (Button) promptView.findViewById(R.id.bcustinfoclose);

				// Exact message text, compared ignoring case. A match shows the message alone
				// instead of the detail rows. A null message throws and shows the not-found toast.
				if (scmessage.equalsIgnoreCase("Customer details not found."))
				{
					tvcustm.setVisibility(View.VISIBLE);
					tvcustm.setText(scmessage);
					linlaycust.setVisibility(View.GONE);
				}
				else
				{

					linlaycust.setVisibility(View.VISIBLE);
					tvcivcid.setText(scvcid);
					tvcname.setText(scname);
					tvcmobile.setText(scmobile);
					tvcpackage.setText(scpackage);
					tvcamnt.setText(scamnt);
					tvclast.setText(sclast);
					tvcnext.setText(scnext);
					tvcustm.setVisibility(View.GONE);
				}

				bcustinfoclose.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						View vi = getCurrentFocus();
						if (vi != null)
						{
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
						}
						alertD.cancel();
					}
				});

				// The dialog can be closed by its close button, by a touch outside or by back.
				alertD = alertDialogBuilder.create();
				alertD.setCanceledOnTouchOutside(true);
				alertD.setCancelable(true);
				alertD.show();
			}
			catch (NullPointerException npe)
			{
				npe.printStackTrace();
				Toast toast = Toast.makeText(getApplicationContext(), "Customer details not found..!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			catch (Exception e)
			{
				Toast toast = Toast.makeText(getApplicationContext(), "Customer details not found..!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				e.printStackTrace();
			}

			// Dismissed, if it still shows, after the popup or the toast, so it also closes when
			// building the popup fails.
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}

	/**
	 * Fetches offers for the entered mobile number and operator into offerslist. onPostExecute
	 * builds PostAdapterPrim from that field and shows the list, or hides it when nothing came
	 * back.
	 */
	private class getRoffer extends AsyncTask<String, Void, BaseAdapter>
	{

		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = ProgressDialog.show(rechargesmobselected.this, "", "Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);

		}

		@Override
		protected BaseAdapter doInBackground(String... urls)
		{
			try
			{
				httpclient = new DefaultHttpClient();
				// The operator id and number are path segments, and the login values are posted as
				// the form.
				httppost = new HttpPost(baseurl + getResources().getString(R.string.roff) + mobid + "/" + emno.getText().toString());
				nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);

				InputStream is = null;

				is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}

				String result = sb.toString();
				// Tags are removed the same way as in the recharge reply before parsing.
				result = result.replaceAll("\\<[^>]*>", "");
				// create gson instance
				Gson gson = new Gson();
				RofferClass rclas = gson.fromJson(result, RofferClass.class);
				offerslist = rclas.getRecords();
			}
			catch (NullPointerException ex)
			{

			}
			catch (Exception e)
			{
			}
			// onPostExecute never reads this value; the offers reach it through offerslist.
			return postAdapter;

		}

		@Override
		protected void onPostExecute(BaseAdapter response)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
			try
			{
				// A null offerslist makes getCount throw during the isEmpty check, which lands in
				// the catch that hides the list.
				postAdapterPrim = new PostAdapterPrim(rechargesmobselected.this, offerslist);
				listoffer.setAdapter(postAdapterPrim);
				if (listoffer.getAdapter().isEmpty())
				{
					Toast toast = Toast.makeText(getApplicationContext(), "No offer found..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					listoffer.setVisibility(View.GONE);
				}
				else
				{
					listoffer.setVisibility(View.VISIBLE);
				}
			}
			catch (NullPointerException np)
			{
				listoffer.setVisibility(View.GONE);
			}
			catch (Exception e)
			{
				listoffer.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Rows for the offer list. Each row shows an amount and a description, and tapping the amount
	 * copies it into the amount field.
	 */
	public class PostAdapterPrim extends BaseAdapter
	{
		Context context;
		List<RofferClass.Records> postArrayList;

		public PostAdapterPrim(Context context, List<RofferClass.Records> postArrayList)
		{
			this.context = context;
			// The rows come from the activity's offerslist field, which getRoffer filled just
			// before creating this adapter.
			this.postArrayList = offerslist;

		}

		private class ViewHolder
		{
			TextView rs, desc;
			LinearLayout lrs;

		}

		@Override
		public int getCount()
		{
			return postArrayList.size();
		}

		@Override
		public Object getItem(int i)
		{
			return postArrayList.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder viewHolder;
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.planscustlistviewleft, parent, false);
				viewHolder = new ViewHolder();

				viewHolder.rs = (TextView) convertView.findViewById(R.id.bplansrs);
				viewHolder.lrs = (LinearLayout) convertView.findViewById(R.id.linrs);
				viewHolder.desc = (TextView) convertView.findViewById(R.id.bplandesc);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.rs.setText(postArrayList.get(position).getRs());
			viewHolder.desc.setText(postArrayList.get(position).getDesc());
			// A first record whose description is "Plan Not Available" means there are no offers.
			// The check runs on every row drawn, so the toast can repeat before the list is
			// hidden.
			if (postArrayList.get(0).getDesc().equalsIgnoreCase("Plan Not Available"))
			{
				Toast toast = Toast.makeText(getApplicationContext(), "No offer found..!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				listoffer.setVisibility(View.GONE);
			}

			final ViewHolder holder = viewHolder;
			viewHolder.lrs.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Copies the row's amount text into eamnt and closes the offer list.
					eamnt.setText(holder.rs.getText().toString());
					listoffer.setVisibility(View.GONE);
				}

			});

			return convertView;
		}
	}

}
