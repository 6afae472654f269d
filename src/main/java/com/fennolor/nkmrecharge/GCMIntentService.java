/*
 * Receives GCM callbacks. On registration it sends the registration id, together with
 * MainActivity.dlmobile1, to ServerUtilities, and on unregistration it asks ServerUtilities to
 * drop the id. Each incoming message is read from its "price" and "fileName" extras. A logout
 * payload wipes local data and the session; any other payload is stored through DatabaseHandler,
 * passed to CommonUtilities.displayMessage and posted as a system notification. To post it, the
 * code picks a tap target, may download an image, and builds a text or picture notification with
 * the framework or compat builder depending on API level.
 */
package com.fennolor.nkmrecharge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fennolor.nkmrecharge.jsnprs.MyNotifications;
import com.fennolor.nkmrecharge.mdl.DatabaseHandler;
import com.fennolor.nkmrecharge.mdl.SessionManager;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The sender id handed to the base class is the GCM project this device registers with.
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * Method called on device registered
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The registration id reaches the app server paired with the mobile number held in
        // MainActivity.dlmobile1, so that field should be set before registration completes.
        ServerUtilities.register(context, MainActivity.dlmobile1, registrationId);
    }

    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        ServerUtilities.unregister(context, registrationId);
    }

    /**
     * Method called on Receiving a new message from GCM server
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // The "price" extra carries the whole message text, not only a price; the empty default
        // keeps the contains checks below from meeting a null.
        String price = intent.getExtras().getString("price", "");
        String imageurl = null;
        try{
            // "fileName" holds an image URL, not a local file name, and stays null when the extra
            // is absent.
            imageurl =intent.getExtras().getString("fileName");
        }catch (Exception e){

        }

            DatabaseHandler db = new DatabaseHandler(context);
        // A payload whose "price" text contains "logout" is a remote sign-out command: it clears
        // the three local tables and ends the session instead of being stored or shown. A message
        // without a "price" extra has an empty text, and is stored and shown as such.
        if(price.contains("logout")){

            db.deleteAll();
            db.deleteAllComp();
            db.deleteAllProduct();
            new SessionManager(context).logoutUser();
        }else{

            // The message is stored before it is shown, so it is already in the database when the
            // notification list screen opens.
            db.addNotification(new MyNotifications(price,imageurl));

            CommonUtilities.displayMessage(context, price ,imageurl);
            // notifies user
            generateNotification(context, price, imageurl);
        }


    }


    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);

        // Logs the error and returns the base class's answer on whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private void  generateNotification(final Context context, final String message, final String imgurl){
        final long when = System.currentTimeMillis();
        Random rand = new Random();
        // nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998. Each message gets its own
        // notification, unless two draws happen to collide and the later one replaces the earlier.
        int nmsg = rand.nextInt(8999) + 1000;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            // From Android O a notification needs a channel. The id "nkmrecharge1" must match the
            // setChannelId calls in the builders below.
            NotificationChannel mChannel = new NotificationChannel("nkmrecharge1", name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("test desc");
            mNotificationManager.createNotificationChannel(mChannel);
        }
        Notification notification = null;


        String passimgurl="";
        try{
            // When imgurl is null, length() throws before the null check runs; the catch absorbs
            // this and passimgurl stays "".
            if (imgurl.length() > 0 && imgurl != null) {
                passimgurl = imgurl;
            } else {
                passimgurl = "";
            }

        }catch(NullPointerException e){}catch (Exception e){}

        String title = "NKM Recharge";

        Bitmap bitmap = null;
        // Whichever intent is chosen below is wrapped with request code 0 and no flags. An equal
        // intent from an earlier notification therefore yields the same PendingIntent.
        Intent notificationIntent = null;
        // Messages containing "Update App" open the store listing and never fetch an image, so
        // they always use the text layout.
        if(message.contains("Update App")){

        try{

            final String appURI = "https://play.google.com/store/apps/details?id=com.fennolor.nkmrecharge";
            notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appURI));

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);


        }catch(Exception e){System.out.print(e.toString());}

            }else{

            if (passimgurl!= null && passimgurl.length() >0 && passimgurl.contains("http://")) {
                // When Image is not at Phone
                try {
                    // The download runs synchronously inside message handling, so a slow server
                    // delays the notification.
                    bitmap = passimgurl!= null? getBitmapFromURL(passimgurl) : null;
                } catch (Exception e) {}

                notificationIntent = new Intent(context, mynotifications_list.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);


            } else {

                // Without an image the tap still opens the stored notifications list, the same
                // target as the image case.
                notificationIntent = new Intent(context, mynotifications_list.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP );

            }




        }
        // Create Pending Intents.
        final PendingIntent intent = PendingIntent.getActivity(context,0, notificationIntent, 0 );




        // A null bitmap means there was no URL, the download failed, or the data could not be
        // decoded. All of these produce a text notification with BigTextStyle, so long messages
        // expand.
        if (bitmap == null ) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                // The framework builder is used from Jelly Bean on. The vibration pattern {0, 100,
                // 1000, 300} starts at once, buzzes 100 ms, pauses 1000 ms, then buzzes 300 ms.
                Notification.Builder builder = new Notification.Builder(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId("nkmrecharge1");
                }
                notification = builder
                        .setContentTitle("NKM Recharge")
                        .setContentText(message)
                        .setSmallIcon(R.drawable.noti)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.noti))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{0, 100, 1000, 300})
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(intent).build();

            } else {

                // Before Jelly Bean the compat builder builds the same text notification, without
                // a channel.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                notification = builder
                        .setContentTitle("NKM Recharge")
                        .setContentText(message)
                        .setSmallIcon(R.drawable.noti)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.noti))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{0, 100, 1000, 300})
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentIntent(intent).build();
            }

        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId("nkmrecharge1");
                }

                Notification.BigPictureStyle style = new Notification.BigPictureStyle();
                style.bigPicture(bitmap);
                // In the picture layout the message becomes the expanded title, while the
                // collapsed title is the fixed "NKM Recharge".
                style.setBigContentTitle(message);

                // setSmallIcon is called twice, and the later noti icon is the one that takes
                // effect. setWhen(0) sets the notification's timestamp to zero rather than the
                // current time.
                notification = builder
                        .setSmallIcon(R.drawable.complogo)
                        .setTicker(title)
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentIntent(intent)
                        .setStyle(style)
                        .setSmallIcon(R.drawable.noti)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.noti))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{0, 100, 1000, 300}).build();

            } else {

                // The compat path mirrors the framework picture notification for devices below
                // Jelly Bean.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(bitmap);
                style.setBigContentTitle(message);

                notification = builder
                        .setSmallIcon(R.drawable.complogo)
                        .setTicker(title)
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentIntent(intent)
                        .setStyle(style)
                        .setSmallIcon(R.drawable.noti)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.noti))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{0, 100, 1000, 300}).build();

            }



        }

        // Posting under the random id nmsg keeps earlier notifications visible rather than
        // replacing them.
        mNotificationManager.notify(nmsg, notification);



    }


    /******  Get Image  ****/
    private Bitmap getBitmapFromURL(final String strURL) {
        try {
            final URL url = new URL(strURL);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // connect() and getInputStream() perform the network request and throw IOException on
            // failure, which is caught below.
            connection.connect();
            final InputStream input = connection.getInputStream() ;
            // decodeStream returns null for data it cannot decode, and the caller treats that the
            // same as a failed download.
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            // On network failure this returns null, so generateNotification falls back to the text
            // layout.
            return null;
        }
    }








}
