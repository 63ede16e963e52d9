package com.cyterix.appbase.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * Carries the progress text a screen shows; null hides the progress.
 */
class ProgressMessageProvider(application: Application) : AndroidViewModel(application) {

    val liveProgressMessage = MutableLiveData<String?>()

    fun showMessage(msg: String?) {
        // postValue lets any thread call this; several posts before the main thread runs leave
        // only the last.
        liveProgressMessage.postValue(msg)
    }
}
