/*
 * Runs a heavy refresh screen for DTH subscriptions. The user picks an operator from a sliding-up
 * list loaded from the local database, enters a VC or subscriber ID, and submits both to the
 * server as a form POST. onCreate loads the operators into PostAdapterMob. Tapping the company
 * field opens the panel, and choosing a row stores mobid and shows the operator's logo. onResume
 * wires the submit button according to connectivity, and a valid submit runs SendRefresh. That
 * task fills smybal and sstatus on a worker thread, and onPostExecute shows smybal in a dialog
 * whose OK button resets the form; a failed request only says so, and the form stays.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.DTHRechargDataClassFirst;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.DatabaseHandler;
import com.fennolor.nkmrecharge.mdl.MyOperators;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fields are shared between UI callbacks and SendRefresh: selection and preference values are
 * written on the UI thread and read on the worker thread, and the reply fields go the other way.
 */
public class HeavyRefresh extends ActionBarActivity {
    StringBuffer buffer;
    HttpResponse response;
    HttpClient httpclient;
    HttpPost httppost;
    String baseurl;
    String segmnt;
    BaseUrl bu;
    Button bsubmit;
    String result;
    String token;
    /**
     * Read from the "mobile1" preference in onCreate and sent as the first form field; stays null
     * when that preference is absent.
     */
    String suid;
    String segment;
    DatabaseHandler db;
    String smobno;
    /**
     * Holds the server reply message copied in doInBackground, later shown as the body of the
     * result dialog; null when the request failed.
     */
    String smybal;
    String pwd;
    String deviceid;
    String sstatus;
    String utype;
    Button bcancel;
    List<NameValuePair> nameValuePairs;
    ImageView imlogod;
    /**
     * Id of the operator chosen in the list; it goes into the request and is cleared to "" by the
     * result dialog's OK button.
     */
    String mobid;
    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute, so one request owns it at
     * a time.
     */
    ProgressDialog dialog = null;
    EditText emno;
    NiftyDialogBuilder dialogBuilder;
    /**
     * Snapshot taken in onResume; it decides which submit listener is installed until the next
     * resume.
     */
    Boolean isInternetPresent = false;
    ConnectionDetectorDealer cd;
    List<MyOperators> listoperators;
    /**
     * Acts as the company picker: its text is the chosen brand name, and empty text means no
     * company is selected.
     */
    EditText mobcompspin;
    TextView namesliding;
    ListView lv;
    private PostAdapterMob postAdapterMob;
    private Effectstype effect;
    private SlidingUpPanelLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations suppresses the window transition when this screen opens.
        overridePendingTransition(0, 0);
        // Replaces the SERIF typeface before setContentView, so views inflated from the layout
        // pick up the Roboto Light font.
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");

        setContentView(R.layout.heavyrefresh);

        //Setting up toolbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back1);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Heavy Refresh</font>"));

        // get the listview
        lv = (ListView) findViewById(R.id.listmob);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutmob);
        mobcompspin = (EditText) findViewById(R.id.spinnermobcomp);
        namesliding = (TextView) findViewById(R.id.namemob);
        lv = (ListView) findViewById(R.id.listmob);
        imlogod = (ImageView) findViewById(R.id.immlogo);
        emno = (EditText) findViewById(R.id.svcid);
        bsubmit = (Button) findViewById(R.id.bmrecsubmit);
        bcancel = (Button) findViewById(R.id.bmreccancel);

        // hide sliding layout
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        // anchor sliding layout
        mLayout.setAnchorPoint(0.5f);

        // create class object
        bu = new BaseUrl();

        // Prefix that doInBackground joins with the R.string.rechref path to form the request URL.
        baseurl = bu.getBase_urllink();

        //Getting pre saved data
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("nkmrecharge", MODE_PRIVATE);
        // Missing preferences default to null (mobile1, usertype) or "" (deviceid, token), and
        // these values go into the form unchanged.
        suid = preferences.getString("mobile1", null);
        deviceid = preferences.getString("deviceid", "");
        token = preferences.getString("token", "");
        utype = preferences.getString("usertype", null);
        pwd = getSharedPreferences("DealerSettingsMobi", MODE_PRIVATE).getString("transaction_password", "");

        // create database handler
        db = new DatabaseHandler(getApplicationContext());
        // Opens, and creates if needed, the database before the operator query runs.
        db.getReadableDatabase();

        //Setting datatypes for edittext
        emno.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Both callbacks are empty; the panel's state is driven only by the click handlers below.
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });

        // Tapping the faded area outside the panel hides it again.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });

        // The panel header doubles as a close control.
        namesliding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });

        // get listoperators from database
        try {
            // Loads the DTH operators. A null result, an empty list or any exception all end in
            // the same toast asking the user to refresh data on the wallet page.
            listoperators = db.getAllCompanyRefresh("DTH", "");

            if (listoperators != null) {
                try {
                    // create adapter & connect to listview
                    postAdapterMob = new PostAdapterMob(this, listoperators);
                    lv.setAdapter(postAdapterMob);
                } catch (NullPointerException e) {
                    Toast tst = Toast.makeText(getApplicationContext(), "Please update data from select wallet page..!", Toast.LENGTH_LONG);
                    tst.setGravity(Gravity.CENTER, 0, 0);
                    tst.show();
                }
            } else {
                Toast tst = Toast.makeText(getApplicationContext(), "Please update data from select wallet page..!", Toast.LENGTH_LONG);
                tst.setGravity(Gravity.CENTER, 0, 0);
                tst.show();
            }
            // A null list reaches size() here and throws; the NullPointerException catch below
            // then shows the toast.
            if (listoperators.size() > 0) {

            } else {
                Toast tst = Toast.makeText(getApplicationContext(), "Please update data from select wallet page..!", Toast.LENGTH_LONG);
                tst.setGravity(Gravity.CENTER, 0, 0);
                tst.show();
            }
        } catch (NullPointerException e) {
            Toast tst = Toast.makeText(getApplicationContext(), "Please update data from select wallet page..!", Toast.LENGTH_LONG);
            tst.setGravity(Gravity.CENTER, 0, 0);
            tst.show();
        } catch (Exception e) {
            Toast tst = Toast.makeText(getApplicationContext(), "Please update data from select wallet page..!", Toast.LENGTH_LONG);
            tst.setGravity(Gravity.CENTER, 0, 0);
            tst.show();
        }

        // Opening the list also hides the keyboard, because the company field is an EditText and
        // may hold focus.
        mobcompspin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                lv.setVisibility(View.VISIBLE);
                namesliding.setText("Select Company");

                View view = getCurrentFocus();
                //to hide keyboard
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // cancel button action
        bcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the visible selection but leaves mobid as is; submit still needs a new
                // pick because validation checks this field's text, not mobid.
                emno.setText("");
                mobcompspin.setText("");

                getSupportActionBar().setSubtitle("");
                imlogod.setImageDrawable(null);
                imlogod.setBackgroundDrawable(null);
                imlogod.setVisibility(View.GONE);

                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // Connectivity is re-checked on every resume, so turning the network on and returning to
        // the screen replaces the offline listener.
        cd = new ConnectionDetectorDealer(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            // submit button action
            bsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Checks run in order, company first, then the ID. For example, with both
                    // empty only the company toast shows, and the panel reopens.
                    if (mobcompspin.getText().toString().length() <= 0) {
                        Toast tst = Toast.makeText(getApplicationContext(), "Please Select Company..!", Toast.LENGTH_LONG);
                        tst.setGravity(Gravity.CENTER, 0, 0);
                        tst.show();
                        // Posts performClick to the main thread 200 ms later, which runs the
                        // company field's listener and anchors the panel.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mobcompspin.performClick();
                            }
                        }, 200);
                    } else if (emno.getText().toString().length() <= 0) {
                        Toast tst = Toast.makeText(getApplicationContext(), "Please Enter VC ID/Sub Id..!", Toast.LENGTH_LONG);
                        tst.setGravity(Gravity.CENTER, 0, 0);
                        tst.show();
                        emno.requestFocus();
                    } else {
                        // The listener is only installed when isInternetPresent was true, so this
                        // branch always starts the task with the state captured at resume.
                        if (isInternetPresent) {
                            new SendRefresh().execute();
                        } else {
                            Toast tst = Toast.makeText(getApplicationContext(), "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
                            tst.setGravity(Gravity.CENTER, 0, 0);
                            tst.show();
                        }
                    }
                }
            });
        } else {
            // submit button action
            bsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    Toast tst = Toast.makeText(getApplicationContext(), "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
                    tst.setGravity(Gravity.CENTER, 0, 0);
                    tst.show();
                }
            });
            // The warning is also shown immediately on resume, before any tap.
            Toast tst = Toast.makeText(getApplicationContext(), "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
            tst.setGravity(Gravity.CENTER, 0, 0);
            tst.show();
        }
        // super.onResume runs after the listeners are set, at the end of the method.
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation closes an open panel first and only leaves the screen when the panel
            // is already hidden.
            if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            } else {
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back follows the same two-step rule as the Up button.
        if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            finish();
        }
    }

    // adapter class to connect operator list with listview
    public class PostAdapterMob extends BaseAdapter {

        Context context;
        List<MyOperators> postArrayList;

        public PostAdapterMob(Context context, List<MyOperators> postArrayList) {
            this.context = context;
            this.postArrayList = postArrayList;

        }

        @Override
        public int getCount() {
            // postArrayList must be non-null; onCreate only builds the adapter after its null
            // check.
            return postArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return postArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions; the click listener indexes postArrayList by position.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup vgv) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // Reuses recycled rows through the ViewHolder tag, so findViewById runs only once per
            // inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.custom_spinnerforcompanies, vgv, false);
                holder = new ViewHolder();
                holder.main_text = (TextView) convertView.findViewById(R.id.sub_text_seendthcomp);
                holder.imlogo = (ImageView) convertView.findViewById(R.id.logoiconimg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.main_text.setText(postArrayList.get(i).getBrand_name());

            // Spaces in the logo path are encoded as %20 to keep the URL valid; complogosmall is
            // shown until the image loads.
            UrlImageViewHelper.setUrlDrawable(holder.imlogo, postArrayList.get(i).getLogo().replace(" ", "%20"), R.drawable.complogosmall);

            // The same ListView gets a new listener on every getView call; each one reads the same
            // postArrayList, so the most recent one handles taps.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    mobcompspin.setText(postArrayList.get(position).getBrand_name());
                    getSupportActionBar().setSubtitle(Html.fromHtml("<font color='#4e4e4e'>" + postArrayList.get(position).getBrand_name() + "</font>"));
                    // Stores the chosen operator's id for the next request; the field text shows
                    // the brand name.
                    mobid = postArrayList.get(position).getId();

                    UrlImageViewHelper.setUrlDrawable(imlogod, postArrayList.get(position).getLogo().replace(" ", "%20"));
                    imlogod.setVisibility(View.VISIBLE);

                    // Closes the panel after a choice so the user can return to the ID field.
                    if (mLayout != null && mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }

                    View view1 = getCurrentFocus();
                    //to hide keyboard
                    if (view1 != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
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

    // send heavy refresh request to server
    private class SendRefresh extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate spinner; touching outside closes only the spinner, while the
            // request keeps running.
            dialog = ProgressDialog.show(HeavyRefresh.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        protected String doInBackground(String... params) {
            // Nothing of an earlier reply is shown for this request.
            smybal = null;
            try {

                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(baseurl + getResources().getString(R.string.rechref));

                // Builds seven form pairs; their keys come from string resources and their values
                // from preferences, the inputs and the selection.
                nameValuePairs = new ArrayList<NameValuePair>(7);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                // Reads the EditText from the worker thread; the text was validated as non-empty
                // before execute.
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechvc), emno.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.rechcmpid), mobid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.logpass), pwd));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                InputStream is = response.getEntity().getContent();

                // JSON FOR CLASS OBJECT
                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                String json = sb.toString();

                Gson gson = new Gson();
                // Gson maps the reply onto DTHRechargDataClassFirst and returns null for an empty
                // body.
                DTHRechargDataClassFirst wallet = gson.fromJson(json, DTHRechargDataClassFirst.class);

                // If the reply has no recharge object, the exception is ignored and smybal stays
                // null.
                try {
                    smybal = wallet.getRecharge().getMessage();
                    sstatus = wallet.getRecharge().getStatus();
                } catch (Exception e) {
                }
            } catch (Exception e) {
                // toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast tst = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
                        tst.setGravity(Gravity.CENTER, 0, 0);
                        tst.show();
                    }
                });
                System.out.println("Exception : " + e.getMessage());
                return null;
            }
            return null;
        }

        /**
         * Runs on the UI thread after any outcome, including failure, and shows smybal; when it is
         * null the request failed, and only the spinner is dismissed, so the form keeps what was
         * typed.
         */
        protected void onPostExecute(String result) {
            if (smybal == null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }

            try {

                // Gets the library's dialog instance for this activity and configures it again for
                // each result.
                dialogBuilder = NiftyDialogBuilder.getInstance(HeavyRefresh.this);
                dialogBuilder
                        .withTitle(getResources().getString(R.string.app_name))
                        .withTitleColor("#ffffff")
                        .withDividerColor("#11000000")
                        .withMessage(smybal)
                        .withMessageColor("#4e4e4e")
                        .isCancelableOnTouchOutside(false)
                        .withDuration(700)
                        .withEffect(Effectstype.Fliph)
                        .withButton1Text("OK")
                        .setButton1Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // OK resets the whole form, including mobid and the subtitle, so
                                // the next request needs a new selection and ID.
                                dialogBuilder.dismiss();
                                emno.setText("");
                                mobcompspin.setText("");
                                imlogod.setImageDrawable(null);
                                imlogod.setBackgroundDrawable(null);
                                imlogod.setVisibility(View.GONE);
                                mobid = "";
                                emno.clearFocus();
                                mobcompspin.clearFocus();
                                getSupportActionBar().setSubtitle("");
                            }
                        })
                        .show();
            } catch (NullPointerException exc) {
                exc.printStackTrace();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            // Outside the try, so the spinner is dismissed even when building the dialog throws,
            // unless a touch outside or onDestroy already dismissed it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The spinner goes with the screen, so a request still running does not dismiss it later
        // on a window that is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
