/*
 * Shows the recharges the server holds for the logged-in user, reloads them every minute, and lets
 * the user accept or cancel each one. onCreate reads the login values from shared preferences and
 * starts a timer whose ticks run on the main thread, check connectivity and start
 * GetRechargehistoryData; that task posts the credentials, parses the JSON into rechlist and wraps
 * it in a new RechargeAdapter. Each row's buttons put the row id in the shared field srecid and
 * start RechargeAccept or RechargeCancel, which append that id to their endpoint, show the server
 * message in a dialog and reload the list when OK is pressed. The activity-level fields
 * httpclient, httppost, response, nameValuePairs and dialogBuilder are reused by every task, so
 * the task that started last overwrites them. The loads show their progress in loaddialog, accept
 * and cancel in dialog.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.DTHRechargDataClassFirst;
import com.fennolor.nkmrecharge.jsnprs.RechargeHoldDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Recharge_Hold extends ActionBarActivity {
	/**
	 * Progress dialogs: dialog is that of accept and cancel, loaddialog that of the list's loads, so a
	 * load that a timer tick or a refresh starts meanwhile does not take the place of the blocking
	 * accept or cancel dialog. Each onPostExecute dismisses its own, and onDestroy both.
	 */
	ProgressDialog dialog = null, loaddialog = null;
	private RechargeAdapter postAdapter;
	private RecyclerView recyclerView;
	/**
	 * Replaced as a whole by the parsed server list; null when a fetch failed or the reply held no
	 * list, and then no rows are shown and the user is told the request failed.
	 */
	private List<RechargeHoldDataClass.Recharges> rechlist = new ArrayList<RechargeHoldDataClass.Recharges>();
	TextView thise;
	BaseUrl bu;
	/**
	 * suid, utype, deviceid and token come from preferences and go with every request. srecid
	 * carries a row id from a button click to the task it starts. smybal and sstatus hold the
	 * message and status of the latest accept or cancel reply, or the failure text and an empty
	 * status when that request failed.
	 */
	String baseurl, smybal, suid, utype, deviceid, token, sstatus, srecid, srechargeId;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	List<NameValuePair> nameValuePairs;
	String responses;
	ConnectionDetectorDealer cd;
	/**
	 * Rechecked on every timer tick, so it always reflects the latest check.
	 */
	Boolean isInternetPresent = false;
	/**
	 * Runs the minute's reloads from onCreate until onDestroy cancels it.
	 */
	Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero resource ids turn off the enter and exit transition animations.
		overridePendingTransition(0, 0);
		TypefaceUtil.overrideFont(
				getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		setContentView(R.layout.rechargehold);
		// The login values below are read from the "nkmrecharge"
		// preferences file.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
				"nkmrecharge", Context.MODE_PRIVATE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		// The title colour is set through an HTML font tag because the action bar background is
		// set to white just above.
		Spanned span = Html.fromHtml("<font color='#4f6273'>Recharge On Hold</font>");
		setTitle(span);
        
		recyclerView = (RecyclerView)findViewById(R.id.rechargehistorylist);
		try {
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
		// This second call replaces the layout manager set two lines up, so the list ends up with
		// one built from the RecyclerView's own context.
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		} catch(Exception e){
			System.out.println(e);
		}
		// mobile1 and usertype default to null, and deviceid and token default to an empty string,
		// when the keys are missing.
		suid = prefs.getString("mobile1", null);
		utype = prefs.getString("usertype", null);
		deviceid = prefs.getString("deviceid", "");
		token = prefs.getString("token", "");
		
		thise = (TextView)findViewById(R.id.histextempty);

		bu = new BaseUrl();
		// Every endpoint URL is this base plus a string resource, and for accept and cancel also
		// the row id.
		baseurl = bu.getBase_urllink();
		cd = new ConnectionDetectorDealer(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		
		// The first tick runs at once, so the list starts loading as soon as the activity is
		// created.
		setRepeatingAsyncTask();
		
		// This warning is separate from the one the first tick shows, so an offline start can show
		// two toasts.
		if(!isInternetPresent){
			Toast warn = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
    		warn.setGravity(Gravity.CENTER, 0, 0);
    		warn.show();
		}
	}

	/**
	 * Starts a Timer whose background thread only hands each tick to a main-thread Handler.
	 * Checking the network, showing toasts and calling execute() all then happen on the UI thread.
	 * onDestroy cancels the timer.
	 */
	private void setRepeatingAsyncTask() {

	    // Created inside onCreate, so it is bound to the main looper and its runnables run on the
	    // UI thread.
	    final Handler handler = new Handler();
	    timer = new Timer();

	    TimerTask task = new TimerTask() {
	        @SuppressWarnings("unchecked")
			@Override
	        public void run() {

	            handler.post(new Runnable() {
	                public void run() {
	                    try {
	                      
	                    	cd = new ConnectionDetectorDealer(getApplicationContext());
	        				isInternetPresent = cd.isConnectingToInternet();
	        				
	        				if(isInternetPresent){
	        					// A fresh task is needed on each tick because an AsyncTask
	        					// instance can be executed only once.
	        					new GetRechargehistoryData().execute();	
	        					  }
	        				else{
	        					Toast warn = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
	            	    		warn.setGravity(Gravity.CENTER, 0, 0);
	            	    		warn.show();
	        				}

	                    } catch (Exception e) {

	                    }
	                }
	            });
	        }
	    };

	    // Period is 1 * 60 * 1000 = 60000 ms with no initial delay, so the list reloads every
	    // minute while the timer runs.
	    timer.schedule(task, 0, 1 * 60 * 1000);

	}
	// Loads the list of recharges on hold
			private class GetRechargehistoryData extends
					AsyncTask<String, Void, RecyclerView.Adapter> {

				/**
				 * The indeterminate dialog can be dismissed by a touch outside it. Unlike the
				 * accept and cancel dialogs, this one does not block the list.
				 */
				protected void onPreExecute() {
					
					super.onPreExecute();
					loaddialog = ProgressDialog.show(Recharge_Hold.this, "",
							"Please Wait...", true);
					loaddialog.setCanceledOnTouchOutside(true);
				}

				/**
				 * Posts the four credential fields as a form and reads the whole body as UTF-8
				 * text. Gson then maps it to RechargeHoldDataClass, whose recharges become
				 * rechlist. The returned adapter is not used, because onPostExecute builds its own
				 * from rechlist.
				 */
				@Override
				protected RecyclerView.Adapter doInBackground(String... arg0) {

					try {
						

						
							httpclient = new DefaultHttpClient();
						
							httppost = new HttpPost(
									baseurl + getResources().getString(R.string.rchold));
							
							
							// The capacity of 4 matches the four credential pairs added below. The
							// same order and keys are used by the accept and cancel tasks.
							nameValuePairs = new ArrayList<NameValuePair>(4);
							nameValuePairs.add(new BasicNameValuePair(
									getResources().getString(R.string.chdid), suid));
							nameValuePairs.add(new BasicNameValuePair(
									getResources().getString(R.string.utype), utype));
							nameValuePairs.add(new BasicNameValuePair(
									getResources().getString(R.string.devid), deviceid));
							nameValuePairs.add(new BasicNameValuePair(
									getResources().getString(R.string.tkn), token));
													
							
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							response = httpclient.execute(httppost);

							// Get the Response Value
							
							InputStream inputStream = response.getEntity()
									.getContent();

							// The buffer size of 8 characters only affects read efficiency. Each
							// line gets "\n" appended back because readLine strips line endings.
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(inputStream, "UTF-8"), 8);
							StringBuilder sBuilderForConversion = new StringBuilder();

							String line = null;
							while ((line = reader.readLine()) != null) {
								sBuilderForConversion.append(line
										+ "\n");
							}

							// Set the Converted InputStream to
							// String
							responses = sBuilderForConversion.toString();

							// Body text that is not valid JSON throws here and goes to the catch,
							// which sets rechlist to null.
							RechargeHoldDataClass rhdc = new Gson().fromJson(
									responses, RechargeHoldDataClass.class);
							
							rechlist = rhdc.getRecharges();					
						
						
					} catch (Exception e) {
						rechlist = null;
						return postAdapter;
					}
					return postAdapter;
				}

				@SuppressWarnings("deprecation")
				protected void onPostExecute(RecyclerView.Adapter result) {
					
					// Dismissed before the try, so the dialog closes even if building the adapter
					// throws, unless a touch outside or onDestroy already closed it.
					if (loaddialog.isShowing()) {
						loaddialog.dismiss();
					}
					try {
						
						
						// A new adapter over the current rechlist replaces the old one on every
						// load, which redraws all rows.
						postAdapter = new RechargeAdapter(rechlist);
						recyclerView.setAdapter(postAdapter);
						
						// With 0 items the empty-list text histextempty is shown; with 1 or more
						// it is removed from layout.
						if(recyclerView.getAdapter().getItemCount() <= 0){
							
							thise.setVisibility(TextView.VISIBLE);
						    }
						else{
							thise.setVisibility(TextView.GONE);
							}
					} catch (Exception e) {
						// A null rechlist (a failed load) throws above: neither rows nor the
						// empty-list text are left, and the user is told.
						recyclerView.setAdapter(null);
						thise.setVisibility(TextView.GONE);
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}

	/**
	 * Binds each held recharge to one rechargeholdcustomlist row. It keeps the list passed in, not
	 * a copy made here.
	 */
	public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.MyViewHolder> {

		private List<RechargeHoldDataClass.Recharges> rechargeList;

		public class MyViewHolder extends RecyclerView.ViewHolder  {
			/**
			 * Each field is looked up once per inflated row, so binding does not repeat
			 * findViewById.
			 */
			public TextView dashvcid, dashid, dashwallettype, dashbrand, dashamnt, dashdnt;
			Button brec, bcancel;
			public MyViewHolder(View view) {
				super(view);
				dashvcid = (TextView) view.findViewById(R.id.dashvcidt);
				dashid = (TextView) view.findViewById(R.id.trecid);
				dashwallettype = (TextView) view.findViewById(R.id.dashwallettype);
				dashbrand = (TextView) view
						.findViewById(R.id.dashbrandname);
				dashamnt = (TextView) view.findViewById(R.id.dashamntdealer);
				dashdnt = (TextView) view.findViewById(R.id.dashdntdealer);
				brec = (Button)view.findViewById(R.id.bmrecsubmit2);
				bcancel = (Button)view.findViewById(R.id.bmreccancel2);
			}

		}

		public RechargeAdapter(List<RechargeHoldDataClass.Recharges> pL) {
			this.rechargeList = pL;
		}

		@Override
		public RechargeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.rechargeholdcustomlist, parent, false);

			return new MyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder, int position) {
			// Fills the row from the recharge at this position. The id shown in dashid is the
			// value the buttons read back later.
			final RechargeHoldDataClass.Recharges recharge = rechargeList.get(position);
			holder.dashvcid.setText(recharge.getVc_id());
			holder.dashid.setText(recharge.getId());
			holder.dashbrand.setText(recharge.getProduct_name());
			holder.dashamnt.setText(recharge.getAmount());
			holder.dashdnt.setText(recharge.getCreated_at());
			holder.dashwallettype.setText(recharge.getWallet_type());
			
			holder.brec.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// The id is read from the row's text view, not from recharge, and stored in the
					// shared srecid that RechargeAccept appends to its URL. An empty id sends no
					// request.
					srecid = holder.dashid.getText().toString();
					if(srecid.length() > 0){
						new RechargeAccept().execute();
					}
					
				}
			});
			
			holder.bcancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Same id handoff as accept, but it starts RechargeCancel, which uses the
					// rccnl endpoint.
					srecid = holder.dashid.getText().toString();
					if(srecid.length() > 0){
						new RechargeCancel().execute();
					}
					
					
				}
			});
		}

		@Override
		public int getItemCount() {
			return rechargeList.size();
		}
		
		/**
		 * Returning the position gives every row its own view type, so RecyclerView never reuses a
		 * holder across positions. Each row keeps its own inflated view.
		 */
		@Override
		public int getItemViewType(int position) {
			return position;
		}

	}
	
	
	//On Hold Recharge Accept
	private class RechargeAccept extends AsyncTask<String, Void, String> {
		/**
		 * Parsed reply. Its recharge object supplies the status and message used in onPostExecute.
		 */
		DTHRechargDataClassFirst jdr;
		 
		
		protected void onPreExecute() {
			
			super.onPreExecute();
			// Hides the soft keyboard if any view has focus, so it does not cover the dialog.
			View view = Recharge_Hold.this.getCurrentFocus();
			if (view != null) {
			      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			dialog = ProgressDialog.show(Recharge_Hold.this, "",
					"Please Wait...", true);
			// Cannot be dismissed by the back key or by touch, so the user waits until the server
			// answers.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Until a reply says otherwise, the result is the failure text with no status.
			smybal = getResources().getString(R.string.reqfail);
			sstatus = "";
			try {
				
				httpclient = new DefaultHttpClient();
				
					
					// The id is appended straight after the rcact path: with id "57" the URL is
					// baseurl + rcact + "57".
					httppost = new HttpPost(baseurl
							+ getResources().getString(R.string.rcact)+srecid);
					
						
						
					
	                
					nameValuePairs = new ArrayList<NameValuePair>(4);
					nameValuePairs.add(new BasicNameValuePair(
							getResources().getString(R.string.chdid), suid));
					nameValuePairs.add(new BasicNameValuePair(getResources()
							.getString(R.string.utype), utype));
					nameValuePairs.add(new BasicNameValuePair(getResources()
							.getString(R.string.devid), deviceid));
					nameValuePairs.add(new BasicNameValuePair(getResources()
							.getString(R.string.tkn), token));
					
	                
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					response = httpclient.execute(httppost);

					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					InputStream inputStream = response.getEntity().getContent();

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"), 8);
					StringBuilder sBuilderForConversion = new StringBuilder();

					String line = null;
					while ((line = reader.readLine()) != null) {
						sBuilderForConversion.append(line + "\n");
					}

					// Set the Converted InputStream to
					// String
					String g = sBuilderForConversion.toString();

					// Removes every substring from "<" to the next ">" before parsing, so
					// "<b>{\"a\":1}</b>" becomes "{\"a\":1}". It would also remove such text
					// inside JSON string values.
					g = g.replaceAll("\\<[^>]*>", "");

					 jdr = new Gson().fromJson(
							g, DTHRechargDataClassFirst.class);
					

				
				// If the reply has no recharge object, the exception is swallowed and smybal and
				// sstatus keep the failure result set above.
				try {
					
					smybal = jdr.getRecharge().getMessage();
					sstatus = jdr.getRecharge().getStatus();
					
					
				} catch (Exception e) {

				}
				
				
			} catch (Exception e) {
				// Network or parse failures end here. The null result is ignored, and
				// onPostExecute shows the failure result set above.
				System.out.println("Exception : " + e.getMessage());
				return null;
			}

			return null;
		}

		protected void onPostExecute(String result) {
			
			// Dismissed before the status check, so the blocking dialog closes even when no result
			// dialog follows; onDestroy may have dismissed it already.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			try {
                // The status is compared ignoring case. Both branches show the same dialog with
                // the server message, or with the failure text when the request failed.
                if(sstatus.equalsIgnoreCase("success")){
					
					dialogBuilder = NiftyDialogBuilder.getInstance(Recharge_Hold.this);
		    		dialogBuilder.withTitle(getResources().getString(R.string.app_name))
		            .withTitleColor("#ffffff")
		            .withDividerColor("#11000000")
		            .withMessage(smybal)
		            .withMessageColor("#4e4e4e")
		            .isCancelableOnTouchOutside(false)
		            .withDuration(700)
		            .withEffect(Effectstype.Fliph)
		            .withButton1Text("OK")
		            .setButton1Click(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	dialogBuilder.dismiss();
		                	// Reloading after OK removes an accepted entry from the list without
		                	// waiting for the next timer tick.
		                	new GetRechargehistoryData().execute();
		                }
		            })
		            .show();
				}
				else{
					dialogBuilder = NiftyDialogBuilder.getInstance(Recharge_Hold.this);
		    		dialogBuilder.withTitle(getResources().getString(R.string.app_name))
		            .withTitleColor("#ffffff")
		            .withDividerColor("#11000000")
		            .withMessage(smybal)
		            .withMessageColor("#4e4e4e")
		            .isCancelableOnTouchOutside(false)
		            .withDuration(700)
		            .withEffect(Effectstype.Fliph)
		            .withButton1Text("OK")
		            .setButton1Click(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	dialogBuilder.dismiss();
		                	new GetRechargehistoryData().execute();
		                }
		            })
		            .show();
				}
                // Cleared only when the dialog code ran without throwing.
                srecid = "";
			}
			catch (Exception e) {
				
			}
		}
	}
	
	
	//On Hold Recharge Cancel
	private class RechargeCancel extends AsyncTask<String, Void, String> {
		/**
		 * Parsed reply of the cancel request, read the same way as in RechargeAccept.
		 */
		DTHRechargDataClassFirst jdr;
		 
		
		protected void onPreExecute() {
			
			super.onPreExecute();
			View view = Recharge_Hold.this.getCurrentFocus();
			if (view != null) {
			      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			dialog = ProgressDialog.show(Recharge_Hold.this, "",
					"Please Wait...", true);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Until a reply says otherwise, the result is the failure text with no status.
			smybal = getResources().getString(R.string.reqfail);
			sstatus = "";
			try {
				
				httpclient = new DefaultHttpClient();
				
					
					// Same URL form as accept, with the rccnl path before the id, for example
					// baseurl + rccnl + "57".
					httppost = new HttpPost(baseurl
							+ getResources().getString(R.string.rccnl)+srecid);
					
						
						
					
	                
					nameValuePairs = new ArrayList<NameValuePair>(4);
					nameValuePairs.add(new BasicNameValuePair(
							getResources().getString(R.string.chdid), suid));
					nameValuePairs.add(new BasicNameValuePair(getResources()
							.getString(R.string.utype), utype));
					nameValuePairs.add(new BasicNameValuePair(getResources()
							.getString(R.string.devid), deviceid));
					nameValuePairs.add(new BasicNameValuePair(getResources()
							.getString(R.string.tkn), token));
					
	                
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					response = httpclient.execute(httppost);

					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					InputStream inputStream = response.getEntity().getContent();

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"), 8);
					StringBuilder sBuilderForConversion = new StringBuilder();

					String line = null;
					while ((line = reader.readLine()) != null) {
						sBuilderForConversion.append(line + "\n");
					}

					// Set the Converted InputStream to
					// String
					String g = sBuilderForConversion.toString();

					// Strips the same "<...>" runs as the accept task before Gson parses the body.
					g = g.replaceAll("\\<[^>]*>", "");

					 jdr = new Gson().fromJson(
							g, DTHRechargDataClassFirst.class);
					

				
				// A missing recharge object leaves the failure result set above, as in
				// RechargeAccept.
				try {
					
					smybal = jdr.getRecharge().getMessage();
					sstatus = jdr.getRecharge().getStatus();
					
					
				} catch (Exception e) {

				}
				
				
			} catch (Exception e) {
				System.out.println("Exception : " + e.getMessage());
				return null;
			}

			return null;
		}

		protected void onPostExecute(String result) {
			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			try {
                // Success and failure show the same message dialog, and both reload the list on
                // OK.
                if(sstatus.equalsIgnoreCase("success")){
					
					dialogBuilder = NiftyDialogBuilder.getInstance(Recharge_Hold.this);
		    		dialogBuilder.withTitle(getResources().getString(R.string.app_name))
		            .withTitleColor("#ffffff")
		            .withDividerColor("#11000000")
		            .withMessage(smybal)
		            .withMessageColor("#4e4e4e")
		            .isCancelableOnTouchOutside(false)
		            .withDuration(700)
		            .withEffect(Effectstype.Fliph)
		            .withButton1Text("OK")
		            .setButton1Click(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	dialogBuilder.dismiss();
		                	new GetRechargehistoryData().execute();
		                }
		            })
		            .show();
				}
				else{
					dialogBuilder = NiftyDialogBuilder.getInstance(Recharge_Hold.this);
		    		dialogBuilder.withTitle(getResources().getString(R.string.app_name))
		            .withTitleColor("#ffffff")
		            .withDividerColor("#11000000")
		            .withMessage(smybal)
		            .withMessageColor("#4e4e4e")
		            .isCancelableOnTouchOutside(false)
		            .withDuration(700)
		            .withEffect(Effectstype.Fliph)
		            .withButton1Text("OK")
		            .setButton1Click(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	dialogBuilder.dismiss();
		                	// Reloads so a cancelled entry leaves the list right away.
		                	new GetRechargehistoryData().execute();
		                }
		            })
		            .show();
				}
                // Reset only when no exception was thrown above.
                srecid = "";
			}
			catch (Exception e) {
				
			}
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The first item of the shared main menu is turned into an always-visible Refresh icon.
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.refresh));
		menu.getItem(0).setTitle("Refresh");
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		// Choosing the action_settings item starts a load at once, in addition to the timer's
		// polling.
		case R.id.action_settings:

			new GetRechargehistoryData().execute();
			
			return true;
		   // The action bar's up arrow closes the activity.
		   case android.R.id.home:
			finish();
		        return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Calls finish directly instead of the default back handling.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// The reloads stop and the progress dialogs go with the screen, so no later tick starts a
		// load and no task still running dismisses a dialog on a window that is gone.
		timer.cancel();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (loaddialog != null && loaddialog.isShowing()) {
			loaddialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Shared by both result dialogs. Each OK listener reads this field when it is clicked, not
	 * when the dialog was built.
	 */
	NiftyDialogBuilder dialogBuilder;
}
