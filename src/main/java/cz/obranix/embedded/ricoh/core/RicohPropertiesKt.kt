/*
 * Job accounting mode codes and default finish delays used by RicohProperties; STANDARD, 0, is the
 * default mode.
 */
@file:JvmName("RicohPropertiesKt")

package cz.obranix.embedded.ricoh.core

const val JOB_ACCOUNTING_STANDARD = 0
const val JOB_ACCOUNTING_ADVANCED = 1
const val JOB_ACCOUNTING_BASIC = 2

const val DEVICE_IDLE_FINISH_DELAY = 40_000L
const val PAGE_PROCESSED_FINISH_DELAY = 30_000L
