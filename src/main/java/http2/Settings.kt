package http2

/** Peer configuration. */
class Settings {

    /** Bitfield of which flags that values contains. */
    private var presentFlags = 0
    private val values = IntArray(COUNT)

    fun valueAt(id: Int): Int = values[id]

    fun headerTableSize(): Int {
        // 0x2 is 1 shl HEADER_TABLE_SIZE; -1 means the peer sent no value.
        return if (presentFlags and 0x2 == 0x2) values[HEADER_TABLE_SIZE] else -1
    }

    fun windowSize(): Int {
        // 0x80 is 1 shl INITIAL_WINDOW_SIZE (7); unset falls back to 65535.
        return if (presentFlags and 0x80 == 0x80) values[INITIAL_WINDOW_SIZE] else 65535
    }

    fun maxConcurrentStreams(): Int {
        return if (presentFlags and 0x10 == 0x10) values[MAX_CONCURRENT_STREAMS] else Int.MAX_VALUE
    }

    fun maxFrameSize(defaultValue: Int): Int {
        return if (presentFlags and 0x20 == 0x20) values[MAX_FRAME_SIZE] else defaultValue
    }

    fun isSet(id: Int): Boolean =
            (presentFlags and (1 shl id)) != 0

    /**
     * Only ids set in other overwrite this one; all other values and flags are kept.
     */
    fun merge(other: Settings) {
        for (i in 0 until COUNT) {
            if (other.isSet(i)) {
                set(i, other.valueAt(i))
            }
        }
    }

    operator fun set(id: Int, value: Int): Settings {
        // Ids outside 0 until COUNT are ignored silently, but this is still returned for chaining.
        if (0 <= id && id < values.size) {
            presentFlags = presentFlags or (1 shl id)
            values[id] = value
        }
        return this
    }

    fun size(): Int {
        // Counts set ids, not distinct values.
        return Integer.bitCount(presentFlags)
    }


    companion object {

        /** Count of settings used in this version. */
        const val COUNT = 10

        /** The size of the headers table. */
        const val HEADER_TABLE_SIZE = 1

        /** Max concurrent streams. */
        const val MAX_CONCURRENT_STREAMS = 4

        /** Max frame size, in bytes. */
        const val MAX_FRAME_SIZE = 5

        /** Window size in bytes. */
        const val INITIAL_WINDOW_SIZE = 7
    }
}
