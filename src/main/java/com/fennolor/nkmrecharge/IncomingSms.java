/*
 * Receives incoming SMS (SMS_RECEIVED, registered in the manifest) and hands each message's text on
 * as the app-wide broadcast "SmsMessage.intent.MAIN" with the extra "get_msg", which
 * forgot_otp_receive listens for to fill in the OTP.
 */
package com.fennolor.nkmrecharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class IncomingSms extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.get("pdus") == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (Object pdu : (Object[]) bundle.get("pdus")) {
            SmsMessage sms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? SmsMessage.createFromPdu((byte[]) pdu, bundle.getString("format"))
                    : SmsMessage.createFromPdu((byte[]) pdu);
            body.append(sms.getMessageBody());
        }
        Intent msg = new Intent("SmsMessage.intent.MAIN");
        msg.putExtra("get_msg", body.toString());
        context.sendBroadcast(msg);
    }
}
