/*
 * Checks model rules without a server: Channel.processData and checkExists, Bundle and Parcel
 * round trips of each model, and saving a user through an AdThrottle. Round trips compare Gson's
 * JSON of the two objects, so every serialised field must come back equal without relying on
 * equals.
 */
package com.dortetro.socplay.models

import ads.AdThrottle
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {
    private val a = ChannelCategory(1, "A")
    private val b = ChannelCategory(2, "B")
    /**
     * A null category gives category id 0.
     */
    private fun channel(id: Int, category: ChannelCategory?) =
        Channel(id, category?.id ?: 0, "t$id", "d$id", "i$id", category, Channel.TYPE_CHANNEL)

    @Test
    fun processDataPutsAHeaderWhereTheCategoryChanges() {
        // Categories a, a, b, a give a header before 1, another before 3 where a turns to b, and a
        // third before 4 where it turns back, so H C C H C H C; a category met again gets a fresh
        // header.
        val out = Channel.processData(listOf(channel(1, a), channel(2, a), channel(3, b), channel(4, a)))
        val H = Channel.TYPE_HEADER
        val C = Channel.TYPE_CHANNEL
        assertEquals(listOf(H, C, C, H, C, H, C), out.map { it.type })
        assertEquals(listOf(1, 2, 3, 4), out.filter { it.type == C }.map { it.id })
        // Each header carries its category both as the object and as categoryId.
        assertEquals(listOf(1, 2, 1), out.filter { it.type == H }.map { it.channelCategory!!.id })
        assertEquals(listOf(1, 2, 1), out.filter { it.type == H }.map { it.categoryId })
    }

    @Test
    fun checkExistsNeedsTheSameIdAndCategory() {
        // The null entry must be skipped without a crash.
        val list = listOf(null, channel(5, null), channel(1, a))
        // A match needs the same id and the same category id; the category name is not compared.
        assertTrue(Channel.checkExists(list, channel(1, ChannelCategory(1, "other name"))))
        assertFalse(Channel.checkExists(list, channel(1, b)))
        assertFalse(Channel.checkExists(list, channel(2, a)))
        assertFalse(Channel.checkExists(list, channel(5, a))) // its stored twin has no category
    }

    private val gson = Gson()
    private fun assertSameFields(expected: Any, actual: Any) = assertEquals(gson.toJson(expected), gson.toJson(actual))

    /** A Bundle as it arrives in another activity: marshalled and read back. */
    private fun carried(bundle: Bundle): Bundle {
        // Writing into a parcel and reading back forces every value to be marshalled; the rewind
        // to 0 must come before the read, and recycle after it.
        val p = Parcel.obtain()
        p.writeBundle(bundle)
        p.setDataPosition(0)
        return p.readBundle(javaClass.classLoader)!!.also { p.recycle() }
    }

    private fun <T : Parcelable> parcelled(x: T, creator: Parcelable.Creator<T>): T {
        val p = Parcel.obtain()
        x.writeToParcel(p, 0)
        p.setDataPosition(0)
        return creator.createFromParcel(p).also { p.recycle() }
    }

    @Test
    fun bundleAndParcelRoundTrips() {
        val idol = Idol(3, "Name", "nick", "av", "info", "ban")
        // The time value is beyond Int range, so it must survive as a long.
        val post = Post(7, 3, "content", "thumb", "media", true, 1_700_000_000_123L, 5, 6, true, idol)
        val user = User(8, "user", "Full Name", "e@x.com", "0912", "banner", "avatar", false)
        val category = ChannelCategory(9, "Sport")

        assertSameFields(post, Post(carried(post.toBundle())))
        assertSameFields(idol, Idol(carried(idol.toBundle())))
        assertSameFields(user, User(carried(user.toBundle())))
        assertSameFields(category, ChannelCategory(carried(category.toBundle())))
        // A channel typed as a header checks that the type field travels too.
        val ch = Channel(4, 9, "t", "d", "i", category, Channel.TYPE_HEADER)
        assertSameFields(ch, Channel(carried(ch.toBundle())))

        assertSameFields(post, parcelled(post, Post.CREATOR))
        assertSameFields(idol, parcelled(idol, Idol.CREATOR))
        assertSameFields(user, parcelled(user, User.CREATOR))
        assertSameFields(category, parcelled(category, ChannelCategory.CREATOR))
    }

    @Test
    fun userIsSavedLoadedAndRemovedThroughThePreferences() {
        val prefs = AdThrottle(RuntimeEnvironment.getApplication())
        val user = User(8, "user", "Full Name", "e@x.com", "0912", "banner", "avatar", false)
        user.saveUser(prefs)
        // A second AdThrottle reads what the first wrote, so the user is kept in storage, not in
        // the instance.
        val fresh = AdThrottle(RuntimeEnvironment.getApplication())
        assertEquals(8, User.getUserId(fresh))
        assertSameFields(user, User(fresh))

        User.removeUser(prefs)
        assertEquals(-1, User.getUserId(fresh))
        // With nothing stored, User reads as id -1, empty strings and true for the last flag.
        assertSameFields(User(-1, "", "", "", "", "", "", true), User(AdThrottle(RuntimeEnvironment.getApplication())))
    }
}
