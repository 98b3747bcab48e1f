package app.ui

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import hh.b1_2
import ic.b_2
import kotlinx.coroutines.withContext

internal class QrCodeGenerator(private val qrCodeWriter: b_2) {
    suspend fun generateQrBitmap(userId: Int, size: Int): Bitmap? {
        val username = "u$userId@app.example"
        return withContext(b1_2.a()) {
            try {
                val bitMatrix = qrCodeWriter.b(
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
                null
            }
        }
    }
}
