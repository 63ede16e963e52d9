/*
 * Looks up the device's rough location from an IP lookup service, at most once per refresh
 * interval. update checks the stored last fetch time and network availability on the calling
 * thread. It then runs the request on the IO dispatcher in GlobalScope. Location fields found in
 * the JSON reply go to UserInfoClient and to the Firebase subscription. The fetch time is saved
 * only when at least one field was present, so an empty or failed reply lets the next call try
 * again.
 */
package com.cyterix.appbase.repositories

import android.content.Context

import com.cyterix.appbase.AppContext
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.repositories.firebase.FirebaseHelper
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.NetworkUtils

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class BasicGInfo(private val context : Context) {

    private val TAG = "BasicGInfo"

   companion object{
       private const val LOCATION = "http://ip-api.com/json/"
       /**
        * Two days in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000 per day, times 2 =
        * 172,800,000, which still fits in an Int.
        */
       private const val REFRESH_INTERVAL : Int = 24 * 60 * 60 * 1000 * 2
   }

    fun update() {
        val lastFetched = AppSharedPref.basicInfoFetchTime.get(context)
        // For example, a fetch one day ago gives 86,400,000 < 172,800,000, so the call returns
        // without a request.
        if (System.currentTimeMillis() - lastFetched < REFRESH_INTERVAL) {
            Logger.d(TAG,"Interval not over yet")
            return
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.e(TAG,"No internet")
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            try {
                // execute() blocks, which is why it runs inside the IO coroutine. For a non-2xx
                // reply Retrofit's body() is null, so nothing is parsed.
                val response = AppContext.getInstance(context).appApiService.doGet(
                        LOCATION,
                        HashMap()
                ).execute()

                val responseString = response.body()?.string()
                Logger.d(TAG, "Response Basic G $responseString")
                if (!responseString.isNullOrEmpty()) {
                    val jsonObject = JSONObject(responseString)
                    val params = HashMap<String, String>()
                    // With a null fallback, a missing key yields null. Only keys present in the
                    // reply are put into params.
                    val countryCode = jsonObject.optString("countryCode", null)
                    val country = jsonObject.optString("country", null)
                    val region = jsonObject.optString("region", null)
                    val regionName = jsonObject.optString("regionName", null)
                    val city = jsonObject.optString("city", null)

                    if (countryCode != null) {
                        params["countryCode"] = countryCode
                    }
                    if (country != null) {
                        params["country"] = country
                    }
                    if (region != null) {
                        params["region"] = region
                    }

                    if (regionName != null) {
                        params["regionName"] = regionName
                    }

                    if (city != null) {
                        params["city"] = city
                    }

                    if (params.isNotEmpty()) {
                        Logger.d(TAG, "updating params")
                        UserInfoClient(context).updateValues(params)
                        AppSharedPref.basicInfoFetchTime.set(context, System.currentTimeMillis())
                    }
                    // This runs even when params is empty, and any of country, city and region may
                    // be null here.
                    FirebaseHelper.subscribeToBasicInfo(context, country, city, region)
                }
            } catch (ex: Exception) {
                // Failures, including JSON parse errors, are only logged. The fetch time stays
                // unchanged, so the next update retries.
                Logger.e(TAG,"Exception in BasicG ${ex.message}")
            }

        }
    }

}
