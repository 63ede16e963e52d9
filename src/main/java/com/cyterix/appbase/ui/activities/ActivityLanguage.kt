/*
 * Lets the user pick the language for quotes from a two-column grid and saves that choice.
 * onCreate fills the shared arrLanguages list from the app config, and only then does init hand
 * that list to LanguageAdapter and wire up the buttons. The select button stores the adapter's
 * selectedLanguage, passes the previous language to FirebaseHelper, returns RESULT_OK and closes.
 * The companion list also serves getLanguageDisplayName, so lookups only see what the last fill
 * left in it.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.repositories.firebase.FirebaseHelper
import com.cyterix.appbase.ui.adapters.LanguageAdapter
import com.cyterix.appbase.ui.adapters.LanguageAdapter.LanguageData
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.customviews.MTextView

class ActivityLanguage : BaseActivity() {
    private val TAG: String = "ActivityLanguage"
    private var adapterLanguage: LanguageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setSharedElementsUseOverlay(false)
        }
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        setContentView(R.layout.activity_language)
        // This must run before init, because init calls setAdapter, which hands arrLanguages to
        // the adapter.
        initArrLanguage()
        init()
        supportActionBar?.hide()
    }

    private fun initArrLanguage() {
        val appConfig = MApplication.getAppConfig(applicationContext)
        val arrSupportedLanguages=appConfig.arrSupportedLanguages
        val arrLan = arrLanguages
        // arrLanguages lives in the companion object, so every instance and getLanguageDisplayName
        // share it. Clearing it first stops a second onCreate from adding the same entries twice.
        // The order of the checks below sets the grid order, and if the config supports none of
        // the four codes, the list stays empty.
        arrLan.clear()
        if(arrSupportedLanguages.contains("english"))
            arrLan.add(LanguageData("English","english"))
        if(arrSupportedLanguages.contains("tamil"))
            arrLan.add(LanguageData("தமிழ்","tamil"))
        if(arrSupportedLanguages.contains("malayalam"))
            arrLan.add(LanguageData("മലയാളം","malayalam"))
        if(arrSupportedLanguages.contains("hindi"))
            arrLan.add(LanguageData("हिन्दी","hindi"))
    }


    private fun setAdapter() {
        adapterLanguage = LanguageAdapter(this, arrLanguages)
        findViewById<RecyclerView>(R.id.recyclerLanguage).setLayoutManager(
            GridLayoutManager(
                applicationContext,
                2
            )
        )
        findViewById<RecyclerView>(R.id.recyclerLanguage).setAdapter(adapterLanguage)
    }


    private fun init() {
        // INVISIBLE rather than GONE keeps the button's layout space while it is hidden.
        if (!SharedPrefStorage.isQuotesLanguageSelected(this))
            findViewById<ImageButton>(R.id.btnBackLanguage).setVisibility(View.INVISIBLE)


        //set initial position
        findViewById<MTextView>(R.id.btnLanguageSelect).alpha = 0f
        // The button starts transparent and 50 px low. After 300 ms it fades in over 500 ms while
        // moving to -100, a net rise of 150 px.
        findViewById<MTextView>(R.id.btnLanguageSelect).translationY = 50f
        findViewById<MTextView>(R.id.btnLanguageSelect).animate()
            .alpha(1f)
            .translationY(-100f)
            .setStartDelay(300)
            .setDuration(500)
            .start()


        setAdapter()
        findViewById<MTextView>(R.id.btnLanguageSelect).setOnClickListener { v ->
            adapterLanguage?.let {
                val oldLanguage = SharedPrefStorage.getQuotesLanguage(this)
                // The new code is stored first, and subscribeToLanguage then gets the previous
                // code read just before.
                SharedPrefStorage.setQuotesLanguage(this, it.selectedLanguage)

                FirebaseHelper.subscribeToLanguage(this,oldLanguage)
            }
            // RESULT_OK and finish happen even when adapterLanguage is null and nothing was saved.
            setResult(Activity.RESULT_OK)

            finish()
        }

        findViewById<ImageButton>(R.id.btnBackLanguage).setOnClickListener({ v: View? -> finish() })
    }

    companion object {
        /**
         * The list is seeded with English only, so until initArrLanguage has run in this process,
         * lookups find only "english" and return null for any other code.
         */
        private val arrLanguages = arrayListOf(LanguageData("English","english"))
        fun getLanguageDisplayName(languageCode: String): String? {
            for (data in arrLanguages) {
                // The match ignores case, so "TAMIL" finds the "tamil" entry.
                if (data.language.equals(languageCode, ignoreCase = true)) {
                    return data.displayValue
                }
            }
            return null
        }

    }
}
