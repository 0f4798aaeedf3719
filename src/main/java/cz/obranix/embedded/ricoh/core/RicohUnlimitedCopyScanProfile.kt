/*
 * Requires implementers to expose a readable and writable copy count.
 */
package cz.obranix.embedded.ricoh.core

interface RicohUnlimitedCopyScanProfile {

    var numCopies : Int
}
