/*
 * Lets a scan profile carry a settable flag that forces continuous scanning.
 */
package cz.obranix.embedded.ricoh.core

interface RicohContinuousCopyScanProfile {
    var forceContinuous : Boolean
}
