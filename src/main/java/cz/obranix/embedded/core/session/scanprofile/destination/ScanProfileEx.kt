/*
 * Returns the first static destination field in the profile that can be browsed, or null if there
 * is none.
 */
package cz.obranix.embedded.core.session.scanprofile.destination

import cz.obranix.embedded.core.session.ScanProfile

fun ScanProfile.getBrowsableDestination(): StaticDestination? {
    return destinationFields
        .filterIsInstance<StaticDestination>()
        .firstOrNull { it.isBrowsable }
}
