/*
 * Tests InputValidator's text rules, its big-endian number readers and its SEI caption parser. The
 * text cases go through check, which compares each result's message and success flag. The number
 * cases read buffers made by buf. The SEI case feeds one message list to two recording tracks.
 */
package app.validation

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.extractor.TrackOutput
import com.google.android.exoplayer2.upstream.DataReader
import com.google.android.exoplayer2.util.ParsableByteArray
import com.dortetro.socplay.models.ResultMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class InputValidatorTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    /** Each input against the message the validator gives it ("Pass" when every rule holds). */
    private fun check(validate: (String) -> ResultMessage, vararg cases: Pair<String, String>) {
        for ((input, message) in cases) {
            // The input doubles as the assertion message, so a failure names the case that broke.
            val r = validate(input)
            assertEquals(input, message, r.message)
            // success must be 1 exactly when the message is Pass, and 0 otherwise.
            assertEquals(input, if (message == "Pass") 1 else 0, r.success)
        }
    }

    @Test
    fun usernameRulesInOrder() {
        // The rules apply in order (empty, whitespace, special characters, under 3, over 30), and
        // the first one that fails gives the message. So ab fails on length, while ab1 and thirty
        // a's pass at the two limits.
        check({ InputValidator.validateUsername(ctx, it) },
            "" to "Vui lòng nhập tên đăng nhập",
            "a " to "Tên đăng nhập không được chứa khoảng trắng", // also short and "special": space wins
            "a$" to "Tên đăng nhập không được chứa ký tự đặc biệt", // also short
            "ab" to "Tên đăng nhập quá ngắn. Tên đăng nhập có độ dài từ 3 đến 30 ký tự",
            "a".repeat(31) to "Tên đăng nhập quá dài. Tên đăng nhập có độ dài từ 3 đến 30 ký tự",
            "ab1" to "Pass", "a".repeat(30) to "Pass")
    }

    @Test
    fun passwordRulesInOrder() {
        // The order is empty, whitespace, under 6, over 15. Special characters are allowed, as the
        // passing a$-cd! shows, and both fifteen a's and a six-character input pass.
        check({ InputValidator.validatePassword(ctx, it) },
            "" to "Vui lòng nhập mật khẩu",
            "a b" to "Mật khẩu không được chứa khoảng trắng", // also short
            "abcde" to "Mật khẩu quá ngắn. Mật khẩu có độ dài từ 6 đến 15 ký tự",
            "a".repeat(16) to "Mật khẩu quá dài. Mật khẩu có độ dài từ 6 đến 15 ký tự",
            "a$-cd!" to "Pass", "a".repeat(15) to "Pass")
    }

    @Test
    fun emailAndPhoneRulesInOrder() {
        // Input without an @ fails the address pattern.
        check({ InputValidator.validateEmail(ctx, it) },
            "user.example.com" to "Địa chỉ email không chính xác",
            // The address pattern admits no space, so its own message is never reached.
            "us er@example.com" to "Địa chỉ email không chính xác",
            "user@example.com" to "Pass")
        // Letters fail the number pattern, while digits with spaces get the whitespace message.
        check({ InputValidator.validatePhone(ctx, it) },
            "abc" to "Số điện thoại không chính xác",
            "0912 345 678" to "Số điện thoại không được chứa khoảng trắng",
            "0912345678" to "Pass")
    }

    /**
     * Builds a buffer from ints, each cut to its low byte, so 0xFF becomes byte -1.
     */
    private fun buf(vararg b: Int) = ByteBuffer.wrap(ByteArray(b.size) { b[it].toByte() })

    @Test
    fun fixedPointAndUnsignedReads() {
        // Fixed 2.30 is the signed 32-bit value divided by 2^30. 0x40000000 is 2^30, which gives
        // 1.0.
        assertEquals(1.0, InputValidator.readFixed230(buf(0x40, 0, 0, 0)), 0.0)
        // Read as signed, 0xC0000000 is -2^30, which gives -1.0.
        assertEquals(-1.0, InputValidator.readFixed230(buf(0xC0, 0, 0, 0)), 0.0)
        // 0x10000000 is 2^28, a quarter of 2^30.
        assertEquals(0.25, InputValidator.readFixed230(buf(0x10, 0, 0, 0)), 0.0)
        // Fixed 16.16 is the signed value divided by 65536. 0x00018000 is 98304, which gives 1.5.
        assertEquals(1.5, InputValidator.readFixed1616(buf(0, 1, 0x80, 0)), 0.0)
        // Read as signed, 0xFFFF8000 is -32768, which gives -0.5.
        assertEquals(-0.5, InputValidator.readFixed1616(buf(0xFF, 0xFF, 0x80, 0)), 0.0)
        // Read unsigned, four 0xFF bytes give 2^32 - 1 rather than -1.
        assertEquals(4294967295L, InputValidator.readUInt32(buf(0xFF, 0xFF, 0xFF, 0xFF)))
        // Big-endian: 1 * 256 + 2 = 258.
        assertEquals(258L, InputValidator.readUInt32(buf(0, 0, 1, 2)))
        // Big-endian over eight bytes: 1 in the upper word and 2 in the lower give 0x1_0000_0002.
        assertEquals(0x1_0000_0002L, InputValidator.readUInt64(buf(0, 0, 0, 1, 0, 0, 0, 2)))
        // The largest value a Long can hold is still accepted.
        assertEquals(0x7FFF_FFFF_FFFF_FFFFL, InputValidator.readUInt64(buf(0x7F, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF)))
        // With the top bit set the value does not fit a signed Long, so the read throws.
        assertThrows(RuntimeException::class.java) { InputValidator.readUInt64(buf(0x80, 0, 0, 0, 0, 0, 0, 0)) }
    }

    /** Records what the SEI reader hands a caption track. */
    class Track : TrackOutput {
        /**
         * One byte array per sampleData call, in call order.
         */
        val samples = ArrayList<ByteArray>()
        /**
         * One [timeUs, flags, size, offset] list per sampleMetadata call.
         */
        val meta = ArrayList<List<Long>>()
        override fun format(format: Format) {}
        /**
         * Throws, so the test fails if the parser reads through a DataReader instead of the byte
         * array.
         */
        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int =
            throw UnsupportedOperationException()
        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
            // Copies exactly length bytes out of data, which advances its read position.
            samples.add(ByteArray(length).also { data.readBytes(it, 0, length) })
        }
        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
            meta.add(listOf(timeUs, flags.toLong(), size.toLong(), offset.toLong()))
        }
    }

    @Test
    fun seiCaptionPayloadReachesEveryOutputAndMalformedSizeIsSkipped() {
        // The caption bytes each output must receive unchanged.
        val cc = intArrayOf(0xFC, 0x94, 0x20, 0xFC, 0x41, 0x42)
        // country 181, provider 49 (ATSC), "GA94", user data type 3, cc_data: 0x40|2 entries, em_data
        val caption = intArrayOf(181, 0, 49, 0x47, 0x41, 0x39, 0x34, 3, 0x42, 0xFF) + cc
        // An unknown payload type 5 (skipped whole), the caption (type 4), then a caption whose
        // size byte claims more than remains.
        val sei = intArrayOf(5, 2, 0x47, 0x41) + intArrayOf(4, caption.size) + caption + intArrayOf(4, 0x7F) + caption
        // Two outputs check that the caption sample reaches each of them.
        val outputs = listOf(Track(), Track())
        // 1234 is the time every metadata entry must carry.
        InputValidator.parseSeiMessages(1234L, ParsableByteArray(ByteArray(sei.size) { sei[it].toByte() }), outputs.toTypedArray<TrackOutput>())
        for (t in outputs) {
            // The last message claims 0x7F = 127 bytes when only caption.size = 16 remain, so it
            // is skipped and each output gets exactly one sample.
            assertEquals(1, t.samples.size)
            assertArrayEquals(ByteArray(cc.size) { cc[it].toByte() }, t.samples[0])
            // The entry holds time 1234, flags 1, size 6 (the length of cc) and offset 0.
            assertEquals(listOf(listOf(1234L, 1L, 6L, 0L)), t.meta)
        }
    }
}
