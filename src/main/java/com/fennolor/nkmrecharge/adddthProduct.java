/*
 * Lets the user filter and pick a DTH product for activation. On start it fetches the region,
 * duration and box options for the company id passed in the intent and shows them as checkboxes.
 * The checked ids are posted to a search endpoint and the matching products appear in a list.
 * Choosing a product and confirming it posts a confirm request; a reply containing "success" opens
 * dth_activation_activity with that product id. The three AsyncTasks share the activity's HTTP
 * fields, progress dialog and comma-joined selection strings, and the filters exist only after
 * GetProduct finishes.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.jsnprs.ProductListDataClass;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is registered as an OnCheckedChangeListener, but every checkbox it creates gets its
 * own anonymous listener, which is where the selection strings are built.
 */
public class adddthProduct extends ActionBarActivity implements OnCheckedChangeListener{

	/**
	 * The HTTP client, request, response and form list are fields shared by all three tasks; each
	 * task overwrites them when it runs, so they only hold the latest request.
	 */
	StringBuffer buffer;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	List<NameValuePair> nameValuePairs;
	/**
	 * Holds whichever progress dialog the most recently started task showed; each task's
	 * onPostExecute dismisses the dialog stored here at that moment if it still shows, and
	 * onDestroy dismisses it when the screen goes first.
	 */
	ProgressDialog dialog = null;
	/**
	 * proid is the id of the product whose Select button was last tapped; Confirm reads it when it
	 * builds its request and when it starts the next activity.
	 */
	String result,proid,results;

    BaseUrl bu;
    /**
     * suid, utype, deviceid and token come from shared preferences in onCreate and go into the
     * search and confirm requests; baseurl is the prefix of every request URL.
     */
    String baseurl,baseurl2,suid,utype,deviceid,token;
    
	/**
	 * chcmp is the company id from the intent. chr, chdu and chb collect checked region, duration
	 * and box ids as comma-joined strings; they start as null, so the first check produces a
	 * leading "null," (for example null then id 4 gives "null,4").
	 */
	String id,chcmp,chr,chdu,chb;
	JSONArray regions,durations,boxes;
	
	CheckBox chregi,chduration,chboxes,chcomp;
	List<String> cid = new ArrayList<String>();
	List<String> cbrandname = new ArrayList<String>();
	/**
	 * Index-aligned lists filled by GetProduct: entry i of rid/rname, did/dstart/dend and
	 * bid/btype/bcomapny/bdesc all come from JSON object i of its array. They are never cleared,
	 * so they rely on GetProduct running only once, from onCreate.
	 */
	List<String> rid = new ArrayList<String>();
	List<String> rname = new ArrayList<String>();
	List<String> did = new ArrayList<String>();
	List<String> dstart = new ArrayList<String>();
	List<String> dend = new ArrayList<String>();
	List<String> bid = new ArrayList<String>();
	List<String> btype = new ArrayList<String>();
	List<String> bdesc = new ArrayList<String>();
	List<String> bcomapny = new ArrayList<String>();
	List<String> prid = new ArrayList<String>();
	List<String> prname = new ArrayList<String>();
	List<String> prdesc = new ArrayList<String>();

	LinearLayout lregion,lduration,lboxes;
	TextView name,thist;
	ScrollView scl;
	Button bfind;
	 private PostAdapter postAdapter;
	 
	 /**
	  * Copies of chdu, chb and chr with the leading "null," removed, made in
	  * GetProductDetail.onPreExecute and sent as the search parameters.
	  */
	 String schduration,schboxes,schregi;
	 NiftyDialogBuilder dialogBuilder;
	 ListView list;
	 /**
	  * Products parsed from the latest search response; a new PostAdapter is built over this list
	  * after each search.
	  */
	 List<ProductListDataClass.Products> rechlist;
	 
	 String resultforconfirm,response1,responses,ssname;
	    private static final int PERIOD = 2000;
	     private long lastPressedTime;
	     private Effectstype effect;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations turns off the window transition for this activity.
		overridePendingTransition(0,0);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
		setContentView(R.layout.addproduct);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
	    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
	    setTitle(Html.fromHtml("<font color='#4f6273'>DTH Activation</font>"));
	    lregion = (LinearLayout)findViewById(R.id.linregion);
	    lduration= (LinearLayout)findViewById(R.id.linduration);
	    lboxes= (LinearLayout)findViewById(R.id.linboxes);
	    scl= (ScrollView)findViewById(R.id.scrollViewAddProduct);
	    bfind=(Button)findViewById(R.id.adddthfind);
	    thist=(TextView)findViewById(R.id.protextempty);
	   
	    // suid defaults to null when "mobile1" or "usertype" is missing, while deviceid and token
	    // default to the empty string.
	    SharedPreferences pref = getSharedPreferences("nkmrecharge",Context.MODE_PRIVATE);
		suid = pref.getString("mobile1",null);
		utype = pref.getString("usertype",null);
		deviceid=pref.getString("deviceid","");
		token=pref.getString("token","");
		
		bu=new BaseUrl();
		baseurl=bu.getBase_urllink();
		
		// The filter form stays hidden until GetProduct has downloaded the options and added the
		// checkboxes.
		scl.setVisibility(View.GONE);
		
		list=(ListView)findViewById(R.id.listfilterproduct);
		
		// The handler reads chcmp when it is clicked, not when it is attached, so the intent value
		// assigned below is already in place by the time the user can tap it.
		bfind.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Search is refused only when no company id arrived in the intent; having no
				// region, duration or box checked still lets the search run.
				if(chcmp==null || chcmp.equals("")){
					Toast toast = Toast.makeText(getApplicationContext(), "Please Select Company..!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show(); 
		        }else{
		        	new GetProductDetail().execute();
		     
		        }
			
			}
			   
	   });
		  
		  // chcmp must be set before GetProduct starts, because its request URL ends with the
		  // company id.
		  Intent myIntent = getIntent();
			id=myIntent.getStringExtra("id");		
			chcmp=myIntent.getStringExtra("compid");		
		     new GetProduct().execute();
		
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
        case android.R.id.home:
        	// Up works as a two-level back: with the result list showing it hides the list and the
        	// empty-result text to reveal the filters again; otherwise it closes the activity.
        	if(list.getVisibility()==View.VISIBLE){
        		list.setVisibility(View.GONE);
        		thist.setVisibility(View.GONE);
        	}else{
        		finish();
        	}
        	return true;
        // Returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an
        // existing MainActivity, and finish() also drops this one.
        case R.id.action_settings:      
        	Intent i = new Intent(getApplicationContext(), MainActivity.class);
        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
	@Override
	public void onBackPressed(){
		// Same two-level behaviour as the Up button: the first press leaves the result list and
		// shows the filter form, the second press closes the activity.
		if(list.getVisibility()==View.VISIBLE){
    		list.setVisibility(View.GONE);
    		thist.setVisibility(View.GONE);
    	}else{
    		finish();
    	}
	}

	@Override
	protected void onDestroy() {
		// A request still running when the screen goes must not leave its dialog on a gone window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		
	}
	
	
	//===============================================Confirm===============================================================================
	
			private class Confirm extends AsyncTask<String, Void, String> {
			      @Override
			      protected void onPreExecute() {
			             super.onPreExecute();
			             // setCanceledOnTouchOutside(true) only lets the user hide the spinner;
			             // the request keeps running and onPostExecute still runs.
			             dialog = ProgressDialog.show(adddthProduct.this, "", "Please Wait...", true);
			          dialog.setCanceledOnTouchOutside(true);
			          resultforconfirm = null;
			      }
			     
			      @Override
			      protected String doInBackground(String... params) {
			    	  // Posts the selected product id with the stored user, device and token
			    	  // values and the literal "Confirm", then reads the whole reply, line by
			    	  // line, into resultforconfirm.
			    	  try {
			  			// Create a new HttpClient and Post Header
			  			httpclient = new DefaultHttpClient();      		      		
			  			httppost = new HttpPost(baseurl+getResources().getString(R.string.dconfproduct));
			  			nameValuePairs = new ArrayList<NameValuePair>(6);
			  			
			  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.dproid),proid));
			  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid),suid));
			  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype),utype));
			  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.dconfm),"Confirm"));
			  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid),deviceid));
			  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn),token));
		  				
			  			// Execute HTTP Post Request
			  			
			  				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			  				response = httpclient.execute(httppost);
			  			
			  				InputStream inputStream = response.getEntity().getContent();
			  				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			  				StringBuilder builder = new StringBuilder();
			  				String line = null;
			
			  				while ((line = bufferedReader.readLine()) != null) {
			  					builder.append(line + "\n");
			  				}
			  				resultforconfirm = builder.toString();
		  				
			  			}
			  			  
				  catch (Exception e) {
					  // On any failure resultforconfirm stays null, as onPreExecute left it; the
					  // task always returns null and the result travels through the field.
					  System.out.println("Exception : " + e.getMessage());
				  }
			            
			        	 return null;
			      }
			 
			      @SuppressWarnings("deprecation")			     
			       protected void onPostExecute(String unused) {
			          if (dialog.isShowing()) {
			          	dialog.dismiss();
			          }
			          try{			        
				         		
				         		// Success is a plain substring test, so any reply containing
				         		// "success" counts. A null result (no reply) opens nothing, and
				         		// the dialog below says the request failed.
				         		if(resultforconfirm != null && resultforconfirm.contains("success")){
				         			Intent it = new Intent(getApplicationContext(), dth_activation_activity.class);
			             	  		it.putExtra("productid", proid);
			             	  		startActivity(it);
				         		}else{	     			
				         			  // Every other reply is shown as the dialog message exactly
				         			  // as the server returned it; no reply shows the failure.
				         			  dialogBuilder = NiftyDialogBuilder.getInstance(adddthProduct.this);
				                         dialogBuilder
									        .withTitleColor("#ffffff")
									         .withTitle("DTH Activation")
									        .withDividerColor("#11000000")
									        .withMessage(resultforconfirm == null ? getResources().getString(R.string.reqfail) : resultforconfirm)
									        .withMessageColor("#4e4e4e")
									        .isCancelableOnTouchOutside(false)
									        .withDuration(700)
									        .withEffect(Effectstype.Slidetop)
									        .withButton1Text("OK")		       
									        .setButton1Click(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialogBuilder.dismiss();
			                                         
												}
											})
									        .show();		
				         		}
	          		}catch(Exception e){
				            	   
				      }
			      }
		   
		}
	
			
			
			//====================================Product List==========================================================================================    
			      public class PostAdapter extends BaseAdapter {
			   	    Context context;
			   	    List<ProductListDataClass.Products> postArrayList;
			   	   
			   	    /**
			   	     * The adapter keeps the caller's list reference; GetProductDetail builds a new
			   	     * adapter over rechlist after every search instead of changing this one.
			   	     */
			   	    public PostAdapter (Context context,List<ProductListDataClass.Products> postArrayList) {
			   	        this.context = context;
			   	        this.postArrayList = postArrayList;
			   	        
			   	    }	
			   	 
			   	 
			   	    @Override
			   	    public int getCount() {
			   	        return  postArrayList.size();
			   	    }
			   	 
			   	    @Override
			   	    public Object getItem(int position) {
			   	    return postArrayList.get(position);
			   	    }
			   	 
			   	    @Override
			   	    public long getItemId(int position) {
			   	        // Row ids are just positions, since product ids are strings.
			   	        return position;
			   	    }
			   	 
			   	    @Override
			   	    public View getView(final int position, View convertView, ViewGroup parent) {
			   	        ViewHolder viewHolder = null;
			   	        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			   	 
			   	        // Views are looked up once per inflated row and cached in a ViewHolder
			   	        // tag; recycled rows reuse the holder and only get new data.
			   	        if(convertView == null) {
						   			convertView = mInflater.inflate(R.layout.filtercustomlist,parent,false);
						   			viewHolder = new ViewHolder();	        
						   			viewHolder.dashvcid = (TextView) convertView.findViewById(R.id.fid);
						   			viewHolder.bselect = (Button) convertView.findViewById(R.id.bactfilselect);
						   			viewHolder.dashbrand = (TextView) convertView.findViewById(R.id.fproname);
						   			viewHolder.dashdesc = (TextView) convertView.findViewById(R.id.fprodesc);
						   			viewHolder.dashprice = (TextView) convertView.findViewById(R.id.fpromrp);
						   			viewHolder.dashdlprice = (TextView) convertView.findViewById(R.id.fprodlprice);
						   			viewHolder.dashcomp = (TextView) convertView.findViewById(R.id.fpropcompname);
						   			viewHolder.dashbox = (TextView) convertView.findViewById(R.id.fproboxtype);
						   			viewHolder.dashmonth = (TextView) convertView.findViewById(R.id.fpromonth);
						   			viewHolder.dashwallet = (TextView) convertView.findViewById(R.id.fprowallet);
						   			viewHolder.logoim=(ImageView)convertView.findViewById(R.id.imageActvFilter);
						   	     
			   	            convertView.setTag(viewHolder);
			   	        } else {
			   	            viewHolder = (ViewHolder) convertView.getTag();            
			   	        }
			   	           
					   	     viewHolder.dashvcid.setText(postArrayList.get(position).getId());
					   	     viewHolder.dashbox.setText(postArrayList.get(position).getBname());
					   	     viewHolder.dashbrand.setText(postArrayList.get(position).getProduct_name());
					   	     viewHolder.dashdesc.setText(postArrayList.get(position).getDescription());
					   	     viewHolder.dashprice.setText(postArrayList.get(position).getPrice());
					   	     viewHolder.dashwallet.setText(postArrayList.get(position).getWallet_type());
					   	     viewHolder.dashdlprice.setText(postArrayList.get(position).getFinal_dealer_price());
					   	     viewHolder.dashcomp.setText(postArrayList.get(position).getCname());
					   	     viewHolder.dashmonth.setText(postArrayList.get(position).getMonth());
					   	     // Loads the product logo from its URL, showing the dth drawable as
					   	     // the placeholder.
					   	     UrlImageViewHelper.setUrlDrawable(viewHolder.logoim,postArrayList.get(position).getLogo(),R.drawable.dth);
			   	    
					   	     // A new listener is set on every bind so a recycled row's button
					   	     // always refers to the position it now shows, not the one it was
					   	     // first inflated for.
					   	     viewHolder.bselect.setOnClickListener(new OnClickListener(){
		        		   		    public void onClick(View v) {
		        		   			  // proid is stored as soon as Select is tapped, before the
		        		   			  // user answers; tapping No leaves it set, and the next
		        		   			  // Select replaces it.
		        		   			  proid=postArrayList.get(position).getId();
		        		   			
		        		   			  
		        		   			   
		        		   			   dialogBuilder = NiftyDialogBuilder.getInstance(adddthProduct.this);
		        		                 dialogBuilder
		        	        			        .withTitle(""+postArrayList.get(position).getProduct_name())
		        	        			        .withTitleColor("#ffffff")
		        	        			        .withDividerColor("#11000000")
		        	        			        .withMessage("Are You Sure You Want to Confirm This Product ?")
		        	        			        .withMessageColor("#4e4e4e")
		        	        			        .isCancelableOnTouchOutside(false)
		        	        			        .withDuration(700)
		        	        			        .withEffect(Effectstype.Slidetop)
		        	        			        .withButton1Text("Yes")		       
		        	        			        .withButton2Text("No")
		        	        			        .setButton1Click(new OnClickListener() {

												@Override
												public void onClick(View v) {
		        		                         // Confirm is started first and the dialog is closed
		        		                         // after it; the task reads proid from the field, not
		        		                         // from this row.
		        		                         new Confirm().execute();
		        		                         dialogBuilder.dismiss();
		        		         				 }
		        		                        })
		        	                            .setButton2Click(new OnClickListener() {

													@Override
													public void onClick(View v) {
														 dialogBuilder.dismiss();
													}
		        								})
		        	        			        .show();
		        		   	   	  }
		        		   	            }); 
					   	     
					      return convertView;
			      }
			   	     
					      /**
					       * Caches the child views of one row so getView avoids a findViewById for
					       * every field on each bind.
					       */
					      class ViewHolder {
					      	  TextView dashvcid,dashbrand,dashdesc,dashprice,dashcomp,dashwallet,dashdlprice,dashbox,dashmonth;
					      	 ImageView logoim;
					      	 Button bselect;
					      }
			   	
			      }
			      
			
			
			
			//===============================================Get Product details===============================================================================
			
					private class GetProductDetail extends AsyncTask<String, Void, BaseAdapter> {
					      @Override
					      protected void onPreExecute() {
					             super.onPreExecute();
					             dialog = ProgressDialog.show(adddthProduct.this, "", "Please Wait...", true);
					          dialog.setCanceledOnTouchOutside(true);
					          // Turns the raw selection strings into search parameters by dropping
					          // the "null" prefix, so "null,3,7" becomes "3,7" and a group checked
					          // then unchecked ("null") sends nothing. When nothing was
					          // ever checked the string is null, the call throws, the empty catch
					          // swallows it, and the parameter keeps its previous value (null
					          // before any search).
					          try{
					        	  if(chdu.length() >= 0)
						        	  schduration=chdu.replaceFirst("^null,?","");
							 }catch(Exception e){}
					        	  
					          try{ if(chb.length() >= 0)
						        	  schboxes=chb.replaceFirst("^null,?","");
							 }catch(Exception e){}
					          
					          try{ if(chr.length() >= 0)
						        	  schregi=chr.replaceFirst("^null,?","");
							 }catch(Exception e){}
					          // No reply of an earlier search is taken for this one's.
					          results = null;
						        	  
					      }
					     
					      @Override
					      protected BaseAdapter doInBackground(String... args) {
					    	  // Posts the user, company, duration, box, region, device and token
					    	  // values and collects the reply text into results; a failed request
					    	  // leaves results null.
					    	  try {
					  			// Create a new HttpClient and Post Header
					  			httpclient = new DefaultHttpClient();
					  			
					  			httppost = new HttpPost(baseurl+getResources().getString(R.string.dsearch));
					  			nameValuePairs = new ArrayList<NameValuePair>(8);
					  			
					  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid),suid));
					  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype),utype));
					  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.dcomp),chcmp));
					  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.dduration),schduration));
					  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.dbox),schboxes));
					  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.dreg),schregi));
					  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid),deviceid));
					  			nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn),token));
			  				
					  			// Execute HTTP Post Request
					  			
					  				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					  				response = httpclient.execute(httppost);
					  			
					  				InputStream inputStream = response.getEntity().getContent();
					  				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
					  				StringBuilder builder = new StringBuilder();
					  				String line = null;
			
					  				while ((line = bufferedReader.readLine()) != null) {
					  					builder.append(line + "\n");
					  				}
					  				results = builder.toString();
					  				  
				  			}
				  			  
				  			  catch (Exception e) {
				  				  
				  			    
				  			  }
					    	    // The JSON is parsed with Gson into ProductListDataClass outside
					    	    // the try block, and its product list becomes the list that
					    	    // onPostExecute shows; no reply, or one that is not that JSON,
					    	    // leaves rechlist null.
					    	    Gson gc=new Gson();
					    	    rechlist=null;
					    	    try{
							 	ProductListDataClass pldc=gc.fromJson(results, ProductListDataClass.class);
							 	rechlist=pldc.getProducts();	
					    	    }catch(Exception e){}
					     // The returned value is the previous adapter and onPostExecute ignores
					     // it; the new adapter is built there from rechlist on the UI thread.
					     return postAdapter;
					      }
					     
					      @SuppressWarnings("deprecation")			     
					       protected void onPostExecute(BaseAdapter ps){
					          if (dialog.isShowing()) {
					          	dialog.dismiss();
					          }
					          // A failed search shows no list, and says so over the filters.
					          if(rechlist==null){
					        	  Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
					        	  toast.setGravity(Gravity.CENTER, 0, 0);
					        	  toast.show();
					        	  return;
					          }
					          try{
					        	  // The list is shown over the filter form, and back or Up hides
					        	  // it again.
					        	  list.setVisibility(View.VISIBLE);
					        	  postAdapter = new PostAdapter(adddthProduct.this, rechlist);
					        	  postAdapter.notifyDataSetChanged();   		
					        		 list.setAdapter(postAdapter);
					        		 
					        		 // An empty product list shows the empty-result text instead
					        		 // of rows; a non-empty one hides it.
					        		 if(rechlist.size()<=0)
					        		 { thist.setVisibility(View.VISIBLE); }else{thist.setVisibility(View.GONE); }
					          }catch(Exception e){}
					         
					       }
				   
					}

					
			//===============================================Get Product======================================================================================

					 private class GetProduct extends AsyncTask<String, Void, String> {
					      @Override
					      protected void onPreExecute() {
					             super.onPreExecute();
					             dialog = ProgressDialog.show(adddthProduct.this, "", "Please Wait...", true);
					          dialog.setCanceledOnTouchOutside(true);
					      }
					     
					      @Override
					      protected String doInBackground(String... params) {
					    	  try {
					  			// Create a new HttpClient and Post Header
					  			httpclient = new DefaultHttpClient();      		      		
					  			// The company id is appended straight to the URL, and the request
					  			// is posted with an empty form body.
					  			httppost = new HttpPost(baseurl+getResources().getString(R.string.addth)+chcmp);
					  			nameValuePairs = new ArrayList<NameValuePair>(1);
					  			
					  				// Execute HTTP Post Request
					  			
					  				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					  				response = httpclient.execute(httppost);
					  			
					  				InputStream inputStream = response.getEntity().getContent();
					  				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
					  				StringBuilder builder = new StringBuilder();
					  				String line = null;
			
					  				while ((line = bufferedReader.readLine()) != null) {
					  					builder.append(line + "\n");
					  				}
					  				
					  				String ans = builder.toString();  
					  				// The reply must be a JSON object with "regions", "durations"
					  				// and "boxes" arrays. A missing key or field throws, and the
					  				// catch prints the error and clears regions, so no options of a
					  				// reply cut short are offered.
					  				JSONObject jsonObject = new JSONObject(ans);
		
					  				regions = jsonObject.getJSONArray("regions");
					  		         for (int i = 0; i < regions.length(); i++) 
					  		        {
					  		         
					  				 JSONObject c = regions.getJSONObject(i);
					  				 
					  				 String ridd = c.getString("id");
					  				 String rnam = c.getString("name");
					  				 rid.add(ridd);
					  				 rname.add(rnam);
					  				 
					  		        }
					  		         
					  		         durations = jsonObject.getJSONArray("durations");
					  		         for (int i = 0; i < durations.length(); i++) 
					  				        {
					  				         
					  				         JSONObject c = durations.getJSONObject(i);
					  				         
					  				         String did1 = c.getString("id");
					  				       // Each duration has start and end fields, which the
					  				       // checkbox later shows as "start - end".
					  				       String dstart1 = c.getString("start");
					  				       String dend1 = c.getString("end");
					  				                 
					  				        did.add(did1);
					  				        dstart.add(dstart1);
					  				        dend.add(dend1);
					  				       
					  				        }
					  		         boxes = jsonObject.getJSONArray("boxes");
					  		         for (int i = 0; i < boxes.length(); i++) 
						  				        {
						  				         
						  				         JSONObject c = boxes.getJSONObject(i);
						  				         
						  				         String bid1 = c.getString("id");
						  				       String btype1 = c.getString("type");
						  				       String bcomapny1= c.getString("company");
						  				       String bdesc1= c.getString("description");
						  				                 
						  				        bid.add(bid1);
	 					  				        btype.add(btype1);
	 					  				        bcomapny.add(bcomapny1);
	 					  				        bdesc.add(bdesc1);
	 					  				       
	 					  				        }
		  				}catch (Exception e) { 
					  				   regions = null;
					  				   System.out.println("Exception : " + e.getMessage());
					  				}
			            
					        	 return null;
					      }
					     
					      @SuppressWarnings("deprecation")			     
					       protected void onPostExecute(String unused) {
							// A failed load offers no options, and says so.
							if(regions==null){
								Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.reqfail), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							try {
								 scl.setVisibility(View.VISIBLE);
					  			  // If the download failed, regions is null and
					  			  // regions.length() throws here; the empty catch ends checkbox
					  			  // creation, so the form is shown with no options.
					  			  for (int i = 0; i < regions.length(); i++) 
							        { 	
					  				     // Each checkbox's view id is the server id parsed as an
					  				     // integer, and the listener reads it back through
					  				     // getId(). A non-numeric id throws NumberFormatException,
					  				     // which ends checkbox creation for that group and the
					  				     // groups after it.
					  				     chregi = new CheckBox(adddthProduct.this);
					  					 chregi.setText(rname.get(i));
							          
					  					 chregi.setId(Integer.parseInt(rid.get(i)));
							          
					  					 chregi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					    					    	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							    			    		if (isChecked) {
							    			    			// Checking appends ",id" and unchecking removes that
							    			    			// one ",id", so checking region 3 and then 37 gives
							    			    			// "null,3,37", and unchecking 3 leaves "null,37".
							    			    			chr=chr+","+String.valueOf(buttonView.getId());
							    			    		}
							    			    		else {
							    			    			chr=chr.replaceAll(","+String.valueOf(buttonView.getId())+"(?=,|$)", "");			    			    			 
							    			    		}
							    			    	}
							    			    });

					  					 lregion.addView(chregi);
							          
							        }
					  			  	
					  			  
					  			for (int i = 0; i < durations.length(); i++) 
						        { 	
					  					 chduration = new CheckBox(adddthProduct.this);
					  					chduration.setText(dstart.get(i)+" - "+dend.get(i));
						          
					  					chduration.setId(Integer.parseInt(did.get(i)));
						          
					  					chduration.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					    					    	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						    			    		if (isChecked) {
						    			    			// Same scheme for durations, collected in chdu; the
						    			    			// string is turned into a search parameter only when
						    			    			// a search starts.
						    			    			chdu=chdu+","+String.valueOf(buttonView.getId());
						    			    		}
						    			    		else {
						    			    			chdu=chdu.replaceAll(","+String.valueOf(buttonView.getId())+"(?=,|$)", "");			    			    			 
						    			    		}
						    			    	}
					  					});

					  					lduration.addView(chduration);
						          
						        }
					  			
					  			for (int i = 0; i < boxes.length(); i++) 
						        { 	
					  					 chboxes = new CheckBox(adddthProduct.this);
					  					 chboxes.setText(btype.get(i));
						          
					  					chboxes.setId(Integer.parseInt(bid.get(i)));
						          
					  					chboxes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					    					    	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						    			    		if (isChecked) {
						    			    			// Same scheme for box types, collected in chb.
						    			    			chb=chb+","+String.valueOf(buttonView.getId());
						    			    		}
						    			    		else {
						    			    			chb=chb.replaceAll(","+String.valueOf(buttonView.getId())+"(?=,|$)", "");
						    			    		}
						    			    	}
					  					});

					  					lboxes.addView(chboxes);
						          
						        }
							}catch(Exception e) {}
							
					          // The dialog is dismissed after the try block, so it closes even
					          // when building the checkboxes failed partway.
					          if (dialog.isShowing()) {
					          	dialog.dismiss();
					          }
					   
					      }
				   
					}
				
			
			
			
}
