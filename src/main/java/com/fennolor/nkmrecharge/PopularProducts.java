/*
 * Loads a list of popular products from a server and lets the user confirm one of them.
 * onCreateView reads the user's credentials from shared preferences and starts GetProductDetail,
 * which posts them as a form, parses the JSON reply with Gson into rechlist and binds it through
 * ProductAdapter on the UI thread. Tapping a row's select button stores that row's product id in
 * poid and asks for confirmation; Yes runs Confirm, which posts that id with the same credentials
 * and opens dth_activation_activity when the reply contains "success", or else shows the reply or
 * a failure message. Both tasks share the progress dialog field and the HTTP client, request and
 * response fields, so each overwrites what the other left there.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.nkmrecharge.jsnprs.ProductListDataClass;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PopularProducts extends Fragment {
    /**
     * Rows shown in the list: replaced by the parsed product list on each load, or set to null
     * when the load fails, which onPostExecute checks before it builds an adapter.
     */
    private List<ProductListDataClass.Products> rechlist = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProductAdapter postAdapter;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new progress dialog, and
     * onPostExecute and onDestroyView dismiss whichever dialog it holds at that moment.
     */
    ProgressDialog dialog = null;
    BaseUrl bu;
    String baseurl;
    /**
     * Filled in onCreateView from the "nkmrecharge" preferences; a missing suid or utype stays
     * null while deviceid and token fall back to an empty string, and all four are sent with every
     * request.
     */
    String suid,utype,deviceid,token,responses;
    TextView tprohis;
    String idpr;
    StringBuffer buffer;
    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    List<NameValuePair> nameValuePairs;
    String result;
    /**
     * Product id of the row whose select button was tapped last; Confirm sends it in the request
     * and passes it on as the "productid" extra.
     */
    String poid;
    /**
     * Raw body of the latest confirm reply, cleared before each confirm so that onPostExecute sees
     * only the current reply or null.
     */
    String resultforconfirm;
    NiftyDialogBuilder dialogBuilder;
    Boolean isInternetPresent=false;

    /**
     * No arguments are passed, so all of the fragment's data comes from shared preferences and the
     * server.
     */
    public static PopularProducts newInstance() {
        PopularProducts fragment = new PopularProducts();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootview = inflator.inflate(R.layout.popularproductlist, container, false);

        recyclerView= (RecyclerView) rootview.findViewById(R.id.popprolist);

        // An exception while setting up the list is printed and swallowed, so the root view is
        // still returned, possibly without a layout manager.
        try {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Replaces the manager set above with one built on the RecyclerView's own context;
            // only this second manager stays in effect.
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        } catch (Exception e) {
            System.out.println(e);
        }

        tprohis=(TextView)rootview.findViewById(R.id.poptextempty);

        bu = new BaseUrl();
        // The base URL is prefixed to every endpoint path that the tasks read from string
        // resources.
        baseurl = bu.getBase_urllink();

        SharedPreferences uid = getActivity().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = uid.getString("mobile1", null);
        utype = uid.getString("usertype", null);
        deviceid=uid.getString("deviceid","");
        token=uid.getString("token","");

        SharedPreferences actobj=getActivity().getSharedPreferences("activation",Context.MODE_PRIVATE);
        idpr=actobj.getString("actiid",null);

        // Started only after baseurl and the credentials are in their fields, because
        // doInBackground reads them from there.
        new GetProductDetail().execute();

        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        rootview.setFocusableInTouchMode(true);
        rootview.requestFocus();
        rootview.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Back on key down finishes the whole host activity instead of leaving only
                    // this fragment; the key-up event and all other keys return false and pass
                    // through.
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        getActivity().finish();
                        return true;
                    }
                }
                return false;
            }
        } );

        rootview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootview;
    }

    @Override
    public void onDestroyView() {
        // A request still running when the view goes must not leave its dialog on a gone window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }


    /**
     * Binds each product to a row and, through the select button, writes the fragment's poid and
     * dialogBuilder fields before starting Confirm.
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

        private List<ProductListDataClass.Products> productList;

        public ProductAdapter(List<ProductListDataClass.Products> productList) {

            this.productList = productList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            /******  Inflate popularproductcustomlist.xml file for each row    *******/
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popularproductcustomlist, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final ProductListDataClass.Products item = productList.get(position);

            // Loads the logo from the item's URL, showing the dth drawable in the meantime.
            UrlImageViewHelper.setUrlDrawable(holder.ilogo,item.getLogo(), R.drawable.dth);
            // The id is written into this TextView and read back from it on click, so the text
            // shown here is exactly the product id that Confirm sends.
            holder.dashvcid.setText(item.getId());
            holder.dashbrand.setText( item.getProduct_name());
            holder.dashdesc.setText( item.getDescription());
            holder.dashdlprc.setText( item.getFinal_dealer_price());
            holder.dashmrp.setText( item.getPrice());
            holder.dashwallet.setText( item.getWallet_type());
            holder.dashcompname.setText( item.getCname());
            holder.dashbox.setText( item.getBname());
            holder.dashmonth.setText( item.getMonth());

            holder.bselect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current text, i.e. the id of the item bound to this row
                    // most recently, not a value captured at bind time.
                    poid = holder.dashvcid.getText().toString();
                    dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                    dialogBuilder
                            .withTitle(holder.dashbrand.getText().toString())
                            .withTitleColor("#ffffff")
                            .withDividerColor("#11000000")
                            .withMessage("Are You Sure You Want to Confirm This Product ?")
                            .withMessageColor("#4e4e4e")
                            .isCancelableOnTouchOutside(false)
                            .withDuration(700)
                            .withEffect(Effectstype.Slidetop)
                            .withButton1Text("Yes")
                            .withButton2Text("No")
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirm is started before the dialog closes; its background
                                    // request reads poid from the field when it runs.
                                    new Confirm().execute();
                                    dialogBuilder.dismiss();

                                }
                            })
                            .setButton2Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                }
                            })
                            .show();
                }
            });
        }


        @Override
        public int getItemCount() {
            return productList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so a holder is only ever
            // rebound to the position it was created for.
            return position;
        }


        /****** Create MyViewHolder class by extending RecyclerView.ViewHolder ******/
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public
            TextView dashvcid,dashbrand,dashdesc,dashmrp,dashdlprc,dashwallet,dashcompname,dashbox,dashmonth;
            Button bselect;
            ImageView ilogo;

            /**
             * Each view is looked up once per holder; an id missing from popularproductcustomlist
             * leaves that field null and fails later when binding.
             */
            public MyViewHolder(View view) {
                super(view);

                dashvcid=(TextView)view.findViewById(R.id.poid);
                bselect=(Button)view.findViewById(R.id.bactselect);
                dashbrand=(TextView)view.findViewById(R.id.poproname);
                dashdesc=(TextView)view.findViewById(R.id.poprodesc);
                dashdlprc=(TextView)view.findViewById(R.id.proprodlprice);
                dashmrp=(TextView)view.findViewById(R.id.propromrp);
                dashcompname=(TextView)view.findViewById(R.id.propcompname);
                dashbox=(TextView)view.findViewById(R.id.poproboxtype);
                dashmonth=(TextView)view.findViewById(R.id.popromonth);
                dashwallet=(TextView)view.findViewById(R.id.propwallettype);
                ilogo =(ImageView)view.findViewById(R.id.imageactvpop);
            }
        }
    }

    /**
     * Posts the chosen product id; the outcome is passed to onPostExecute through
     * resultforconfirm, not through the task's return value.
     */
    private class Confirm extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Indeterminate progress dialog that a touch outside can cancel before the request
            // finishes.
            dialog = ProgressDialog.show(getActivity(), "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
            // A failed request leaves resultforconfirm null, not an earlier confirm's reply.
            resultforconfirm = null;
        }

        /**
         * Always returns null; the reply body is left in resultforconfirm for onPostExecute to
         * read.
         */
        protected String doInBackground(String... input) {

            String chkres = null;
            try {
                httpclient = new DefaultHttpClient();
                // The endpoint path and every form key come from string resources; getResources()
                // requires the fragment to still be attached, otherwise the exception is caught
                // and the confirm result stays null.
                httppost = new HttpPost(baseurl + getResources().getString(R.string.dconfproduct));
                // Six form fields: product id, mobile number, user type, the literal "Confirm",
                // device id and token.
                nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.dproid),poid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid),suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.dconfm),"Confirm"));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid),deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn),token));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);

                InputStream inputStream = null;

                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();

                // Read the response body as UTF-8
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder builder = new StringBuilder();
                String line= null;

                while((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }
                // save the String result in resultforconfirm string variable.
                resultforconfirm = builder.toString();

            } catch (Exception e) {
                // Only the message is printed; resultforconfirm keeps the null set in
                // onPreExecute.
                System.out.println("Exception : " + e.getMessage());
            }
            return chkres;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses only if still showing, since a touch outside may already have cancelled
            // it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            try {

                // If the request threw, resultforconfirm stays null: there is no navigation, and
                // the dialog below says the request failed.
                if (resultforconfirm != null && resultforconfirm.contains("success")) {
                    // A body such as {"status":"success"} matches because the check looks for the
                    // substring anywhere in the reply.
                    Intent intent = new Intent(getActivity().getApplicationContext(), dth_activation_activity.class);
                    intent.putExtra("productid",poid);
                    startActivity(intent);
                }
                else
                {
                    // The reply text, or the reqfail string when there was none, is shown in a
                    // dialog with a single OK button.
                    dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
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

            }catch (Exception ex)
            {

            }
        }
    }

    /**
     * Fetches the popular list; the adapter type in its signature is unused in practice, because
     * onPostExecute builds the adapter from rechlist.
     */
    private class GetProductDetail extends AsyncTask<String, Void, RecyclerView.Adapter> {


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "Please Wait...", true);
            dialog.setCanceledOnTouchOutside(true);
        }


        @Override
        protected RecyclerView.Adapter doInBackground(String... params) {
            try
            {
                httpclient=new DefaultHttpClient();
                // Four form fields, the same credentials as Confirm but with no product id.
                httppost= new HttpPost(baseurl + getResources().getString(R.string.dsearchpopular));
                nameValuePairs = new ArrayList<NameValuePair>(4);

                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);

                InputStream inputStream = null;
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();

                // Read the response body as UTF-8
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder builder = new StringBuilder();
                String line= null;

                while((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }

                // Keep the raw response in the result field
                result = builder.toString();

                Gson gson = new Gson();


                // Gson returns null for an empty body, and pld.getProducts then throws, so that
                // case, a failed request and JSON of another shape all end in the catch below.
                ProductListDataClass pld= gson.fromJson(result, ProductListDataClass.class);

                // If the request or parsing throws, the catch sets rechlist to null, so no list of
                // an earlier load is shown and onPostExecute says the load failed.
                rechlist=pld.getProducts();

            }
            catch (Exception ex)
            {
                rechlist = null;
            }


            // Returns whatever postAdapter holds from an earlier load, or null on the first load.
            return postAdapter;
        }


        @Override
        protected void onPostExecute(RecyclerView.Adapter adapter)
        {

            // The dialog checked here is whichever one the field holds, so a Confirm started
            // meanwhile may have replaced it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                // A failed load says so, not that there are no popular products.
                if (rechlist == null) {
                    // The reqfail text replaces the empty-state text in the same view, and the
                    // list keeps any adapter it already had.
                    tprohis.setText(getResources().getString(R.string.reqfail));
                    tprohis.setVisibility(View.VISIBLE);
                    return;
                }

                // A fresh adapter is built over the current rechlist on every load that got a
                // list; it is created here on the UI thread, and the value returned by
                // doInBackground is not used.
                postAdapter = new ProductAdapter(rechlist);
                // Called before the adapter is attached, so it has no effect; setAdapter below
                // draws the rows.
                postAdapter.notifyDataSetChanged();

                recyclerView.setAdapter(postAdapter);

                // The empty-state text appears only when the list is empty.
                if (rechlist.size() <= 0)
                {

                    tprohis.setVisibility(View.VISIBLE);
                }
                else
                {

                    tprohis.setVisibility(View.GONE);
                }


            } catch (Exception ex) {
            }

        }
    }

}
