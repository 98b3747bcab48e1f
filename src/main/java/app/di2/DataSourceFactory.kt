package app.di2

import app.ui.QrCodeGenerator
import ic.b_2
import org.koin.core.definition.Definition

/**
 * Builds a new b_2 here instead of resolving one from Koin.
 */
val qrCodeGeneratorFactory: Definition<QrCodeGenerator> = { params -> QrCodeGenerator(b_2()) }
