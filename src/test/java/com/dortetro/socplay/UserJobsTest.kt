/*
 * Drives the account screens in Robolectric against the server reached through RetrofitClient.
 * Helpers register and sign in through UserApi directly, open MainActivity on its user tab, and
 * start each further screen from the intent the previous one fired, so the tests take the path a
 * user takes. Stored login state is read back through User and an AdThrottle on the application; a
 * user id of -1 means nobody is signed in. Every name comes from newName, since the server refuses
 * a name it has seen once.
 */
package com.dortetro.socplay

import ads.AdThrottle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.PostActionApi
import app.network.RetrofitClient
import app.network.UserApi
import com.dortetro.socplay.models.Idol
import com.dortetro.socplay.models.Method
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.models.User
import com.dortetro.socplay.models.UserAction
import com.dortetro.socplay.ui.adapters.UserActionBaseAdapter
import com.dortetro.socplay.ui.fragments.UserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import listeners.OnUserActionListener

/** Issue "jobs", part 2: sign in, register, update info, sign out and the user tab. */
@RunWith(RobolectricTestRunner::class)
class UserJobsTest {
    @After
    fun finishRequests() = Backend.settle() // no reply may reach the next test

    private val app get() = RuntimeEnvironment.getApplication()
    private val pass = "secret1"
    private fun str(id: Int) = app.getString(id)
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    private fun api() = RetrofitClient.getClient().create(UserApi::class.java)
    /**
     * The nanosecond clock makes each name new across tests and runs.
     */
    private fun newName() = "u" + System.nanoTime()

    /**
     * Registers through UserApi with the shared password; the reply is not checked, so a refused
     * name goes unnoticed here.
     */
    private fun register(name: String, fullname: String = "") {
        Backend.server
        api().register(Method.REGISTER.toString(), 0, name, pass, fullname, "", "", "", "", 1).execute()
    }

    /** Registers [name] on the server and stores the user as the app's login does. */
    private fun signIn(name: String, fullname: String = ""): User {
        register(name, fullname)
        return api().login(Method.LOGIN.toString(), 0, name, pass).execute().body()!!
            .also { it.saveUser(AdThrottle(app)) }
    }

    /**
     * Opens MainActivity and switches to the user tab by setting the bottom navigation's
     * selection, then idles the looper so the fragment switch completes; single() fails if more
     * than one fragment is attached.
     */
    private fun userTab(): Pair<MainActivity, View> {
        Backend.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Backend.settle() // the app cannot take home's reply once its tab is left
        main.navView.selectedItemId = R.id.nav_user
        shadowOf(Looper.getMainLooper()).idle()
        return main to (main.supportFragmentManager.fragments.single() as UserFragment).view!!
    }

    /** The login screen as the user tab's login button opens it. */
    private fun openLogin(): LoginActivity {
        val (main, tab) = userTab()
        tab.findViewById<View>(R.id.btn_login).performClick()
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun loginStoresUserAndWrongPasswordShowsToast() {
        val name = newName()
        register(name)
        val login = openLogin()
        login.edtUsername.setText(name)
        // Seven characters like the real password, so the two attempts differ only in the password
        // itself.
        login.edtPassword.setText("wrong12")
        login.btnLogin.performClick()
        Backend.await { toast() == str(R.string.username_or_password_not_correct) }
        // After a refusal no user is stored and the screen stays open.
        assertEquals(-1, User.getUserId(AdThrottle(app)))
        assertFalse(login.isFinishing)

        login.edtPassword.setText(pass)
        login.btnLogin.performClick()
        // The same screen then succeeds; finishing is the sign that the login came through.
        Backend.await { login.isFinishing }
        assertEquals(name, User(AdThrottle(app)).username)
    }

    @Test
    fun registerChecksFieldsAndRefusesTakenName() {
        val login = openLogin()
        login.btnCreateAccount.performClick()
        // Every RegisterActivity below is built from this one intent, the one the login screen's
        // create button fired.
        val intent = shadowOf(login).nextStartedActivity
        val name = newName()
        fun attempt(): RegisterActivity {
            val reg = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
            reg.edtUsername.setText(name)
            reg.edtPassword.setText(pass)
            reg.edtConfirmPassword.setText(pass)
            reg.btnRegister.performClick()
            return reg
        }
        // With every field empty, the form answers during the click with a literal message rather
        // than a string resource, so no wait is needed.
        val empty = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        empty.btnRegister.performClick()
        assertEquals("Vui lòng nhập tên đăng nhập", toast())

        val first = attempt()
        Backend.await { first.isFinishing }
        assertEquals(str(R.string.register_success), toast())

        // The same name a second time is refused by the server and the screen stays open.
        val taken = attempt()
        Backend.await { toast() == str(R.string.register_not_success) }
        assertFalse(taken.isFinishing)
    }

    @Test
    fun updateInfoWithAndWithoutPasswordChange() {
        val name = newName()
        signIn(name)
        val (main, tab) = userTab()
        tab.findViewById<View>(R.id.btn_update_info).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // Each call builds a fresh UpdateInfoActivity from the intent the tab's update button
        // fired.
        fun open() = Robolectric.buildActivity(UpdateInfoActivity::class.java, intent).setup().get()

        val plain = open()
        // Only the full name changes; the activity finishing and the stored user showing the new
        // name prove the save.
        plain.findViewById<EditText>(R.id.edt_full_name).setText("Ann Lee")
        plain.findViewById<View>(R.id.btn_update).performClick()
        Backend.await { plain.isFinishing }
        assertEquals("Ann Lee", User(AdThrottle(app)).fullname)

        val withPass = open()
        withPass.findViewById<View>(R.id.chk_change_password).performClick()
        assertEquals(View.VISIBLE, withPass.findViewById<View>(R.id.layout_change_password).visibility)
        withPass.findViewById<EditText>(R.id.edt_old_password).setText(pass)
        withPass.findViewById<EditText>(R.id.edt_password).setText("secret22")
        val confirm = withPass.findViewById<EditText>(R.id.edt_confirm_password)
        val update = withPass.findViewById<View>(R.id.btn_update)
        // A three-letter confirmation against the eight-letter new password gets the literal
        // message, so that check runs before the mismatch check, which a full-length wrong
        // confirmation then triggers.
        confirm.setText("abc")
        update.performClick()
        assertEquals("Mật khẩu quá ngắn. Mật khẩu có độ dài từ 6 đến 15 ký tự", toast())
        confirm.setText("secret23")
        update.performClick()
        assertEquals(str(R.string.password_not_correct), toast())
        confirm.setText("secret22")
        update.performClick()
        Backend.await { withPass.isFinishing }
        // The name from the first update survives the second save, and the server accepts the new
        // password at login.
        assertEquals("Ann Lee", User(AdThrottle(app)).fullname)
        assertNotNull(api().login(Method.LOGIN.toString(), 0, name, "secret22").execute().body())
    }

    @Test
    fun logoutFromUserTab() {
        signIn(newName())
        val (_, tab) = userTab()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.layout_user_info).visibility)
        // Checked with no wait: logging out clears the stored id and swaps the layouts during the
        // click itself.
        tab.findViewById<View>(R.id.img_logout).performClick()
        assertEquals(-1, User.getUserId(AdThrottle(app)))
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.layout_login).visibility)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.layout_user_info).visibility)
    }

    @Test
    fun userTabShowsProfileAndPagesHistory() {
        // Twenty likes by this user, on posts 1 to 20, give the history twenty rows to page
        // through.
        val user = signIn(newName(), "Bea Tran")
        val likes = RetrofitClient.getClient().create(PostActionApi::class.java)
        for (post in 1..20) PostActionApi.Helper.likePost(likes, user.id, post).execute()

        val (_, tab) = userTab()
        // The view with id tv_username shows the full name given at registration, not the account
        // name.
        assertEquals("Bea Tran", tab.findViewById<TextView>(R.id.tv_username).text.toString())
        val rv = tab.findViewById<RecyclerView>(R.id.rv_user_action)
        Backend.await { rv.adapter != null }
        // The first page holds 15 of the 20 likes; the other 5 arrive only after the scroll below.
        assertEquals(15, rv.adapter!!.itemCount)
        // Without this layout pass, row 0 has no view holder.
        shadowOf(Looper.getMainLooper()).idle()
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(str(R.string.msg_user_like_post), row.findViewById<TextView>(R.id.tv_message).text.toString())

        val scroll = tab.findViewById<NestedScrollView>(R.id.layout_scrollview)
        // The child's bottom minus the viewport height is the furthest scroll offset, so the view
        // rests at the end of the list; after that the count must reach 20.
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        // A device reports the scroll at its next drawn frame; Robolectric draws none.
        ReflectionHelpers.callInstanceMethod<Unit>(scroll.viewTreeObserver, "dispatchOnScrollChanged")
        Backend.await { rv.adapter!!.itemCount == 20 }
    }

    @Test
    fun aHistoryRowReboundToAnActionWithoutAPostShowsTheDefaultAvatarAndOpensNothing() {
        // The adapter is fed by hand here, with no history list from the server; only the avatar
        // address points at the test server.
        val post = Post(1, 1, "p", "", "", false, 0, 0, 0, false, Idol(1, "n", "nick", Backend.server.baseUrl() + "../img/a.png", "", ""))
        val rv = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }
        // Row 0 is a like with a post; row 1 is a comment whose post is null.
        val adapter = UserActionBaseAdapter(app, listOf(UserAction(1, 1, UserAction.ACTION_LIKE, post, 0),
            UserAction(2, 1, UserAction.ACTION_COMMENT, null, 0)), rv)
        val opened = mutableListOf<Post>()
        adapter.onUserActionListener = object : OnUserActionListener {
            override fun onDetailPost(post: Post) { opened += post }
            override fun onLoadMoreUserAction(currentIndex: Int, currentLength: Int) {}
        }
        // One holder serves both rows, so binding row 1 must overwrite whatever binding row 0 set.
        val row = adapter.onCreateViewHolder(rv, adapter.getItemViewType(0)) as UserActionBaseAdapter.UserActionViewHolder
        adapter.onBindViewHolder(row, 0)
        row.cvItemUserAction.performClick()
        assertEquals(listOf(post), opened)
        adapter.onBindViewHolder(row, 1)
        row.cvItemUserAction.performClick()
        // A row without a post opens nothing, and its avatar comes from the R.drawable.avatar
        // resource.
        assertEquals(listOf(post), opened)
        assertEquals(R.drawable.avatar, shadowOf(row.imgAvatar.drawable).createdFromResId)
    }
}
