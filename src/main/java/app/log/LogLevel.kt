/*
 * Levels ascend by ordinal; Logger prints at or above the configured one.
 */
package app.log

enum class LogLevel {
    DEBUG,

    INFO,

    WARNING,

    ERROR,

    NONE;
}
