/*
 * Lets a stored user edit their profile. The form is filled from a User built from an AdThrottle
 * instance, and the activity finishes when that user's id is -1. A tap on the update button hides
 * the keyboard, reads the stored user again and validates the input. Password rules apply only
 * while the change-password box is checked, and email and phone are checked only when not empty.
 * Then an updateUser call goes out through Retrofit, with UpdateInfoCallback taking the response.
 * The checkbox shows or hides the password section. A recursive walk attaches an
 * UpdateInfoTouchListener to the views, and a banner ad fills layout_ads.
 */
package com.dortetro.socplay

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import app.listeners.UpdateInfoCallback
import app.listeners.UpdateInfoTouchListener
import app.network.UserApi
import app.network.RetrofitClient
import app.validation.InputValidator
import ads.AdThrottle
import com.google.android.gms.internal.ads.wb
import com.dortetro.socplay.models.Method
import com.dortetro.socplay.models.User
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import java.util.Random

class UpdateInfoActivity : AppCompatActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    private lateinit var imgBack: ImageView

    private lateinit var edtFullname: EditText
    private lateinit var edtEmail: EditText
    private lateinit var edtPhone: EditText
    private lateinit var rdMale: RadioButton
    private lateinit var rdFemale: RadioButton

    private lateinit var chkChangePassword: CheckBox
    private lateinit var layoutChangePassword: LinearLayoutCompat
    private lateinit var edtOldPassword: EditText
    private lateinit var edtPassword: EditText
    private lateinit var edtConfirmPassword: EditText

    private lateinit var btnUpdate: Button

    private lateinit var progressLoading: ProgressBar

    private lateinit var layoutAds: LinearLayoutCompat

    /**
     * Every User in this class is built from this object, so it is assigned first in onCreate,
     * before any User(...) call.
     */
    lateinit var shareUtils: AdThrottle

    companion object {
        /**
         * Start index for the child loop in setupHideKeyboardOnTouch.
         */
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_info)

        this.shareUtils = AdThrottle(this)

        this.imgBack = findViewById(R.id.img_back)

        this.imgBack.setOnClickListener(this)

        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        tvTitle.text = getString(R.string.update_info)

        findViewById<NestedScrollView>(R.id.layout_scrollview)

        this.edtFullname = findViewById(R.id.edt_full_name)
        this.edtEmail = findViewById(R.id.edt_email)
        this.edtPhone = findViewById(R.id.edt_phone)
        findViewById<RadioGroup>(R.id.rdg_gender)
        this.rdMale = findViewById(R.id.rd_male)
        this.rdFemale = findViewById(R.id.rd_female)

        this.chkChangePassword = findViewById(R.id.chk_change_password)
        this.chkChangePassword.setOnCheckedChangeListener(this)
        this.layoutChangePassword = findViewById(R.id.layout_change_password)
        this.edtOldPassword = findViewById(R.id.edt_old_password)
        this.edtPassword = findViewById(R.id.edt_password)
        this.edtConfirmPassword = findViewById(R.id.edt_confirm_password)

        this.btnUpdate = findViewById(R.id.btn_update)
        this.btnUpdate.setOnClickListener(this)

        this.progressLoading = findViewById(R.id.progress_loading)
        // The spinner starts hidden. In this class it is only made visible, when an update request
        // is sent.
        this.progressLoading.visibility = View.GONE

        this.layoutAds = findViewById(R.id.layout_ads)

        // Must run after btnUpdate is assigned, because the walk compares each view against it.
        // Starting at the root layout reaches every descendant.
        setupHideKeyboardOnTouch(findViewById(R.id.parent_layout))

        val user = User(this.shareUtils)

        // An id of -1 means no stored user. finish() does not return from onCreate, so the banner
        // setup below still runs.
        if (user.id != -1) {
            this.edtFullname!!.setText(user.fullname)
            this.edtEmail!!.setText(user.email)
            this.edtPhone!!.setText(user.phone)

            // A true gender selects male. On submit, male maps to 1 and anything else to 0.
            if (user.gender) {
                this.rdMale!!.isChecked = true
                this.rdFemale!!.isChecked = false
            } else {
                this.rdMale!!.isChecked = false
                this.rdFemale!!.isChecked = true
            }
        } else {
            finish()
        }

        this.layoutAds.removeAllViews()

        val adView = AdView(this@UpdateInfoActivity)

        adView.setAdSize(AdSize.BANNER)

        // nextInt(1) always returns 0, so wb.g[0] is the id used.
        val arrayIdx = Random().nextInt(1)

        adView.setAdUnitId(wb.g[arrayIdx])
        this.layoutAds.addView(adView)

        val adRequest = AdRequest.Builder().build()

        adView.loadAd(adRequest)
    }

    override fun onClick(view: View?) {
        if (view === this.imgBack) {
            finish()
        } else if (view === this.btnUpdate) {
            // currentFocus is null when no view has focus, and then the keyboard step is skipped.
            val focusView = currentFocus

            if (focusView != null) {
                val inputMethodManager =
                    ContextCompat.getSystemService(this, InputMethodManager::class.java)

                inputMethodManager!!.hideSoftInputFromWindow(
                    focusView.windowToken,
                    0
                )
            }

            // The stored user is read again at click time instead of cached. If its id is -1 the
            // click does nothing, with no message.
            val user = User(this@UpdateInfoActivity.shareUtils)

            if (user.id != -1) {
                // Only the full name is trimmed. Email and phone are validated and sent exactly as
                // typed.
                val fullname = this.edtFullname.text.toString().trim()
                val email = this.edtEmail.text.toString()
                val phone = this.edtPhone.text.toString()

                var gender: Int

                if (this.rdMale.isChecked) {
                    gender = 1
                } else {
                    gender = 0
                }

                var oldPassword = this.edtOldPassword.text.toString()
                var password = this.edtPassword.text.toString()
                val confirmPassword = this.edtConfirmPassword.text.toString()

                // All five validators run on every click whatever the checkbox state, but their
                // results are used only by the branches below.
                val validateOldPassword = InputValidator.validatePassword(
                    this@UpdateInfoActivity,
                    oldPassword
                )
                val validatePassword = InputValidator.validatePassword(
                    this@UpdateInfoActivity,
                    password
                )
                val validateConfirmPassword = InputValidator.validatePassword(
                    this@UpdateInfoActivity,
                    confirmPassword
                )

                val validateEmail =
                    InputValidator.validateEmail(this@UpdateInfoActivity, email)
                val validatePhone =
                    InputValidator.validatePhone(this@UpdateInfoActivity, phone)

                val validateMessage: String?

                if (this.chkChangePassword.isChecked) {
                    // The first failure wins: old password, then new, then confirm, then mismatch.
                    // Example: old valid and new invalid gives the new password's message. Old,
                    // new and confirm all valid but new differs from confirm gives
                    // password_not_correct.
                    if (validateOldPassword.success == 0) {
                        validateMessage = validateOldPassword.message
                    } else if (validatePassword.success == 0 || validateConfirmPassword.success == 0) {
                        validateMessage = if (validatePassword.success == 0) validatePassword.message else validateConfirmPassword.message
                    } else if (!(password == confirmPassword)) {
                        validateMessage = getString(R.string.password_not_correct)
                    } else {
                        validateMessage = null
                    }
                } else {
                    // While the box is unchecked, the passwords are blanked so typed values are
                    // never sent, and the server receives two empty strings.
                    validateMessage = null
                    oldPassword = ""
                    password = ""
                }

                if (validateMessage == null) {
                    // An empty email or phone skips its check, so blank values are submitted as
                    // they are.
                    if (email.length > 0 && validateEmail.success == 0) {
                        showToast(validateEmail.message)
                    } else if (phone.length > 0 && validatePhone.success == 0) {
                        showToast(validatePhone.message)
                    } else {
                        this.progressLoading.visibility = View.VISIBLE

                        // A new service proxy is built on each submit.
                        val userService =
                            RetrofitClient.getClient()
                                .create(UserApi::class.java)

                        // Arguments are positional and must match UserApi.updateUser.
                        // Username, banner and avatar are resent unchanged from the stored user.
                        userService.updateUser(
                            Method.UPDATE_INFO.toString(),
                            user.id,
                            0,
                            user.username,
                            oldPassword,
                            password,
                            fullname,
                            email,
                            phone,
                            user.banner,
                            user.avatar,
                            gender
                        )
                            .enqueue(
                                UpdateInfoCallback(
                                    this@UpdateInfoActivity
                                )
                            )
                    }
                } else {
                    // Only the first failing message is shown. Nothing is sent, and the spinner
                    // stays hidden.
                    showToast(validateMessage)
                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView === this.chkChangePassword) {
            // Reads the checkbox directly, which matches the isChecked argument for this listener.
            if (this.chkChangePassword.isChecked) {
                this.layoutChangePassword.visibility = View.VISIBLE
            } else {
                this.layoutChangePassword.visibility = View.GONE
            }
        }
    }

    fun setupHideKeyboardOnTouch(view: View) {
        // EditTexts and the update button are skipped. Every other view, containers included, gets
        // its own new UpdateInfoTouchListener, which replaces any touch listener it had.
        if (view !is EditText && !(view === this.btnUpdate)) {
            view.setOnTouchListener(
                UpdateInfoTouchListener(
                    this@UpdateInfoActivity
                )
            )
        }

        // The recursion goes as deep as the view tree, visiting each child in index order.
        if (view is ViewGroup) {
            val viewGroupChild: ViewGroup = view
            val childCount = viewGroupChild.childCount

            for (index in DEFAULT_VALUE until childCount) {
                val innerView = viewGroupChild.getChildAt(index)
                setupHideKeyboardOnTouch(innerView)
            }
        }
    }

    fun showToast(message: String?) {
        // The toast uses this activity as its context and shows for Toast.LENGTH_SHORT.
        Toast.makeText(this@UpdateInfoActivity, message, Toast.LENGTH_SHORT).show()
    }
}
