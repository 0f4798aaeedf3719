/*
 * Milliseconds that loginUser waits for the device login to finish before going idle.
 */
@file:JvmName("RicohAuthenticationKt")

package cz.obranix.embedded.ricoh.core

const val DEVICE_LOGIN_TIMEOUT = 10000L
