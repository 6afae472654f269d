/*
 * Shows a fixed list of operators as tappable rows, each with a name and a logo loaded from a URL.
 * onCreateView parses the embedded compdth JSON with Gson into a CompClass and hands its operator
 * list to OperatorAdapter. It also reads user and activation values from preferences and makes the
 * root view catch the back key to finish the hosting activity. Tapping a row opens adddthProduct
 * with that operator's id in the "compid" extra.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.nkmrecharge.jsnprs.CompClass;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class SelectCompProducts extends Fragment {

    private RecyclerView recyclerView;
    private OperatorAdapter postAdapter;
    ProgressDialog dialog = null;

    /**
     * Takes no arguments, because the list is built from compdth rather than from anything passed
     * in.
     */
    public static SelectCompProducts newInstance() {

        return new SelectCompProducts();
    }

    BaseUrl bu;
    String baseurl;
    StringBuffer buffer;
    String responses;
    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    String result;

    CompClass rhd;
    List<NameValuePair> nameValuePairs;
    List<CompClass.Operators> moblist;
    NiftyDialogBuilder dialogBuilder;
    String utype, token,deviceid, idpr, suid;
    TextView tprohis;
    /**
     * Operator data as JSON, with an id, brand_name and logo URL per entry. It is the only source
     * of rows: no request is made to fill the list.
     */
    String compdth = "{\"operators\":[{\"id\":\"10\",\"brand_name\":\"Videocon D2h\",\"logo\":\"http:\\/\\/cdn.example\\/uploads\\/companies_logo\\/videocond2h.png\"},{\"id\":\"11\",\"brand_name\":\"Sundirect\",\"logo\":\"http:\\/\\/cdn.example\\/uploads\\/companies_logo\\/sundirect.png\"},{\"id\":\"12\",\"brand_name\":\"Tatasky\",\"logo\":\"http:\\/\\/cdn.example\\/uploads\\/companies_logo\\/tatasky.png\"},{\"id\":\"13\",\"brand_name\":\"Dishtv\",\"logo\":\"http:\\/\\/cdn.example\\/uploads\\/companies_logo\\/dishtv.png\"},{\"id\":\"14\",\"brand_name\":\"Airtel Digital TV\",\"logo\":\"http:\\/\\/cdn.example\\/uploads\\/companies_logo\\/airtel.png\"},{\"id\":\"15\",\"brand_name\":\"Reliance Digital TV\",\"logo\":\"http:\\/\\/cdn.example\\/uploads\\/companies_logo\\/reliance - digital tv.png\"}]}";
    String resultforconfirm;
    Boolean isInternetPresent = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.actcompselect, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_viewactcomp);
        try {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Replaces the layout manager set just above with one built from the RecyclerView's
            // own context.
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        } catch (Exception f) {
            System.out.println(f);
        }


        Gson gson = new Gson();

        // If parsing fails, the exception is dropped and no adapter is set, so the list stays
        // blank.
        try {
            rhd = gson.fromJson(compdth, CompClass.class);
            postAdapter = new OperatorAdapter(rhd.getOperators());
            recyclerView.setAdapter(postAdapter);
        } catch (Exception g) {}


            bu = new BaseUrl();
        baseurl = bu.getBase_urllink();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "nkmrecharge", Context.MODE_PRIVATE);
        suid = sharedPreferences
                .getString("mobile1", null);
        utype = sharedPreferences.getString("usertype", null);
        deviceid=sharedPreferences.getString("deviceid","");
        token=sharedPreferences.getString("token","");
        // idpr comes from a separate "activation" preferences file and is null when no actiid has
        // been saved.
        idpr = getActivity().getSharedPreferences("activation", Context.MODE_PRIVATE).getString(
                "actiid", null);

        // The root view must be focusable in touch mode and hold focus, or the key listener below
        // never receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-down of a back press, so one press acts once. Every other
                // event returns false and gets the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    public class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.MyViewHolder> {

        private List<CompClass.Operators> operatorList;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView main_text;
            ImageView imlogo;

            public MyViewHolder(View view) {
                super(view);

                main_text = (TextView) view.findViewById(R.id.sub_text_seendthcomp);

                imlogo = (ImageView) view.findViewById(R.id.logoiconimg);

            }
        }

        public OperatorAdapter(List<CompClass.Operators> operators) {

            this.operatorList = operators;

        }

        @Override
        public OperatorAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_actcompanies, parent, false);
            // Set once per inflated row. At click time it asks the RecyclerView for the row's
            // current adapter position, so the position is not fixed when the holder is created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get position of the item that was clicked.
                    int itemPosition = recyclerView.getChildAdapterPosition(v);

                    // Get the model object.
                    CompClass.Operators operator = operatorList.get(itemPosition);
                    Intent intent = new Intent(getActivity().getApplicationContext(), adddthProduct.class);
                    intent.putExtra("compid", operator.getId());
                    startActivity(intent);

                }
            });

            return new OperatorAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(OperatorAdapter.MyViewHolder holder, int position) {

            CompClass.Operators operator = operatorList.get(position);

            holder.main_text.setText(operator.getBrand_name());

            // Spaces in the logo URL are encoded before loading, so "a b.png" becomes "a%20b.png".
            // R.drawable.complogo is the default image given to UrlImageViewHelper.
            UrlImageViewHelper.setUrlDrawable(holder.imlogo,operator.getLogo().replace(" ","%20"),
                    R.drawable.complogo);

        }


        @Override
        public int getItemCount() {
            return operatorList.size();
        }

        /**
         * Gives each position its own view type, so a holder only returns to the position it was
         * made for. onCreateViewHolder ignores the type and always inflates custom_actcompanies.
         */
        public int getItemViewType(int position) {
            return position;
        }


    }


}
