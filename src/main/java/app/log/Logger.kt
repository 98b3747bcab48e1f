package app.log

abstract class Logger(private val level: LogLevel) {
  fun debug(msg: String) {
    log(LogLevel.DEBUG,msg)
  }

  fun error(msg: String) {
    log(LogLevel.ERROR,msg)
  }

  fun info(msg: String) {
    log(LogLevel.INFO,msg)
  }

  // A message is written when its level is at or above the configured level
  fun isEnabled(lvl: LogLevel): Boolean = lvl.ordinal.compareTo(level.ordinal) >= 0

  fun log(lvl: LogLevel, msg: String) {
    if (isEnabled(lvl)) print(lvl, msg)
  }

  /**
   * The message lambda runs only when the level is enabled, so disabled calls never build the
   * string.
   */
  fun logLazy(lvl: LogLevel, msg: () -> String) {
    if (isEnabled(lvl)) print(lvl, msg())
  }

  abstract fun print(level: LogLevel, msg: String)

  fun warning(msg: String) {
    log(LogLevel.WARNING,msg)
  }
}
