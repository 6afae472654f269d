/*
 * Shows the signed-in user's complaint history as a list. onCreate reads the user id, user type,
 * device id and token from shared preferences. It sets up the action bar and a vertical
 * RecyclerView, then starts GetComplain only when a connection is detected. GetComplain posts
 * those four values as a form off the main thread and parses the JSON reply with Gson into
 * rechlist. Back on the main thread, it wraps the list in ComplainAdapter and toggles the
 * empty-state text. The activity fields rechlist and postAdapter carry the result from the
 * background step to the UI step.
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

import com.fennolor.nkmrecharge.jsnprs.ComplainHistoryDataClass;
import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Complain_Status extends ActionBarActivity {
	ProgressDialog dialog = null;
	String suid, utype, ssname, deviceid, token;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	StringBuffer buffer;
	List<NameValuePair> nameValuePairs;
	String responses, baseurl;
	private RecyclerView recyclerView;
	private ComplainAdapter postAdapter;
	List<ComplainHistoryDataClass.Complains> rechlist;
	ConnectionDetectorDealer cd;
	/**
	 * Checked once in onCreate; if offline, only a toast appears and nothing retries the request
	 * later.
	 */
	Boolean isInternetPresent = false;
	TextView thise;
	BaseUrl bu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		setContentView(R.layout.complainstatus);

		// The id and user type default to null when absent, while the
		// device id and token default to empty strings.
		SharedPreferences pref = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
		suid = pref.getString("mobile1", null);
		utype = pref.getString("usertype", null);
		deviceid = pref.getString("deviceid", "");
		token = pref.getString("token", "");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html.fromHtml("<font color='#4f6273'>Complain Report</font>"));

		recyclerView = (RecyclerView) findViewById(R.id.complainlists);

		try {
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		} catch (Exception e) {
			System.out.println(e);
		}


		thise = (TextView) findViewById(R.id.complaintext);
		bu = new BaseUrl();
		// The base link is later joined with the path in R.string.complist to form the request
		// URL.
		baseurl = bu.getBase_urllink();

		cd = new ConnectionDetectorDealer(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			// An AsyncTask instance can run only once, so each load needs a new GetComplain.
			new GetComplain().execute();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					"Please Turn On Internet..!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	private class GetComplain extends AsyncTask<String, Void, RecyclerView.Adapter> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in an activity field so onPostExecute can dismiss it. Touching outside closes
			// the dialog but does not stop the request.
			dialog = ProgressDialog.show(Complain_Status.this, "", "Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
		}

		@Override
		protected RecyclerView.Adapter doInBackground(String... arg0) {
			try {

				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(baseurl + getResources().getString(R.string.complist));
				// Parameter names come from string resources and are sent in the order id, user
				// type, device id, token.
				nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();

				// Each line is rejoined with a newline, which Gson treats as whitespace, so the
				// JSON parses as sent.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				responses = sb.toString();
				Gson gson = new Gson();
				ComplainHistoryDataClass chdc = gson.fromJson(responses, ComplainHistoryDataClass.class);
				// Any network or parsing failure lands in the empty catch, leaving rechlist
				// unchanged, which is null on the first load.
				rechlist = chdc.getComplains();

			} catch (Exception e) {

			}

			return postAdapter;
		}

		@Override
		protected void onPostExecute(RecyclerView.Adapter result) throws NullPointerException {
			// Dismissed before building the list so the dialog closes even if the adapter steps
			// throw.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			try {
				// A null rechlist still yields an adapter whose getItemCount returns 0.
				postAdapter = new ComplainAdapter(rechlist);
				recyclerView.setAdapter(postAdapter);

			} catch (Exception e) {
			}
			try {

				// thise is the empty-state message. It is shown when there are no rows and hidden
				// otherwise; a failed load (no list) is said instead.
				if (rechlist == null) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (recyclerView.getAdapter().getItemCount() <= 0) {
					thise.setVisibility(View.VISIBLE);
				} else {
					thise.setVisibility(View.GONE);
				}
			} catch (Exception e) {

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
		switch (id) {
			case android.R.id.home:
				finish();
				return true;
			// Returns to MainActivity. CLEAR_TOP removes any activities above an existing
			// MainActivity in the task, and this screen also finishes itself.
			case R.id.action_settings:
				Intent is = new Intent(getApplicationContext(), MainActivity.class);
				is.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(is);
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds each complaint to one row inflated from complainstatuscustomlist.
	 */
	public class ComplainAdapter extends RecyclerView.Adapter<ComplainAdapter.MyViewHolder> {

		private List<ComplainHistoryDataClass.Complains> complainList;

		public class MyViewHolder extends RecyclerView.ViewHolder {
			TextView dashsub, dashdesc, dashreply, dashstat, dashreqdate, dashclosedate;

			public MyViewHolder(View view) {
				super(view);
				dashsub = (TextView) view.findViewById(R.id.comsub);
				dashdesc = (TextView) view.findViewById(R.id.comdesc);
				dashreply = (TextView) view.findViewById(R.id.comreply);
				dashstat = (TextView) view.findViewById(R.id.comstatus);
				dashreqdate = (TextView) view.findViewById(R.id.comreqdate);
				dashclosedate = (TextView) view.findViewById(R.id.comclosedate);

			}
		}


		public ComplainAdapter(List<ComplainHistoryDataClass.Complains> complainList) {

			this.complainList = complainList;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.complainstatuscustomlist, parent, false);

			return new MyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			ComplainHistoryDataClass.Complains data = complainList.get(position);
			// Codes "p" and "r", in any case, are rewritten inside the item itself. A later rebind
			// therefore finds "Pending" or "Resolved" and skips both branches. For example, "R"
			// becomes "Resolved" and is coloured green below. Any other status is shown unchanged,
			// and its colour is not set here.
			if (data.getStatus().equalsIgnoreCase("p")) {
				data.setStatus("Pending");
			} else if (data.getStatus().equalsIgnoreCase("r")) {
				data.setStatus("Resolved");
			}
			holder.dashsub.setText(data.getSubject());
			holder.dashdesc.setText(data.getDescription());
			holder.dashreply.setText(data.getReply());
			holder.dashstat.setText(data.getStatus());
			holder.dashreqdate.setText(data.getRequest_date());
			holder.dashclosedate.setText(data.getClose_date());

			// The colour is chosen from the text already placed in the view, so it matches what
			// the user sees.
			if (holder.dashstat.getText().toString().equalsIgnoreCase("Resolved")) {
				holder.dashstat.setTextColor(Color.parseColor("#22721b"));
			} else if (holder.dashstat.getText().toString().equalsIgnoreCase("Pending")) {
				holder.dashstat.setTextColor(Color.parseColor("#3b57ba"));
			}

		}

		@Override
		public int getItemCount() {
			// The list is null when the request or parsing failed
			return complainList == null ? 0 : complainList.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Returning the position gives every row its own view type, so a holder is never
			// reused for a different position.
			return position;
		}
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
		// Back just finishes this screen, the same as the home arrow.
		finish();
	}
}
