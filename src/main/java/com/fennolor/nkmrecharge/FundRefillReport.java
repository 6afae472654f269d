/*
 * Shows the signed-in user's fund refill history as a scrolling list. onCreate reads the stored
 * mobile number, user type, device id and token from the "nkmrecharge" preferences, sets up the
 * action bar and RecyclerView, and starts GetPrimDetailHistory only when ConnectionDetectorDealer
 * reports a connection. The task posts those four values as a form to the base URL plus the
 * frrefill resource path, strips tags from the reply, parses it with Gson into FundRefillDataClass
 * and stores its Refills in rechlist. onPostExecute then wraps rechlist in a RefillAdapter,
 * attaches it, and shows or hides the empty-history text by the item count, or says that the
 * request failed.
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

import com.fennolor.nkmrecharge.jsnprs.FundRefillDataClass;
import com.fennolor.nkmrecharge.jsnprs.FundRefillDataClass.Refills;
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

public class FundRefillReport extends ActionBarActivity{
	List<NameValuePair> nameValuePairs;
	HttpPost httppost;
	HttpClient httpclient;
	HttpResponse response;
	/**
	 * suid, utype, deviceid and token are read once in onCreate and sent as the form fields of the
	 * background request; baseurl is the URL prefix for that request, and result holds the
	 * tag-stripped reply.
	 */
	String baseurl,result,responses,suid,utype,deviceid,token;
	BaseUrl bu;
	TextView primhistext;
	ProgressDialog dialog = null;
	StringBuffer buffer;
	private RecyclerView recyclerView;
	private RefillAdapter postAdapter;
	/**
	 * Starts as an empty list; on success the task replaces it with the parsed list, and when the
	 * request fails it is set to null, so onPostExecute says the request failed.
	 */
	private List<Refills> rechlist = new ArrayList<>();
	ConnectionDetectorDealer cd;
	Boolean isInternetPresent = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations makes the activity appear with no transition.
		overridePendingTransition(0,0);

		// The SERIF typeface is overridden before setContentView, so the views it inflates pick up
		// the Roboto Light font.
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		setContentView(R.layout.fundrefill_report);

		 // The mobile number and user type fall back to null, and the
		 // device id and token to an empty string, when nothing is stored under their keys.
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
		// The title is passed as HTML so the font tag can color it; fromHtml turns it into styled
		// text.
		setTitle(Html.fromHtml("<font color='#4f6273'>Primary History</font>"));
		
		recyclerView = (RecyclerView)findViewById(R.id.pdhistorylist);
		// The second LinearLayoutManager replaces the first, so the list ends up using one built
		// from the RecyclerView's own context; any exception here is printed and setup continues.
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
		// Without a connection no request is made, so the list never gets an adapter and only the
		// centered toast appears.
		if (isInternetPresent) {
		new GetPrimDetailHistory().execute();
		}else{
			Toast	toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
	   		toast.setGravity(Gravity.CENTER, 0, 0);
	   		toast.show();
		}
	}
	/**
	 * Binds one Refills entry per row into the fundrefillcustomlist layout; it keeps a reference
	 * to the list it is given rather than a copy.
	 */
	public class RefillAdapter extends RecyclerView.Adapter<RefillAdapter.MyViewHolder> {

		private List<Refills> refillList;
		/**
		 * View holder class
		 * */
		public class MyViewHolder extends RecyclerView.ViewHolder {
			/**
			 * One TextView per shown field, looked up once per row in the constructor so binding
			 * only sets text.
			 */
			public TextView dashpaymode,dashamntrec,dashwallettype,dashstatus,dashamntref,dashdate;

			public MyViewHolder(View view) {
				super(view);
				
				dashpaymode = (TextView) view.findViewById(R.id.frpaymode);
				dashamntrec = (TextView) view.findViewById(R.id.frreceivedamt);
				dashamntref = (TextView) view.findViewById(R.id.frrefillamnt);
				dashwallettype = (TextView) view.findViewById(R.id.frwallettype);
				dashstatus = (TextView) view.findViewById(R.id.frstatus);
				dashdate = (TextView) view.findViewById(R.id.fracptdate);
			}
		}

		public RefillAdapter(List<Refills> refills) {
			this.refillList = refills;
		}

		@Override
		public RefillAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.fundrefillcustomlist, parent, false);

			return new MyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RefillAdapter.MyViewHolder holder, int position) {
			final Refills refill = refillList.get(position);
			holder.dashpaymode.setText(refill.getPayment_mode());
			holder.dashamntrec.setText(refill.getAmount_received());
			holder.dashamntref.setText(refill.getAmount_refill());
			holder.dashwallettype.setText(refill.getWallet_type());
			holder.dashdate.setText(refill.getRequest_datetime());
			// Single-letter status codes s, f, p and r are rewritten on the model itself to
			// Accepted, Failed, Processing and Rejected. A later bind of the same row sees the
			// long word, which no branch matches, so it is shown as is; any other code is also
			// shown unchanged.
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
			
			// The color follows the text just set: green for Accepted, blue for Processing and the
			// same red for Failed and Rejected; any other text leaves the view's current color.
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
		 * Returning the position makes every row its own view type, so RecyclerView reuses a
		 * holder only for the same position.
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
	 * Runs the history request off the main thread; doInBackground only fills rechlist, and
	 * onPostExecute turns it into the visible list on the main thread.
	 */
	private class GetPrimDetailHistory extends  AsyncTask<String, Void, RecyclerView.Adapter> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The indeterminate dialog covers the screen while the request runs; touching outside
			// it dismisses only the dialog, not the request, and onPostExecute then leaves it.
			dialog = ProgressDialog.show(FundRefillReport.this, "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);

		}

		@Override
		protected RecyclerView.Adapter doInBackground(String... params) {
			
				try{
					
				
				httpclient = new DefaultHttpClient();
				// The URL is the BaseUrl base link followed by the path in the frrefill string
				// resource; the four form field names also come from string resources.
				httppost = new HttpPost(baseurl+FundRefillReport.this.getResources().getString(R.string.frrefill));
				nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair(FundRefillReport.this.getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(FundRefillReport.this.getResources().getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(FundRefillReport.this.getResources().getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(FundRefillReport.this.getResources().getString(R.string.tkn), token));
				
				// UrlEncodedFormEntity encodes the four pairs as a form-urlencoded request body.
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
				// Reads the reply line by line and adds a newline after each, so the whole body
				// ends up in one string.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				 // Removes every angle-bracket tag before parsing, so markup around the JSON, such
				 // as a leading br tag, does not reach Gson; text between tags is kept.
				 result = sb.toString().replaceAll("\\<[^>]*>", "");
				 Gson gson = new Gson();

					
					FundRefillDataClass frdc = gson.fromJson(result, FundRefillDataClass.class);

		// Reached only when the request and parse both succeed; a reply without refills gives null,
		// and so does any exception.
		rechlist = frdc.getRefills();
			
				}catch(Exception e){
					rechlist = null;
				}
			return postAdapter;

		}

		@Override
		protected void onPostExecute(RecyclerView.Adapter result) {
			
			 // Dismissed first, so the spinner goes away even when building the list below throws.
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
				
			 // A history with no rows shows the primtextempty message in place of the list;
			 // otherwise the message is hidden.
			 if (recyclerView.getAdapter().getItemCount() <= 0) {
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
	    // The action bar's up button simply closes this screen.
	    case android.R.id.home:
	        this.finish();return true;
	    default:
	        break;
	}

		
		// The settings item returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP clears activities
		// above an existing MainActivity, and this screen finishes as well.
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
	 * Finishes the activity directly instead of running the default back handling.
	 */
	@Override
	public void onBackPressed() {

		FundRefillReport.this.finish();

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
