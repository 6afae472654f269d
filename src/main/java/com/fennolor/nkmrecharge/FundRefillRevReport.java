/*
 * Shows the signed-in user's fund reversal history as a scrolling list, reusing the fund refill
 * report layout. onCreate loads the mobile number, user type, device id and token from the
 * "nkmrecharge" preferences, prepares the action bar and RecyclerView, and launches
 * GetPrimDetailHistory only if ConnectionDetectorDealer finds a connection. That task posts the
 * four values to the base URL plus the frreversal resource path, strips tags from the reply and
 * parses it with Gson into FundRefillRevDataClass, keeping its Refills in rechlist. onPostExecute
 * wraps rechlist in a RefillAdapter and, when it has no rows, replaces the empty-text message with
 * a reversal-specific one and shows it; a failed request shows the request-failed text instead.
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

import com.fennolor.nkmrecharge.jsnprs.FundRefillRevDataClass;
import com.fennolor.nkmrecharge.jsnprs.FundRefillRevDataClass.Refills;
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

public class FundRefillRevReport extends ActionBarActivity{
	List<NameValuePair> nameValuePairs;
	HttpPost httppost;
	HttpClient httpclient;
	HttpResponse response;
	/**
	 * suid, utype, deviceid and token are filled in onCreate and become the form fields of the
	 * background request; baseurl prefixes its URL and result keeps the reply after tag stripping.
	 */
	String baseurl,result,responses,suid,utype,deviceid,token;
	BaseUrl bu;
	TextView primhistext;
	ProgressDialog dialog = null;
	StringBuffer buffer;
	private RecyclerView recyclerView;
	private RefillAdapter postAdapter;
	/**
	 * Begins empty; a successful parse swaps in the server's list, and a failed request sets it to
	 * null, so onPostExecute says the request failed.
	 */
	private List<Refills> rechlist = new ArrayList<>();
	ConnectionDetectorDealer cd;
	Boolean isInternetPresent = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero for both animation resources opens the screen without a transition.
		overridePendingTransition(0,0);

		// The font override has to happen before setContentView so the inflated views use Roboto
		// Light for SERIF.
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		setContentView(R.layout.fundrefill_report);

		 // Missing mobile number and user type come back as null, and
		 // missing device id and token as an empty string.
		 SharedPreferences shp = getApplicationContext().getSharedPreferences(
					"nkmrecharge", Context.MODE_PRIVATE);
			suid = shp.getString("mobile1", null);
			utype = shp.getString("usertype", null);
			deviceid = shp.getString("deviceid", "");
			token = shp.getString("token", "");
			
		primhistext = (TextView)findViewById(R.id.primtextempty);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		// The HTML font tag colors the title text; Html.fromHtml converts it into styled text.
		setTitle(Html.fromHtml("<font color='#4f6273'>Fund Reversal Report</font>"));
		
		recyclerView = (RecyclerView)findViewById(R.id.pdhistorylist);
		// The layout manager set second replaces the first, built from the RecyclerView's context;
		// failures during this setup are printed and ignored.
		try{
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
		recyclerView.setLayoutManager(mLayoutManager);
		}catch(Exception e){
			System.out.println(e);
		}
		bu = new BaseUrl();
	    baseurl = bu.getBase_urllink();
	    cd = new ConnectionDetectorDealer(getApplicationContext());
	    isInternetPresent = cd.isConnectingToInternet();
		// With no connection the task never runs, so no adapter is attached and the user sees only
		// the centered toast.
		if (isInternetPresent) {
		new GetPrimDetailHistory().execute();
		}else{
			Toast	toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
	   		toast.setGravity(Gravity.CENTER, 0, 0);
	   		toast.show();
		}
	}
	
	/**
	 * Fills the fundrefillrevcustomlist row layout from one reversal Refills entry per position,
	 * holding the list it was constructed with.
	 */
	public class RefillAdapter extends RecyclerView.Adapter<RefillAdapter.MyViewHolder> {

		private List<Refills> refillList;
		/**
		 * View holder class
		 * */
		public class MyViewHolder extends RecyclerView.ViewHolder {
			/**
			 * Each field is found once when the holder is created and reused for every bind of
			 * that row.
			 */
			public TextView dashamnt,dashreason,dashwallettype,dashstatus,dashremark,dashdate;

			public MyViewHolder(View view) {
				super(view);
				
				dashamnt = (TextView) view.findViewById(R.id.frramount);
				dashreason = (TextView) view.findViewById(R.id.frrreason);
				dashremark = (TextView) view.findViewById(R.id.frrremarks);
				dashwallettype = (TextView) view.findViewById(R.id.frrwallettype);
				dashstatus = (TextView) view.findViewById(R.id.frrstatus);
				dashdate = (TextView) view.findViewById(R.id.frracptdate);
			}
		}

		public RefillAdapter(List<Refills> refills) {
			this.refillList = refills;
		}

		@Override
		public RefillAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.fundrefillrevcustomlist, parent, false);

			return new MyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RefillAdapter.MyViewHolder holder, int position) {
			final Refills refill = refillList.get(position);
			holder.dashamnt.setText(refill.getAmount());
			holder.dashreason.setText(refill.getReason());
			holder.dashwallettype.setText(refill.getWallet_type());
			holder.dashdate.setText(refill.getCreated_at());
			holder.dashremark.setText(refill.getRemark());
			// The codes s, f, p and r are replaced on the model with Accepted, Failed, Processing
			// and Rejected. Binding the same row again finds the already-rewritten word, matches
			// no branch, and shows it unchanged, as it does for any unknown code.
			if (refill.getStatus().equalsIgnoreCase("s")) {
				refill.setStatus("Accepted");
			}else if (refill.getStatus().equalsIgnoreCase("f")) {
				refill.setStatus("Failed");
			}else if (refill.getStatus().equalsIgnoreCase("p")) {
				refill.setStatus("Processing");
			}else if (refill.getStatus().equalsIgnoreCase("r")) {
				refill.setStatus("Rejected");
			}
			holder.dashstatus.setText(refill.getStatus());
			
			// Color comes from the status text set above: green for Accepted, blue for Processing,
			// and one shared red for Failed and Rejected; other text leaves the current color in
			// place.
			if (holder.dashstatus.getText().toString().equalsIgnoreCase("Accepted")) {
				holder.dashstatus.setTextColor(Color.parseColor("#22721b"));
				} else if (holder.dashstatus.getText().toString().equalsIgnoreCase("Processing")) {
					holder.dashstatus.setTextColor(Color.parseColor("#3b57ba"));
				} else if (holder.dashstatus.getText().toString().equalsIgnoreCase("Failed")) {
					holder.dashstatus.setTextColor(Color.parseColor("#e12e0f"));
				} else if (holder.dashstatus.getText().toString().equalsIgnoreCase("Rejected")) {
					holder.dashstatus.setTextColor(Color.parseColor("#e12e0f"));
				} 
			

		}

		/**
		 * Since the view type equals the position, each row has a type of its own and a holder is
		 * only recycled for that same position.
		 */
		@Override
	    public int getItemViewType(int position) {
	        return position;
	    }

	    @Override
	    public int getItemCount() {
			return refillList.size();
	    }
	}
	
	/**
	 * Performs the reversal history request in the background; doInBackground only sets rechlist,
	 * and the list itself is built in onPostExecute on the main thread.
	 */
	private class GetPrimDetailHistory extends  AsyncTask<String, Void, RecyclerView.Adapter> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The spinner stays up during the request; a touch outside closes the dialog without
			// stopping the task, and onPostExecute then leaves it.
			dialog = ProgressDialog.show(FundRefillRevReport.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);

		}

		@Override
		protected RecyclerView.Adapter doInBackground(String... params) {
			
				try{
					
				
				httpclient = new DefaultHttpClient();
				// The path comes from the frreversal string resource appended to the BaseUrl
				// base link; the field names reuse the same resources as the refill report.
				httppost = new HttpPost(baseurl+FundRefillRevReport.this.getResources().getString(R.string.frreversal));
				nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair(FundRefillRevReport.this.getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(FundRefillRevReport.this.getResources().getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(FundRefillRevReport.this.getResources().getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(FundRefillRevReport.this.getResources().getString(R.string.tkn), token));
				
				// The pairs are sent as a form-urlencoded body of the POST.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);

				InputStream in = response.getEntity().getContent(); // Get the
																	// data in
																	// the
																	// InputStream
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				// Each line read gets a newline appended, collecting the full reply into sb.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				 // Any text of the form <...> is deleted, so HTML wrapped around the JSON is
				 // removed before Gson sees it, while text between tags stays.
				 result = sb.toString().replaceAll("\\<[^>]*>", "");
				 Gson gson = new Gson();

					
					FundRefillRevDataClass frrdc = gson.fromJson(result, FundRefillRevDataClass.class);

		// Set only after the request and parse both succeed, null for a reply without refills; any
		// exception sets it to null.
		rechlist = frrdc.getRefills();
			
				}catch(Exception e){
					rechlist = null;
				}
			return postAdapter;

		}

		@Override
		protected void onPostExecute(RecyclerView.Adapter result) {
			
			 // The dialog is closed before the try block, so it disappears even when the list
			 // setup throws.
			 // After onDestroy dismissed it, it is no longer showing and is left alone.
			 if (dialog.isShowing()) {
				 dialog.dismiss();
			 }
			 // A failed request shows that it failed, not an empty history.
			 if (rechlist == null) {
				 primhistext.setText(getResources().getString(R.string.reqfail));
				 primhistext.setVisibility(View.VISIBLE);
				 return;
			 }
			 try{
				 postAdapter = new RefillAdapter(rechlist);
				 recyclerView.setAdapter(postAdapter);
				
			 if (recyclerView.getAdapter().getItemCount() <= 0) {
				 // The shared layout's empty-text view gets a reversal-specific message here
				 // before it is shown.
				 primhistext.setText("Sorry Your Fund Reversal History Is Empty");
				 primhistext.setVisibility(View.VISIBLE);
			 } else {
				primhistext.setVisibility(View.GONE);
			 }                              

			 }catch(Exception e){
				 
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
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		
		switch (item.getItemId()) {
	    // The up arrow in the action bar closes this activity.
	    case android.R.id.home:
	        this.finish();return true;
	    default:
	        break;
	}

		
		// Settings returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
		// stacked above an existing instance, and then closes this one.
		if (id == R.id.action_settings) {
			
			  Intent re = new Intent(getApplicationContext(), MainActivity.class);
			    re.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
			    		startActivity(re);
			    	finish();
				return true;
			
			
		}

		return super.onOptionsItemSelected(item);
		
		}

	/**
	 * Closes the activity itself rather than passing the back press to the default handler.
	 */
	@Override
	public void onBackPressed() {

		FundRefillRevReport.this.finish();

	}

	@Override
	protected void onDestroy() {
		// A request still running when the screen goes must not leave its dialog on a gone window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	
}
