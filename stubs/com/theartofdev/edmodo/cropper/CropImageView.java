// Stand-in for CropImageView of Android Image Cropper (not served): only its Guidelines setting is
// used; CropImageActivity shows the image in the SimpleCropView stand-in.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    public enum Guidelines { OFF, ON }

    private CropImageView() {
    }
}
