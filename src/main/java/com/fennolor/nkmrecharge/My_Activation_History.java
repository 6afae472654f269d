/*
 * Fetches the user's activation records from a server and shows them as a list. onCreate reads the
 * stored user values and the base URL. Only when a connection is present does it start
 * GetPrimDetailHistory. That task shows a progress dialog, posts four form fields, strips tags
 * from the reply and parses it with Gson into rechlist. Back on the UI thread it wraps rechlist in
 * an ActivationAdapter and shows or hides the empty-state text depending on the row count, or says that
 * the load failed. The adapter turns one-letter status codes into words and colours each status.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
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

import com.fennolor.nkmrecharge.jsnprs.MyActivationDataClass;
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

public class My_Activation_History extends ActionBarActivity {

	TextView primhistext;
	BaseUrl bu;
	String baseurl;

	/**
	 * Filled from the "nkmrecharge" preferences in onCreate and sent as form fields by the
	 * background task. suid and utype default to null when missing, while deviceid and token
	 * default to empty strings.
	 */
	String suid, deviceid, token, utype;

	ProgressDialog dialog = null;

	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	StringBuffer buffer;
	List<NameValuePair> nameValuePairs;

	String result;
	String responses;

	ConnectionDetectorDealer cd;

	Boolean isInternetPresent = false;

	private RecyclerView recyclerView;

	private ActivationAdapter postAdapter;

	/**
	 * Starts as an empty list, and doInBackground replaces it with the parsed list. If the request
	 * or parsing throws, or the reply holds no list, it is null, and onPostExecute says the request
	 * failed instead of showing the empty-state text.
	 */
	private List<MyActivationDataClass.ActivationsList> rechlist = new ArrayList<MyActivationDataClass.ActivationsList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF",
				"fonts/Roboto-Light.ttf");

		setContentView(R.layout.myactivationhistory);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html
				.fromHtml("<font color='#4f6273'>My Activations</font>"));

		recyclerView = (RecyclerView) findViewById(R.id.myactlist);
		try {

			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
					getApplicationContext());
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			// This second setLayoutManager call replaces the manager set just above, so the list
			// ends up laid out by a manager built from the RecyclerView's own context.
			recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView
					.getContext()));

		} catch (Exception e) {
			System.out.println(e);
		}

		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
				"nkmrecharge", MODE_PRIVATE);

		suid = prefs.getString("mobile1", null);
		utype = prefs.getString("usertype", null);
		deviceid = prefs.getString("deviceid", "");
		token = prefs.getString("token", "");

		cd = new ConnectionDetectorDealer(getApplicationContext());

		isInternetPresent = cd.isConnectingToInternet();

		primhistext = (TextView) findViewById(R.id.myacttextempty);

		bu = new BaseUrl();
		baseurl = bu.getBase_urllink();

		// When offline, no request is made and no adapter is ever attached, so only the toast
		// tells the user why the list is blank.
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
		switch (item.getItemId()) {

		case android.R.id.home:

			finish();

			return true;

		// Goes to MainActivity. With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task
		// is brought forward and the activities above it are closed, and finish() removes this
		// screen as well.
		case R.id.action_settings:

			Intent gtmain = new Intent(getApplicationContext(),
					MainActivity.class);
			gtmain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(gtmain);
			finish();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onBackPressed() {

		finish();
	}

	@Override
	protected void onDestroy() {
		// A request still running when the screen goes must not leave its dialog on a gone window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Binds rows from the list it is given. It keeps that same list reference, so the codes it
	 * rewrites are stored back into rechlist's objects.
	 */
	public class ActivationAdapter extends
			RecyclerView.Adapter<ActivationAdapter.MyViewHolder> {

		private List<MyActivationDataClass.ActivationsList> activationList;

		public class MyViewHolder extends RecyclerView.ViewHolder {
			public TextView dashreqid, dashamnt, dashcustname, dashStat,
					dahprod, dashvcid, dashactcomp, dashdnt;

			public MyViewHolder(View view) {
				super(view);
				dashreqid = (TextView) view.findViewById(R.id.myactwallettype);
				dashamnt = (TextView) view.findViewById(R.id.myactamount);
				dashcustname = (TextView) view.findViewById(R.id.myactcustname);
				dashStat = (TextView) view.findViewById(R.id.myactstatus);
				dahprod = (TextView) view.findViewById(R.id.myactproduct);
				dashvcid = (TextView) view.findViewById(R.id.myactvcid);
				dashactcomp = (TextView) view.findViewById(R.id.myactcomp);
				dashdnt = (TextView) view.findViewById(R.id.myactdate);

			}
		}

		public ActivationAdapter(List<MyActivationDataClass.ActivationsList> activationList) {
			this.activationList = activationList;

		}

		@Override
		public MyViewHolder onCreateViewHolder(final ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.myactivationcustomlist, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {

			MyActivationDataClass.ActivationsList activation = activationList.get(position);

			// The status is rewritten on the model object itself. On the first bind "p" becomes
			// "Processing", and on a later rebind the full word matches none of the branches and
			// stays unchanged. A code outside s, p, r and f is shown as it is.
			if (activation.getStatus().equalsIgnoreCase("s")) {
				activation.setStatus("Completed");
			} else if (activation.getStatus().equalsIgnoreCase("p")) {
				activation.setStatus("Processing");
			} else if (activation.getStatus().equalsIgnoreCase("r")) {
				activation.setStatus("Rejected");
			} else if (activation.getStatus().equalsIgnoreCase("f")) {
				activation.setStatus("Fresh");
			}


			holder.dashreqid.setText(activation.getWallet_type());
			holder.dashvcid.setText(activation.getVc_id());
			holder.dashcustname.setText(activation.getFirst_name()+" "+activation.getLast_name());
			holder.dashamnt.setText(activation.getPrice());
			holder.dashStat.setText(activation.getStatus());
			holder.dahprod.setText(activation.getProduct_name());
			holder.dashactcomp.setText(activation.getCname());
			holder.dashdnt.setText(activation.getCreated_at());

			// The colour is chosen from the displayed word after the mapping above. Processing and
			// Fresh share the same blue, Completed is green and Rejected is red.
			if (holder.dashStat.getText().toString()
					.equalsIgnoreCase("Completed")) {
				holder.dashStat.setTextColor(Color.parseColor("#22721b"));

			} else if (holder.dashStat.getText().toString()
					.equalsIgnoreCase("Processing")) {
				holder.dashStat.setTextColor(Color.parseColor("#3b57ba"));

			} else if (holder.dashStat.getText().toString()
					.equalsIgnoreCase("Fresh")) {
				holder.dashStat.setTextColor(Color.parseColor("#3b57ba"));

			} else if (holder.dashStat.getText().toString()
					.equalsIgnoreCase("Rejected")) {
				holder.dashStat.setTextColor(Color.parseColor("#e12e0f"));

			}

		}

		@Override
		public int getItemCount() {
			return activationList.size();
		}

		/**
		 * Returning the position makes every row its own view type, so a holder is only ever
		 * reused for the same position.
		 */
		@Override
		public int getItemViewType(final int position) {
			return position;
		}

	}

	private class GetPrimDetailHistory extends
			AsyncTask<String, Void, RecyclerView.Adapter> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate. setCanceledOnTouchOutside lets a tap outside close it,
			// but the request keeps running, and onPostExecute still runs later.
			dialog = ProgressDialog.show(My_Activation_History.this, "",
					"Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);

		}

		@Override
		protected RecyclerView.Adapter doInBackground(String... params) {

			try
			{
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(baseurl
						+ getResources().getString(R.string.myact));

				// The four field names come from string resources, and the values are the
				// preference values read in onCreate, URL-encoded into the POST body.
				nameValuePairs = new ArrayList<NameValuePair>(4);

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.chdid), suid));

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.utype), utype));

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.devid), deviceid));

				nameValuePairs.add(new BasicNameValuePair(getResources()
						.getString(R.string.tkn), token));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = httpclient.execute(httppost);

				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				InputStream is = response.getEntity().getContent();

				// Reads the whole body as UTF-8 line by line, adding a newline after each line, so
				// the text passed on always ends with one.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);

				StringBuilder sb = new StringBuilder();

				String line = null;

				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}

				result = sb.toString();

				// strip any HTML tags around the JSON payload
				result = result.replaceAll("\\<[^>]*>", "");

				Gson gson = new Gson();
				MyActivationDataClass madc = gson.fromJson(result,
						MyActivationDataClass.class);

				// Any exception from the connection, the reading or Gson lands in the catch below,
				// which sets rechlist to null.
				rechlist = madc.getActivationslist();

			} catch (Exception e) {
				rechlist = null;
			}

			return postAdapter;

		}

		@Override
		protected void onPostExecute(RecyclerView.Adapter result) {

			// The dialog is dismissed before the adapter is built, so it closes even if the steps
			// below throw and are swallowed; after onDestroy dismissed it, it no longer shows.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A failed load says so, not that there are no activations.
			if (rechlist == null) {
				primhistext.setText(getResources().getString(R.string.reqfail));
				primhistext.setVisibility(View.VISIBLE);
				return;
			}

			try {

				postAdapter = new ActivationAdapter(rechlist);
				recyclerView.setAdapter(postAdapter);

				// Zero rows, from an empty reply, make primhistext visible. Any rows hide it.
				if (recyclerView.getAdapter().getItemCount() <= 0) {
					primhistext.setVisibility(View.VISIBLE);

				} else {

					primhistext.setVisibility(View.GONE);

				}

			} catch (Exception e) {
			}

		}
	}

}
