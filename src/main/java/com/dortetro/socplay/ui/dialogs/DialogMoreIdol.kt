/*
 * Shows a bottom sheet with two choices about an idol, block and report, and passes each tap to
 * onMoreIdolListener before dismissing. setupDialog inflates the layout into the dialog. It then
 * reaches the sheet's parent view to make the background transparent and to attach a callback that
 * dismisses the fragment when the sheet is dragged hidden. If no listener is set, a tap only
 * closes the sheet.
 */
package com.dortetro.socplay.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dortetro.socplay.R

class DialogMoreIdol : RoundedBottomSheetDialogFragment() {
    var onMoreIdolListener: OnMoreIdolListener? = null

    interface OnMoreIdolListener {
        fun onBlockIdol()

        fun onReportIdol()
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.dialog_more_idol, null)
        dialog.setContentView(contentView)
        // contentView.parent exists only after setContentView, so this must come after it. The
        // casts assume a CoordinatorLayout parent and throw otherwise.
        val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        // If the parent has no BottomSheetBehavior, no callback is attached and hiding the sheet
        // does not dismiss the fragment.
        if (behavior != null && behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
        (contentView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Dialog init
        val layoutBlockIdol = contentView.findViewById<LinearLayoutCompat>(R.id.layout_block_idol)
        layoutBlockIdol.setOnClickListener {
            onMoreIdolListener?.onBlockIdol()
            dismiss()
        }
        val layoutReportIdol =
            contentView.findViewById<LinearLayoutCompat>(R.id.layout_report_idol)
        layoutReportIdol.setOnClickListener {
            onMoreIdolListener?.onReportIdol()
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Property initializers run when the fragment is constructed, before setupDialog, so this
     * callback already exists when it is attached.
     */
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // React to state.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Only the hidden state dismisses the fragment, which removes it once the
                    // sheet is swiped away. Every other state is ignored.
                    dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }
}
