/*
 * Shows a complaint form whose subject is picked from a sliding-up list built from the complains
 * string array and whose description is typed, then posts both to the server with the user id,
 * user type, device id and token stored in the "nkmrecharge" preferences. onCreate reads those
 * stored values and wires the panel, the list and the submit button; SendComplain runs the POST
 * off the UI thread and reports the reply in onPostExecute. The panel state is shared by the back
 * key, the home button and list clicks: while the panel shows, each of them hides it instead of
 * leaving the screen. The reply travels between the task's steps through the result field, not
 * through the task's return value.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class complain extends ActionBarActivity {

	Button submit;
	EditText compln, edesc;
	List<NameValuePair> nameValuePairs;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	StringBuffer buffer;
	String result;
	BaseUrl bu;
	ProgressDialog dialog = null;
	String suid, utype, deviceid, token;
	/**
	 * Subject labels from R.array.complains; the adapter shows this same array, so a clicked list
	 * position indexes straight into it.
	 */
	String[] stype;
	ListView lvsub;
	TextView name;
	String ssname;
	String baseurl, ssubject;
	private SlidingUpPanelLayout mLayout;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		overridePendingTransition(0,0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		setContentView(R.layout.complainform);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html.fromHtml("<font color='#4f6273'>Complain</font>"));
		submit = (Button) findViewById(R.id.bsubmitcomplain);
		compln = (EditText) findViewById(R.id.spinnercomplain);
		edesc = (EditText) findViewById(R.id.complaindesc);
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutcompl);
		name = (TextView) findViewById(R.id.namecompl);
		lvsub = (ListView) findViewById(R.id.listcompl);
		// Starts hidden so the subject list appears only after the subject field is tapped; the
		// anchor makes that tap stop the panel at 0.6 of its slide range rather than fully open.
		mLayout.setPanelState(PanelState.HIDDEN);
		mLayout.setAnchorPoint(0.6f);

		stype = getResources().getStringArray(R.array.complains);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, stype);
		lvsub.setAdapter(adapter);
		bu = new BaseUrl();
		baseurl = bu.getBase_urllink();
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
		// Name, mobile number and user type default to null when absent, while device id and token
		// default to an empty string.
		ssname = preferences.getString("name", null);
		suid = preferences.getString("mobile1", null);
		utype = preferences.getString("usertype", null);
		deviceid = preferences.getString("deviceid", "");
		token = preferences.getString("token", "");
		mLayout.addPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}

			@Override
			public void onPanelStateChanged(View panel,
					PanelState previousState, PanelState newState) {

			}
		});

		// Tapping the faded area outside the panel closes it, the same as tapping the name view
		// below.
		mLayout.setFadeOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mLayout.setPanelState(PanelState.HIDDEN);
			}
		});

		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayout.setPanelState(PanelState.HIDDEN);

			}
		});
		// The subject field opens the list instead of being typed into, and the keyboard is hidden
		// so it does not cover the anchored panel.
		compln.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLayout.setPanelState(PanelState.ANCHORED);
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});

		lvsub.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long rowId) {
				// The chosen label is copied into the field; ssubject keeps it too, but the
				// request reads the field text.
				compln.setText(stype[position]);
				ssubject = stype[position];
				if (mLayout != null) {
					if (!mLayout.getPanelState()
							.equals(PanelState.HIDDEN)) {
						mLayout.setPanelState(PanelState.HIDDEN);
					}
				}

			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				// Both fields only need a non-empty length, so a description of one space counts
				// as filled.
				if (compln.getText().toString().length() > 0
						&& edesc.getText().toString().length() > 0) {
					new SendComplain().execute();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Fill All The Fields..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action
		// bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {

			// This item always leaves the screen, hiding the panel first if it is open.
			if (!mLayout.getPanelState().equals(PanelState.HIDDEN)) {
				mLayout.setPanelState(PanelState.HIDDEN);
			}
			finish();
			return true;
		} else if (id == android.R.id.home) {
			// Home works in two steps: the first press closes an open panel, a press with the
			// panel hidden finishes.
			if (!mLayout.getPanelState().equals(PanelState.HIDDEN)) {
				mLayout.setPanelState(PanelState.HIDDEN);
			} else {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog from outliving its window when the screen closes while
		// the request is still running.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!mLayout.getPanelState().equals(PanelState.HIDDEN)) {
			mLayout.setPanelState(PanelState.HIDDEN);
		} else
			finish();
	}

	private class SendComplain extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(complain.this, "", "Please Wait...",
					true);
			// A touch outside closes the dialog without stopping the task, which is why
			// onPostExecute checks isShowing before dismissing.
			dialog.setCanceledOnTouchOutside(true);
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				httpclient = new DefaultHttpClient();
				// The endpoint is the base link plus the path in R.string.compl; every field name
				// except subject and description also comes from string resources.
				httppost = new HttpPost(baseurl
						+ getResources().getString(R.string.compl));
				nameValuePairs = new ArrayList<NameValuePair>(6);
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair("subject", compln
						.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("description", edesc
						.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.tkn), token));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP
				// Post Request
				response = httpclient.execute(httppost);
				InputStream inputStream = response.getEntity().getContent();

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line + "\n");}
				// Strips anything shaped like a tag, e.g. "<b>Complaint saved</b>\n" becomes
				// "Complaint saved\n"; the trailing newline is trimmed before display.
				result = stringBuilder.toString().replaceAll("\\<[^>]*>", "");}
			catch (Exception e) {System.out.println("Exception : "+ e.getMessage());
				// Any failure, from the network to a missing entity, leaves result null, which
				// onPostExecute reads as a failed request.
				result = null;}
			// The outcome is passed through the result field, so the return value carries nothing.
			return null;
		}

		protected void onPostExecute(String unused) {
			// The form is cleared once a reply came; a failed request is said and keeps it.
			if (result != null) {
				edesc.setText("");
				compln.setText("");
			}
			try {
				// The toast shows the server text trimmed, or the reqfail string when result is
				// null.
				Toast toast = Toast.makeText(
						getApplicationContext(),result != null ? result.trim() : getResources().getString(R.string.reqfail),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} catch (Exception e) {
			}
			// onPreExecute always sets dialog before this runs, so only its visibility needs
			// checking.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

		}
	}
	
}
