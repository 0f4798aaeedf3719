package cz.obranix.embedded.core.device

data class PlatformInfo(val platform: NamedVersion,
                        val browser: NamedVersion? = null,
                        val screen: ScreenInfo? = null,
                        val extras: JavaExtras? = null) {
    /**
     * Declared in the body, so copy(), equals, hashCode and toString ignore it.
     */
    val version = 2 // this is version of platform info format
}
