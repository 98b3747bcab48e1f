/*
 * Forwards messages handed to print to Android logcat under the tag "[Koin]", picking the Log call
 * that matches the level; any other level is logged as an error.
 */
package koin.android

import android.util.Log
import app.log.LogLevel
import app.log.Logger

class KoinAndroidLogger(level: LogLevel) : Logger(level) {
  public override fun print(level: LogLevel, msg: String) {
    when (level) {
      LogLevel.DEBUG -> Log.d("[Koin]", msg)
      LogLevel.INFO -> Log.i("[Koin]", msg)
      LogLevel.WARNING -> Log.w("[Koin]", msg)
      LogLevel.ERROR -> Log.e("[Koin]", msg)
      else -> Log.e("[Koin]", msg)
    }
  }
}
