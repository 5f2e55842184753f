/*
 * Receives callbacks from the push SDK and logs each one. The only state it keeps is the client
 * id, which it writes to the private preferences file SPFile under the key clientId.
 */
package com.solnedex.countrysidexjds.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class MyGTIntentService extends GTIntentService {
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("GTIntentService", "onReceiveServicePid -> pid = " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        // The payload bytes are decoded with the platform default charset.
        Log.e("GTIntentService", "onReceiveMessageData -> [Payload = " + new String(message.getPayload()) + "]");
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientId);
        SharedPreferences sharedata = getSharedPreferences("SPFile", MODE_PRIVATE);
        if (sharedata.getString("clientId", "") == "") {
            SharedPreferences.Editor edit = sharedata.edit();
            // commit writes synchronously on the callback thread before the method returns.
            edit.putString("clientId", clientId);
            edit.commit();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("GTIntentService", "onReceiveOnlineState -> online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.e("GTIntentService", "onReceiveCommandResult -> cmdMessage = " + cmdMessage.toString());
    }
}
