/*
 * Delay and broadcast action for LogoutActivity's scheduled stop-button press.
 */
@file:JvmName("LogoutActivityKt")

package cz.obranix.embedded.ricoh.frontend

const val SEND_STOP_BUTTON_TIMEOUT: Long = 5000

const val PRESSED_STOP_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON"
