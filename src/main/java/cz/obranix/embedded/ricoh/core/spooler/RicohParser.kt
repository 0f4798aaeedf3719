/*
 * Adds device-specific PJL header handling to PjlParser: copies come from QTY or COPIES, the owner
 * login from three user-name variables, and the color mode from DATAMODE or RENDERMODE. Each
 * lookup goes through the private parseHeader, which records its id in pjlParsed, so only the
 * first matching command for each id counts. After the base header pass, a default owner and job
 * name are filled in unless unauthorized jobs are to be rejected.
 */
package cz.obranix.embedded.ricoh.core.spooler

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.spooler.PjlParser
import cz.obranix.embedded.ricoh.core.RicohPropManager

class RicohParser : PjlParser() {

    /**
     * Returns the first candidate, in array order, that the inherited matcher accepts at the
     * current position, or null if none match.
     */
    private fun isToken(tokens: Array<String>) : String? {
        for(token in tokens) {
            if (isToken(token.toByteArray())) return token
        }
        return null
    }

    override fun parseCopies() : Boolean {

        val tokens = arrayOf("QTY", "COPIES")

        // The id is already marked parsed when toInt fails, so any later copies command is skipped
        // as well.
        val intt = parseHeader(ID_COPIES, tokens)
        if (intt != null) {
            try {
                job.copies = intt.toInt()
                return true
            } catch (e: NumberFormatException) {
                log.debug("Number of copies is not a number $intt")
            }

        }
        return false
    }

    override fun parseSetCmd() : Boolean {

        // Each call sets at most one field: the user-name tokens are tried before the color
        // tokens, and the first match returns.
        if (super.parseSetCmd()) return true

        var id: Int

        id = ID_USERNAME
        val tokens = arrayOf(
            "AUTHENTICATIONUSERNAME",
            "USERID",
            "HOSTLOGINNAME"
        )
        var username = parseHeader(id, tokens)
        if (username != null) {
            job.ownerLogin = username
            return true
        }

        id = ID_COLOR
        val colorTokens = arrayOf(
            "DATAMODE",
            "RENDERMODE"
        )
        username = parseHeader(id, colorTokens)
        if (username != null) {
            // Any value besides COLOR and GRAYSCALE stores -1, yet the command still counts as
            // handled.
            var color = -1
            when (username) {
                "COLOR" -> color = 1
                "GRAYSCALE" -> color = 0

            }
            job.color = color
            return true
        }
        if (Logger.isVerbose()) {
            log.verbose("PJL parser ignoring an already processed or unknown 'SET " + tokenAsString() + "' command on line " + line)
        }

        return false
    }

    override fun parseHeader() {
        super.parseHeader()
        if (!RicohPropManager.instance.isRejectUnauthorizedJobs) {
            val owner = job.ownerLogin
            if (owner == null || owner.isEmpty()) {
                log.debug("job owner not found; setting *unauthenticated user")
                job.ownerLogin = "*unauthenticated"
            }
            val jobName = job.name
            if (jobName == null || jobName.isEmpty()) {
                log.debug("job name not found; setting unknown job name")
                job.name = "Anonymous job"
            }
        }
    }

    private fun parseHeader(idToken: Int, tokens : Array<String>) : String? {

        if (pjlParsed[idToken]) return null

        val token = isToken(tokens) ?: return null

        // Moves on to the value; an empty value returns null without marking the id, even though
        // the stream has already advanced.
        readNextToken()

        val param = tokenAsString()
       if (param.isNotEmpty()) {
            if (Logger.isDebug()) {
                log.debug("PJL token $token '$param' on line $line parsed")
            }
            pjlParsed[idToken] = true
            return param
        } else {
            return null
        }
    }


    companion object {
        // Reserves the next free PJL id for the color setting
        private val ID_COLOR = PjlParser.ID_PJL_END++
    }
}
