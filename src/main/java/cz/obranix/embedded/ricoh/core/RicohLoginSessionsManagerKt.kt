/*
 * Shared login-name constants; the JvmName gives Java callers the RicohLoginSessionsManagerKt
 * class.
 */
@file:JvmName("RicohLoginSessionsManagerKt")

package cz.obranix.embedded.ricoh.core

const val APP_USER_LOGIN_NAME = "MyQUser"

const val APP_USER_PASSWORD = "<APP_USER_PASSWORD>"
const val PRINTER_LOGIN_NAME = "MyQPrint"
const val INTERNAL_USER_LOGIN_ID = "MyQInternalUserLoginId"
