/*
 * Opens a screen through the static launch helper; onCreate records the activity as its own
 * context and then calls init followed by bindViews.
 */
package com.cyterix.appbase.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

public class ActivityFeedback extends Activity {

    private LinearLayout feedbackContainer;
    private Activity mContext;


    public static void launch(Context mContext) {
        Intent intent = new Intent(mContext, ActivityFeedback.class);
        // NEW_TASK lets launch be called with a non-Activity context, such as the application
        // context, which otherwise cannot start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        init();
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {

    }


    private void bindViews() {

    }


}
