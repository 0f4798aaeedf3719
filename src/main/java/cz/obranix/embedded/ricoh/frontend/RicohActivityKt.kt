@file:JvmName("RicohActivityKt")

package cz.obranix.embedded.ricoh.frontend

/**
 * Helps to determine whether default launcher was triggered in special case 
 * (devices where the default launcher needs to be triggered twice)
 */
internal const val LAUNCHER_HAS_NO_DEFECT = 0  //launcher works; no second trigger needed

// ----------------------------------------------------------
internal const val LAUNCHER_NEVER_TRIGGERED = 2   //needs two triggers

// ----------------------------------------------------------
internal const val LAUNCHER_TRIGGERED_FIRST_TIME = 1   //counter is lowered on every trigger
