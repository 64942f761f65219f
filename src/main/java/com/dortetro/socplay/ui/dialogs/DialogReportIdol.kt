/*
 * Shows a title-less dialog with eight selectable reason labels and a send button, and posts the
 * chosen reason as a report against the idol passed in. The init block binds every label and the
 * button to this one click listener and starts with sending disabled, because no reason has been
 * chosen yet. A label click marks only that label as selected, copies its trimmed text into
 * currentContentReport and enables send if that text is non-empty. Pressing send lets sendReport
 * queue an asynchronous request built from currentContentReport, then closes the dialog without
 * waiting for the reply.
 */
package com.dortetro.socplay.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.dortetro.socplay.R
import com.dortetro.socplay.models.Idol
import com.dortetro.socplay.models.User
import ads.AdThrottle
import app.listeners.IgnoreResultCallback
import app.network.IdolApi
import app.network.RetrofitClient

/**
 * Keeps the idol to report for the dialog's lifetime; only its id is read, and only when send is
 * pressed.
 */
class DialogReportIdol(context: Context, private val currentIdol: Idol) : Dialog(context), View.OnClickListener {

    /**
     * The button and the eight label fields are all assigned in init before any click can arrive,
     * so the lateinit reads in onClick always find them set.
     */
    private lateinit var btnSend: Button
    private lateinit var tvContentReport1: TextView
    private lateinit var tvContentReport2: TextView
    private lateinit var tvContentReport3: TextView
    private lateinit var tvContentReport4: TextView
    private lateinit var tvContentReport5: TextView
    private lateinit var tvContentReport6: TextView
    private lateinit var tvContentReport7: TextView
    private lateinit var tvContentReport8: TextView

    /**
     * Holds the reason that will be sent; empty means nothing is chosen yet. It keeps the last
     * label clicked, so after tapping tv_3 and then tv_5 it holds tv_5's trimmed text.
     */
    private var currentContentReport = ""

    init {
        // Android requires window features to be requested before setContentView; requesting one
        // after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Makes the default dialog window background transparent, so only the inflated layout
        // draws on screen.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_report_idol)

        // Each cast assumes dialog_report_idol has a Button at btn_send and TextViews at tv_1 to
        // tv_8; a missing id returns null and the cast fails here at construction.
        btnSend = findViewById<View>(R.id.btn_send) as Button
        btnSend.setOnClickListener(this)
        tvContentReport1 = findViewById<View>(R.id.tv_1) as TextView
        tvContentReport1.setOnClickListener(this)
        tvContentReport2 = findViewById<View>(R.id.tv_2) as TextView
        tvContentReport2.setOnClickListener(this)
        tvContentReport3 = findViewById<View>(R.id.tv_3) as TextView
        tvContentReport3.setOnClickListener(this)
        tvContentReport4 = findViewById<View>(R.id.tv_4) as TextView
        tvContentReport4.setOnClickListener(this)
        tvContentReport5 = findViewById<View>(R.id.tv_5) as TextView
        tvContentReport5.setOnClickListener(this)
        tvContentReport6 = findViewById<View>(R.id.tv_6) as TextView
        tvContentReport6.setOnClickListener(this)
        tvContentReport7 = findViewById<View>(R.id.tv_7) as TextView
        tvContentReport7.setOnClickListener(this)
        tvContentReport8 = findViewById<View>(R.id.tv_8) as TextView
        tvContentReport8.setOnClickListener(this)
        // Disabled at start because currentContentReport is still the empty string.
        btnSend.isEnabled = (currentContentReport != null && currentContentReport.isNotEmpty())
    }

    /**
     * Matches the clicked view by identity (===) against the stored fields; a null v or any other
     * view falls through every branch and nothing changes.
     */
    override fun onClick(v: View?) {
        if (v === btnSend) {
            // The send button is only enabled after a non-empty reason was stored, so sendReport
            // always has a reason to send when reached this way.
            sendReport()
            // enqueue returns at once, so the dialog closes whether or not the request later
            // succeeds.
            dismiss()
        } else if (v === tvContentReport1) {
            // Every branch writes all eight isSelected flags, so exactly one label shows as
            // selected; tapping the selected label again leaves the state as it was.
            tvContentReport1.isSelected = true
            tvContentReport2.isSelected = false
            tvContentReport3.isSelected = false
            tvContentReport4.isSelected = false
            tvContentReport5.isSelected = false
            tvContentReport6.isSelected = false
            tvContentReport7.isSelected = false
            tvContentReport8.isSelected = false
            // Trimming turns "  Spam " into "Spam"; a label containing only whitespace yields ""
            // and leaves send disabled.
            currentContentReport = tvContentReport1.text.toString().trim()
            btnSend.isEnabled = (currentContentReport != null && currentContentReport.isNotEmpty())
        } else if (v === tvContentReport2) {
            tvContentReport1.isSelected = false
            tvContentReport2.isSelected = true
            tvContentReport3.isSelected = false
            tvContentReport4.isSelected = false
            tvContentReport5.isSelected = false
            tvContentReport6.isSelected = false
            tvContentReport7.isSelected = false
            tvContentReport8.isSelected = false
            currentContentReport = tvContentReport2.text.toString().trim()
            btnSend.isEnabled = (currentContentReport != null && currentContentReport.isNotEmpty())
        } else if (v === tvContentReport3) {
            tvContentReport1.isSelected = false
            tvContentReport2.isSelected = false
            tvContentReport3.isSelected = true
            tvContentReport4.isSelected = false
            tvContentReport5.isSelected = false
            tvContentReport6.isSelected = false
            tvContentReport7.isSelected = false
            tvContentReport8.isSelected = false
            currentContentReport = tvContentReport3.text.toString().trim()
            btnSend.isEnabled = (currentContentReport != null && currentContentReport.isNotEmpty())
        } else if (v === tvContentReport4) {
            tvContentReport1.isSelected = false
            tvContentReport2.isSelected = false
            tvContentReport3.isSelected = false
            tvContentReport4.isSelected = true
            tvContentReport5.isSelected = false
            tvContentReport6.isSelected = false
            tvContentReport7.isSelected = false
            tvContentReport8.isSelected = false
            currentContentReport = tvContentReport4.text.toString().trim()
            btnSend.isEnabled = (currentContentReport != null && currentContentReport.isNotEmpty())
        } else if (v === tvContentReport5) {
            tvContentReport1.isSelected = false
            tvContentReport2.isSelected = false
            tvContentReport3.isSelected = false
            tvContentReport4.isSelected = false
            tvContentReport5.isSelected = true
            tvContentReport6.isSelected = false
            tvContentReport7.isSelected = false
            tvContentReport8.isSelected = false
            currentContentReport = tvContentReport5.text.toString().trim()
            btnSend.isEnabled = (currentContentReport != null && currentContentReport.isNotEmpty())
        } else if (v === tvContentReport6) {
            tvContentReport1.isSelected = false
            tvContentReport2.isSelected = false
            tvContentReport3.isSelected = false
            tvContentReport4.isSelected = false
            tvContentReport5.isSelected = false
            tvContentReport6.isSelected = true
            tvContentReport7.isSelected = false
            tvContentReport8.isSelected = false
            currentContentReport = tvContentReport6.text.toString().trim()
            btnSend.isEnabled = (currentContentReport != null && currentContentReport.isNotEmpty())
        } else if (v === tvContentReport7) {
            tvContentReport1.isSelected = false
            tvContentReport2.isSelected = false
            tvContentReport3.isSelected = false
            tvContentReport4.isSelected = false
            tvContentReport5.isSelected = false
            tvContentReport6.isSelected = false
            tvContentReport7.isSelected = true
            tvContentReport8.isSelected = false
            currentContentReport = tvContentReport7.text.toString().trim()
            btnSend.isEnabled = (currentContentReport != null && currentContentReport.isNotEmpty())
        } else if (v === tvContentReport8) {
            tvContentReport1.isSelected = false
            tvContentReport2.isSelected = false
            tvContentReport3.isSelected = false
            tvContentReport4.isSelected = false
            tvContentReport5.isSelected = false
            tvContentReport6.isSelected = false
            tvContentReport7.isSelected = false
            tvContentReport8.isSelected = true
            currentContentReport = tvContentReport8.text.toString().trim()
            btnSend.isEnabled = (currentContentReport != null && currentContentReport.isNotEmpty())
        }
    }

    /**
     * Creates an IdolApi service from RetrofitClient.getClient(), asks IdolApi.Helper.reportIdol
     * for a call carrying the user id, the idol id and the chosen reason, and enqueues it so it
     * runs asynchronously with IgnoreResultCallback as its callback; this method returns before
     * any response arrives.
     */
    private fun sendReport() {
        val service = RetrofitClient.getClient().create(IdolApi::class.java)
        // The user id comes from User.getUserId, given an AdThrottle built on the dialog's own
        // context.
        IdolApi.Helper.reportIdol(service, User.getUserId(AdThrottle(context)), currentIdol.id, currentContentReport)
            .enqueue(IgnoreResultCallback())
    }
}
