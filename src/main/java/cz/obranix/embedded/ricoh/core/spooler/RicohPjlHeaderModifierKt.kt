/*
 * Base 36 writes numbers with digits and lowercase letters, so 1000 becomes rs.
 */
package cz.obranix.embedded.ricoh.core.spooler

const val RADIX = 36
