package koin.android

import android.util.Log
import app.log.b_2
import app.log.c_2

class KoinAndroidLogger(level: b_2) : c_2(level) {
  public override fun b(level: b_2, msg: String) {
    // Levels not listed here fall through to Log.e, so no message is dropped.
    when (level) {
      b_2.DEBUG -> Log.d("[Koin]", msg)
      b_2.INFO -> Log.i("[Koin]", msg)
      b_2.WARNING -> Log.w("[Koin]", msg)
      b_2.ERROR -> Log.e("[Koin]", msg)
      else -> Log.e("[Koin]", msg)
    }
  }
}
