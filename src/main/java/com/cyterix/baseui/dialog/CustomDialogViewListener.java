package com.cyterix.baseui.dialog;

/**
 * Implemented by callers that fill the dialog's views themselves.
 */
public interface CustomDialogViewListener {

    /** Called once the dialog's layout is set, to bind its views. */
    void onViewCreate(CustomDialog dialog);
}
