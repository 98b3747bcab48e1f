/*
 * Round-trips a QR code: QrCodeGenerator draws user id 42 into a 200 by 200 bitmap, and ZXing's
 * QRCodeReader decodes the pixels back to the expected text.
 */
package app.ui

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrCodeGeneratorTest {
    @Test
    fun qrBitmapReadsBackAsTheUserAddress() {
        val bitmap = runBlocking { QrCodeGenerator(QRCodeWriter()).generateQrBitmap(42, 200) }!!
        val pixels = IntArray(200 * 200)
        // Copies the whole bitmap as ARGB ints with stride 200, the layout RGBLuminanceSource
        // reads; HybridBinarizer then thresholds it for the reader.
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(200, 200, pixels)))
        assertEquals("u42@app.example", QRCodeReader().decode(image).text)
    }
}
