/*
 * Lets a dealer choose two yes/no options, sent as use_trans_pass and use_id_conf, and save them
 * on the server after entering the transaction password. The choices start from the
 * "DealerSettingsMobi" preferences, the radio listeners keep ssendsms and sendconfirm matching the
 * checked buttons, and the save button checks connectivity and a non-empty password before
 * starting SaveSetting. SaveSetting posts the values with the user id, type, device id and token
 * from the "nkmrecharge" preferences, parses the JSON reply with Gson, and on a message containing
 * "success" writes the options, dealer id and password to the local preferences. A string returned
 * from doInBackground marks a failure that onPostExecute shows.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.LogUserDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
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

public class dealer_setting extends ActionBarActivity {

	Button bsave;
	EditText epass;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	List<NameValuePair> nameValuePairs;
	StringBuffer buffer;
	String result;
	ProgressDialog dialog = null;
	RadioGroup rdsend, rdconfirm;
	String ssendsms, sendconfirm;
	RadioButton rbconfirmno, rbconfirmyes, rbsendyes, rbsendno;
	String userid, utype, deviceid, token;
	String id, message, sstranspass;
	String ssendsms1, sendconfirm1;
	/**
	 * A preference file separate from "nkmrecharge"; it seeds the radio buttons and is written
	 * only after the server reports success.
	 */
	public static final String MyPREFERENCES = "DealerSettingsMobi";
	SharedPreferences sharedpreferences;
	BaseUrl bu;
	String baseurl;
	ConnectionDetectorDealer cd;
	Boolean isInternetPresent = false;

	// User Data
	public static final String USETRANS = "use_trans_password";
	public static final String DEALERID = "dealer_id";
	public static final String TRANSPASS = "transaction_password";
	public static final String CONFVCID = "confirmvcid";
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		overridePendingTransition(0,0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		setContentView(R.layout.settings);
		bsave = (Button) findViewById(R.id.bsetsave);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		epass = (EditText) findViewById(R.id.settingtranspass);
		setTitle(Html.fromHtml("<font color='#4f6273'>My Setting</font>"));
		rdsend = (RadioGroup) findViewById(R.id.radioGroupSendSetting);
		rdconfirm = (RadioGroup) findViewById(R.id.RadioGroupConfirmseting);
		rbconfirmno = (RadioButton) findViewById(R.id.radionbuttonconfno);
		rbconfirmyes = (RadioButton) findViewById(R.id.radiobuttonconfyes);
		rbsendyes = (RadioButton) findViewById(R.id.radiosetyes);
		rbsendno = (RadioButton) findViewById(R.id.radiosetno);
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
		userid = preferences.getString("mobile1", null);
		deviceid = preferences.getString("deviceid", "");
		utype = preferences.getString("usertype", "");
		token = preferences.getString("token", "");
		// Both options default to "yes" when nothing is stored yet.
		ssendsms1 = sharedpreferences.getString(USETRANS, "yes");
		sendconfirm1 = sharedpreferences.getString(CONFVCID, "yes");

		bu = new BaseUrl();
		baseurl = bu.getBase_urllink();
		// Only "no" in any case selects the no button, e.g. a stored "No" checks it while a
		// missing or other value checks yes. The field is set here directly because the radio
		// listeners are attached only after this block.
		if (ssendsms1.equalsIgnoreCase("no")) {
			rbsendno.setChecked(true);
			ssendsms = "no";
		} else {
			rbsendyes.setChecked(true);
			ssendsms = "yes";
		}
		if (sendconfirm1.equalsIgnoreCase("no")) {

			rbconfirmno.setChecked(true);
			sendconfirm = "no";
		} else {
			rbconfirmyes.setChecked(true);
			sendconfirm = "yes";
		}

		// Each listener acts only when its button becomes checked; the sibling that is unchecked
		// fires with false and is ignored, so the field keeps the last choice.
		rbconfirmno.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					sendconfirm = "no";
				}

			}
		});
		rbconfirmyes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					sendconfirm = "yes";
				}

			}
		});
		rbsendyes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					ssendsms = "yes";
				}

			}
		});
		rbsendno.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					ssendsms = "no";
				}

			}
		});
		bsave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Connectivity is checked on every tap and before the password, so with no
				// connection only the internet message appears.
				cd = new ConnectionDetectorDealer(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (!isInternetPresent) {
					// Internet Connection is not present
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Turn On Internet..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// stop executing code by return
					return;
				}
				if (epass.getText().toString().length() > 0) {

					// execute runs onPreExecute at once on this thread, so the password is
					// captured before the keyboard is hidden.
					new SaveSetting().execute();

					View view = dealer_setting.this.getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Enter Transaction Password..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			// CLEAR_TOP removes screens stacked above an existing MainActivity before showing it,
			// and this screen finishes as well.
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		} else if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back always finishes; there is no panel to close on this screen.
		finish();
	}

	private class SaveSetting extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(dealer_setting.this, "",
					"Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
			// The password is read from the view on the UI thread, since doInBackground runs on a
			// worker thread.
			sstranspass = epass.getText().toString();
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				httpclient = new DefaultHttpClient();
				// The endpoint is the base link plus the path in R.string.ckchpts; the two option
				// field names are fixed, the rest come from string resources.
				httppost = new HttpPost(baseurl
						+  getResources().getString(R.string.ckchpts));
				nameValuePairs = new ArrayList<NameValuePair>(8);
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.chdid), userid));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.chop), sstranspass));
					nameValuePairs.add(new BasicNameValuePair("use_trans_pass",
							ssendsms));
				nameValuePairs.add(new BasicNameValuePair("use_id_conf",
						sendconfirm));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.devid), deviceid));				
				 nameValuePairs.add(new
				 BasicNameValuePair(getResources().getString(R.string.utype), utype));
				 nameValuePairs.add(new
				 BasicNameValuePair(getResources().getString(R.string.tkn), token));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line + "\n");
				}
				// Tags are stripped before parsing, so the remaining text must be JSON shaped like
				// LogUserDataClass with a user object.
				result = stringBuilder.toString().replaceAll("\\<[^>]*>", "");
				Gson gson = new Gson();
				// A reply that is not such JSON throws inside fromJson or on getUser, landing in
				// the catch below as a failed request.
				LogUserDataClass ludc = gson.fromJson(result, LogUserDataClass.class);
				id = ludc.getUser().getId();
				message=ludc.getUser().getMessage();
				// Toasts and preference writes need the UI thread, so they are posted to it from
				// the worker.
				runOnUiThread(new Runnable() {
					public void run() {
				
				try{
					// A substring match: a message such as "Setting updated successfully" counts
					// as success, and any other message is shown unchanged.
					if (message.contains("success")) {
						SharedPreferences.Editor editor = sharedpreferences.edit();
						editor.putString(USETRANS, ssendsms);
						editor.putString(DEALERID, userid);
						// The saved password is read from the field again at this point, not from
						// sstranspass.
						editor.putString(TRANSPASS, epass.getText().toString());
						editor.putString(CONFVCID, sendconfirm);
						editor.commit();
	
						Toast toast = Toast.makeText(getApplicationContext(),
								"Your Settings Saved..!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} 
					else {
						Toast toast = Toast.makeText(getApplicationContext(),message.trim(), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}catch(Exception ex){}
					}});
			} catch (Exception e) {
				System.out.println("Exception : " + e.getMessage());
				// Network or parse failure returns the reqfail text, which onPostExecute shows
				// while keeping the password field filled.
				return getResources().getString(R.string.reqfail);
			}
			// Null means the reply was parsed, even if the server rejected the settings; the
			// password field is then cleared.
			return null;
		}
		protected void onPostExecute(String failed) {
			if (failed != null) {
				Toast toast = Toast.makeText(getApplicationContext(), failed, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				epass.setText("");
			}
			// onPreExecute always sets dialog first, so only its visibility is checked before
			// dismissing.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
