/*
 * Collects a mobile number, posts it as a form field to an endpoint built from a base URL plus a
 * string resource, and on status "1" saves the returned dealer id and status in private
 * preferences before opening forgot_otp_receive. The submit click checks the input length and
 * starts the ForgotPass task. The task's background step fills the activity fields stat and
 * dealerid, and its post-execute step reads them on the UI thread. Cancel, the action bar home
 * button and the back key all start login_activity and finish this activity.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.ForgotPassMnoDataClass;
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class forgot_passactivity extends ActionBarActivity{
	BaseUrl bu;
	HttpClient httpclient;
	HttpPost httppost;
	Button bf,bcancel;
	EditText efnum;
	ProgressDialog dialog = null;
	StringBuffer buffer;
	HttpResponse response;
	/**
	 * stat and dealerid are written only by ForgotPass.doInBackground and read in onPostExecute;
	 * both are reset before each request, so if the request or parsing throws, they are null.
	 */
	String  stat,suid,dealerid,baseurl,result;
	List<NameValuePair> nameValuePairs;
	/**
	 * Preference file and keys under which the dealer id and status are stored for the next screen
	 * of the flow.
	 */
	public static final String MyPREFERENCES = "Forgotmno" ;
	public static final String STATUS = "status";
	public static final String DEALERID = "dealerId";
	SharedPreferences sharedpreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
	//	changing default font
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf"); 
	    setContentView(R.layout.forgot_password);
	    //	actionbar 
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	  	 //	make visible back button
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
	  	 //	actionbar background change
	    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
	  	 //	coloured title in actionbar
	    setTitle(Html.fromHtml("<font color='#4f6273'>Forgot Password</font>"));
	    bf=(Button)findViewById(R.id.bfsubmitdealer);
	    bcancel=(Button)findViewById(R.id.bfcanceldealer);
	    efnum=(EditText)findViewById(R.id.eforgotmnodealer);
	    bu=new BaseUrl();
	    // ForgotPass appends the UFPASS resource path to this base URL.
	    baseurl=bu.getBase_urllink();
		sharedpreferences = getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
	    bf.setOnClickListener(new OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
				// getCurrentFocus can return null when no view has focus, hence the check before
				// hiding the keyboard.
				View view = forgot_passactivity.this.getCurrentFocus();
				if (view != null) {  
				    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// Accepts exactly 10 characters: a length of 9 fails the first test and 11 fails
				// the second. Only the length is checked here.
				if(efnum.getText().toString().length()>9 && efnum.getText().toString().length()<11)
				{
					new ForgotPass().execute();
				}
				else
				{
					Toast toast=Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					efnum.requestFocus();
				}
				
			}	
	    }); 
	    bcancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Cancel starts login_activity as a new screen and finishes this one, rather than
				// relying on the back stack.
				Intent cancel = new Intent(getApplicationContext(),login_activity.class);
				 startActivity(cancel);
				 finish();
			}	
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  @SuppressWarnings("unused")
	  int id = item.getItemId();
	  //noinspection SimplifiableIfStatement
	  if (item.getItemId() == android.R.id.home) {
	      Intent i=new Intent(getApplicationContext(),login_activity.class);
	      startActivity(i);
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
	public void onBackPressed() 
	{
		 // Back is overridden so that it always lands on login_activity instead of the previous
		 // screen.
		 Intent i=new Intent(getApplicationContext(),login_activity.class);
	     startActivity(i);
	     finish(); 
	}
	
	private class ForgotPass extends AsyncTask<String, Void, String>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is indeterminate. Because of setCanceledOnTouchOutside(true), a tap
			// outside closes it while the request keeps running; onPostExecute dismisses it only if
			// it is still showing.
			dialog = ProgressDialog.show(forgot_passactivity.this, "", "Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			stat = null;
			dealerid = null;
			try
			{
				/**
				 * Post data through http client
				 * ***************************************************
				 */

				httpclient = new DefaultHttpClient();
				// The number is sent as the only form field, under the name held in the fno
				// resource.
				httppost = new HttpPost(baseurl+getResources().getString(R.string.UFPASS));
				nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.fno), efnum.getText()
						.toString()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				response = httpclient.execute(httppost);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				InputStream content = response.getEntity().getContent();
				// Reads the body as UTF-8 line by line, adding a newline after each line.
				BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"), 8);
				StringBuilder builder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					builder.append(line + "\n");

				}
				result = builder.toString();
				// Removes anything shaped like an HTML tag, so "<br>{...}" becomes "{...}" and
				// only the JSON text reaches Gson.
				result = result.replaceAll("\\<[^>]*>", "");
				Gson gson2 = new Gson();
				ForgotPassMnoDataClass fpmdc = gson2.fromJson(result, ForgotPassMnoDataClass.class);
				// Status and dealer id come from the nested forgotpassword object. A body that is
				// not valid JSON, or that lacks this object, throws and is caught below.
				stat=fpmdc.getForgotpassword().getStatus();
				dealerid=fpmdc.getForgotpassword().getDealerId();
			} 
			catch (Exception e)
			{
				System.out.println("Exception : " + e.getMessage());

			}
			// The return value is not used; results travel through the stat and dealerid fields.
			return null;
		}

		protected void onPostExecute(String result)
		{
			try{
			// A null stat means the request failed: that is said and the input kept. Otherwise only
			// "1" and "0" are acted on; any other status skips to clearing the input and closing
			// the dialog.
			if(stat == null)
			{
				Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER,0,0);
				 toast.show();
			}
			else if(stat.equalsIgnoreCase("1"))
			{
				 SharedPreferences.Editor editor = sharedpreferences.edit();
	             editor.putString(DEALERID, dealerid);
	             editor.putString(STATUS, stat);
	             // commit writes synchronously, so the values are stored before forgot_otp_receive
	             // starts.
	             editor.commit();
				Intent forgot = new Intent(getApplicationContext(),forgot_otp_receive.class);
				// Unlike the login paths, this one does not finish the activity, so it stays on
				// the back stack.
				startActivity(forgot);
			}
			else if(stat.equalsIgnoreCase("0"))
			{
				Toast toast=Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No..!", Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER,0,0);
				 toast.show();
				 efnum.requestFocus();
			}
			}
			catch(Exception e)
			{
				
			}
			// The input is cleared once a reply came; the progress dialog is closed on every outcome.
			if(stat != null)
			{
				efnum.setText("");
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
