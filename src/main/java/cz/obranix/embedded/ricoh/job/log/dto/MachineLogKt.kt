/*
 * Declares a top-level string constant, exposed to Java through the class name MachineLogKt.
 */
@file:JvmName("MachineLogKt")

package cz.obranix.embedded.ricoh.job.log.dto

const val FAX_TRANSFER = "fax.transfer"
