/*
 * Checks a password-recovery OTP against the server, taking it either from the keyboard or from an
 * incoming SMS broadcast. The code is posted with the dealer id read from the "Forgotmno"
 * preferences and the fixed step value "step1". onCreate reads that preference and registers a
 * receiver for the "SmsMessage.intent.MAIN" action, which pulls six characters from the message
 * and submits them at once. OTPRECEIVE parses the JSON reply with Gson into the status, message,
 * dealer id and user type fields. On status "1", onPostExecute stores the user type and opens
 * ForgotChangePassword; on status "0" it asks for the OTP again.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.EditText;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.OTPDataClass;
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

public class forgot_otp_receive extends ActionBarActivity {
	
	HttpResponse response;
	HttpPost httppost;
	HttpClient httpclient;
	String result,stat,dealerid;
	ProgressDialog dialog = null;
	List<NameValuePair> nameValuePairs;
	StringBuffer buffer;
	/**
	 * Name of the preference file read here for the dealer id and written with the returned user
	 * type.
	 */
	public static final String MyPREFERENCES = "Forgotmno" ;
	public static final String DEALERID = "dealerId";
	public static final String STATUS = "status";
	/**
	 * status and utype are filled by OTPRECEIVE's background step and read in onPostExecute; status
	 * is reset first, so a request that fails leaves it null and onPostExecute says so.
	 */
	String status,did,utype,body,mess,baseurl;
	SharedPreferences sharedpreferences;
	Button otpsubmit,bfcancel;
	EditText eotp;
	private BroadcastReceiver mIntentReceiver;
	BaseUrl bu;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		overridePendingTransition(0, 0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		setContentView(R.layout.forgot_otp_receive);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html.fromHtml("<font color='#4f6273'>Forgot Password</font>"));
		
		eotp=(EditText)findViewById(R.id.eotpnum);
		otpsubmit=(Button)findViewById(R.id.bfotpreset);
		bfcancel=(Button)findViewById(R.id.bfotpcancle);
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		bu=new BaseUrl();
		baseurl=bu.getBase_urllink();
		// Both default to null when absent, and a null dealer id is still posted as-is.
		stat = sharedpreferences.getString(STATUS,null);
		dealerid=sharedpreferences.getString(DEALERID, null);
		otpsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view=getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
								}
				
				// Length must exceed five, so "12345" is refused while "123456" or longer is sent;
				// only length is checked, not that the text is numeric.
				if(eotp.getText().length() > 5)
				{
					new OTPRECEIVE().execute();
				}
				else{
					Toast toast = Toast.makeText(getApplicationContext(),"Please Enter Valid OTP..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					eotp.requestFocus();
					}
			}
		});
		
		// Cancel leaves recovery for the login screen and finishes this one, so Back does not
		// return here.
		bfcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i= new Intent(getApplicationContext(),login_activity.class);
				startActivity(i);
				finish();
				}
		});
		
		// Only broadcasts carrying this custom action reach the receiver below.
		IntentFilter filter = new IntentFilter("SmsMessage.intent.MAIN");

		mIntentReceiver = new IncomingSms() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// The OTP sits at a fixed position in the SMS text
				String msg = intent.getStringExtra("get_msg");
				// A message without text or shorter than 41 characters holds no OTP and is ignored.
				if (msg == null || msg.length() < 41) {
					return;
				}
				// substring(35, 41) always yields exactly six characters, so the length check below
				// always passes and the OTP is sent without a tap.
				final String msg1= msg.substring(35, 41);
				eotp.setText(msg1);
				if(msg1.length()==6){
					new OTPRECEIVE().execute();
				}
				View view=getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
								}
			}
		};

		this.registerReceiver(mIntentReceiver, filter);
		
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mIntentReceiver);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Fills the OTP field from a message without submitting it; any exception is swallowed.
	 */
	public void recivedSms(String message)
	{
		try
		{
			eotp.setText(message);
		}
		catch (Exception e)
		{

		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home, like Back, reopens forgot_passactivity and finishes this screen.
		case android.R.id.home:
			Intent inet = new Intent(getApplicationContext(),forgot_passactivity.class);
			startActivity(inet);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Intent inetf = new Intent(getApplicationContext(),forgot_passactivity.class);
		startActivity(inetf);
		finish();
	}

	/**
	 * Posts the OTP with the dealer id and the "step1" value, then parses the reply; results
	 * travel through the outer fields because doInBackground returns null.
	 */
	private class OTPRECEIVE extends AsyncTask<String,Void,String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = ProgressDialog.show(forgot_otp_receive.this, "","Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			status = null;
			try
			{
			httpclient=new DefaultHttpClient();
			// The endpoint path and all three parameter names come from string resources; the path
			// is appended to the BaseUrl base URL.
			httppost= new HttpPost(baseurl+getResources().getString(R.string.Fchng));
			nameValuePairs = new ArrayList<NameValuePair>(3);
			
			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TXTO), eotp.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.DEID), dealerid));
			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.STP), "step1"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response=httpclient.execute(httppost);
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader( in, "UTF-8"), 8);
			StringBuilder builder = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {

				builder.append(line + "\n");

			}
			 // Tags are stripped before Gson parses the text; if getChangepassword() returns null,
			 // the calls below throw into the catch and status stays null.
			 result = builder.toString().replaceAll( "\\<[^>]*>","");
			 Gson gson = new Gson();
			  OTPDataClass fromJson = gson.fromJson(result,OTPDataClass.class);
			 status=fromJson.getChangepassword().getStatus();
			 mess=fromJson.getChangepassword().getSuccess();
			 did=fromJson.getChangepassword().getDealerId();
			 utype=fromJson.getChangepassword().getUtype();
			}catch(Exception e){
			System.out.println("Exception : " + e.getMessage());
			
			}
			return null;
		}
		
		protected void onPostExecute(String result1)
		{
			try{
			if(status == null)
			{
				Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else if(status.equalsIgnoreCase("1"))
			{
				// commit writes the user type synchronously before the next activity starts.
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString("utype", utype);
				editor.commit();
				Intent j = new Intent(getApplicationContext(), com.fennolor.nkmrecharge.ForgotChangePassword.class);
				startActivity(j);
				finish();
			}
			else if(status.equalsIgnoreCase("0"))
			{
				Toast toast = Toast.makeText(getApplicationContext(),"Please Enter Valid OTP..!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				eotp.requestFocus();
			}
			}
			catch(Exception e){}
			// Reached on every path, because exceptions in the status check are caught above; the
			// dialog is dismissed unless onDestroy already closed it.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	
	}

}
