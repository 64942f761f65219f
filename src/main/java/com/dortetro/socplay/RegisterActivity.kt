/*
 * Shows a registration form for username, password with confirmation, full name, email, phone and
 * gender, plus a banner ad. onCreate binds the views, hides the progress bar and routes back and
 * register taps to onClick. attachTouchListener gives touches on non-text views, other than the
 * register button, to RegisterActivityTouchListener. A register tap hides the keyboard and checks
 * the inputs in a fixed order. It then either reports the first failure through showMessage, or
 * disables the button, shows progress and enqueues an asynchronous register call whose result goes
 * to RegisterResultCallback. showMessage also hides the progress bar, so it is the shared exit for
 * every failure.
 */
package com.dortetro.socplay

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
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
import app.listeners.RegisterActivityTouchListener
import app.listeners.RegisterResultCallback
import app.validation.InputValidator
import com.google.android.gms.internal.ads.wb
import com.dortetro.socplay.models.Method
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import app.network.RetrofitClient
import app.network.UserApi
import java.util.Random

class RegisterActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var imgBack: ImageView
    lateinit var edtUsername: EditText
    lateinit var edtPassword: EditText
    lateinit var edtConfirmPassword: EditText
    lateinit var edtFullname: EditText
    lateinit var edtEmail: EditText
    lateinit var edtPhone: EditText
    lateinit var rdMale: RadioButton
    lateinit var btnRegister: Button
    lateinit var progressLoading: ProgressBar
    lateinit var layoutAds: LinearLayoutCompat

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        val preferences = getSharedPreferences("tio_football", MODE_PRIVATE)
        preferences.edit()

        imgBack = findViewById(R.id.img_back)
        imgBack.setOnClickListener(this)

        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = getString(R.string.register)

        val scrollView = findViewById<NestedScrollView>(R.id.layout_scrollview)

        edtUsername = findViewById(R.id.edt_username)
        edtPassword = findViewById(R.id.edt_password)
        edtConfirmPassword = findViewById(R.id.edt_confirm_password)
        edtFullname = findViewById(R.id.edt_full_name)
        edtEmail = findViewById(R.id.edt_email)
        edtPhone = findViewById(R.id.edt_phone)

        val rdgGender = findViewById<RadioGroup>(R.id.rdg_gender)
        rdMale = findViewById(R.id.rd_male)
        val rdFemale = findViewById<RadioButton>(R.id.rd_female)

        btnRegister = findViewById(R.id.btn_register)
        btnRegister.setOnClickListener(this)

        progressLoading = findViewById(R.id.progress_loading)
        // Stays hidden until every check passes and the register request is sent.
        progressLoading.visibility = View.GONE

        layoutAds = findViewById(R.id.layout_ads)

        // Must follow the btnRegister assignment, because the walk compares each view with that
        // lateinit field.
        attachTouchListener(findViewById(R.id.parent_layout))

        layoutAds.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        // pos is always 0, since nextInt(1) only returns 0, so the first id in wb.g is used, the
        // same list the login screen draws from.
        val pos = Random().nextInt(1)
        adView.setAdUnitId(wb.g[pos])
        layoutAds.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    override fun onClick(v: View?) {
        if (v == imgBack) {
            finish()
        } else if (v == btnRegister) {
            // hide keyboard when the button is clicked
            val view = currentFocus
            view?.run {
                val imm = ContextCompat.getSystemService(
                    this@RegisterActivity,
                    InputMethodManager::class.java
                )!!
                imm.hideSoftInputFromWindow(view.windowToken, DEFAULT_VALUE)
            }

            // Only the full name is trimmed; the other fields reach the validators and the request
            // exactly as typed, leading or trailing spaces included.
            val username = edtUsername.text.toString()
            val password = edtPassword.text.toString()
            val confirmPassword = edtConfirmPassword.text.toString()
            val fullName = edtFullname.text.toString().trim()
            val email = edtEmail.text.toString()
            val phone = edtPhone.text.toString()
            // Gender comes only from rdMale, so any other state, including no button checked, is
            // sent as 0.
            val isMale = rdMale.isChecked

            // All five validators run up front, even on empty email or phone, but the email and
            // phone results are only read in the branches below.
            val usernameValidationResult =
                InputValidator.validateUsername(this, username)
            val passwordValidationResult =
                InputValidator.validatePassword(this, password)
            // The confirmation is checked with the password rules, so a bad confirmation shows the
            // password validator's message.
            val confirmValidationResult =
                InputValidator.validatePassword(this, confirmPassword)
            val emailValidationResult =
                InputValidator.validateEmail(this, email)
            val phoneValidationResult =
                InputValidator.validatePhone(this, phone)

            // Order of checks: username, password, confirmation, then the match, then email or
            // phone. The first failure alone is shown.
            val msg: String
            if (usernameValidationResult.success == 0) {
                msg = usernameValidationResult.message
            } else if (passwordValidationResult.success == 0) {
                msg = passwordValidationResult.message
            } else if (confirmValidationResult.success == 0) {
                msg = confirmValidationResult.message
            } else {
                // The comparison is exact and untrimmed: "abc123" against "abc123 " fails and
                // shows password_not_correct.
                if (password == confirmPassword) {
                    // At most one contact field is validated. A non-empty email is checked and the
                    // phone is then ignored; the phone is checked only when the email is empty;
                    // with both empty the request is sent without either.
                    if (email.isNotEmpty()) {
                        if (emailValidationResult.success == 0) {
                            msg = emailValidationResult.message

                            showMessage(msg)
                            return
                        }
                    } else if (phone.isNotEmpty()) {
                        if (phoneValidationResult.success == 0) {
                            msg = phoneValidationResult.message

                            showMessage(msg)
                            return
                        }
                    }

                    progressLoading.visibility = View.VISIBLE

                    val retrofit = RetrofitClient.getClient()
                    val userApi = retrofit.create(UserApi::class.java)

                    val gender = if (isMale) {
                        1
                    } else {
                        0
                    }

                    // The action name comes from Method.REGISTER. DEFAULT_VALUE and the two empty
                    // strings fill parameters the form has no field for, and gender goes last.
                    val call = userApi.register(
                        Method.REGISTER.toString(),
                        DEFAULT_VALUE,
                        username,
                        password,
                        fullName,
                        email,
                        phone,
                        "",
                        "",
                        gender
                    )

                    // Disabling the button before enqueue stops a second tap from sending a
                    // duplicate register request while this one is pending.
                    btnRegister.isEnabled = false

                    call.enqueue(RegisterResultCallback(this))

                    // Returning skips showMessage, so the progress bar stays visible while the
                    // request runs.
                    return
                } else {
                    msg = getString(R.string.password_not_correct)
                }
            }

            // Reached after a username, password or confirmation failure, or when the passwords
            // differ.
            showMessage(msg)
        }
    }

    /**
     * Same depth-first walk as on the login screen: every view except EditTexts and btnRegister
     * gets the touch listener, and ViewGroups also pass it on to each child.
     */
    fun attachTouchListener(view: View) {
        if (view !is EditText) {
            if (view != btnRegister) {
                view.setOnTouchListener(RegisterActivityTouchListener(this))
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

    /**
     * The progress bar is hidden before the toast, so this method is safe to call whether or not a
     * request was started.
     */
    fun showMessage(msg: String) {
        progressLoading.visibility = View.GONE

        Toast.makeText(
            this@RegisterActivity,
            msg,
            Toast.LENGTH_SHORT
        ).show()
    }

    companion object {
        /**
         * 0 serves both as the hideSoftInputFromWindow flags and as the register call's second
         * argument.
         */
        const val DEFAULT_VALUE = 0
    }
}
