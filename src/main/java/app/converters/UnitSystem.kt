package app.converters

/**
 * Variations on a unit system.
 */
enum class UnitSystem {
    /**
     * i.e. meters.
     */
    METRIC,

    /**
     * i.e. miles.
     */
    IMPERIAL_US;

    companion object {
        /**
         * Null or any value other than "0" or "1" falls back to METRIC.
         */
        fun fromPrefsValue(prefsValue: String?): UnitSystem =
            if (prefsValue == "0") {
                METRIC
            } else if (prefsValue == "1") {
                IMPERIAL_US
            } else {
                METRIC
            }
    }
}
