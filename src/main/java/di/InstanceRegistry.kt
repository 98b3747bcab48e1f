package di

import wi.a_2

class InstanceRegistry(private val _koin: a_2) {

    /**
     * Each instance is held as Any under a String key.
     */
    private val instances = HashMap<String, Any>()
}
