/*
 * Builds a menu dialog with one inflated row per MenuDialogData, each showing an optional icon and
 * a label. The rows are created inside the callback given to CustomDialog when it is constructed,
 * and construction happens only while no instance is held. hideDialog keeps the instance, so a
 * later show reuses the same rows, while dismissDialog drops it, so the next show builds them
 * again from arrMenus.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.view.LayoutInflater
import com.cyterix.appbase.R
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.baseui.dialog.CustomDialog

class DialogMenu(private val context: Context, private val arrMenus: ArrayList<MenuDialogData>, private val menuListener: DialogMenuListener?, private val layoutID: Int = R.layout.item_view_dialog_menu) {

    private var customDialog: CustomDialog? = null

    public fun show()
    {

        if (customDialog == null)
        {
            // If optionsContainer is missing, rows are still inflated and wired but never added to
            // the dialog.
            customDialog = CustomDialog(context, R.layout.dialog_more_options, { dialogView ->

                val optionsContainer: LinearLayout? = dialogView?.findViewById<LinearLayout>(R.id.optionsContainer)

                arrMenus.forEach { menuData ->

                    val itemView = LayoutInflater.from(context).inflate(layoutID, optionsContainer, false)

                    optionsContainer?.addView(itemView)

                    val imgIcon = itemView.findViewById<ImageView>(R.id.ivIcon)
                    val txtLabel = itemView.findViewById<MTextView>(R.id.tvLabel)

                    // An iconRes of -1 leaves the icon view as it was inflated.
                    if (menuData.iconRes != -1)
                    {
                        imgIcon.setImageResource(menuData.iconRes)
                    }

                    txtLabel.text = menuData.label

                    itemView.tag = menuData

                    // The row's tag carries its data to the listener. A true return hides the
                    // dialog, and a null listener counts as false, so the dialog stays open.
                    itemView.setOnClickListener { view ->

                        val isDialogHide = menuListener?.onSelected(view.tag as MenuDialogData) ?: false

                        if (isDialogHide)
                        {
                            hideDialog()
                        }
                    }
                }

            })
        }

        customDialog!!.show()
    }

    /**
     * Hides the dialog but keeps the instance for reuse.
     */
    public fun hideDialog()
    {
        customDialog?.hide()
    }

    /**
     * Clearing the reference means the next show constructs a new dialog and rebuilds its rows.
     */
    public fun dismissDialog()
    {
        customDialog?.dismiss()
        customDialog = null
    }


    data class MenuDialogData(val type: Int, val iconRes: Int, val label: String)

    interface DialogMenuListener {

        /**
         * @param menuDialogData
         * @return true if the menu should be hidden once clicked
         */
        fun onSelected(menuDialogData: MenuDialogData): Boolean
    }
}
