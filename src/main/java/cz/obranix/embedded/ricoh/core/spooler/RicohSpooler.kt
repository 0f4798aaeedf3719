/*
 * Plugs device-specific PJL rewriting and parsing into the shared Spooler: each call returns a new
 * modifier bound to the given user id, or a new parser.
 */
package cz.obranix.embedded.ricoh.core.spooler

import cz.obranix.embedded.core.spooler.LocalJob
import cz.obranix.embedded.core.spooler.Parser
import cz.obranix.embedded.core.spooler.PjlModifier
import cz.obranix.embedded.core.spooler.Spooler

class RicohSpooler : Spooler() {

    override fun getPjlModifier(userId: Int): PjlModifier {
        return RicohPjlHeaderModifier(userId)
    }

    override fun getPjlParser(job: LocalJob): Parser {
        return RicohParser()
    }
}
