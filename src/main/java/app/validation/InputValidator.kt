/*
 * Groups unrelated helpers in one singleton: form validators returning a ResultMessage, caption
 * extraction from SEI payloads into ExoPlayer track outputs, unsigned and fixed-point number
 * readers over ByteBuffer, and a blocking wait on an h32 task. Each validator starts from a
 * passing result (success 1, "Pass") and returns at the first failed check with success 0 and a
 * message, so at most one problem is reported. parseSeiMessages walks the messages in a buffer and
 * hands qualifying payloads to parseCcData, which gives the same bytes to every output.
 */
package app.validation

import android.content.Context
import android.util.Patterns
import app.text.StringUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.extractor.TrackOutput
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.ParsableByteArray
import com.google.android.gms.internal.ads.b32
import com.google.android.gms.internal.ads.h32
import com.google.android.gms.internal.ads.l42
import com.google.android.gms.internal.ads.or2
import com.google.android.gms.internal.ads.pr2
import com.google.android.gms.internal.ads.qo0
import com.google.android.gms.internal.ads.zr0
import com.dortetro.socplay.models.ResultMessage
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

object InputValidator : zr0 {
    /**
     * Both values are built once when the object initializes and are exposed to Java as static
     * fields.
     */
    @JvmField
    val primaryAdsComponent: or2 = or2()

    @JvmField
    val secondaryAdsComponent: pr2 = pr2()

    /**
     * Checks run in order: empty, space, any character outside ASCII letters and digits, then
     * length 3 to 30 inclusive. Accented letters fail the character rule, and "a_" reports the
     * special-character message before the length one.
     */
    @JvmStatic
    fun validateUsername(context: Context, username: String): ResultMessage {
        val result = ResultMessage(1, "Pass", "")
        if (username.isEmpty()) {
            result.success = 0
            result.message = "Vui lòng nhập tên đăng nhập"
            return result
        }
        if (StringUtils.contains(username, " ")) {
            result.success = 0
            result.message = "Tên đăng nhập không được chứa khoảng trắng"
            return result
        }
        val pattern: Pattern = Pattern.compile("[^A-Za-z0-9]")
        val matcher: Matcher = pattern.matcher(username)
        val containsSpecialChars = matcher.find()
        if (containsSpecialChars) {
            result.success = 0
            result.message = "Tên đăng nhập không được chứa ký tự đặc biệt"
            return result
        }
        if (username.length < 3) {
            result.success = 0
            result.message = "Tên đăng nhập quá ngắn. Tên đăng nhập có độ dài từ 3 đến 30 ký tự"
            return result
        }
        if (username.length > 30) {
            result.success = 0
            result.message = "Tên đăng nhập quá dài. Tên đăng nhập có độ dài từ 3 đến 30 ký tự"
            return result
        }
        return result;
    }

    /**
     * matches() requires the entire string to fit Patterns.EMAIL_ADDRESS, so any text before or
     * after the address fails here, before the space check runs.
     */
    @JvmStatic
    fun validateEmail(context: Context, email: String): ResultMessage {
        val result = ResultMessage(1, "Pass", "")
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            result.success = 0
            result.message = "Địa chỉ email không chính xác"
            return result
        }
        if (StringUtils.contains(email, " ")) {
            result.success = 0
            result.message = "Email không được chứa khoảng trắng"
            return result
        }
        return result;
    }

    /**
     * Length limits are inclusive: 6 and 15 characters pass, 5 and 16 fail. The empty check runs
     * first, so an empty password gets that message rather than the too-short one.
     */
    @JvmStatic
    fun validatePassword(context: Context, password: String): ResultMessage {
        val result = ResultMessage(1, "Pass", "")
        if (password.isEmpty()) {
            result.success = 0
            result.message = "Vui lòng nhập mật khẩu"
            return result
        }
        if (StringUtils.contains(password, " ")) {
            result.success = 0
            result.message = "Mật khẩu không được chứa khoảng trắng"
            return result
        }
        if (password.length < 6) {
            result.success = 0
            result.message = "Mật khẩu quá ngắn. Mật khẩu có độ dài từ 6 đến 15 ký tự"
            return result
        }
        if (password.length > 15) {
            result.success = 0
            result.message = "Mật khẩu quá dài. Mật khẩu có độ dài từ 6 đến 15 ký tự"
            return result
        }
        return result;
    }

    /**
     * Follows the same order as validateEmail, with Patterns.PHONE as the whole-string pattern.
     */
    @JvmStatic
    fun validatePhone(context: Context, phone: String): ResultMessage {
        val result = ResultMessage(1, "Pass", "")
        if (Patterns.PHONE.matcher(phone).matches() == false) {
            result.success = 0
            result.message = "Số điện thoại không chính xác"
            return result
        }
        if (StringUtils.contains(phone, " ")) {
            result.success = 0
            result.message = "Số điện thoại không được chứa khoảng trắng"
            return result
        }
        return result;
    }

    @JvmStatic
    fun parseSeiMessages(
        presentationTimeUs: Long,
        seiBuffer: ParsableByteArray,
        outputs: Array<TrackOutput>
    ) {
        // Stops once limit minus position is 1 or less, so a lone trailing value is never read as a header.
        while (seiBuffer.limit() - seiBuffer.position > 1) {

            // SEI message header: payload type (varint)
            fun readVarInt(): Int {
                // Each 0xFF byte adds 255 and reading continues; the first other byte ends the
                // value, so FF 05 gives 260. -1 means the buffer ran out mid-value.
                var value = 0
                do {
                    if (seiBuffer.limit() - seiBuffer.position == 0) return -1
                    val byte = seiBuffer.readUnsignedByte()
                    value += byte
                } while (byte == 0xFF)
                return value
            }

            // A run of 0xFF bytes up to the limit yields -1 here; payloadSize then also reads -1
            // from the empty buffer, which sends control to the malformed branch.
            val payloadType = readVarInt()

            // SEI message header: payload size (varint)
            val payloadSize = readVarInt()

            // With a payloadSize of -1 this value is wrong, but the next branch replaces it with
            // limit.
            var payloadEnd = seiBuffer.position + payloadSize
            // If the size is missing or larger than the bytes left, payloadEnd jumps to limit,
            // which also ends the outer loop once the position moves there.
            if (payloadSize == -1 || payloadSize > seiBuffer.limit() - seiBuffer.position) {
                Log.w("CeaUtil", "Skipping remainder of malformed SEI NAL unit.")
                payloadEnd = seiBuffer.limit()
            } else if (payloadType == 4 && payloadSize >= 8) {
                val countryCode = seiBuffer.readUnsignedByte()
                val providerCode = seiBuffer.readUnsignedShort()
                var userIdentifier = 0
                if (providerCode == 49) {
                    userIdentifier = seiBuffer.readInt()
                }
                val userDataTypeCode = seiBuffer.readUnsignedByte()
                // For provider 47 no identifier is read and one further byte is skipped, giving a
                // 5-byte header.
                if (providerCode == 47) {
                    seiBuffer.skipBytes(1)
                }
                // Any other country, provider or type code leaves isCaption false, and the payload
                // is skipped without being read.
                var isCaption = countryCode == 181 &&
                        (providerCode == 49 || providerCode == 47) &&
                        userDataTypeCode == 3
                if (providerCode == 49) {
                    isCaption = isCaption and (userIdentifier == 1195456820)
                }
                if (isCaption) {
                    parseCcData(presentationTimeUs, seiBuffer, outputs)
                }
            }

            // Repositioning to payloadEnd after every message, whatever the branch consumed, keeps
            // the next header aligned.
            seiBuffer.setPosition(payloadEnd)
        }
    }

    @JvmStatic
    fun readFixed230(buffer: ByteBuffer): Double {
        // The bytes are combined by hand as big-endian, so the buffer's ByteOrder has no effect.
        // get throws BufferUnderflowException if fewer than 4 bytes remain.
        val bytes = ByteArray(4)
        buffer.get(bytes)
        // toInt sign-extends each byte, so the masks keep only its 8 bits; without them, 0x80 in a
        // low position would fill the higher bits with ones.
        val value = (
                ((bytes[0].toInt() shl 24) and -0x1000000) or
                        ((bytes[1].toInt() shl 16) and 0x00FF0000) or
                        ((bytes[2].toInt() shl 8) and 0x0000FF00) or
                        (bytes[3].toInt() and 0x000000FF)
                )
        // 1073741824 is 2^30, which leaves 2 signed integer bits and 30 fraction bits: 40 00 00 00
        // gives 1.0 and C0 00 00 00 gives -1.0.
        return (value.toDouble() / 1073741824.0)
    }

    @JvmStatic
    fun readFixed1616(buffer: ByteBuffer): Double {
        val bytes = ByteArray(4)
        buffer.get(bytes)
        val value = (
                ((bytes[0].toInt() shl 24) and -0x1000000) or
                        ((bytes[1].toInt() shl 16) and 0x00FF0000) or
                        ((bytes[2].toInt() shl 8) and 0x0000FF00) or
                        (bytes[3].toInt() and 0x000000FF)
                )
        // Dividing by 2^16 gives signed 16.16 fixed point: 00 01 80 00 is 98304, which yields 1.5.
        return (value.toDouble() / 65536)
    }

    @JvmStatic
    fun readUInt32(buffer: ByteBuffer): Long {
        // Unlike the fixed-point readers, getInt follows the buffer's byte order.
        val result = buffer.int.toLong()
        // Adding 2^32 maps negatives back into 0 to 4294967295, so -1 becomes 4294967295.
        return if (result < 0) result + 4294967296L else result
    }

    @JvmStatic
    fun readUInt64(buffer: ByteBuffer): Long {
        // A high word of 0x80000000 or more makes hi negative, and the throw happens before the
        // low word is read.
        val hi = readUInt32(buffer) shl 32
        if (hi < 0) throw RuntimeException("I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt")
        val lo = readUInt32(buffer)
        // lo is below 2^32, so adding it never carries into hi's bits.
        return hi + lo
    }

    @JvmStatic
    fun parseCcData(
        presentationTimeUs: Long,
        seiBuffer: ParsableByteArray,
        outputs: Array<TrackOutput>
    ) {
        // Bit 0x40 gates processing and the low 5 bits give a count from 0 to 31; when the bit is
        // clear, only this byte has been consumed.
        val byte1 = seiBuffer.readUnsignedByte()
        val processCcData = byte1 and 0x40 != 0
        if (processCcData == false) return
        val ccCount = byte1 and 0x1F
        seiBuffer.skipBytes(1)
        // Each entry is 3 bytes, so a count of 2 sends 6 bytes to each output.
        val sampleBytes = ccCount * 3
        // This is captured once and passed to setPosition for each output, so every output starts from the
        // same offset.
        val sampleStartPosition = seiBuffer.position
        for (output in outputs) {
            seiBuffer.setPosition(sampleStartPosition)
            output.sampleData(
                seiBuffer, sampleBytes
            )
            // With an unset time (C.TIME_UNSET), sampleData still runs but sampleMetadata is skipped.
            if (presentationTimeUs != C.TIME_UNSET) {
                output.sampleMetadata(
                    presentationTimeUs,
                    1,
                    sampleBytes,
                    0,
                    null
                )
            }
        }
    }

    /**
     * Casts the argument to qo0 and calls c(); a null or differently typed argument makes the cast
     * throw.
     */
    override fun d(o: Any?) {
        (o as qo0).c()
    }

    /**
     * Creates an h32 task from the arguments and waits up to 50000 ms (50 s) in task.d.poll for a
     * result.
     */
    @JvmStatic
    fun awaitResponse(context: Context?, actionId: Int, service: String?, paramString: String?, callback: b32?): l42 {
        val task = h32(context, actionId, service, paramString, callback)
        var response: l42? = null
        try {
            response = task.d.poll(50000, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            // On interruption, task.b is called with code 2009 and the exception.
            task.b(2009, task.g, e)
        }
        // Code 3004 is sent after every wait, whether it ended with a response, a timeout or an
        // interruption.
        task.b(3004, task.g, null)
        if (response != null) {
            // The shared b32.e changes only when a response arrived: 3 if its n is 7, otherwise 2.
            if (response.n == 7) {
                b32.e = 3
            } else {
                b32.e = 2
            }
        }
        // A timeout or interruption yields a new l42(1, 1, null), so callers never receive null.
        return response ?: l42(1, 1, null)
    }
}
