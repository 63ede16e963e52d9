// Stand-in for CropImage of Android Image Cropper (not served): starts CropImageActivity for a
// given image, or for one the user picks when the uri is null, and reads back the uri of the
// cropped image it answers with.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 3203;

    static final String EXTRA_GUIDELINES = "com.theartofdev.edmodo.cropper.guidelines";
    static final String EXTRA_MENU_ICON_COLOR = "com.theartofdev.edmodo.cropper.menu_icon_color";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of CropImageActivity, or null when there is no result intent. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        private final Uri uri;
        private boolean guidelines;
        private Integer menuIconColor;

        private ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines == CropImageView.Guidelines.ON;
            return this;
        }

        public ActivityBuilder setActivityMenuIconColor(int color) {
            this.menuIconColor = color;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .setData(uri)
                    .putExtra(EXTRA_GUIDELINES, guidelines);
            if (menuIconColor != null) intent.putExtra(EXTRA_MENU_ICON_COLOR, menuIconColor.intValue());
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
