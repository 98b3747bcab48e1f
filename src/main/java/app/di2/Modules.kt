package app.di2

import app.module.dsl.b_2

/**
 * Built eagerly when this file loads; the two lazy modules below are empty.
 */
val singletonModule = b_2.b { CoreDefinitions }

val viewModelModule by lazy { b_2.b { } }

val repositoryModule by lazy { b_2.b { } }
