/*
 * Provides a screen where the logged-in user withdraws money from a chosen FOS entry's normal or
 * express wallet. On start it reads the stored mobile, user type, device id and token, and the
 * GetDealers task fetches the FOS list into parallel arrays. Those arrays feed a list inside a
 * sliding panel, and tapping a row records sdealerid and shows the balance that matches the
 * current wallet type. Submitting validates the form and runs SendPrimReq, which posts the
 * request, shows the server reply in a dialog, clears the form and runs GetDealers again so the
 * balances are refreshed.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFosFund extends ActionBarActivity {
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new progress dialog, and the
	 * matching onPostExecute dismisses it.
	 */
	ProgressDialog dialog = null;
	HttpClient httpclient, httpclient2;
	HttpPost httppost, httppost2;
	HttpResponse response, response2;
	StringBuffer buffer, buffer2;
	String responses;
	ListView list, lvpaymode;
	Button primadd, breset;
	/**
	 * Parallel arrays filled by GetDealers, where index i in every array describes the same entry
	 * of the "dealers" JSON array; the adapter rows and the item click listener both index them by
	 * list position.
	 */
	String[] arfirm_name, armobile1, arid, arbalance,arexpress_balance;
	ConnectionDetectorDealer cd;
	Boolean isInternetPresent = false;
	TextView name;
	String deviceid, token;
	RadioButton pmy, pmn, rb;
	LinearLayout checklinid;
	BaseUrl bu;
	/**
	 * swallettype holds "normal" or "express" as set by the radio buttons; sdealerid is the id of
	 * the FOS picked from the panel and is cleared whenever the wallet type changes.
	 */
	String baseurl, suid, utype, poid, swallettype, sdealerid;
	EditText edealer, eremarks, eamntrefill, eavailbal, etranspass,eamntreceived;
	TextInputLayout tinselectfos, tnewpass, tnamount;
	String result, resultforconfirm;
	RadioGroup rd;
	private MyAdapter postAdapter;
	private SlidingUpPanelLayout mLayout;
	List<NameValuePair> nameValuePairs,nameValuePairs2;
	NiftyDialogBuilder dialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations turns off the enter and exit transition for this activity.
		overridePendingTransition(0, 0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF",
				"fonts/Roboto-Light.ttf");
		setContentView(R.layout.addfund);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html.fromHtml("<font color='#4f6273'>Withdraw Fund From FOS</font>"));
		// Assinging Xml ID's to variables
		primadd = (Button) findViewById(R.id.addsubmit);
		breset = (Button) findViewById(R.id.addcancel);
		edealer = (EditText) findViewById(R.id.adddealer);
		tinselectfos = (TextInputLayout) findViewById(R.id.inadddealer);
		tnamount = (TextInputLayout) findViewById(R.id.tnaddamntref);
		eremarks = (EditText) findViewById(R.id.addremarks);
		eamntreceived = (EditText) findViewById(R.id.addamntrec);
		// The amount-received field stays hidden on this screen; it is only cleared after a
		// submit.
		eamntreceived.setVisibility(View.GONE);
		eamntrefill = (EditText) findViewById(R.id.addamntref);

		checklinid = (LinearLayout) findViewById(R.id.refilllin);
		eavailbal = (EditText) findViewById(R.id.addavailablebalance);

		etranspass = (EditText) findViewById(R.id.addtranspass);
		tnewpass = (TextInputLayout) findViewById(R.id.addfundtextinputpass);

		Typeface textTypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		etranspass.setTypeface(textTypeFace);
		tnewpass.setTypeface(textTypeFace);

		rd = (RadioGroup) findViewById(R.id.radioGroupPrimreq);
		pmy = (RadioButton) findViewById(R.id.radiopmy);
		pmn = (RadioButton) findViewById(R.id.radiopmn);

		// sliding panel with the FOS list
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutprimpaymode);
		name = (TextView) findViewById(R.id.nameprimpaymode);
		lvpaymode = (ListView) findViewById(R.id.listprimpaymode);

		tinselectfos.setHint("Select FOS");
		tnamount.setHint("Enter Amount");

		// The panel starts hidden and is only brought to the 0.6 anchor point when the FOS field
		// is tapped.
		mLayout.setPanelState(PanelState.HIDDEN);
		mLayout.setAnchorPoint(0.6f);
		bu = new BaseUrl();
		baseurl = bu.getBase_urllink();

		// get sharedpreferences id
		SharedPreferences prefs = getSharedPreferences("nkmrecharge",
				MODE_PRIVATE);
		// suid and utype fall back to null when the preference is missing, while deviceid and
		// token fall back to an empty string; all four are sent with every request.
		suid = prefs.getString("mobile1", null);
		utype = prefs.getString("usertype", null);

		deviceid = prefs.getString("deviceid", "");
		token = prefs.getString("token", "");
		eamntrefill.setEnabled(true);
		eamntrefill.setClickable(true);
		eamntrefill.setFocusable(true);
		eamntrefill.setFocusableInTouchMode(true);

		// Covers a radio button already checked in the layout, because the listener registered
		// below only reacts to later changes.
		if (pmy.isChecked()) {
			swallettype = "normal";
		} 
		// Choosing a wallet type wipes the selected FOS and the shown balance, since the balance
		// displayed depends on the type. If a FOS is picked under "normal" and the user then
		// switches to "express", eavailbal becomes empty and submit sends them back to the panel.
		pmy.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					swallettype = "normal";

					eavailbal.setText("");
					edealer.setText("");
					sdealerid="";

				} 
			}
		});
		pmn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					swallettype = "express";
					
					eavailbal.setText("");
					edealer.setText("");
					sdealerid="";
				}
			}
		});
		// Both callbacks are empty; the panel state is driven only by the click handlers below.
		mLayout.addPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelStateChanged(View panel,
					PanelState previousState, PanelState newState) {

			}
		});

		// Tapping the faded area outside the panel or its title closes the panel without changing
		// the selection.
		mLayout.setFadeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayout.setPanelState(PanelState.HIDDEN);
			}
		});
		name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLayout.setPanelState(PanelState.HIDDEN);
			}
		});
		// Opens the FOS list at the anchor point instead of accepting typed input; a row tap fills
		// this field.
		edealer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				lvpaymode.setVisibility(View.VISIBLE);
				mLayout.setPanelState(PanelState.ANCHORED);
				name.setText("Select FOS");
			}
		});
		// Checks run in order: FOS, wallet type, available balance, amount, then password. The
		// first failure shows a centred toast and stops, and only when all pass is the request
		// sent. Each check only tests that the text is non-empty, so the amount goes out exactly
		// as typed.
		primadd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast toast = null;
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				if (edealer.getText().toString().length() <= 0) {
					toast = Toast.makeText(getApplicationContext(),
							"Please Select Fos..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					edealer.performClick();
				} else if (swallettype.length() <= 0) {
					toast = Toast.makeText(getApplicationContext(),
							"Please Select Wallet Type..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (eavailbal.getText().toString().length() <= 0) {
					toast = Toast.makeText(getApplicationContext(),
							"Please Select FOS..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					edealer.performClick();
				} else if (eamntrefill.getText().toString().length() <= 0) {
					toast = Toast.makeText(getApplicationContext(),
							"Please Enter Amount..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					eamntrefill.requestFocus();

				} else if (etranspass.getText().toString().length() <= 0) {
					toast = Toast.makeText(getApplicationContext(),
							"Please Enter Transaction Password..!",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					etranspass.requestFocus();

				} else {
					// Every form value is read inside the task at the moment the request is built,
					// so the fields must not be cleared before this point.
					new SendPrimReq().execute();
				}
			}
		});
		// Loads the FOS list once on creation; SendPrimReq starts it again after each submit.
		new GetDealers().execute();
	}

	/**
	 * Serves both the list rows and drop-down rows from one builder, labelling each entry from the
	 * parallel arrays at the same position.
	 */
	public class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused.
			LayoutInflater inflater = getLayoutInflater();
			View mySpinner = inflater.inflate(R.layout.custom_spinner, parent,
					false);

			TextView subSetItem = (TextView) mySpinner
					.findViewById(R.id.sub_text_seen);
			subSetItem.setText(arfirm_name[position] + " "+"[" + armobile1[position] + "]");
			 
			// Re-registered on the list for every row built; each registration replaces the
			// previous one with identical behaviour, so the last one wins.
			lvpaymode.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int itemPosition, long itemId) {
					// itemPosition indexes all the parallel arrays; the balance shown comes from
					// arbalance or arexpress_balance depending on swallettype at tap time.
					sdealerid = arid[itemPosition];
					if (swallettype.equalsIgnoreCase("normal"))
						eavailbal.setText(arbalance[itemPosition]);
					else if (swallettype.equalsIgnoreCase("express"))
						eavailbal.setText(arexpress_balance[itemPosition]);
					// The field text uses the same "firm name [mobile1]" format as the row, which
					// is what the submit check reads.
					edealer.setText(arfirm_name[itemPosition] + " " + "["+ armobile1[itemPosition]+ "]");
					if (null != mLayout
							&& mLayout.getPanelState() != PanelState.HIDDEN) {
						mLayout.setPanelState(PanelState.HIDDEN);
					}
				}
			});
			return mySpinner;
		}
	}

	/**
	 * Fetches the FOS list with the stored credentials and rebuilds the parallel arrays from the
	 * JSON reply, then attaches a fresh adapter on the UI thread.
	 */
	private class GetDealers extends AsyncTask<String, Void, BaseAdapter> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(WithdrawFosFund.this, "",
					"Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
		}

		@Override
		protected BaseAdapter doInBackground(String... args) {
			try {
		
				httpclient = new DefaultHttpClient();
				// The endpoint is baseurl followed by a path held in a string resource; the form
				// keys are also string resources.
				httppost = new HttpPost(baseurl+getResources().getString(R.string.getfos));
				nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// The body is read line by line and a newline is appended to each line before
				// parsing.
				response = httpclient.execute(httppost);

				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				result = sb.toString();
			} catch (Exception e) {
				// No reply: nothing of an earlier load is kept, and onPostExecute says so.
				result = null;
				arfirm_name = null;
				return postAdapter;
			}

			try {
				// Expects an object with a "dealers" array whose items carry id, express_balance,
				// mobile1, balance and firm_name. A reply without them throws JSONException, which
				// is printed, and the list is dropped.
				JSONObject jObject = new JSONObject(result);
				List<String> dlist = new ArrayList<String>();
				JSONArray jArray = jObject.getJSONArray("dealers");


				// The arrays are replaced with new ones sized to the reply, so a reload after a
				// withdrawal drops entries that are no longer returned.
				arid = new String[jArray.length()];
				arfirm_name = new String[jArray.length()];
				arbalance = new String[jArray.length()];
				arexpress_balance = new String[jArray.length()];
				armobile1 = new String[jArray.length()];
				for (int i = 0; i < jArray.length(); i++) {
					 JSONObject oneObject = jArray.getJSONObject(i);
					arid[i] = jArray.getJSONObject(i).getString("id");
					arexpress_balance[i] = jArray.getJSONObject(i).getString("express_balance");
					armobile1[i] = jArray.getJSONObject(i).getString("mobile1");
					arbalance[i] = jArray.getJSONObject(i).getString("balance");
					arfirm_name[i] = jArray.getJSONObject(i).getString("firm_name");
									}
			} catch (JSONException e) {
			 System.out.println("JSONException : " + e.getMessage());
				arfirm_name = null;
			}

			return postAdapter;
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// When the load failed the list is emptied and the user is told.
			if (arfirm_name == null) {
				lvpaymode.setAdapter(null);
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// The row count equals the length of arfirm_name, the array just rebuilt in
			// doInBackground.
			MyAdapter adapter = new MyAdapter(WithdrawFosFund.this,
					R.layout.custom_spinner, arfirm_name);
			lvpaymode.setAdapter(adapter);
		}
	}

	/**
	 * Sends the withdrawal request built from the form and the stored credentials, shows the
	 * server's text reply, then resets the form and reloads the list; when no reply came it says
	 * the request failed and keeps the form.
	 */
	private class SendPrimReq extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = ProgressDialog.show(WithdrawFosFund.this, "",
					"Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
			
				httpclient2 = new DefaultHttpClient();
				httppost2 = new HttpPost(baseurl + getResources().getString(R.string.refwdfos));
				// Nine form fields: eight take their keys from string resources, and the
				// transaction password is sent under the literal key "password".
				nameValuePairs2 = new ArrayList<NameValuePair>(9);
				nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
				nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
				nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.reffid), sdealerid));
				nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refamntref),eamntrefill.getText().toString()));
				nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refwallet), swallettype));
				nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.refre), eremarks.getText().toString()));
				nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
				nameValuePairs2.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
				nameValuePairs2.add(new BasicNameValuePair("password", etranspass.getText().toString()));
				httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs2));
				
				response2 = httpclient2.execute(httppost2);
				BasicResponseHandler responseHandler = new BasicResponseHandler();
				InputStream is = response2.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				final String result2 = sb.toString();
				// doInBackground runs off the main thread, so the dialog has to be built and shown
				// through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {

							dialogBuilder = NiftyDialogBuilder
									.getInstance(WithdrawFosFund.this);
							// The reply body is shown as the message with surrounding whitespace
							// trimmed. The dialog can only be closed with the OK button because
							// outside touches are disabled.
							dialogBuilder
									.withTitle("Withdraw Fund")
									.withTitleColor("#ffffff")
									.withDividerColor("#11000000")
									.withMessage(result2.trim())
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
				return result2;

			} catch (Exception e) {
				System.out.println("Exception : " + e.getMessage());
			}
			// No reply came: onPostExecute keeps the form and says the request failed.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Clears the inputs and focus but keeps swallettype and the radio choice. Reloading
			// the FOS list brings in the balances after the withdrawal.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == null) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			eamntreceived.setText("");
			eamntrefill.setText("");
			eremarks.setText("");
			edealer.setText("");
			eavailbal.clearFocus();
			eamntrefill.clearFocus();
			eavailbal.setText("");
			etranspass.setText("");
			etranspass.clearFocus();
			eremarks.clearFocus();
			eamntreceived.clearFocus();

			new GetDealers().execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The action bar's up arrow closes this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			Intent ib = new Intent(getApplicationContext(), MainActivity.class);
			ib.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ib);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity directly, even while the sliding panel is open.
		finish();
	}

	@Override
	protected void onDestroy() {
		// A progress dialog still showing is dismissed here, so no task dismisses it after the
		// window is gone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
