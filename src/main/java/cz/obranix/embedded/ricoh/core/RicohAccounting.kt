/*
 * Accounting subclass whose default format is always 1.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.session.Accounting

class RicohAccounting : Accounting() {
    override fun getDefaultFormat(): Int = 1
}
