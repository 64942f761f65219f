/*
 * Shows a bottom sheet with block and report choices for the post in currentPost. A tap passes
 * that post to onMorePostListener and then dismisses the sheet. The caller must set currentPost
 * and the listener before the user taps. If either is null, the tap only closes the sheet.
 * setupDialog inflates the layout, clears the parent's background, and attaches a callback that
 * dismisses the fragment when the sheet is dragged hidden.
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
import com.dortetro.socplay.models.Post

class DialogMorePost : RoundedBottomSheetDialogFragment() {
    var currentPost: Post? = null
    var onMorePostListener: OnMorePostListener? = null

    interface OnMorePostListener {
        fun onBlockPost(post: Post)

        fun onReportPost(post: Post)
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(
            context, R.layout.dialog_more_post,
            null
        )
        dialog.setContentView(contentView)
        // These casts work only after setContentView has given contentView a parent inside a
        // CoordinatorLayout, and they throw otherwise.
        val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior != null && behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
        (contentView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Dialog init
        val layoutBlockPost = contentView.findViewById<LinearLayoutCompat>(R.id.layout_block_post)
        layoutBlockPost.setOnClickListener {
            // currentPost is a mutable property, so Kotlin cannot smart-cast it after the null
            // check, and the explicit cast reads it again.
            if (currentPost != null) {
                onMorePostListener?.onBlockPost(currentPost as Post)
            }
            // The sheet closes whether or not a post or listener was present.
            dismiss()
        }

        val layoutReportPost =
            contentView.findViewById<LinearLayoutCompat>(R.id.layout_report_post)
        layoutReportPost.setOnClickListener {
            if (currentPost != null) {
                onMorePostListener?.onReportPost(currentPost as Post)
            }
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Initialized at construction, before setupDialog runs, so the callback is ready when it is
     * attached.
     */
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // React to state.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // A swipe that hides the sheet removes the fragment too. Other states leave it
                    // showing.
                    dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }
}
