/*
 * Shows the signed-in user's recharge history as a scrolling list. onCreate reads the user's
 * identity values from the "nkmrecharge" preferences and sets up the action bar and RecyclerView.
 * If a connection is reported, it then starts GetRechargehistoryData. That task posts those values
 * as a form, reads the whole reply, parses it with Gson into rechlist, and onPostExecute wraps
 * rechlist in a new RechargeAdapter, or says the request failed when there is no list. RechargeAdapter
 * turns each record's status code into a coloured label. The shared fields (dialog, rechlist,
 * postAdapter, thise) carry state between onCreate, the background step and the UI-thread steps.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.RechargeHistoryDataClass;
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

public class Recharge_History extends ActionBarActivity {
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so both steps of one task run share
	 * it; onDestroy dismisses it if the screen goes first.
	 */
	ProgressDialog dialog=null;
	private RecyclerView recyclerView;
	private RechargeAdapter postAdapter;
	/**
	 * Replaced by the reply's list; null when the fetch failed or the reply held no list, and then
	 * no rows are shown and the user is told the request failed.
	 */
	private List<RechargeHistoryDataClass.Recharges> rechlist=new ArrayList<RechargeHistoryDataClass.Recharges>();
	Boolean isInternetPresent=false;
	
	ConnectionDetectorDealer cd;
	
	HttpClient httpclient;
    HttpPost httppost;
    
    HttpResponse response;
    
    StringBuffer buffer;
	
	List<NameValuePair> nameValuePairs;
	/**
	 * suid and utype default to null when absent from preferences, while deviceid and token
	 * default to an empty string.
	 */
	String suid,utype,deviceid,token;
	String responses;
	
	String baseurl;
	
	BaseUrl bu;
	
	/**
	 * Binds one Recharges record per row; it holds the list it is given rather than a copy, so
	 * rechlist and rechargeList refer to the same records.
	 */
	public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.MyViewHolder>  {

	    private List<RechargeHistoryDataClass.Recharges> rechargeList;

	    public class MyViewHolder extends RecyclerView.ViewHolder {
	           
	              public TextView dashvcid,dashwallettype,dashbrand,dashamnt,dashdnt,dashstat;

	        public MyViewHolder(View view) {
	            super(view);
	            
	            dashvcid=(TextView)view.findViewById(R.id.dashvcidt);
	            dashwallettype=(TextView)view.findViewById(R.id.dashwallettype);
	            dashbrand=(TextView)view.findViewById(R.id.dashbrandname);
	            dashamnt=(TextView)view.findViewById(R.id.dashamntdealer);
	            dashdnt=(TextView)view.findViewById(R.id.dashdntdealer);
	            dashstat=(TextView)view.findViewById(R.id.dashstatus);
	            
	        }
	    }


	    public RechargeAdapter(List<RechargeHistoryDataClass.Recharges> rechargeList) {
	        this.rechargeList = rechargeList;
	    }

	    @Override
	    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.rechargehistorycustomlist, parent, false);

	        return new MyViewHolder(itemView);
	    }

	    @Override
	    public void onBindViewHolder(MyViewHolder holder, int position) {
	        // Each row's status is rewritten in place on the record itself. On a later bind the
	        // stored label no longer matches any one-letter code and is shown unchanged.
	        RechargeHistoryDataClass.Recharges recharge = rechargeList.get(position);
	        
	        holder.dashvcid.setText(recharge.getVc_id());
	        holder.dashbrand.setText(recharge.getProduct());
	        holder.dashamnt.setText(recharge.getAmount());
	        holder.dashdnt.setText(recharge.getCreated_at());
	        holder.dashwallettype.setText(recharge.getWallet_type());
	        
	        // Expand single-letter status codes into readable labels
	        if(recharge.getStatus().equalsIgnoreCase("s"))
	        	recharge.setStatus("Success");
	        else if(recharge.getStatus().equalsIgnoreCase("f"))
	        	recharge.setStatus("Failed"); 
	        else if(recharge.getStatus().equalsIgnoreCase("p"))
	        	recharge.setStatus("Processing");
	        else if(recharge.getStatus().equalsIgnoreCase("r"))
	        	recharge.setStatus("Rejected");
	        else if(recharge.getStatus().equalsIgnoreCase("a"))
	        	recharge.setStatus("Auto Reversal");
	        // A code outside s, f, p, r and a is shown as is, and since no colour branch matches,
	        // the TextView keeps whatever colour it already had.
	        holder.dashstat.setText(recharge.getStatus());
	        
	        // Colours follow the label, not the code. For example, "f" becomes "Failed" and is
	        // coloured with the same red as "Rejected".
	        if(holder.dashstat.getText().toString().equalsIgnoreCase("Success")){
	        	holder.dashstat.setTextColor(Color.parseColor("#22721b"));
	        }
	        else if(holder.dashstat.getText().toString().equalsIgnoreCase("Processing")){
	        	holder.dashstat.setTextColor(Color.parseColor("#3b57ba"));
	        }
	        else if(holder.dashstat.getText().toString().equalsIgnoreCase("Failed")){
	        	holder.dashstat.setTextColor(Color.parseColor("#e12e0f"));
	        }
	        else if(holder.dashstat.getText().toString().equalsIgnoreCase("Rejected")){
	        	holder.dashstat.setTextColor(Color.parseColor("#e12e0f"));
	        }
	        else if(holder.dashstat.getText().toString().equalsIgnoreCase("Auto Reversal")){
	        	holder.dashstat.setTextColor(Color.parseColor("#6e1e57"));
	        }
			
	    }

	    @Override
		public int getItemCount() {
			return rechargeList.size();
		}
	    
	    @Override
	    public int getItemViewType(int position){
	        // Returning the position gives every row its own view type, so a holder is only reused
	        // for the same position.
	        return position;
	    }
	    
	}
	
	/**
	 * The Adapter result type is not used. onPostExecute builds its adapter from rechlist, which
	 * doInBackground fills as a side effect.
	 */
	private class GetRechargehistoryData extends AsyncTask<String, Void, RecyclerView.Adapter> { 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = ProgressDialog.show(Recharge_History.this, "",
					"Please Wait...", true);
			// Touching outside dismisses the dialog without stopping the task. onPostExecute then
			// finds it no longer showing.
			dialog.setCanceledOnTouchOutside(true);

		}

		@Override
		protected RecyclerView.Adapter doInBackground(String... params) {
			
			try {
	             
	        	 // Creating HTTP client
	              httpclient = new DefaultHttpClient();
	              // Creating HTTP Post
	              httppost = new HttpPost(baseurl+getResources().getString(R.string.udash));
	              // Building post parameters
	              // key and value pair
	              nameValuePairs = new ArrayList<NameValuePair>(4);
	              // Parameter names are read from string resources; the values come from the
	              // preferences loaded in onCreate.
	              nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
	              nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
	              nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
	              nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
	              

	              // Url Encoding the POST parameters
	              httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	              response = httpclient.execute(httppost);
	              
	              InputStream in = response.getEntity().getContent();
	              // Reads line by line and appends "\n" after each line, so the assembled text
	              // always ends with a newline.
	              BufferedReader reader = new BufferedReader(
	                      new InputStreamReader(in, "UTF-8"), 8);
	              StringBuilder sb = new StringBuilder();
	              String line = null;
	              while ((line = reader.readLine()) != null) {
	                  sb.append(line + "\n");
	              }
	              responses = sb.toString();
	              
	              // Parse the JSON response into the history data class
	              Gson gson=new Gson();
	      		// Any exception from the request or from parsing ends in the catch below, which
	      		// sets rechlist to null.
	      		RechargeHistoryDataClass rhdc=gson.fromJson(responses, RechargeHistoryDataClass.class);
	      		rechlist=rhdc.getRecharges();  
	              
	        }
	        catch (Exception e) 
	        {
	        	rechlist = null;
	        }
			
			// postAdapter is null on the first run, because it is only assigned later in
			// onPostExecute.
			return postAdapter;
		}		

		@Override
		protected void onPostExecute(RecyclerView.Adapter place) {

			// Unless onDestroy already dismissed it.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			try {
				
				// A new adapter is built on every completed run, replacing any earlier one on the
				// RecyclerView.
				postAdapter = new RechargeAdapter(rechlist);
		        
		        recyclerView.setAdapter(postAdapter);
		        
		        // A count of zero, from an empty reply list, shows the histextempty text;
		        // otherwise that text is hidden. A null list (a failed fetch) throws here.
		        if(recyclerView.getAdapter().getItemCount()<=0)
		        {
		        	thise.setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	thise.setVisibility(View.GONE);
		        }
				
			} catch (Exception e) {
				recyclerView.setAdapter(null);
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			
		}
	}

	TextView thise;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations makes the activity appear without a transition.
		overridePendingTransition(0, 0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		setContentView(R.layout.rechargehistory);
		
		// The app's private preferences; the same file supplies suid, utype,
		// deviceid and token below.
		SharedPreferences EditedValue = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
    	
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(
		new ColorDrawable(Color.parseColor("#ffffff")));
		
		setTitle(Html
				.fromHtml("<font color='#4f6273'>Recharge History</font>"));
		
		recyclerView = (RecyclerView) findViewById(R.id.rechargehistorylist);
		
		try{
			LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
			recyclerView.setLayoutManager(mLinearLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			// This replaces the manager set two lines above, so the list ends up laid out by a
			// LinearLayoutManager built from the RecyclerView's context.
			recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		}catch(Exception e){
			System.out.println(e);
		}
		
		suid=EditedValue.getString("mobile1", null);
		utype=EditedValue.getString("usertype", null);
		
		deviceid=EditedValue.getString("deviceid", "");
		token=EditedValue.getString("token", "");
		
		// Looked up before the task starts, so it is set by the time onPostExecute toggles it.
		thise=(TextView)findViewById(R.id.histextempty);

		bu=new BaseUrl();
		// baseurl must be set before the task runs, since doInBackground appends the resource path
		// to it.
		baseurl=bu.getBase_urllink();
		
		cd = new ConnectionDetectorDealer(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		
		// When offline, no request is made and no adapter is attached, so the empty-state text
		// keeps its layout default.
		if (isInternetPresent) {
			
			new GetRechargehistoryData().execute();
			
		} 
		else {
			
			Toast toast = Toast.makeText(
					getApplicationContext(),
					"Please Turn On Internet..!",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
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
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.action_settings:
	    	Intent agents = new Intent(
					getApplicationContext(), MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity to the front and removes the activities
			// above it; finish then also closes this screen.
			agents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(agents);
			finish();
	        return true;
	    case android.R.id.home:
	        // The up arrow simply closes this screen, the same as the back button.
	        this.finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed() {
		
		// Back calls finish without calling super, so it ends this activity directly.
		finish();
		
	}
	
	@Override
	protected void onDestroy() {
		// The dialog goes with the screen, so a fetch still running does not dismiss it later on
		// a window that is gone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
