/*
 * Bit flags for custom options; MASK 7 covers all three bits.
 */
package cz.obranix.embedded.core.net.dto

const val MASK = 7
const val NONE = 0 // 000
const val EDU = 1 shl 1 // 010
const val PJA = 1 shl 0 // 001
const val BJC = 1 shl 2 // 100
