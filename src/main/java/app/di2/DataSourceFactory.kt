package app.di2

import app.ui.QrCodeGenerator
import com.google.zxing.qrcode.QRCodeWriter
import org.koin.core.definition.Definition

/**
 * Builds a new QRCodeWriter here instead of resolving one from Koin.
 */
val qrCodeGeneratorFactory: Definition<QrCodeGenerator> = { params -> QrCodeGenerator(QRCodeWriter()) }
