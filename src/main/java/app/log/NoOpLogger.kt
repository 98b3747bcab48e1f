/*
 * Runs at NONE, and print discards anything that still reaches it.
 */
package app.log

class NoOpLogger: Logger(LogLevel.NONE) {
  override fun print(level: LogLevel, msg: String) {
    // Does nothing
  }
}
