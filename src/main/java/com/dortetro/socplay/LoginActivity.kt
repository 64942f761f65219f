/*
 * Shows a login form with a banner ad and links to the terms and registration screens. onCreate
 * binds the views and makes the activity the click listener for the back image, the login button
 * and both text links, and onClick branches on which of them was tapped. A login tap hides the
 * keyboard, then trims and validates both fields. It then either toasts the first failing message,
 * or shows the progress bar and enqueues an asynchronous login request whose response goes to
 * LoginCallback. attachTouchListener walks the view tree once from the root layout.
 */
package com.dortetro.socplay

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import ads.AdThrottle
import app.listeners.LoginActivityTouchListener
import app.listeners.LoginCallback
import app.validation.InputValidator
import com.google.android.gms.internal.ads.wb
import com.dortetro.socplay.models.Method
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import app.network.RetrofitClient
import app.network.UserApi
import java.util.Random

class LoginActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var imgBack: ImageView
    lateinit var edtUsername: EditText
    lateinit var edtPassword: EditText
    lateinit var btnLogin: Button
    lateinit var btnTermsAndConditions: TextView
    lateinit var btnCreateAccount: TextView
    lateinit var progressLoading: ProgressBar
    lateinit var layoutAds: LinearLayoutCompat

    /**
     * Created in onCreate with this activity as its argument; being lateinit, reading it before
     * onCreate throws.
     */
    lateinit var shareUtils: AdThrottle

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        shareUtils = AdThrottle(this)

        imgBack = findViewById(R.id.img_back)
        imgBack.setOnClickListener(this)

        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = getString(R.string.login)

        val layoutLogin = findViewById<ConstraintLayout>(R.id.layout_login)

        edtUsername = findViewById(R.id.edt_username)
        edtPassword = findViewById(R.id.edt_password)

        btnLogin = findViewById(R.id.btn_login)
        btnLogin.setOnClickListener(this)

        btnCreateAccount = findViewById(R.id.tv_create_account)
        btnCreateAccount.setOnClickListener(this)

        btnTermsAndConditions = findViewById(R.id.tv_terms_and_conditions)
        btnTermsAndConditions.setOnClickListener(this)

        progressLoading = findViewById(R.id.progress_loading)
        // Stays hidden until onClick has passed validation and sent the login request.
        progressLoading.visibility = View.GONE

        layoutAds = findViewById(R.id.layout_ads)

        // Must run after btnLogin is assigned, because attachTouchListener compares every view
        // with it and reading an unassigned lateinit throws UninitializedPropertyAccessException.
        attachTouchListener(findViewById(R.id.parent_layout))

        // Clears whatever the layout put in the ad container, so only the banner built below is
        // shown.
        layoutAds.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        // nextInt(1) draws from 0 until 1, so pos is always 0 and the first id in wb.g is used.
        val pos = Random().nextInt(1)
        adView.setAdUnitId(wb.g[pos])
        layoutAds.addView(adView)
        val adRequest = AdRequest.Builder().build()
        // loadAd returns at once; the banner fills in when the request completes.
        adView.loadAd(adRequest)
    }

    /**
     * Views are matched by reference against the stored fields; a null view or any other view
     * falls through every branch and does nothing.
     */
    override fun onClick(v: View?) {
        if (v == imgBack) {
            finish()
        } else if (v == btnLogin) {
            // hide keyboard when the button is clicked
            val view = currentFocus
            // currentFocus is null when no view has focus, and then the keyboard step is skipped.
            view?.run {
                val imm = ContextCompat.getSystemService(
                    this@LoginActivity,
                    InputMethodManager::class.java
                )!!
                imm.hideSoftInputFromWindow(view.windowToken, DEFAULT_VALUE)
            }

            // Both inputs are trimmed, so " bob " is validated and sent as "bob", and a password
            // of only spaces becomes empty.
            val username = edtUsername.text.toString().trim()
            val password = edtPassword.text.toString().trim()

            // Both validators run before either result is checked; a success of 0 means failure,
            // and the username message wins when both fail, so only one toast appears.
            val usernameValidationResult = InputValidator.validateUsername(this, username)
            val passwordValidationResult =
                InputValidator.validatePassword(this, password)

            val msg: String
            if (usernameValidationResult.success == 0) {
                msg = usernameValidationResult.message
            } else if (passwordValidationResult.success == 0) {
                msg = passwordValidationResult.message
            } else {
                progressLoading.visibility = View.VISIBLE

                val retrofit = RetrofitClient.getClient()
                val userApiEndpoint = retrofit.create(UserApi::class.java)

                // The action name comes from Method.LOGIN and the second argument is the constant
                // 0.
                val call = userApiEndpoint.login(
                    Method.LOGIN.toString(),
                    DEFAULT_VALUE,
                    username,
                    password
                )

                // enqueue sends the request off the main thread and passes the response or failure
                // to LoginCallback, which is given this activity.
                call.enqueue(LoginCallback(this))

                // Returning here skips the toast, so a toast appears only when validation fails.
                return
            }

            Toast.makeText(
                this@LoginActivity,
                msg,
                Toast.LENGTH_SHORT
            ).show()
        } else if (v == btnTermsAndConditions) {
            val i = Intent(this@LoginActivity, TermsAndConditionsActivity::class.java)
            // The new screen opens on top, and LoginActivity stays in the back stack underneath
            // it.
            startActivity(i)
        } else if (v == btnCreateAccount) {
            val i = Intent(this@LoginActivity, RegisterActivity::class.java)
            startActivity(i)
        }
    }

    /**
     * Depth-first walk: every view gets a LoginActivityTouchListener, including ViewGroups such as
     * the root, except EditTexts and btnLogin. The recursion ends at leaf views, which are not
     * ViewGroups.
     */
    fun attachTouchListener(view: View) {
        if (view !is EditText) {
            if (view != btnLogin) {
                view.setOnTouchListener(LoginActivityTouchListener(this))
            }
        }

        if (view is ViewGroup) {
            val count = view.childCount

            for (i in 0 until count) {
                val child = view.getChildAt(i)
                attachTouchListener(child)
            }
        }
    }

    companion object {
        /**
         * The value 0 serves both as the hideSoftInputFromWindow flags and as the login call's
         * second argument.
         */
        const val DEFAULT_VALUE = 0
    }
}
