/*
 * Sends a ready-made JSON push payload to the Firebase Cloud Messaging send endpoint through the
 * app's API service. send returns early when there is no network, then reads the server key from
 * remote config under "f_sk" and returns early when that key is null or empty. The key is passed
 * as the "key=<sk>" authorization value together with a JSON content type.
 */
package com.cyterix.appbase.comments.network

import android.content.Context
import com.cyterix.appbase.AppContext
import com.cyterix.common.logging.Logger
import com.cyterix.common.remoteconfig.RemoteConfigFetcher
import com.cyterix.common.utils.NetworkUtils
import okhttp3.ResponseBody

class FirebaseMessageSender(private val context: Context) {

    private val TAG = "FirebaseMessageSender"
    private val FIREBASE_PUSH_URL = "https://fcm.googleapis.com/fcm/send"

    fun send(content: String) {
        if (!NetworkUtils.isNetworkAvailable(context)){
            Logger.e(TAG,"No internet")
            return
        }

         val sk = RemoteConfigFetcher.getInstance(RemoteConfigFetcher.RemoteConfigInitData(context)).getString("f_sk")
        // An empty string is rejected as well as null, so nothing is sent without a usable key.
        if (sk == null || sk.isNullOrEmpty()){
            Logger.e(TAG,"SK null")
            return
        }

        val headers = getHeader(sk)

        // execute() runs the request on the calling thread, so send waits here until the call
        // completes.
        val result = AppContext.getInstance(context).getAppApiService().sendFireBasePush("key=$sk","application/json", FIREBASE_PUSH_URL, content).execute()
        val body: ResponseBody? = result.body()
        // With no response body this yields null, and the log line prints "null".
        val string = body?.string()
        Logger.d(TAG,"Response send = $string")
    }
    private fun getHeader(sk: String) : HashMap<String, String> {
        var header = HashMap<String, String>()
        header.put("Authorization", "key=" + sk)
        header.put("Content-Type", "application/json")
        return header
    }
}
