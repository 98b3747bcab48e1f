/*
 * Provides a ToastHelper, which takes no constructor arguments.
 */
package app.di2

import app.ui.ToastHelper
import org.koin.core.definition.Definition

val toastHelperFactory: Definition<ToastHelper> = { params -> ToastHelper() }
