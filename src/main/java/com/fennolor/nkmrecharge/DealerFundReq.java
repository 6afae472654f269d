/*
 * Lists the fund requests that dealers have sent, fetched from the server in the background with
 * one card per request. onCreate reads the user's mobile number, user type, device id and token
 * from shared preferences and sets up the list. It starts GetPrimDetailHistory only when
 * ConnectionDetectorDealer reports a connection. That task posts the four values as a form, parses
 * the JSON reply with Gson into rechlist, and then, on the UI thread, wraps rechlist in a
 * RequestAdapter, or says that the request failed. Tapping a card opens DetailDealerFundReq with
 * that request's fields as extras and closes this screen.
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DealerFundReq extends ActionBarActivity {

	private RecyclerView recyclerView;
	private RequestAdapter postAdapter;

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it stays on screen for the whole
	 * request; onDestroy dismisses it if the screen goes first.
	 */
	ProgressDialog dialog = null;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	List<NameValuePair> nameValuePairs;
	/**
	 * result holds the server reply after HTML tags are stripped; it is the text handed to Gson.
	 */
	String result, responses, deviceid;
	StringBuffer buffer;
	/**
	 * Starts as an empty list; it is null when the request fails, so onPostExecute says so. It is
	 * written on the background thread and read in onPostExecute.
	 */
	private List<FundRefillDataClass.Refills> rechlist = new ArrayList<FundRefillDataClass.Refills>();
	TextView primhistext;

	BaseUrl bu;
	/**
	 * baseurl must be set before the task starts, because doInBackground joins it with the request
	 * path.
	 */
	String baseurl, token;
	String sdldiscount;
	String utype, suid;

	ConnectionDetectorDealer cd;
	Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF",
				"fonts/Roboto-Light.ttf");
		setContentView(R.layout.fundrefill_report);

		// suid defaults to null, while deviceid and token default
		// to an empty string.
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
		suid = pref.getString("mobile1", null);
		utype = pref.getString("usertype", null);
		deviceid = pref.getString("deviceid", "");
		token = pref.getString("token", "");

		primhistext = (TextView) findViewById(R.id.primtextempty);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		this.getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		this.setTitle(Html
				.fromHtml("<font color='#4f6273'>Dealer Fund Request</font>"));

		recyclerView = (RecyclerView) findViewById(R.id.pdhistorylist);
		// The second setLayoutManager call replaces the first, so the list ends up with a manager
		// built from the RecyclerView's own context.
		try {
			LinearLayoutManager llm = new LinearLayoutManager(
					getApplicationContext());
			recyclerView.setLayoutManager(llm);
			RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

			recyclerView.setItemAnimator(itemAnimator);
			recyclerView.setLayoutManager(new LinearLayoutManager(
					recyclerView.getContext()));
		} catch (Exception e) {
			System.out.println(e);
		}

		bu = new BaseUrl();
		baseurl = bu.getBase_urllink();

		cd = new ConnectionDetectorDealer(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		// With no connection no request is made, so no adapter is ever attached and primhistext
		// keeps its layout text.
		if (isInternetPresent) {
			new GetPrimDetailHistory().execute();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					"Please Turn On Internet..!", Toast.LENGTH_LONG);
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
		int id = item.getItemId();
		switch (item.getItemId()) {
		// The home arrow only closes this screen and returns to whatever started it.
		case android.R.id.home:
			this.finish();
			return true;
		// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity in the
		// task. This screen is then finished as well.
		case R.id.action_settings:
			Intent itk = new Intent(getApplicationContext(), MainActivity.class);
			itk.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itk);
			DealerFundReq.this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public class RequestAdapter extends
			RecyclerView.Adapter<RequestAdapter.MyViewHolder> {
		/**
		 * This is the same list object as rechlist at the moment the adapter was built in
		 * onPostExecute.
		 */
		private List<FundRefillDataClass.Refills> requestList;

		public class MyViewHolder extends RecyclerView.ViewHolder {
			public TextView name, amnt, mno, dnt, refamnt, paymode, bankname,
					checkno, branchname, dlrrid, wallettype;

			public MyViewHolder(View view) {
				super(view);
				name = (TextView) view.findViewById(R.id.primdealername);
				amnt = (TextView) view.findViewById(R.id.primorderamnt);
				mno = (TextView) view.findViewById(R.id.primdealermno);
				dnt = (TextView) view.findViewById(R.id.primreqdnt);
				refamnt = (TextView) view.findViewById(R.id.primrefillamnt);
				paymode = (TextView) view.findViewById(R.id.primpaymodere);
				bankname = (TextView) view.findViewById(R.id.primbankname);
				checkno = (TextView) view.findViewById(R.id.primcheckno);
				branchname = (TextView) view.findViewById(R.id.primbranchname);
				dlrrid = (TextView) view.findViewById(R.id.primdlrrid);
				wallettype = (TextView) view.findViewById(R.id.primwallettype);
			}

		}

		public RequestAdapter(List<FundRefillDataClass.Refills> requestList) {
			this.requestList = requestList;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.fundreqfromdealercustomlist, parent, false);
			return new MyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			// The item is captured as final so the click listener below sends the values of this
			// exact row.
			final FundRefillDataClass.Refills request = requestList.get(position);
			holder.name.setText(request.getFirm_name());
			holder.dlrrid.setText(request.getId());
			holder.amnt.setText(request.getAmount_refill());
			holder.mno.setText(request.getMobile1());
			holder.wallettype.setText(request.getWallet_type());
			holder.dnt.setText(request.getRequest_datetime());
			holder.refamnt.setText(request.getAmount_refill());
			holder.paymode.setText(request.getPayment_mode());
			holder.bankname.setText(request.getBank());
			holder.checkno.setText(request.getTrans_cheque_no());
			holder.branchname.setText(request.getBranch());

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Each extra key is read back by DetailDealerFundReq. Renaming a key here
					// requires the same change there.
					Intent intnex = new Intent(getApplicationContext(),
							DetailDealerFundReq.class);

					intnex.putExtra("dlid",request.getId()) ;
					intnex.putExtra("name", request.getFirm_name());
					intnex.putExtra("amnt", request.getAmount_received());
					intnex.putExtra("mno", request.getMobile1());
					intnex.putExtra("dnt", request.getRequest_datetime());
					intnex.putExtra("refamnt", request.getAmount_refill());
					intnex.putExtra("paymode", request.getPayment_mode());
					intnex.putExtra("bankname", request.getBank());
					intnex.putExtra("checkno", request.getTrans_cheque_no());
					intnex.putExtra("branchname", request.getBranch());
					intnex.putExtra("dl_discount", request.getUpfront_discount());
					intnex.putExtra("wallet_type", request.getWallet_type());
					startActivity(intnex);
					// Finishing after the start means pressing back in the detail screen does not
					// come back to this list.
					DealerFundReq.this.finish();
				  
				}
			});
		}

		@Override
		public int getItemCount() {
			return requestList.size();
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}
	}

	private class GetPrimDetailHistory extends
			AsyncTask<String, Void, RecyclerView.Adapter> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The last argument makes the dialog indeterminate, so it shows a spinner with no
			// progress value.
			dialog = ProgressDialog.show(DealerFundReq.this, "",
					"Please Wait...", true);
			// Tapping outside only hides the dialog; the background request keeps running and
			// onPostExecute still fills the list, dismissing the dialog only if it is showing.
			dialog.setCanceledOnTouchOutside(true);

		}

		@Override
		protected RecyclerView.Adapter doInBackground(String... arg0) {

			try {

				httpclient = new DefaultHttpClient();
				// The endpoint is the base URL followed by the path stored in the getdlreq string
				// resource.
				httppost = new HttpPost(baseurl
						+ getResources().getString(R.string.getdlreq));
				// The capacity of 4 matches the four form fields added below. The field names come
				// from string resources.
				nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.tkn), token));

				// The pairs are sent as an application/x-www-form-urlencoded body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				InputStream ins = response.getEntity().getContent();

				// The 8 is the reader's buffer size in characters. readLine drops line endings,
				// which is why each line is appended with a newline.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(ins, "UTF-8"), 8);
				StringBuilder sbs = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sbs.append(line + "\n");
				}
				// strip any HTML tags around the JSON payload
				result = sbs.toString();
				// The pattern removes every run from a < up to the next >. For example,
				// "<br>{\"refills\":[]}" becomes "{\"refills\":[]}", which Gson can parse.
				result = result.replaceAll("\\<[^>]*>", "");

				Gson proGson = new Gson();
				FundRefillDataClass frdc = proGson.fromJson(result,
						FundRefillDataClass.class);
				// Only rechlist carries the parsed data to the UI thread; the adapter field is not
				// touched here. A reply without refills gives null, as a failed request does.
				rechlist = frdc.getRefills();

			} catch (Exception e) {
				rechlist = null;
			}
			// postAdapter is still the previous adapter, or null on the first run. onPostExecute
			// builds its own adapter instead.
			return postAdapter;

		}

		@Override
		protected void onPostExecute(RecyclerView.Adapter result) {
			// After onDestroy dismissed it, it is no longer showing and is left alone.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A failed request shows that it failed, not that there are no requests.
			if (rechlist == null) {
				primhistext.setText(getResources().getString(R.string.reqfail));
				primhistext.setVisibility(View.VISIBLE);
				return;
			}

			try {
				// A new adapter is built on every run from whatever rechlist holds now.
				postAdapter = new RequestAdapter(rechlist);
				recyclerView.setAdapter(postAdapter);

				// The count comes from the attached adapter, so an empty reply shows the message
				// and hides nothing.
				if (recyclerView.getAdapter().getItemCount() > 0) {
					primhistext.setVisibility(View.GONE);

				} else {
					primhistext.setVisibility(View.VISIBLE);
					primhistext.setText("You dont't have any fund req from dealers.");
				}

			} catch (Exception e) {
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Back closes this screen directly, the same as the home arrow.
		DealerFundReq.this.finish();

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
