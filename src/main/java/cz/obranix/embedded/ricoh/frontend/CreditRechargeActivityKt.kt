/*
 * Intent extra keys that CreditRechargeActivity reads in its onResume.
 */
package cz.obranix.embedded.ricoh.frontend

const val MENU_ACTION = "MENU_ACTION"

const val REQUIRED_RESOURCES = "REQUIRED_RESOURCES"
