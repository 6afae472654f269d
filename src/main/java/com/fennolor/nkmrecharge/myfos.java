/*
 * Lists the signed-in user's FOS accounts from the server and lets the user flip each account's
 * active flag or balance-transfer flag. onCreate reads the user's identity and credentials from
 * the "nkmrecharge" preferences, and every onResume starts GetFosList, which posts them, parses
 * the JSON reply with Gson into rechlist and binds PostAdapterPrim. Row buttons write the target
 * id and the new flag value into the shared fields fosid, sblock or sallow, then start BlockFOS or
 * AllowTransfer, which read those fields on a background thread. Both update tasks show the
 * server's reply as a toast and then restart this activity, so the list is fetched again.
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
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.FOSDataList;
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

public class myfos extends ActionBarActivity {

	ListView list;
	/**
	 * Rows from the last list fetch. It is null until GetFosList parses a reply, and again after a
	 * fetch that failed; the adapter reads this field directly.
	 */
	List<FOSDataList.Fos_emps> rechlist;
	private PostAdapterPrim postAdapter;
	ConnectionDetectorDealer cd;
	String suid;
	Boolean isInternetPresent = false;
	/**
	 * result holds the reply text of the most recent request with tags removed. Background threads
	 * write it, and the update tasks' onPostExecute reads it.
	 */
	String ssname, result,utype;
	StringBuffer buffer;
	List<NameValuePair> nameValuePairs;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	/**
	 * One progress dialog is shared by all three tasks: each onPreExecute replaces it, and each
	 * onPostExecute dismisses whichever dialog is current, unless onDestroy already did.
	 */
	ProgressDialog dialog = null;
	TextView sectext,thise;
	BaseUrl bu;
	/**
	 * fosid, sallow and sblock pass values from the row click listeners to BlockFOS and
	 * AllowTransfer, so they must be set before the task is executed.
	 */
	String baseurl, deviceid,sallow,token,fosid,sblock,responses;
	/**
	 * Both flags must equal "1" (case-insensitive) for the list to be shown; otherwise only
	 * sectext appears.
	 */
	String sallowfos,sadminfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TypefaceUtil.overrideFont(getApplicationContext(),"SERIF", "fonts/Roboto-Light.ttf");
		overridePendingTransition(0, 0);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.myfos);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html.fromHtml("<font color='#4f6273'>My Fos</font>"));
		list = (ListView) findViewById(R.id.myfoslist);
		// These credentials are sent with every request. A missing name, mobile1 or usertype comes
		// back as null, while deviceid and token fall back to "".
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
		
		sectext = (TextView) findViewById(R.id.foshistext);
		
		ssname = preferences.getString("name", null);
		suid = preferences.getString("mobile1", null);
		utype = preferences.getString("usertype", null);
		deviceid = preferences.getString("deviceid", "");
		token = preferences.getString("token", "");

		bu = new BaseUrl();
		// Every endpoint URL is this base followed by a path taken from string resources.
		baseurl = bu.getBase_urllink();

	}

	/**
	 * The fetch runs on every return to the foreground, including the restart after each update,
	 * so the list reflects the server after a change. With no connection only a toast is shown,
	 * and the list keeps its current contents.
	 */
	@Override
	public void onResume() {
		super.onResume();

		cd = new ConnectionDetectorDealer(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {

			new GetFosList().execute();

		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet Connection..!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	

	private class GetFosList extends AsyncTask<String, Void, BaseAdapter> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Touching outside closes the dialog but does not stop the request, which still runs
			// to onPostExecute.
			dialog = ProgressDialog.show(myfos.this, "", "Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
		}

		@Override
		protected BaseAdapter doInBackground(String... params) {
			try {
				httpclient = new DefaultHttpClient();

				httppost = new HttpPost(baseurl+ getResources().getString(R.string.myfos));

				// Four form fields are sent: user id, user type, device id and token, with keys
				// read from string resources.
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
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// The body is read line by line and "\n" is re-appended after each line, so the
				// text keeps its line breaks.
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder builder = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
				result = builder.toString();
				// strip any HTML tags from the response
				result = result.replaceAll("\\<[^>]*>", "");
				
				
				// Gson maps the cleaned text onto FOSDataList. Any exception here or during the
				// request clears rechlist and both permission flags in the catch block, so nothing
				// of an earlier fetch is shown.
				Gson gson = new Gson();
				FOSDataList rl = gson.fromJson(result, FOSDataList.class);
				
				rechlist = rl.getFos_emps();
				
				sallowfos=rl.getAllow_fos();
				sadminfos=rl.getAdmin_allow_fos();

			} catch (Exception e) {
				rechlist = null;
				sallowfos = sadminfos = null;
			}
			// onPostExecute ignores this return value and builds its own adapter from rechlist.
			return postAdapter;
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// A failed fetch shows no rows of an earlier one and says so, not that there is no FOS.
			if (rechlist == null) {
				list.setAdapter(null);
				sectext.setVisibility(View.GONE);
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Writing "1".equalsIgnoreCase(x) tolerates null flags. For example, allow_fos "1"
			// with admin_allow_fos "0", or a reply without the flags, takes the else branch and
			// shows only sectext.
			if("1".equalsIgnoreCase(sallowfos) && "1".equalsIgnoreCase(sadminfos)){
				
				postAdapter = new PostAdapterPrim(myfos.this, rechlist);
				list.setAdapter(postAdapter);
				
				// sectext also serves as the empty-state message when the server returns no rows.
				if(list.getAdapter().isEmpty()){
					sectext.setVisibility(View.VISIBLE);
				}else{
					sectext.setVisibility(View.GONE);
				}
				
			}else{
				sectext.setVisibility(View.VISIBLE);
			}

			

		}
	

	}
	
	
	public class PostAdapterPrim extends BaseAdapter {
		Context context;
		List<FOSDataList.Fos_emps> postArrayList;

		/**
		 * Keeps a reference to the activity's rechlist, the same list onPostExecute passes in, so
		 * the adapter shows exactly what the last fetch produced.
		 */
		public PostAdapterPrim(Context context, List<FOSDataList.Fos_emps> postArrayList) {
			this.context = context;
			this.postArrayList = rechlist;

		}

		@Override
		public int getCount() {
			return postArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return postArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;

			// Rows are recycled: child views are inflated and cached in a ViewHolder only for new
			// rows. Every text, background and listener below must be set again on each call, or a
			// recycled row would show the previous row's values.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.foscustomlist,parent, false);
				
				holder = new ViewHolder();
				holder.dashusername = (TextView) convertView.findViewById(R.id.fosuname);
				holder.dashname = (TextView) convertView.findViewById(R.id.fosname);
				holder.dashmobile = (TextView) convertView.findViewById(R.id.fosmob);
				holder.dashstatus = (TextView) convertView.findViewById(R.id.fosstatus);
				holder.dashcreatedat = (TextView) convertView.findViewById(R.id.foscreatedat);
				holder.block = (Button) convertView.findViewById(R.id.fosblock);
				holder.ballowbal = (Button) convertView.findViewById(R.id.fosallow);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			
			holder.dashusername.setText(postArrayList.get(position).getUsername());
			// The full name joins title, first name and last name with single spaces; "A", "B",
			// "C" gives "A B C".
			holder.dashname.setText(postArrayList.get(position).getContact_person_title()+" "+postArrayList.get(position).getContact_person_first_name()+" "+postArrayList.get(position).getContact_person_last_name());
			holder.dashmobile.setText(postArrayList.get(position).getMobile1());
			holder.dashcreatedat.setText(postArrayList.get(position).getCreated_at());
			
			// is_active "1" shows "Active" with a "Block" button on buttonclick. Any other value
			// shows "Blocked" with "UnBlock" on buttonreset.
			if(postArrayList.get(position).getIs_active().equalsIgnoreCase("1")){
				holder.dashstatus.setText("Active");
				holder.block.setText("Block");
				holder.block.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonclick));
			}else{
				holder.dashstatus.setText("Blocked");
				holder.block.setText("UnBlock");
				holder.block.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonreset));
			}
			
			// The label names the action a click would take, which is the opposite of the current
			// allow_bal_transfer state.
			if(postArrayList.get(position).getAllow_bal_transfer().equalsIgnoreCase("1")){
				holder.ballowbal.setText("Disallow Balance Transfer");
				holder.ballowbal.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonreset));
			}else{
				holder.ballowbal.setText("Allow Balance Transfer");
				holder.ballowbal.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonclick));
			}
			
			// Listeners are recreated on every bind so that each one captures this row's position
			// rather than the recycled row's.
			holder.ballowbal.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The click sends the inverse of the state read at click time: a current "1"
					// sends "0", and anything else sends "1".
					if(postArrayList.get(position).getAllow_bal_transfer().equalsIgnoreCase("1")){
						sallow="0";
					}else{
						sallow="1";
					}
					fosid=postArrayList.get(position).getId();
					
					new AllowTransfer().execute();
					
				}
			});
			
			holder.block.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// This follows the same inversion for is_active: an active row sends "0" to
					// block it, and any other row sends "1".
					if(postArrayList.get(position).getIs_active().equalsIgnoreCase("1")){
						sblock="0";
					}else{
						sblock="1";
					}
					fosid=postArrayList.get(position).getId();
					
					new BlockFOS().execute();
					
				}
			});
			
			return convertView;
		}

		class ViewHolder {
			TextView dashusername,dashname,dashmobile,dashstatus,dashcreatedat;
			Button block,ballowbal;
		}

	}
	
	
	/**
	 * Posts the new is_active value for the account in fosid, then reports the reply and reloads
	 * the screen.
	 */
	private class BlockFOS extends AsyncTask<String, Void, BaseAdapter> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(myfos.this, "", "Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
			// A failed request leaves result null instead of the list reply left in it.
			result = null;
		}

		@Override
		protected BaseAdapter doInBackground(String... params) {
			try {
				httpclient = new DefaultHttpClient();

				// The account id is appended as a path segment; an id of "42" gives baseurl + bfos
				// path + "/42".
				httppost = new HttpPost(baseurl+ getResources().getString(R.string.bfos)+"/"+fosid);

				nameValuePairs = new ArrayList<NameValuePair>(5);
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.utype), utype));
			
				// Unlike the other keys, "is_active" is a literal key, and it carries the inverted
				// value chosen in the click listener.
				nameValuePairs.add(new BasicNameValuePair("is_active", sblock));
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.tkn), token));

				

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = httpclient.execute(httppost);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder builder = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
				result = builder.toString();
				result = result.replaceAll("\\<[^>]*>", "");

			} catch (Exception e) {
				
			}
			return postAdapter;
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// The onPostExecute parameter shadows the outer field, so the reply is read through
			// myfos.this. trim() removes the "\n" that the read loop appended after the last line.
			// A failed request (result null) is told as such, and the screen is not reloaded.
			boolean failed = myfos.this.result == null;
			Toast toast = Toast.makeText(getApplicationContext(), failed ? getResources().getString(R.string.reqfail) : myfos.this.result.trim(), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			// The field is cleared so that a later toast cannot repeat this reply.
			myfos.this.result="";
			if (failed) return;
			
			// reload the screen after the message has been shown
			new Handler().postDelayed(new Runnable() {

			    @Override
			    public void run() {

			        // Starting a fresh instance and finishing this one reruns onCreate and
			        // onResume, which refetches the list with the changed flag. The 1000 ms delay
			        // lets the toast appear first.
			        Intent go = new Intent(getApplicationContext(),myfos.class);
					startActivity(go);
					finish();
			    }
			}, 1000);

		}
	

	}
	

/**
 * Posts the new allow_bal_transfer value from sallow for the account in fosid, then reports the
 * reply and reloads the screen like BlockFOS.
 */
private class AllowTransfer extends AsyncTask<String, Void, BaseAdapter> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(myfos.this, "", "Please Wait...", true);
			dialog.setCanceledOnTouchOutside(true);
			result = null;
		}

		@Override
		protected BaseAdapter doInBackground(String... params) {
			try {
				httpclient = new DefaultHttpClient();

				// This uses the bfostrans path with the account id as its last segment, in the
				// same form as BlockFOS.
				httppost = new HttpPost(baseurl+ getResources().getString(R.string.bfostrans)+"/"+fosid);

				nameValuePairs = new ArrayList<NameValuePair>(5);
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.chdid), suid));
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.utype), utype));
			
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.devid), deviceid));
				nameValuePairs.add(new BasicNameValuePair(
						getResources().getString(R.string.tkn), token));
				// The value is the inverse computed at click time: "0" when transfers are
				// currently allowed, "1" otherwise.
				nameValuePairs.add(new BasicNameValuePair(
						"allow_bal_transfer", sallow));

				

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = httpclient.execute(httppost);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder builder = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
				result = builder.toString();
				result = result.replaceAll("\\<[^>]*>", "");

			} catch (Exception e) {
				
			}
			return postAdapter;
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// Shows the server's reply text, trimmed of the trailing newline added while reading,
			// or the failure of a request that got no reply, which reloads nothing.
			boolean failed = myfos.this.result == null;
			Toast toast = Toast.makeText(getApplicationContext(), failed ? getResources().getString(R.string.reqfail) : myfos.this.result.trim(), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			myfos.this.result="";
			if (failed) return;
			
			new Handler().postDelayed(new Runnable() {

			    @Override
			    public void run() {

			        // The same delayed restart as BlockFOS shows the updated permission after a
			        // fresh fetch.
			        Intent go = new Intent(getApplicationContext(),myfos.class);
					startActivity(go);
					finish();
			    }
			}, 1000);

		}
	

	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The first item of the main menu becomes an always-visible add icon.
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.add_customer));
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch(id){
		
		case android.R.id.home:
			
			finish();
			return true;
			
		// Opens addfos and finishes this screen, so Back from addfos does not return here.
		case R.id.action_settings:
			Intent go = new Intent(getApplicationContext(), addfos.class);
			go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(go);
		
			finish();
			return true;
			
		}
		

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		
		// Back closes the screen directly.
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
	
	
}
