package com.cyterix.baseui.dialog;

/**
 * The two methods give true opposite meanings: a card button closes the dialog, the close button
 * keeps it.
 */
public interface CustomDialogButtonListener {

    /**
     * A card button was clicked; position is its index in the button array. Returning true closes
     * the dialog.
     */
    boolean onButtonClick(String buttonText, int position);

    /**
     * The close button was clicked. Returning true means the listener handled it and the dialog
     * stays; false lets the dialog close.
     */
    boolean onCloseClicked();
}
