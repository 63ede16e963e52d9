/*
 * Dialog whose content is one of several layouts, filled from a CustomDialogData, from a plain
 * title, summary and button names, or left to the caller through a view listener. Each constructor
 * only records its data and picks a layout id. onCreate inflates that layout, binds texts, image
 * and buttons, then calls CustomDialogViewListener so the caller can adjust the bound views.
 * Button and close clicks go to CustomDialogButtonListener, whose return values decide whether the
 * dialog is dismissed.
 */
package com.cyterix.baseui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.baseui.R;

public class CustomDialog extends Dialog {

    private CustomDialogButtonListener customDialogButtonListener;
    private CustomDialogViewListener customDialogViewListener;
    private CustomDialogData customDialogData;
    private String title;
    private String summary;
    private String[] arrButtonNames;
    private int layoutId = 0;
    /**
     * true selects title and summary binding. When false, style binding runs if customDialogData
     * is set; otherwise nothing is bound and the layout is left to the view listener.
     */
    private boolean defaultLayout = false;

    public enum DIALOG_STYLE {
        CARD_TYPE,
        MESSAGE_TYPE,
        CARD_TYPE_SIMPLE;
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * The layout id is fixed here, before onCreate inflates it; MESSAGE_TYPE and any other style
     * not listed get dialog_view.
     */
    public CustomDialog(Context context, CustomDialogData dialogData, CustomDialogButtonListener buttonListener){

        super(context);

        this.customDialogButtonListener = buttonListener;
        this.customDialogData = dialogData;

        //choose the layout based on the dialog style
        switch (customDialogData.getDialogStyle()){
            case MESSAGE_TYPE:
            default:
                layoutId = R.layout.dialog_view;
                break;
            case CARD_TYPE :
                layoutId = R.layout.dialog_card_type;
                break;
            case CARD_TYPE_SIMPLE :
                layoutId = R.layout.dialog_card_type_simple;
                break;
        }
    }


    public CustomDialog(Context context, String title, String summary, String[] arrButtonNames, CustomDialogButtonListener customDialogButtonListener) {
        super(context);
        this.customDialogButtonListener = customDialogButtonListener;
        this.title = title;
        this.summary = summary;
        this.arrButtonNames = arrButtonNames;
        layoutId = R.layout.dialog_view;
        defaultLayout = true;
    }

    /**
     * Nothing is bound for this layout; filling it is left entirely to the listener's
     * onViewCreate.
     */
    public CustomDialog(Context context, int layoutId, CustomDialogViewListener customDialogViewListener) {
        super(context);
        this.customDialogViewListener = customDialogViewListener;
        this.layoutId = layoutId;
    }

    public void setCustomDialogViewListener(CustomDialogViewListener customDialogViewListener) {
        this.customDialogViewListener = customDialogViewListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(layoutId);

        if(defaultLayout) {
            bindNormalDialogLayout();
        } else if(customDialogData != null){
            handleStyleDialog();
        }

        // Called after binding, so the listener sees the filled-in views and can override them.
        if(customDialogViewListener != null){
            customDialogViewListener.onViewCreate(this);
        }
    }

    /*Handles different types of custom dialog style supplementary views*/
    private void handleStyleDialog(){
        // MESSAGE_TYPE binds its title, summary and buttons into the default views; both card styles
        // use the same binder, so their layouts must share the card view ids.
        switch (customDialogData.getDialogStyle()){
            case MESSAGE_TYPE :
                ((TextView)findViewById(R.id.tvDialogViewTitle)).setText(customDialogData.getTitle());
                ((TextView)findViewById(R.id.tvDialogViewText)).setText(customDialogData.getSummary());
                bindCardTypeButton(customDialogData.getArrButtons());
                break;
            case CARD_TYPE :
                bindCardTypeDialog();
                break;
            case CARD_TYPE_SIMPLE :
                bindCardTypeDialog();
                break;
        }
    }

    /*Handles the card type layout*/
    private void bindCardTypeDialog(){
        View contentView = findViewById(R.id.cDialogContent);
        ImageView imageViewMainIcon = (ImageView)findViewById(R.id.cDialogImage);
        TextView tvTitle = (TextView)findViewById(R.id.cDialogTitle);
        TextView tvSummary = (TextView)findViewById(R.id.cDialogSummary);
        View imageCloseBtn = findViewById(R.id.cDialogCloseButton);

        contentView.setBackgroundColor(customDialogData.getBackgroundColor());

        handleCardTypeImageVisibility(imageViewMainIcon);

        // A null title or summary hides its view; an empty string keeps the view visible.
        if(customDialogData.getTitle() == null){
            tvTitle.setVisibility(View.GONE);
        }else{
            tvTitle.setText(customDialogData.getTitle());
        }

        if(customDialogData.getSummary() == null){
            tvSummary.setVisibility(View.GONE);
        }else{
            tvSummary.setText(customDialogData.getSummary());
        }

        // 0 means no color was given, and the layout's own text colors are kept.
        if(customDialogData.getTextColor() != 0) {
            tvTitle.setTextColor(customDialogData.getTextColor());
            tvSummary.setTextColor(customDialogData.getTextColor());
        }

        bindCardTypeButton(customDialogData.getArrButtons());

        imageCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCloseClicked returning true keeps the dialog open. Returning false, or having
                // no button listener at all, dismisses it.
                if(customDialogButtonListener != null) {
                    if (!customDialogButtonListener.onCloseClicked()) {
                        CustomDialog.this.closeDialog();
                    }
                }else{
                    CustomDialog.this.closeDialog();
                }
            }
        });
    }

    private void closeDialog(){
        CustomDialog.this.dismiss();
    }

    /**
     * Also used by the message and default layouts, so dialog_view and both card layouts must
     * contain cDialogButtonContainer. A null array hides the container; an empty array leaves it
     * visible but empty.
     */
    private void bindCardTypeButton(String[] buttonsArray) {
        LinearLayout buttonContainer = (LinearLayout)findViewById(R.id.cDialogButtonContainer);
        if(buttonsArray == null){
            buttonContainer.setVisibility(View.GONE);
            return;
        }
        for(int buttonCount =0; buttonCount < buttonsArray.length; buttonCount++){
            String btnName = buttonsArray[buttonCount];
            View buttonView = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_card_type_button, null);
            buttonContainer.addView(buttonView);
            TextView button = (TextView)buttonView.findViewById(R.id.cDialogButton);
            button.setText(btnName);
            // The index stored as the tag lets the shared click handler report which button was
            // pressed. For example, the second of {"Cancel", "OK"} reports "OK" with position 1.
            buttonView.setTag(buttonCount);
            // Without a button listener, the buttons are shown but do nothing when clicked.
            if(customDialogButtonListener != null) {
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        TextView btn = (TextView) v.findViewById(R.id.cDialogButton);
                        boolean toCloseDialog = customDialogButtonListener.onButtonClick(btn.getText().toString(), pos);
                        // The listener returns true to dismiss the dialog or false to keep it
                        // open.
                        if(toCloseDialog) {
                            CustomDialog.this.closeDialog();
                        }
                    }
                });
            }
        }
    }

    /**
     * Priority is resource id, then drawable, then bitmap, and only the first one set is shown.
     * When none is set, the image view is hidden.
     */
    private void handleCardTypeImageVisibility(ImageView imageViewMainIcon) {
        boolean foundImageToBind = false;
        if(customDialogData.getMainImageRes() == 0){
            if(customDialogData.getMainImageDrawable() == null){
                if(customDialogData.getMainImageBitmap() != null){
                    imageViewMainIcon.setImageBitmap(customDialogData.getMainImageBitmap());
                    foundImageToBind = true;
                }
            }else{
                imageViewMainIcon.setImageDrawable(customDialogData.getMainImageDrawable());
                foundImageToBind = true;
            }
        }else{
            imageViewMainIcon.setImageResource(customDialogData.getMainImageRes());
            foundImageToBind = true;
        }

        if(!foundImageToBind){
            imageViewMainIcon.setVisibility(View.GONE);
        }
    }

    //handles normal layout
    private void bindNormalDialogLayout(){
        TextView tvTitle = (TextView)findViewById(R.id.tvDialogViewTitle);
        TextView tvSummary = (TextView)findViewById(R.id.tvDialogViewText);

        tvTitle.setText(title);
        tvSummary.setText(summary);
        bindCardTypeButton(arrButtonNames);
    }
}
