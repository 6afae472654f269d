/*
 * Runs a mobile prepaid recharge screen. The user picks an operator and a product from the local
 * database, enters a number and an amount, may fetch offers from the server, and posts a recharge
 * request. onCreateView binds the views, hides the password and confirm fields when the settings
 * say so, and fills the operator list. onResume reads those settings again and installs the submit
 * and browse-plan handlers according to the connectivity at that moment. Picking an operator in
 * PostAdapterMob loads its products and leads to sproid being set directly, by radio buttons or
 * through PostAdapterProduct. SendMobReqRecharge posts the form and shows the server message,
 * GetMyCustomer then refreshes the balance and blocked state, and getRoffer fills the offer list
 * whose rows copy an amount into the amount field.
 */
package com.fennolor.nkmrecharge;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.ContentDataClass;
import com.fennolor.nkmrecharge.jsnprs.DTHRechargDataClassFirst;
import com.fennolor.nkmrecharge.jsnprs.RofferClass;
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
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.BufferedReader;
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener only for the date-of-birth field: setDateTimeField registers it,
 * and onClick opens the date dialog when that field is tapped. All other views get anonymous
 * listeners.
 */
public class mobilerecharges extends Fragment implements OnClickListener {
  /**
   * Built once in setDateTimeField with today's date preselected, and shown from onClick on each
   * tap of edob.
   */
  private DatePickerDialog fromDatePickerDialog;
  /**
   * mobcompspin and selectcat are both bound to the spinnermobcomp view, so they hold the same
   * widget. The operator and product fields act as pickers: tapping them opens the sliding panel
   * instead of taking typed text.
   */
  EditText mobcompspin, eamnt, emno, esendmno, edob, etranspass, econfmno, selectcat, selectproduct, eacno, ecycleno;
  StringBuffer buffer;

  String result;
  /**
   * Form state shared by the handlers and tasks. mobid and sproid are the chosen operator and
   * product ids, and sstatus and smybal hold the recharge reply. sblocked, sbal and sexbal hold
   * the GetMyCustomer reply, and latitude and longitude stay null until onResume gets a location.
   */
  String mobid, sstatus, utype, smybal, suid, snumformat, sproid, sstatus2, smybal2, sstranspass, sendconfirm,
      susetranspass, sbal = "", deviceid, latitude, longitude, sblocked, sexbal = "";
  LinearLayout ldob, linprod, lcycleno, lacno;
  ListView lv, lvprod, listoffer;
  /**
   * Name of the preference file that supplies wallet_type.
   */
  public static final String MyPREFERENCESNotification = "Notificationnkmrecharge";
  /**
   * Name of the settings preference file that is read with the TRANSPASS, CONFVCID and USETRANS
   * keys.
   */
  public static final String MyPREFERENCESSettings = "DealerSettingsMobi";
  TextView namesliding, tbal, toffer;
  GPSTracker gps;
  View rootView;
  /**
   * TRANSPASS holds a stored transaction password. USETRANS and CONFVCID hide the password field
   * or the confirm-number field when set to "no".
   */
  public static final String TRANSPASS = "transaction_password";
  public static final String USETRANS = "use_trans_password";
  public static final String CONFVCID = "confirmvcid";
  public static final String DEALERID = "dealer_id";
  SharedPreferences sharedpreferencesetting, sharedpreferencesnotification;
  private SlidingUpPanelLayout mLayout;
  /**
   * Set to "Mobile Prepaid" in onCreateView. It filters the operator and product queries and is
   * sent twice with the recharge, under the R.string.segm and R.string.rechtype keys.
   */
  String segment = "";
  ImageView imlogod;
  /**
   * Wallet type from wallet_type, or "normal" if unset. It filters products in getAllProduct and
   * goes out with the recharge under R.string.refwallet.
   */
  String swallettype = "normal";
  RadioButton chregi;
  NiftyDialogBuilder dialogBuilder;
  private Effectstype effect;
  HttpResponse response, responseconf;
  List<NameValuePair> nameValuePairs;
  Button bsubmit, bcancel;
  HttpClient httpclient;
  HttpPost httppost;
  String baseurl;
  BaseUrl bu;
  private TextInputLayout inputacno, inputconf, inputmtranspass, inputmobno, inputcycle;
  boolean doubleBackToExitPressedOnce = false;
  String usertype, token;
  RadioGroup rgrpproduct;
  Boolean isInternetPresent = false;
  /**
   * Progress dialog shared by SendMobReqRecharge and getRoffer. Each task replaces it in
   * onPreExecute and dismisses it in onPostExecute, and onDestroyView dismisses whatever is still
   * showing.
   */
  ProgressDialog dialog = null;
  DatePicker datepick;
  String formattedDate;
  private SimpleDateFormat dateFormatter;
  private int day;
  private int month;
  private int year;
  ProgressBar pspin;
  /**
   * Operators are loaded once in onCreateView. Products are reloaded each time an operator is
   * picked and are null until then, which is why the cancel handler guards the clear.
   */
  List<MyOperators> listoperators;
  List<MyProducts> listproducts;
  DatabaseHandler db;
  private PostAdapterMob postAdapterMob;
  PostAdapterProduct postAdapter;
  PostAdapterPrim postAdapterPrim;
  ConnectionDetectorDealer cd;

  /**
   * Filled on getRoffer's background thread and read by PostAdapterPrim. A failed fetch leaves the
   * previous value, which is null at first.
   */
  List<RofferClass.Records> offerslist;

  /**
   * Creates the fragment with no arguments; all setup happens in onCreateView and onResume.
   */
  public static mobilerecharges newInstance() {
    mobilerecharges fragment = new mobilerecharges();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.selected_mob_recharge, container, false);
    // Must be set before the segment check and the getAllCompany query below, which both read it.
    segment = "Mobile Prepaid";
    sharedpreferencesnotification = getActivity().getSharedPreferences(MyPREFERENCESNotification,
        Context.MODE_PRIVATE);
    swallettype = sharedpreferencesnotification.getString("wallet_type", "normal");
    bu = new BaseUrl();
    baseurl = bu.getBase_urllink();
    Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

    // Opens the local database that supplies the operator list here and the product lists in
    // PostAdapterMob.
    db = new DatabaseHandler(getActivity().getApplicationContext());
    db.getReadableDatabase();

    // Login values: suid and usertype may be null when not stored, while deviceid and token
    // default to empty. All of them are sent with the server requests.
    SharedPreferences sharedprefe = getActivity().getApplicationContext()
        .getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
    suid = sharedprefe.getString("mobile1", null);
    utype = sharedprefe.getString("usertype", null);
    usertype = sharedprefe.getString("usertype", null);
    deviceid = sharedprefe.getString("deviceid", "");
    token = sharedprefe.getString("token", "");
    sharedpreferencesetting = getActivity().getSharedPreferences(MyPREFERENCESSettings, Context.MODE_PRIVATE);
    // Missing settings default to "yes", so the password and confirm fields show unless a setting
    // is explicitly "no".
    sstranspass = sharedpreferencesetting.getString(TRANSPASS, "");
    sendconfirm = sharedpreferencesetting.getString(CONFVCID, "yes");
    susetranspass = sharedpreferencesetting.getString(USETRANS, "yes");
    toffer = (TextView) rootView.findViewById(R.id.tbrowseplan);
    listoffer = (ListView) rootView.findViewById(R.id.listViewPlans);
    eamnt = (EditText) rootView.findViewById(R.id.mamnt);
    etranspass = (EditText) rootView.findViewById(R.id.mtranspass);
    esendmno = (EditText) rootView.findViewById(R.id.esendnum);
    bsubmit = (Button) rootView.findViewById(R.id.bmrecsubmit);
    bcancel = (Button) rootView.findViewById(R.id.bmreccancel);

    mobcompspin = (EditText) rootView.findViewById(R.id.spinnermobcomp);

    lv = (ListView) rootView.findViewById(R.id.listmob);
    imlogod = (ImageView) rootView.findViewById(R.id.immlogo);
    mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layoutmob);
    // Same view id as mobcompspin above.
    selectcat = (EditText) rootView.findViewById(R.id.spinnermobcomp);

    namesliding = (TextView) rootView.findViewById(R.id.namemob);

    selectproduct = (EditText) rootView.findViewById(R.id.spinnerselectproduct);
    pspin = (ProgressBar) rootView.findViewById(R.id.progressBarmobile);
    linprod = (LinearLayout) rootView.findViewById(R.id.lindprod);
    lvprod = (ListView) rootView.findViewById(R.id.listprod);
    rgrpproduct = (RadioGroup) rootView.findViewById(R.id.rgrpdprodu);

    inputmobno = (TextInputLayout) rootView.findViewById(R.id.input_layout_mobno);
    inputconf = (TextInputLayout) rootView.findViewById(R.id.input_layout_mobnoconf);
    edob = (EditText) rootView.findViewById(R.id.dob);
    ldob = (LinearLayout) rootView.findViewById(R.id.lindob);
    inputacno = (TextInputLayout) rootView.findViewById(R.id.input_layout_acno);
    inputcycle = (TextInputLayout) rootView.findViewById(R.id.input_layout_cycle);
    eacno = (EditText) rootView.findViewById(R.id.accountno);
    ecycleno = (EditText) rootView.findViewById(R.id.cycle);
    lacno = (LinearLayout) rootView.findViewById(R.id.linacno);
    lcycleno = (LinearLayout) rootView.findViewById(R.id.lincycle);
    emno = (EditText) rootView.findViewById(R.id.mmobnum);
    econfmno = (EditText) rootView.findViewById(R.id.econfmno);
    inputmtranspass = (TextInputLayout) rootView.findViewById(R.id.inputmtranspass);
    final Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
    etranspass.setTypeface(type);
    inputmtranspass.setTypeface(type);
    // onResume repeats these two checks, so a change in the settings file shows when the user
    // comes back to this screen.
    if (susetranspass.equalsIgnoreCase("no")) {
      etranspass.setVisibility(View.GONE);
    } else {
      etranspass.setVisibility(View.VISIBLE);
    }
    if (sendconfirm.equalsIgnoreCase("no")) {
      econfmno.setVisibility(View.GONE);
    } else {
      econfmno.setVisibility(View.VISIBLE);
    }
    toffer.setVisibility(View.VISIBLE);

    // Focus in touch mode lets the root view receive the back key for the listener below.
    rootView.requestFocus();
    rootView.setFocusableInTouchMode(true);
    // Handles back on key down in three stages: first hide a visible offer list, then hide an open
    // sliding panel, and only then finish the activity. Each back press is consumed; other keys
    // and key-up events return false and pass on.
    rootView.setOnKeyListener(new OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (listoffer.getVisibility() == View.VISIBLE) {
              listoffer.setVisibility(View.GONE);
              return true;
            } else if (mLayout.getPanelState() != PanelState.HIDDEN) {
              mLayout.setPanelState(PanelState.HIDDEN);
              return true;
            } else {
              getActivity().finish();
              return true;
            }
          } else {
            return false;
          }
        }
        return false;
      }
    });

    // The panel starts hidden; the anchor at 0.5 means the ANCHORED state opens it halfway.
    mLayout.setPanelState(PanelState.HIDDEN);

    mLayout.setAnchorPoint(0.5f);
    mLayout.addPanelSlideListener(new PanelSlideListener() {
      @Override
      public void onPanelSlide(View panel, float slideOffset) {
      }

      @Override
      public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
      }
    });

    // Tapping the faded area around the open panel, or the panel title, hides the panel.
    mLayout.setFadeOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mLayout.setPanelState(PanelState.HIDDEN);
      }
    });
    namesliding.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mLayout.setPanelState(PanelState.HIDDEN);
      }
    });

    // One sliding panel serves both pickers. This handler shows the operator list, hides the
    // product list, sets the title and hides the keyboard so it does not cover the panel.
    mobcompspin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mLayout.setPanelState(PanelState.ANCHORED);
        lv.setVisibility(View.VISIBLE);
        lvprod.setVisibility(View.GONE);
        namesliding.setText("Select Company");
        View view1 = getActivity().getCurrentFocus();
        if (view1 != null) {
          InputMethodManager imm = (InputMethodManager) getActivity()
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
      }
    });
    // Same panel, showing the product list for the operator chosen in PostAdapterMob.
    selectproduct.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mLayout.setPanelState(PanelState.ANCHORED);
        lvprod.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        namesliding.setText("Select Product");
        View view1 = getActivity().getCurrentFocus();
        if (view1 != null) {
          InputMethodManager imm = (InputMethodManager) getActivity()
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
      }
    });

    Gson gson = new Gson();

    // Always true here, as segment was set above. Numbers are limited to 10 digits, and esendmno
    // is hidden, so SendMobReqRecharge also sends emno as the R.string.rechm number.
    if (segment.equalsIgnoreCase("Mobile Prepaid")) {
      emno.setInputType(InputType.TYPE_CLASS_NUMBER);
      econfmno.setInputType(InputType.TYPE_CLASS_NUMBER);
      etranspass.setImeOptions(EditorInfo.IME_ACTION_DONE);
      emno.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
      econfmno.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
      esendmno.setVisibility(View.GONE);
      inputmobno.setHint("Enter Mobile No.");
      inputconf.setHint("Confirm Mobile No.");

      snumformat = "Mobile No.";
    }

    // Exceptions from the query or from binding are only printed. When the query yields null, the
    // check below prompts for a data update.
    try {
      listoperators = db.getAllCompany(segment, "");

      postAdapterMob = new PostAdapterMob(getActivity(), listoperators);
      lv.setAdapter(postAdapterMob);
    } catch (NullPointerException npe) {
      npe.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A non-null list is bound a second time. A null list, or a null pointer while binding, asks
    // the user to update data from the main menu.
    if (listoperators != null) {
      try {
        postAdapterMob = new PostAdapterMob(getActivity(), listoperators);
        lv.setAdapter(postAdapterMob);
      } catch (NullPointerException npe) {
        Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
            "Please update data from main menu..!", Toast.LENGTH_LONG);
        toastno.setGravity(Gravity.CENTER, 0, 0);
        toastno.show();
      }
    } else {
      Toast toastno = Toast.makeText(getActivity().getApplicationContext(), "Please update data from main menu..!",
          Toast.LENGTH_LONG);
      toastno.setGravity(Gravity.CENTER, 0, 0);
      toastno.show();
    }

    // Clears every input and the product choice. sproid becomes empty, so submit demands a new
    // product. listproducts is still null if no operator was ever picked, hence the catch around
    // the clear.
    bcancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        emno.setText("");
        eamnt.setText("");
        mobcompspin.setText("");
        try {
          listproducts.clear();
        } catch (NullPointerException e) {
          System.out.println(e);
        }
        sproid = "";
        linprod.setVisibility(View.GONE);
        selectproduct.setVisibility(View.GONE);
        rgrpproduct.setVisibility(View.GONE);
        rgrpproduct.removeAllViews();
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
        View view = getActivity().getCurrentFocus();
        if (view != null) {
          InputMethodManager imm = (InputMethodManager) getActivity()
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
      }
    });

    // Used only to read today's day, month and year.
    datepick = new DatePicker(getActivity());
    // No keyboard input; the date is set only through the dialog opened by onClick.
    edob.setInputType(InputType.TYPE_NULL);
    day = datepick.getDayOfMonth();
    month = datepick.getMonth();
    year = datepick.getYear();

    // Formats the picked date as day-month-year with a two-digit day and month. A monthOfYear of 2
    // from the dialog, being zero-based, prints as 03.
    dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    setDateTimeField();

    // Today's date in the same pattern, kept in formattedDate.
    Calendar c = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
    formattedDate = df.format(c.getTime());
    rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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

  /**
   * Registers the fragment as edob's click listener and builds the dialog once, opening at today's
   * date.
   */
  private void setDateTimeField() {
    edob.setOnClickListener(this);
    final Calendar newCalendar = Calendar.getInstance();
    fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar newDate = Calendar.getInstance();

        // Calendar months are zero-based like the dialog's monthOfYear, so the values go in
        // unchanged.
        newDate.set(year, monthOfYear, dayOfMonth);
        Date date = new Date(year, monthOfYear, dayOfMonth);
        edob.setText(dateFormatter.format(newDate.getTime()));
      }

    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
  }

  @Override
  public void onClick(View view) {
    // Only edob is routed here; any other view that reaches this method does nothing.
    if (view == edob) {
      fromDatePickerDialog.show();
    }
  }

  /**
   * Reads the settings again each time the screen returns, then sets handlers by the connectivity
   * seen now. Online, the full submit and browse-plan handlers are installed; offline, submit only
   * shows a toast. Connectivity is not checked again until the next resume.
   */
  @Override
  public void onResume() {
    /* retrive DATA */
    sstranspass = sharedpreferencesetting.getString(TRANSPASS, "");
    sendconfirm = sharedpreferencesetting.getString(CONFVCID, "yes");
    susetranspass = sharedpreferencesetting.getString(USETRANS, "yes");

    if (susetranspass.equalsIgnoreCase("no")) {
      etranspass.setVisibility(View.GONE);
    } else {
      etranspass.setVisibility(View.VISIBLE);
    }
    if (sendconfirm.equalsIgnoreCase("no")) {
      econfmno.setVisibility(View.GONE);
    } else {
      econfmno.setVisibility(View.VISIBLE);
    }

    cd = new ConnectionDetectorDealer(getActivity().getApplicationContext());
    isInternetPresent = cd.isConnectingToInternet();

    if (isInternetPresent) {
      // Location is read only when online. If it cannot be got, latitude and longitude keep
      // earlier values, or null, and are sent as they are.
      gps = new GPSTracker(getActivity());
      if (gps.canGetLocation()) {
        double acclati = gps.getLatitude();
        double longi = gps.getLongitude();
        latitude = "" + acclati;
        longitude = "" + longi;
      }

      // Browse plans needs an operator (mobid) and a full number, because getRoffer puts both into
      // the request URL.
      toffer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          View vi = getActivity().getCurrentFocus();
          if (vi != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
          }
          // Checks stop at the first failure. A number must be longer than nine characters, which
          // with the 10-character filter on emno means exactly 10.
          if (!(mobcompspin.getText().toString().length() > 0)) {
            Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                "Please Select Mobile Company..!", Toast.LENGTH_LONG);
            toastno.setGravity(Gravity.CENTER, 0, 0);
            toastno.show();
            // Opens the operator panel after 200 ms, so the toast shows before the picker.
            new Handler().postDelayed(new Runnable() {
              public void run() {
                mobcompspin.performClick();
              }
            }, 200);
          } else if (!(emno.getText().toString().length() > 0)) {
            Toast toastno = Toast.makeText(getActivity().getApplicationContext(), "Please Enter Mobile No..!",
                Toast.LENGTH_LONG);
            toastno.setGravity(Gravity.CENTER, 0, 0);
            toastno.show();
            emno.requestFocus();
          } else if (!(emno.getText().toString().length() > 9)) {
            Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                "Please Enter Valid Mobile No..!", Toast.LENGTH_LONG);
            toastno.setGravity(Gravity.CENTER, 0, 0);
            toastno.show();
            emno.requestFocus();
          } else {
            new getRoffer().execute();
          }
        }
      });
      // Checks run in order and stop at the first failure, focusing or opening the field
      // concerned. The number must be longer than nine characters, so exactly 10 with the filter.
      // The confirm field counts only while it is shown; for example, a 9-digit number fails
      // before the product is checked.
      bsubmit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          View view = getActivity().getCurrentFocus();
          if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
          }
          if (!(mobcompspin.getText().toString().length() > 0)) {
            Toast toastno = Toast.makeText(getActivity().getApplicationContext(), "Please Select Company..!",
                Toast.LENGTH_LONG);
            toastno.setGravity(Gravity.CENTER, 0, 0);
            toastno.show();
            new Handler().postDelayed(new Runnable() {
              public void run() {
                mobcompspin.performClick();
              }
            }, 200);
          } else if (!(emno.getText().toString().length() > 9)) {
            Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                "Please Enter valid " + snumformat + "..!", Toast.LENGTH_LONG);
            toastno.setGravity(Gravity.CENTER, 0, 0);
            toastno.show();
            emno.requestFocus();
          } else if (econfmno.getVisibility() == View.VISIBLE
              && !(emno.getText().toString().equals(econfmno.getText().toString()))) {
            Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                "Please Check Confirm " + snumformat + "," + snumformat + " Does Not Match..!",
                Toast.LENGTH_LONG);
            toastno.setGravity(Gravity.CENTER, 0, 0);
            toastno.show();
            econfmno.requestFocus();
          } else {
            // sproid is empty after cancel, after a new operator is picked and after any recharge
            // that got a reply, so a product must be chosen each time.
            if (sproid != null && sproid.length() > 0 && sproid != "") {
              // Later checks apply only to fields that are shown. The password must be non-empty,
              // and a shown separate number must be exactly 10 characters (more than 9, fewer than
              // 11). Date, account and cycle fields count while their layouts are visible. The
              // internet flag is the one read in onResume when this handler was installed.
              if (!(eamnt.getText().toString().length() > 0)) {
                Toast toastno = Toast.makeText(getActivity().getApplicationContext(), "Please Enter Amount..!",
                    Toast.LENGTH_LONG);
                toastno.setGravity(Gravity.CENTER, 0, 0);
                toastno.show();
                eamnt.requestFocus();
              } else if (etranspass.getVisibility() == View.VISIBLE
                  && !(etranspass.getText().toString().length() > 0)) {
                Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                    "Please Enter Transaction Password..!", Toast.LENGTH_LONG);
                toastno.setGravity(Gravity.CENTER, 0, 0);
                toastno.show();
                etranspass.requestFocus();
              } else if (esendmno.getVisibility() == View.VISIBLE
                  && !(esendmno.getText().toString().length() > 9
                      && esendmno.getText().toString().length() < 11)) {
                Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                    "Please Enter Valid Mobile Number..!", Toast.LENGTH_LONG);
                toastno.setGravity(Gravity.CENTER, 0, 0);
                toastno.show();
                esendmno.requestFocus();
              } else if (ldob.getVisibility() == View.VISIBLE && !(edob.getText().toString().length() > 0)) {
                Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                    "Please Enter Date of birth..!", Toast.LENGTH_LONG);
                toastno.setGravity(Gravity.CENTER, 0, 0);
                toastno.show();
                edob.performClick();
              } else if (lacno.getVisibility() == View.VISIBLE && !(eacno.getText().toString().length() > 0)) {
                Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                    "Please Enter Account/Billing Cycle No..!", Toast.LENGTH_LONG);
                toastno.setGravity(Gravity.CENTER, 0, 0);
                toastno.show();
                eacno.requestFocus();
              } else if (lcycleno.getVisibility() == View.VISIBLE && !(ecycleno.getText().toString().length() > 0)) {
                Toast toastno = Toast.makeText(getActivity().getApplicationContext(), "Please Enter Cycle No..!",
                    Toast.LENGTH_LONG);
                toastno.setGravity(Gravity.CENTER, 0, 0);
                toastno.show();
                ecycleno.requestFocus();
              } else if (isInternetPresent) {
                new SendMobReqRecharge().execute();
              } else {
                Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                    "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
                toastno.setGravity(Gravity.CENTER, 0, 0);
                toastno.show();
              }
            } else {
              Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                  "Please Select Product..!", Toast.LENGTH_LONG);
              toastno.setGravity(Gravity.CENTER, 0, 0);
              toastno.show();
            }
          }
        }
      });

    } else {
      // Offline, submit only hides the keyboard and repeats the toast. toffer keeps whatever
      // listener an earlier online resume gave it.
      bsubmit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          View view = getActivity().getCurrentFocus();
          if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
          }
          Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
              "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
          toastno.setGravity(Gravity.CENTER, 0, 0);
          toastno.show();
        }
      });
      Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
          "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
      toastno.setGravity(Gravity.CENTER, 0, 0);
      toastno.show();
    }

    super.onResume();
  }

  /**
   * Posts the user id, user type and device id to the R.string.cont path and reads the blocked
   * flag and balances from the reply. SendMobReqRecharge starts it after each recharge.
   */
  public class GetMyCustomer extends AsyncTask<String, Void, String> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {

      try {
        // Replaces the shared client, post and response fields; the recharge and offer tasks write
        // the same fields.
        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(baseurl + getResources().getString(R.string.cont));

        nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), usertype));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        response = httpclient.execute(httppost);

        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"),
            8);
        StringBuilder builder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
          builder.append(line + "\n");
        }
        // Strips anything between angle brackets so markup around the JSON does not break parsing;
        // "<p>{..}</p>" becomes "{..}".
        result = builder.toString().replaceAll("\\<[^>]*>", "");
        Gson gson = new Gson();
        // If the request or the parsing fails, the catch below swallows it, and sblocked, sbal and
        // sexbal keep their earlier values.
        ContentDataClass contentDataClass = gson.fromJson(result, ContentDataClass.class);
        sblocked = contentDataClass.getBlocked();
        sbal = contentDataClass.getBalance();
        sexbal = contentDataClass.getExbalance();

      } catch (Exception e) {

      }
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      try {
        // A null sblocked throws here, and the outer catch then skips the balance update as well.
        if (sblocked.equalsIgnoreCase("1")) {
          Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
              "Your Device Has Been Blocked Please Contact To Admin..!", Toast.LENGTH_LONG);
          toastno.setGravity(Gravity.CENTER, 0, 0);
          toastno.show();
          // A blocked device goes to login_activity with CLEAR_TOP, and this activity closes.
          Intent intent = new Intent(getActivity().getApplicationContext(), login_activity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          getActivity().finish();
        }
        // tmainbal lives in the activity layout, not this fragment's view, so it is looked up
        // through getActivity.
        try {
          ((TextView) getActivity().findViewById(R.id.tmainbal)).setText(sbal);
        } catch (NullPointerException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Hides the keyboard and shows a modal progress dialog, then posts every form field to the
   * R.string.rechc path. onPostExecute shows the reply, clears the form when a reply came and
   * refreshes the balance.
   */
  private class SendMobReqRecharge extends AsyncTask<String, Void, String> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      View vi = getActivity().getCurrentFocus();
      if (vi != null) {
        InputMethodManager imm = (InputMethodManager) getActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
      }
      dialog = ProgressDialog.show(getActivity(), "", "Please Wait...", true);
      // The progress dialog stays until onPostExecute or the view goes: a touch outside must not
      // uncover the submit button while this recharge runs.
      dialog.setCanceledOnTouchOutside(false);
      // Nothing of an earlier recharge is reused: the message is the failure text until a reply
      // sets it.
      sstatus = null;
      smybal = getResources().getString(R.string.reqfail);
    }

    @Override
    protected String doInBackground(String... arg0) {

      try {
        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(baseurl + getResources().getString(R.string.rechc));

        // The capacity is only a hint; the optional fields below add more or fewer entries.
        nameValuePairs = new ArrayList<NameValuePair>(19);
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.refwallet), swallettype));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechdisid), sproid));
        nameValuePairs
            .add(new BasicNameValuePair(getResources().getString(R.string.rechvc), emno.getText().toString()));

        // esendmno is hidden for this segment, so the recipient number is emno; the other branch
        // sends the separate number.
        if (esendmno.getVisibility() == View.GONE) {
          nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechm),
              emno.getText().toString()));
        } else {
          nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechm),
              esendmno.getText().toString()));
        }

        // The amount is trimmed, so " 100 " goes as "100".
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechamnt), eamnt.getText()
            .toString().trim()));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechcmpid), mobid));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.segm), segment));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lat), latitude));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.longi), longitude));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));

        // The typed password is sent when the field shows. When USETRANS hides the field, the
        // stored TRANSPASS value goes instead, which is empty if none was stored.
        if (etranspass.getVisibility() == View.VISIBLE) {
          nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.logpass), etranspass.getText()
              .toString()));
        } else {
          nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.logpass), sstranspass));
        }
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechtype), segment));
        // Date and account number go under the same "remark" key and the cycle number under
        // "remark2", each only while its layout is visible.
        if (ldob.getVisibility() == View.VISIBLE) {
          nameValuePairs
              .add(new BasicNameValuePair("remark", edob.getText().toString()));
        }
        if (lacno.getVisibility() == View.VISIBLE) {
          nameValuePairs
              .add(new BasicNameValuePair("remark", eacno.getText().toString()));
        }
        if (lcycleno.getVisibility() == View.VISIBLE) {
          nameValuePairs
              .add(new BasicNameValuePair("remark2", ecycleno.getText().toString()));
        }

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        // Runs on the background thread. A network failure jumps to the outer catch, leaving
        // sstatus null and smybal set to the failure text from onPreExecute.
        response = httpclient.execute(httppost);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"),
            8);
        StringBuilder builder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
          builder.append(line + "\n");
        }
        // Same markup stripping as in GetMyCustomer before Gson parses the reply.
        result = builder.toString().replaceAll("\\<[^>]*>", "");
        Gson gson = new Gson();
        DTHRechargDataClassFirst jproductDataClass = gson.fromJson(result, DTHRechargDataClassFirst.class);

        // If the response has no recharge object, sstatus stays null and smybal the failure text.
        try {
          smybal = jproductDataClass.getRecharge().getMessage();
          sstatus = jproductDataClass.getRecharge().getStatus();
        } catch (Exception e) {

        }
      } catch (Exception e) {
        System.out.println("Exception : " + e.getMessage());
        return null;
      }

      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      // The dialog is dismissed first (unless onDestroyView already did), so it closes even when
      // the rest of this method throws.
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      try {
        // The status comparison ignores case. Any value other than "success" shows the server
        // message in the same dialog style. A null status (the request failed) shows the failure
        // text and keeps the form.
        if ("success".equalsIgnoreCase(sstatus)) {
          // Success shows the server message and starts a balance refresh right away.
          dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());

          dialogBuilder.withTitle(getResources().getString(R.string.app_name)).withTitleColor("#ffffff")
              .withDividerColor("#11000000").withMessage(smybal).withMessageColor("#4e4e4e")
              .isCancelableOnTouchOutside(false).withDuration(700).withEffect(Effectstype.Fliph)
              .withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  dialogBuilder.dismiss();

                }
              }).show();
          new GetMyCustomer().execute();

        } else {
          dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());

          dialogBuilder.withTitle(getResources().getString(R.string.app_name)).withTitleColor("#ffffff")
              .withDividerColor("#11000000").withMessage(smybal).withMessageColor("#4e4e4e")
              .isCancelableOnTouchOutside(false).withDuration(700).withEffect(Effectstype.Fliph)
              .withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  dialogBuilder.dismiss();

                }
              }).show();
        }
        // A failed request keeps everything typed so the user can retry. The balance refresh
        // starts here because the return skips the one at the end of the method.
        if (sstatus == null) {
          new GetMyCustomer().execute();
          return;
        }

        // After any request that got a reply the form is cleared, and sproid is reset so the next
        // recharge needs a fresh product choice.
        emno.setText("");
        eamnt.setText("");
        mobcompspin.setText("");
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
        // Clears the fragment's result field, not the parameter of this method.
        mobilerecharges.this.result = "";
        try {
          // postAdapter is null until an operator with three or more products is picked; the catch
          // covers that case.
          postAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
        }

        // The logo is cleared and hidden; picking an operator sets a new drawable on it.
        imlogod.setImageDrawable(null);
        imlogod.setBackgroundDrawable(null);
        imlogod.setVisibility(View.GONE);
        sproid = "";
      } catch (Exception e) {
      }
      // Reached after any reply, even when the clearing above throws.
      new GetMyCustomer().execute();
    }
  }

  /**
   * Adapter for the operator list in the sliding panel. It keeps the list it was given, and
   * getView installs the list's item listener, which loads the products of the tapped operator.
   */
  public class PostAdapterMob extends BaseAdapter {

    List<MyOperators> postArrayList;
    Context context;

    public PostAdapterMob(Context context, List<MyOperators> listoperators) {

      this.context = context;
      postArrayList = listoperators;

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
      final ViewHolder holder;
      LayoutInflater layoutInflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Rows are inflated once and then reused through the holder stored in the tag.
      if (convertView == null) {
        convertView = layoutInflater.inflate(R.layout.custom_spinnerforcompanies, parent, false);
        holder = new ViewHolder();
        holder.main_text = (TextView) convertView
            .findViewById(R.id.sub_text_seendthcomp);
        holder.imlogo = (ImageView) convertView.findViewById(R.id.logoiconimg);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      holder.main_text.setText(postArrayList.get(position).getBrand_name());

      // Spaces in the logo URL are encoded as %20, and complogo is the placeholder while the image
      // loads.
      UrlImageViewHelper.setUrlDrawable(holder.imlogo, postArrayList
          .get(position).getLogo().replace(" ", "%20"), R.drawable.complogo);

      // Set again each time a row is drawn. Each call replaces the last, so one listener is active
      // and it reads this adapter's list.
      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
          // Any earlier product choice is wiped before the new operator is applied, so sproid
          // never holds a product of another operator.
          linprod.setVisibility(View.GONE);
          selectproduct.setVisibility(View.GONE);
          rgrpproduct.setVisibility(View.GONE);
          rgrpproduct.removeAllViews();
          selectproduct.setVisibility(View.GONE);
          selectproduct.setText("");
          sproid = "";
          mobcompspin
              .setText(postArrayList.get(position).getBrand_name());
          mobid = postArrayList.get(position).getId();

          UrlImageViewHelper.setUrlDrawable(imlogod, postArrayList
              .get(position).getLogo().replace(" ", "%20"));
          if (mLayout != null) {
            if (mLayout.getPanelState() != PanelState.HIDDEN) {
              mLayout.setPanelState(PanelState.HIDDEN);
            }
          }
          View vi = getActivity().getCurrentFocus();
          if (vi != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
          }

          // Products for this operator, segment and wallet type; their count picks one of the
          // three branches below.
          listproducts = db.getAllProduct(mobid, segment, swallettype);
          if (listproducts != null) {
            try {
              selectproduct.setVisibility(View.VISIBLE);
              // A single product is chosen at once, with no picker shown.
              if (listproducts.size() == 1) {
                linprod.setVisibility(View.GONE);
                sproid = listproducts.get(0).getId();
              } else if (listproducts.size() == 2) {
                // Two products become radio buttons whose view ids are the product ids parsed as
                // integers. For example, product id "12" gives a button with id 12, and tapping it
                // sets sproid to "12".
                linprod.setVisibility(View.VISIBLE);
                linprod.setOrientation(LinearLayout.VERTICAL);
                selectproduct.setVisibility(View.GONE);
                rgrpproduct.setVisibility(View.VISIBLE);

                for (int i = 0; i < listproducts.size(); i++) {
                  chregi = new RadioButton(getActivity());
                  chregi.setText(listproducts.get(i).getName());
                  chregi.setTextColor(Color.parseColor("#2f2f2f"));
                  chregi.setTextAppearance(getActivity(),
                      android.R.style.TextAppearance_Large);
                  chregi.setId(Integer.parseInt(listproducts.get(i)
                      .getId()));
                  rgrpproduct.addView(chregi);
                  // The buttons are added at runtime, so the click checks them in their group
                  // explicitly and copies the view id back into sproid.
                  chregi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      ((RadioGroup) v.getParent()).check(v.getId());
                      sproid = "" + v.getId();
                    }
                  });

                }
                linprod.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
              } else {
                // Three or more products, and also an empty list, use the list picker in the
                // sliding panel, opened from selectproduct.
                linprod.setVisibility(View.VISIBLE);
                selectproduct.setVisibility(View.VISIBLE);
                rgrpproduct.setVisibility(View.GONE);
                linprod.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
                postAdapter = new PostAdapterProduct(getActivity()
                    .getApplicationContext(), listproducts);
                lvprod.setAdapter(postAdapter);
              }
            } catch (NullPointerException npe) {
              Toast toastno = Toast
                  .makeText(
                      getActivity().getApplicationContext(),
                      "Sorry no products found for this operator..!",
                      Toast.LENGTH_LONG);
              toastno.setGravity(Gravity.CENTER, 0, 0);
              toastno.show();
            }
          } else {
            Toast toastno = Toast.makeText(getActivity()
                    .getApplicationContext(),
                "Sorry no products found for this operator..!",
                Toast.LENGTH_LONG);
            toastno.setGravity(Gravity.CENTER, 0, 0);
            toastno.show();
          }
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
   * Adapter for the product list in the sliding panel. The item listener set in getView stores the
   * product id and name and shows the extra fields that product needs.
   */
  public class PostAdapterProduct extends BaseAdapter {

    List<MyProducts> postArrayList;
    Context context;

    public PostAdapterProduct(Context context, List<MyProducts> listproducts) {

      this.context = context;
      postArrayList = listproducts;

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
      final ViewHolder holder;
      LayoutInflater layoutInflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      if (convertView == null) {
        convertView = layoutInflater.inflate(R.layout.custom_spinner, parent, false);
        holder = new ViewHolder();
        holder.main_text = (TextView) convertView.findViewById(R.id.sub_text_seen);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Only the name is drawn; the product's flags are read when it is tapped.
      holder.main_text.setText(postArrayList.get(position).getName());
      lvprod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
          // The flags below are read from listproducts at the same position.
          sproid = postArrayList.get(position).getId();
          selectproduct.setText(postArrayList.get(position).getName());
          // The account field shows only when account_req is "1" and account is "consumerno". A
          // null account leaves the field as it was.
          if (listproducts.get(position).getAccount_req()
              .equalsIgnoreCase("1")) {
            try {
              if (listproducts.get(position).getAccount()
                  .equalsIgnoreCase("consumerno")) {
                lacno.setVisibility(View.VISIBLE);
              } else {
                lacno.setVisibility(View.GONE);
              }
            } catch (NullPointerException npe) {
            }
          } else {
            lacno.setVisibility(View.GONE);
          }
          // In the same way, the cycle field needs auth_req "1" and authenticator3 "cycleno".
          if (listproducts.get(position).getAuth_req()
              .equalsIgnoreCase("1")) {
            try {
              if (listproducts.get(position).getAuthenticator3()
                  .equalsIgnoreCase("cycleno")) {
                lcycleno.setVisibility(View.VISIBLE);
              } else {
                lcycleno.setVisibility(View.GONE);
              }
            } catch (NullPointerException npe) {
            }
          } else {
            lcycleno.setVisibility(View.GONE);
          }

          // The account field's hint follows substrings in the product name; an MSEDC product also
          // gets a toast about the leading zero.
          if (listproducts.get(position).getName().contains("Reliance")) {
            inputacno.setHint("Enter Cycle No");
          } else if (listproducts.get(position).getName().contains("MSEDC")) {
            inputacno.setHint("Enter Billing Unit");
            Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                "Enter Cycle No With Starting 0 (i.e 01)..!", Toast.LENGTH_LONG);
            toastno.setGravity(Gravity.CENTER, 0, 0);
            toastno.show();
          } else {
            inputacno.setHint("Enter Account No");
          }
          if (listproducts.get(position).getName().contains("BSNL")
              && segment.equalsIgnoreCase("Lanline")) {
            Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                "Enter Landline No With STD Code But Without Starting 0 (1-10 digits)..!",
                Toast.LENGTH_LONG);
            toastno.setGravity(Gravity.CENTER, 0, 0);
            toastno.show();
          } else if (listproducts.get(position).getName().contains("Airtel")
              && segment.equalsIgnoreCase("Lanline")) {
            Toast toastno = Toast.makeText(getActivity().getApplicationContext(),
                "Enter Landline No With STD Code..!", Toast.LENGTH_LONG);
            toastno.setGravity(Gravity.CENTER, 0, 0);
            toastno.show();
          }

          // Closes the panel once a product is chosen.
          if (mLayout != null) {
            if (mLayout.getPanelState() != PanelState.HIDDEN) {
              mLayout.setPanelState(PanelState.HIDDEN);
            }
          }
        }
      });

      return convertView;
    }

    class ViewHolder {
      TextView main_text;

    }

  }

  /**
   * Adapter for the offer list. Each row shows an amount and a description, and tapping the amount
   * copies it into the amount field.
   */
  public class PostAdapterPrim extends BaseAdapter {

    List<RofferClass.Records> postArrayList;
    Context context;

    public PostAdapterPrim(Context context, List<RofferClass.Records> plansrecords) {

      this.context = context;
      // The list shown is the offerslist field, which getRoffer also passes in.
      postArrayList = offerslist;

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
      final ViewHolder holder;
      LayoutInflater layoutInflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      if (convertView == null) {
        convertView = layoutInflater.inflate(R.layout.planscustlistviewleft, parent, false);
        holder = new ViewHolder();
        holder.rs = (TextView) convertView.findViewById(R.id.bplansrs);
        holder.lrs = (LinearLayout) convertView.findViewById(R.id.linrs);
        holder.desc = (TextView) convertView.findViewById(R.id.bplandesc);

        convertView.setTag(holder);

      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Each record's rs and desc fill the row.
      holder.rs.setText(postArrayList.get(position).getRs());
      holder.desc.setText(postArrayList.get(position).getDesc());
      // A first record whose description is "Plan Not Available" means no offers, so a toast shows
      // and the list hides. This runs as each row is drawn.
      if (postArrayList.get(0).getDesc().equalsIgnoreCase("Plan Not Available")) {
        Toast toastno = Toast.makeText(getContext(), "No offer found..!", Toast.LENGTH_LONG);
        toastno.setGravity(Gravity.CENTER, 0, 0);
        toastno.show();
        listoffer.setVisibility(View.GONE);
      }

      // Copies the row's amount into eamnt and closes the list; the user still submits the
      // recharge.
      holder.lrs.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          eamnt.setText(holder.rs.getText().toString());
          listoffer.setVisibility(View.GONE);
        }
      });

      return convertView;
    }

    class ViewHolder {
      TextView rs, desc;
      LinearLayout lrs;

    }

  }

  /**
   * Fetches offers for the chosen operator and number, stores them in offerslist and shows them in
   * listoffer.
   */
  private class getRoffer extends AsyncTask<String, Void, BaseAdapter> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      dialog = ProgressDialog.show(getContext(), "", "Please Wait...", true);
      // Unlike the recharge dialog, this one can be dismissed by a touch outside.
      dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected BaseAdapter doInBackground(String... params) {
      try {
        httpclient = new DefaultHttpClient();
        // The operator id and number become path segments: mobid "5" gives the R.string.roff path
        // followed by "5/" and the 10-digit number.
        httppost = new HttpPost(baseurl + getResources().getString(R.string.roff)
            + mobid + "/" + emno.getText().toString());

        nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        response = httpclient.execute(httppost);

        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"),
            8);
        StringBuilder builder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
          builder.append(line + "\n");
        }
        String result = builder.toString().replaceAll("\\<[^>]*>", "");

        Gson gson = new Gson();
        RofferClass rofferClass = gson.fromJson(result,
            RofferClass.class);
        // A failure leaves offerslist as it was, so offers from an earlier fetch can show again.
        offerslist = rofferClass.getRecords();

      } catch (Exception e) {
      }

      return postAdapter;
    }

    @Override
    protected void onPostExecute(BaseAdapter result) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      // A null offerslist makes the adapter throw when the list asks for its size, and the catch
      // then hides the list.
      try {
        postAdapterPrim = new PostAdapterPrim(
            getActivity().getApplicationContext(), offerslist);
        listoffer.setAdapter(postAdapterPrim);
        // An empty list gets the toast and stays hidden.
        if (listoffer.getAdapter().isEmpty()) {
          Toast toastno = Toast.makeText(getActivity(), "No offer found..!", Toast.LENGTH_LONG);
          toastno.setGravity(Gravity.CENTER, 0, 0);
          toastno.show();
          listoffer.setVisibility(View.GONE);
        } else {
          listoffer.setVisibility(View.VISIBLE);
          // Focus returns to the root view, so the back key first hides this list.
          rootView.requestFocus();
          rootView.setFocusableInTouchMode(true);

        }
      } catch (NullPointerException npe) {
        listoffer.setVisibility(View.GONE);

      } catch (Exception e) {
        listoffer.setVisibility(View.GONE);
      }
    }
  }
}
