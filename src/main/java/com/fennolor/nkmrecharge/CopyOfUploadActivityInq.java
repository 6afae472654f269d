/*
 * Uploads an id proof of a sign-up. inquiry_activity opens it with the extras "docname" (the
 * document, "Visiting Card") and "id" (the inquiry's id). The user picks an image, which is posted
 * as a multipart form with that inquiry id and document name, and the server's reply is shown.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The fields are shared between the UI callbacks and the background task: onActivityResult sets
 * imageuri, doInBackground reads imageuri, inqid, docname and baseurl, and it writes result.
 */
public class CopyOfUploadActivityInq extends ActionBarActivity {
    /**
     * Request code for the image picker. onActivityResult matches it, so results from any other
     * request are ignored.
     */
    static final int PICK_IMAGE = 1;
    /**
     * docname and inqid come from the intent extras and baseurl from BaseUrl. result holds the
     * reply of the latest upload, or null when that upload failed.
     */
    String docname, inqid, baseurl, result;
    /**
     * Stays null until a pick returns RESULT_OK. The upload button checks it before starting the
     * task.
     */
    Uri imageuri;
    ImageView imdoc;
    /**
     * Kept in a field so onPreExecute can show the progress dialog and onPostExecute can dismiss
     * that same one.
     */
    ProgressDialog dialog = null;
    /**
     * Kept in a field so the OK button's listener, an inner class, can dismiss the dialog it
     * belongs to.
     */
    NiftyDialogBuilder dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0, 0 turns off the enter animation for this screen.
        overridePendingTransition(0, 0);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.uploadinq);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Upload Id Proof</font>"));

        // getStringExtra returns null when an extra is missing, and both values are sent in the
        // form exactly as read.
        docname = getIntent().getStringExtra("docname");
        inqid = getIntent().getStringExtra("id");
        baseurl = new BaseUrl().getBase_urllink();
        ((TextView) findViewById(R.id.updocname)).setText(docname);
        imdoc = (ImageView) findViewById(R.id.updocimage);

        ((Button) findViewById(R.id.updocchoose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
        ((Button) findViewById(R.id.updocupload)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a picked uri, doInBackground would have no stream to open, so the user
                // is asked to choose first.
                if (imageuri == null) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Choose Image..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    new UploadDoc().execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass. A cancelled picker gives RESULT_CANCELED, which keeps the
        // previous pick, if any, in place.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageuri = data.getData();
            // Previews the chosen image, so the user sees what will be uploaded.
            imdoc.setImageURI(imageuri);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The String params are not read. Everything the upload needs comes from the activity's
     * fields.
     */
    private class UploadDoc extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This four-argument show makes an indeterminate dialog that can't be cancelled, which
            // blocks the buttons until onPostExecute.
            dialog = ProgressDialog.show(CopyOfUploadActivityInq.this, "", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset first, so a failure now returns null and not the reply of an earlier upload.
            result = null;
            try {
                // Opens the picked content uri. A missing or unreadable source throws, which the
                // catch below turns into a null result.
                InputStream in = getContentResolver().openInputStream(imageuri);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Copies the stream in chunks of up to 8192 bytes until read returns -1. A
                // 20000-byte image might arrive as 8192, 8192 and 3616 bytes.
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                // Asks the content provider for the MIME type. When it gives none, the file part
                // is sent as image/jpeg.
                String type = getContentResolver().getType(imageuri);
                MultipartEntityBuilder form = MultipartEntityBuilder.create();
                form.addTextBody(getString(R.string.inqid), inqid);
                form.addTextBody(getString(R.string.docname), docname);
                // The file name sent is the uri's last path segment, so a uri ending in /media/42
                // is sent as "42".
                form.addBinaryBody(getString(R.string.docfile), bytes.toByteArray(),
                        ContentType.create(type == null ? "image/jpeg" : type), imageuri.getLastPathSegment());
                HttpPost httppost = new HttpPost(baseurl + getString(R.string.inqdoc));
                httppost.setEntity(form.build());
                // The whole reply body, decoded as UTF-8, becomes the result. Any exception before
                // this point leaves it null.
                result = EntityUtils.toString(new DefaultHttpClient().execute(httppost).getEntity(), "UTF-8");
            } catch (Exception e) {
                System.out.println("Exception : " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String reply) {
            dialog.dismiss();
            dialogBuilder = NiftyDialogBuilder.getInstance(CopyOfUploadActivityInq.this);
            dialogBuilder
                    .withTitle("NKM Recharge")
                    .withTitleColor("#ffffff")
                    .withDividerColor("#11000000")
                    .withMessage(reply == null ? "Upload Failed, Please Try Again..!" : reply)
                    .withMessageColor("#4e4e4e")
                    .isCancelableOnTouchOutside(false)
                    .withDuration(700)
                    .withEffect(Effectstype.Slidetop)
                    .withButton1Text("OK")
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            // After an upload the sign-up is done: back to login.
                            if (reply != null && reply.contains("Successfully")) {
                                // The test is a substring match on the server's text. A reply
                                // without "Successfully" leaves the user on this screen so they
                                // can pick and upload again.
                                startActivity(new Intent(getApplicationContext(), login_activity.class));
                                finish();
                            }
                        }
                    })
                    .show();
        }
    }
}
