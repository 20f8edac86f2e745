package com.evdarel.LoginScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hands the text of each incoming SMS to VerificationActivity as the local broadcast "otp" with
 * the extra "message".
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(part.getMessageBody());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("otp").putExtra("message", body.toString()));
    }
}
