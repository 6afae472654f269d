/*
 * Shows the logged-in user's profile. onCreate reads stored login values from SharedPreferences
 * and shows the mobile number at once. onResume checks connectivity; when online and the profile
 * is not yet on screen, it runs GetData, which posts the id, user type, device id and token,
 * parses the JSON reply with Gson, and leaves four strings in fields that onPostExecute copies
 * into TextViews. Online, the buttons open the password, transaction password, settings and price
 * list screens; offline, most of them only show a toast. The sliding panel starts hidden, and back
 * or home first close it before the activity finishes.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.ProfileDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.SessionManager;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class myprofileacnt extends ActionBarActivity{
	TextView name;
	private SlidingUpPanelLayout mLayout;
	SessionManager session;
	BaseUrl bu;
	ConnectionDetectorDealer cd;
	String baseurl;
	TextView tdid,dfirmname,dname,dmno1,daddress;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute (or in onDestroy if the screen goes
	 * first), so each GetData run uses its own dialog through this shared field.
	 */
	ProgressDialog dialog = null;
	HttpClient httpclient;
	HttpResponse response;
	HttpPost httppost;
	String ssname,suid;
	/**
	 * Holds the raw response body from the last GetData run, including the newline added after
	 * every line.
	 */
	String result;
	StringBuffer buffer;
	Button bprice,dlchangepass,dltrchangepass,dlsetting;
	ListView lvtype;
	String doctype,deviceid,utype,token;
	List<NameValuePair> nameValuePairs;
	/**
	 * Set in onCreate and again in onResume; the value from onResume decides which set of button
	 * listeners is installed.
	 */
	Boolean isInternetPresent = false;
	
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute; AsyncTask runs doInBackground to completion before onPostExecute, so the
	 * reads see the finished values.
	 */
	String sfirmname,sname,smno1,saddress;
	
	private Effectstype effect;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Turns off the enter animation, which matches the FLAG_ACTIVITY_NO_ANIMATION flag set on
		// the screens this activity launches.
		overridePendingTransition(0, 0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");//calling fanc. of font class 
		setContentView(R.layout.myprofile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html.fromHtml("<font color='#4f6273'>My Profile</font>"));
		
		tdid = (TextView) findViewById(R.id.tdealerid);
		dfirmname = (TextView) findViewById(R.id.tdealerfirmname);
		
		lvtype = (ListView) findViewById(R.id.listdoctype);
		
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layoutupload);
		dname = (TextView) findViewById(R.id.tdealername);
	
		dmno1 = (TextView) findViewById(R.id.tdealermno1);
		
		daddress = (TextView) findViewById(R.id.tdealeraddress);
		
		bprice = (Button) findViewById(R.id.dlpricelist);
		dlsetting = (Button) findViewById(R.id.dealersetting);
		dlchangepass = (Button) findViewById(R.id.dealerchangepass);
		dltrchangepass = (Button) findViewById(R.id.dealerchangetrpass);
		bu = new BaseUrl();
		baseurl = bu.getBase_urllink();
		// The panel starts hidden and can rest at 0.6 of its slide range when anchored.
		mLayout.setPanelState(PanelState.HIDDEN);
		mLayout.setAnchorPoint(0.6f);
		mLayout.addPanelSlideListener(new PanelSlideListener() {
		    @Override
		    public void onPanelSlide(View panel, float slideOffset) {

		    }
		    @Override
		    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
		      
		    }
		});
		
		// Tapping the faded area over the main content hides the panel again.
		mLayout.setFadeOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	mLayout.setPanelState(PanelState.HIDDEN);
		    }
		});
		
		cd = new ConnectionDetectorDealer(getApplicationContext());
    	isInternetPresent = cd.isConnectingToInternet();
    	// "name" and "mobile1" default to null, but deviceid and token default to "", so those two
    	// are posted as empty strings when nothing is stored.
    	SharedPreferences sp = getApplicationContext().getSharedPreferences("nkmrecharge",Context.MODE_PRIVATE);//reads the stored login values
        ssname = sp.getString("name", null);
        suid = sp.getString("mobile1", null);
        utype = sp.getString("usertype", null);
        deviceid = sp.getString("deviceid","");
        token = sp.getString("token","");
       
        // The user id shown here is the stored mobile1 value, which is also sent as the id in
        // GetData.
        tdid.setText(suid);
        session = new SessionManager(getApplicationContext());	
        HashMap<String, String> user = session.getUserDetails();//gets saved user details
        String user1 = user.get("number");
        String password = user.get("password");
        
	}
	
	@Override
	protected void onResume(){
		
		// Connectivity is checked again on every resume, so coming back after the internet is
		// switched on loads the profile and replaces the offline listeners.
		cd = new ConnectionDetectorDealer(getApplicationContext());
    	isInternetPresent = cd.isConnectingToInternet();
		if(isInternetPresent){
			// An empty firm name means the profile has not been filled in yet, so GetData runs.
			// For example, on the first resume the length is 0 and the fetch starts; once it sets
			// a name such as "ABC" the length is 3, so returning from a sub-screen does not fetch
			// again.
			if(dfirmname.getText().toString().length() > 0 ){
				
			}
			else{
				new GetData().execute();
			}
			// Listeners are set again on each online resume, which replaces any toast listeners
			// left by an earlier offline resume.
			dlchangepass.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View arg0) {
					Intent i = new Intent(getApplicationContext(), ChangePassword.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(i);
					
				}
			});
			dltrchangepass.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View arg0) {
					Intent i = new Intent(getApplicationContext(), ChangeTransPassword.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(i);
					
				}
			});
			dlsetting.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View arg0) {
					Intent i = new Intent(getApplicationContext(), dealer_setting.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(i);
					
				}
			});

			bprice.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View arg0) {
					Intent i = new Intent(getApplicationContext(), pricelist.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(i);
					
				}
			});
		}else {
			// dlsetting is not reassigned on this branch, so it keeps the listener from an earlier
			// online resume, or has none if the activity has never been online.
			dltrchangepass.setOnClickListener(new View.OnClickListener() {				//if no internet switch over this listener
				public void onClick(View arg0) {
									
				Toast t=Toast.makeText(getApplicationContext(),"Please Turn On Internet..!",Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER,0,0);
				t.show();
				}
			});
			dlchangepass.setOnClickListener(new View.OnClickListener() {				//if no internet switch over this listener
				public void onClick(View arg0) {
				Toast t=Toast.makeText(getApplicationContext(),"Please Turn On Internet..!",Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER,0,0);
				t.show();
				}
			});

				bprice.setOnClickListener(new View.OnClickListener() {				//if no internet switch over this listener
				public void onClick(View arg0) {
				Toast t=Toast.makeText(getApplicationContext(),"Please Turn On Internet..!",Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER,0,0);
				t.show();
				}
			});
				// Besides the button listeners, the same toast is shown right away on every
				// offline resume.
				Toast t=Toast.makeText(getApplicationContext(),"Please Turn On Internet..!",Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER,0,0);
				t.show();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
		
	private class  GetData extends AsyncTask<String, Void, String>{
    	 @Override
         protected void onPreExecute() {
             super.onPreExecute();
             // The dialog is indeterminate; touching outside cancels it, and onPostExecute
             // dismisses it only if it is still showing.
             dialog = ProgressDialog.show(myprofileacnt.this, "", "Please Wait...", true);
             dialog.setCanceledOnTouchOutside(true);//touching outside cancels the dialog

         }
		@Override
		protected String doInBackground(String... params) {
			try{		        	        
	             httpclient=new DefaultHttpClient();
	             // The endpoint is the base URL with a path from string resources; the four form
	             // keys below also come from resources.
	             httppost= new HttpPost(baseurl+getResources().getString(R.string.uprof));
	        
			     nameValuePairs = new ArrayList<NameValuePair>(4);
			 
			     nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
			     nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
			     nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
				 nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));	
			     // The four pairs are sent as a URL-encoded form body.
			     httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			     response=httpclient.execute(httppost);
			     InputStream inputStream = response.getEntity().getContent();
		        
			     Reader reader = null;
		         reader = new InputStreamReader(inputStream, "UTF-8");
			     // Each line is joined back with "\n", so the body keeps its line breaks and ends
			     // with one extra newline.
			     BufferedReader bufferedReader = new BufferedReader(reader, 8);
			     StringBuilder sBuilder = new StringBuilder();
		     
			     String line = null;
			     while ((line = bufferedReader.readLine()) != null) {
			        sBuilder.append(line + "\n");
			     }		    
			     result=sBuilder.toString();
			     Gson gson = new Gson();
	             // A failure anywhere in this block, whether network, parsing or a reply without a
	             // user object, goes to the catch and leaves the four fields with their earlier
	             // values, which are null on the first load; onPostExecute then says it failed.
	             ProfileDataClass target2 = gson.fromJson(result, ProfileDataClass.class);
		
				sfirmname=target2.getUser().getFirm_name();
		             	
				sname = target2.getUser().getContact_person_first_name();
		             	
				smno1 = target2.getUser().getMobile1();
		             	
				saddress = target2.getUser().getAddress1();
			     }catch(Exception e){
				System.out.println("Exception : " +e.getMessage());
				return getResources().getString(R.string.reqfail);
			     }
			// The result is null unless the request failed; the parsed values reach onPostExecute
			// only through the fields.
			return null;
		}
		
		/**
		 * Each setText has its own try, so a failure on one view does not stop the others from
		 * being filled.
		 */
		protected void onPostExecute(String page){
			if(page != null){
				Toast t=Toast.makeText(getApplicationContext(),page,Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER,0,0);
				t.show();
			}
  			try{
  				
  				dfirmname.setText(sfirmname);
  			}catch(Exception e){}
			
			try{
				dname.setText(sname);
			}catch(Exception e){}
			try{
				dmno1.setText(smno1);
			}catch(Exception e){}
			try{
				daddress.setText(saddress);
			}catch(Exception e){}
				
			// Called last, after all four views have been updated; onDestroy has already closed the
			// dialog of a screen that is gone.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id){
        case R.id.action_settings:
        	// The settings item hides an open panel and finishes in the same step, unlike home and
        	// back.
        	if (mLayout.getPanelState() != PanelState.HIDDEN) {
		  		 	mLayout.setPanelState(PanelState.HIDDEN);
		  	}
		  	finish();
		  	return true;
          case android.R.id.home:  
        	  
        	  // With the panel open, the first press of home only hides it and a second press
        	  // finishes, the same as onBackPressed.
        	  if (mLayout.getPanelState() != PanelState.HIDDEN) {
		  		 	mLayout.setPanelState(PanelState.HIDDEN);
		  		 	
		  	}
		  	else{		   		
            	finish();
		  	}
	          	  
	          return true;
        }
        
		return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called; the activity either hides the panel or calls finish
		// itself.
		if (mLayout.getPanelState() != PanelState.HIDDEN) {
		  		 	mLayout.setPanelState(PanelState.HIDDEN);
		}
		else{
			finish();
		}
	}
}
