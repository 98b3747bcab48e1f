/*
 * Renders a QR code for an address built from the user id into a square ARGB bitmap. The ZXing
 * writer encodes the text into a bit matrix, which is then copied into the bitmap one pixel at a
 * time through pixelColor.
 */
package app.ui

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QrCodeGenerator(private val qrCodeWriter: QRCodeWriter) {
    suspend fun generateQrBitmap(userId: Int, size: Int): Bitmap? {
        val username = "u$userId@app.example"
        // Encoding and the per-pixel loop run on the Default dispatcher, off the caller's thread.
        return withContext(Dispatchers.Default) {
            try {
                val bitMatrix = qrCodeWriter.encode(
                    username, BarcodeFormat.QR_CODE,
                    size, size
                )
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                for (x in 0 until size) {
                    for (y in 0 until size) {
                        bitmap.setPixel(x, y, bitMatrix.pixelColor(x, y))
                    }
                }
                bitmap
            } catch (e: WriterException) {
                // An encoding failure returns null instead of a bitmap.
                null
            }
        }
    }
}
