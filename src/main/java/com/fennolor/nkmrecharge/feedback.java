/*
 * Shows a feedback form and posts it, with the stored user's identity, to the server, then shows
 * the server's reply. The subject is picked from a fixed list in a sliding-up panel, and the
 * description is typed. onCreate reads the user's mobile, user type, device id and token from the
 * "nkmrecharge" preferences and wires every listener. Tapping the subject field opens the panel at
 * its anchor, and tapping a list row fills the subject and hides the panel. Submit runs
 * SendFeedback only when both fields are non-empty, and its background step fills the shared
 * result field that onPostExecute reads on the UI thread.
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

public class feedback extends ActionBarActivity{

	HttpResponse response;
	HttpClient httpclient;
	HttpPost httppost;
	StringBuffer buffer;
	List<NameValuePair> nameValuePairs;
	Button submit;
	EditText esub,edesc;
	ListView lvsub;
	/**
	 * suid holds the preference stored under "mobile1" and is posted under the R.string.chdid key;
	 * result is written by SendFeedback's background step and read back in its onPostExecute.
	 */
	String ssname,suid,result,utype,baseurl;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute (or in onDestroy if the screen goes
	 * first), so it only refers to a live dialog while a SendFeedback runs.
	 */
	ProgressDialog dialog = null;
	String stype[],deviceid,token;
	TextView name;
	BaseUrl bu;
	private SlidingUpPanelLayout mLayout;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		overridePendingTransition(0, 0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		setContentView(R.layout.feedbackform);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html.fromHtml("<font color='#4f6273'>Feedback</font>"));
			submit=(Button)findViewById(R.id.bsubmitfeed);
			esub=(EditText)findViewById(R.id.feedbacksubject);
			edesc=(EditText)findViewById(R.id.feedbackdesc);
			lvsub=(ListView)findViewById(R.id.listfeed);
			mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutfeed);
			name=(TextView)findViewById(R.id.namefeed);
			// Starts hidden so the subject list appears only after the subject field is tapped;
			// the 0.6f anchor is where ANCHORED stops the panel in its slide range.
			mLayout.setPanelState(PanelState.HIDDEN);
			mLayout.setAnchorPoint(0.6f);
			bu=new BaseUrl();
			baseurl=bu.getBase_urllink();
			// Name, mobile1 and usertype default to null when
			// absent, while deviceid and token default to empty strings.
			SharedPreferences sh= getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
			ssname = sh.getString("name", null);
			suid=sh.getString("mobile1", null);
			utype=sh.getString("usertype", null);
			deviceid=sh.getString("deviceid", "");
			token=sh.getString("token", "");
			
			// The same array is indexed in the item-click listener, so list positions and array
			// indices stay aligned only while this adapter shows stype unchanged.
			stype= getResources().getStringArray(R.array.feedsub);
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(feedback.this, android.R.layout.simple_list_item_1,stype);
			lvsub.setAdapter(adapter);
			
			mLayout.addPanelSlideListener(new PanelSlideListener() {
				@Override
				public void onPanelSlide(View view, float v) {

				}

				@Override
				public void onPanelStateChanged(View view, PanelState panelState, PanelState panelState2) {
				}
			});

		// Tapping the dimmed area outside the panel, or the name header, closes the panel.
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

		// Tapping the subject field opens the subject list and hides any keyboard shown for the
		// focused view.
		esub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayout.setPanelState(PanelState.ANCHORED);
				View view=getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
			
		lvsub.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				
				// arg2 is the clicked position, used directly as an index into stype.
				esub.setText(stype[arg2]);
				if(mLayout != null){
					if(mLayout.getPanelState() != PanelState.HIDDEN){
						mLayout.setPanelState(PanelState.HIDDEN);
					}
				}
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view=getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				
				// Each field needs at least one character; whitespace-only text passes this check.
				if(esub.getText().toString().length() > 0 && edesc.getText().toString().length() > 0){
					new SendFeedback().execute();
				}else{
					Toast toast = Toast.makeText(getApplicationContext(),"Please Fill All The Fields..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes an open panel first and leaves the screen only when the panel is already
			// hidden, the same as onBackPressed.
			if (mLayout.getPanelState() != PanelState.HIDDEN) {
				mLayout.setPanelState(PanelState.HIDDEN);
			} else {
				finish();
			}
			return true;
		// The settings item always finishes, hiding the panel first.
		case R.id.action_settings:
			if (mLayout.getPanelState() != PanelState.HIDDEN) {
				mLayout.setPanelState(PanelState.HIDDEN);
			}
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
		if (mLayout.getPanelState() != PanelState.HIDDEN) {
			mLayout.setPanelState(PanelState.HIDDEN);
		} else {
			finish();
		}
	}

	/**
	 * Posts the feedback off the UI thread; doInBackground returns null and hands the reply back
	 * through the outer result field instead.
	 */
	private class SendFeedback extends AsyncTask<String,Void,String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(feedback.this, "","Please Wait...", true);
			// Touching outside only dismisses the dialog; the request keeps running and
			// onPostExecute still fires.
			dialog.setCanceledOnTouchOutside(true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			try
			{
			httpclient=new DefaultHttpClient();
			// The endpoint is the BaseUrl base URL plus the path in R.string.feed; the parameter
			// names for id, user type, device and token also come from string resources.
			httppost= new HttpPost(baseurl+getResources().getString(R.string.feed));
			nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid),suid));
			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
			nameValuePairs.add(new BasicNameValuePair("subject",esub.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("description",edesc.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
			// UrlEncodedFormEntity sends the six pairs as a form-urlencoded POST body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response=httpclient.execute(httppost);
			InputStream in = response.getEntity().getContent();
			// Reads the body as UTF-8 line by line and re-adds a newline after each line.
			BufferedReader reader = new BufferedReader(new InputStreamReader( in, "UTF-8"), 8);
			StringBuilder builder = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {

				builder.append(line + "\n");

			}
			 // The regex removes everything from < to the next >, so a reply of "<p>Sent</p>"
			 // becomes "Sent\n" before trim in onPostExecute turns it into "Sent".
			 result = builder.toString().replaceAll( "\\<[^>]*>","");
			}catch(Exception e){
			// A network or read failure is printed and clears result, so no earlier reply is
			// shown for it.
			System.out.println("Exception : " + e.getMessage());
			result = null;
			}
			return null;
		}
		protected void onPostExecute(String result1)
		{
			// Both fields are cleared once a reply came; a failed request keeps them.
			if (result != null) {
				edesc.setText("");
				esub.setText("");
			}
			esub.clearFocus();
			edesc.clearFocus();
			// A failed request shows the failure text instead of a reply.
			try{
			Toast toast = Toast.makeText(getApplicationContext(),result != null ? result.trim() : getResources().getString(R.string.reqfail),Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			}catch(Exception e)
			{
				
			}
			// Reached on every path, because a toast failure is caught above.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	
	}
	}
