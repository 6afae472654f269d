/*
 * Shows locally stored notification messages in a list and clears this app's posted notifications
 * when the screen opens. onCreate reads all rows through DatabaseHandler.getAllNotifications and hands
 * them to PostAdapter. PostAdapter renders each row's text and, when the row has a file URL, loads
 * that image into the row with UrlImageViewHelper.
 */
package com.fennolor.nkmrecharge;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.nkmrecharge.jsnprs.MyNotifications;
import com.fennolor.nkmrecharge.mdl.DatabaseHandler;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class mynotifications_list extends ActionBarActivity {

	ListView lv;
	PostAdapter postAdapter;
	DatabaseHandler db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(0, 0);
		
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		setTitle(Html.fromHtml("<font color='#4f6273'>Notifications</font>"));


			// Opening this screen dismisses every notification this app has posted, since their
			// messages are listed here.
			NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancelAll();
			
		db = new DatabaseHandler(getApplicationContext());
		db.getReadableDatabase();

		

		lv = (ListView) findViewById(R.id.mynotilist);
		// getAllNotifications runs once for the null check and again for the adapter. A null result
		// leaves the list without an adapter, and a NullPointerException while building or binding
		// the adapter is caught with the same outcome.
		if(db.getAllNotifications()!=null){
			try{
			postAdapter = new PostAdapter(mynotifications_list.this, db.getAllNotifications());
			
			lv.setAdapter(postAdapter);
			}catch(NullPointerException e){
				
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

		// The settings item just closes the screen, the same as the home arrow.
		case R.id.action_settings:

			finish();
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		finish();
	}



/********** Adapter Class extends with BaseAdapter ************/
    public class PostAdapter extends BaseAdapter {
    	
    	Context context;
    	/**
    	 * Rows from the database, indexed by list position. Each row supplies the message text and
    	 * an optional image URL.
    	 */
    	List<MyNotifications> notifications;

    	public PostAdapter(Context context,List<MyNotifications> notifications) 
    	{
    		/********** Take passed values **********/
    		this.context = context;
    		this.notifications = notifications;
    	}

    	@Override
    	public int getCount() 
    	{

    		/********** Returns number of items in the ListView **********/
    		return notifications.size();
    	}

    	@Override
    	public Object getItem(int position) 
    	{
    		/********** Returns the item at the specified position **********/
    		return notifications.get(position);
    	}

    	@Override
    	public long getItemId(int position) 
    	{
    		/********** Returns the item id at the specified position **********/
    		return position;
    	}

    	/********* Create a holder Class to contain inflated xml file elements *********/
    	class ViewHolder {

    		TextView message;
    		ImageView im;

    	}

    	/****** Called for each row, creates each ListView row *****/
    	

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;

			// Rows are recycled through the ViewHolder tag, so the message text and image
			// visibility must be set on every call to avoid stale content.
			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.notificationcustomlist, parent, false);

				
				holder = new ViewHolder();
				holder.message = (TextView) convertView.findViewById(R.id.notitext);
				holder.im = (ImageView) convertView.findViewById(R.id.notiimage);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.message.setText(notifications.get(i).get_name());
			
			try {
				// A null or empty file hides the image. Otherwise spaces are encoded before
				// loading, so "img 1.png" becomes "img%201.png".
				if (notifications.get(i).get_file() == null || notifications.get(i).get_file().isEmpty()) {
					holder.im.setVisibility(View.GONE);
				}else{
					UrlImageViewHelper.setUrlDrawable(holder.im, notifications.get(i).get_file().replaceAll(" ","%20"));
					holder.im.setVisibility(View.VISIBLE);
				}
			} catch (NullPointerException e) {
				// Any failure while reading the file or starting the image load hides the image
				// instead of crashing the row.
				holder.im.setVisibility(View.GONE);

			} catch (Exception e) {

				holder.im.setVisibility(View.GONE);
			}

			

			return convertView;
		}
    }
}
