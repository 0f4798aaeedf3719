/*
 * Loads EduPack account trees from the server into a TreeEntityManager and keeps a student
 * selection. initManager fetches all accounts on the session's IO context, stores them as
 * rootContent, then runs the base initialisation. reinitManager picks either all accounts or only
 * the current user's, then clears parents. Callers fill students and costCenters; studentsSelected
 * packs them into eduPackData.
 */
package cz.obranix.embedded.core.edupack

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.TreeEntityManager
import cz.obranix.embedded.core.net.dto.edupack.Account
import cz.obranix.embedded.core.net.dto.edupack.AccountList
import cz.obranix.embedded.core.net.http.HttpException
import cz.obranix.embedded.core.net.serverlink.ServerApi
import cz.obranix.embedded.core.session.KLoginSession

class EduPackClassManager(session: KLoginSession) :
    TreeEntityManager<Account, AccountList>(session) {

    var students: Array<Int?>? = null

    var costCenters: Array<Int?>? = null

    var eduPackData: EduPackData? = null

    fun clearStudentsSelection() {
        this.students = null
        this.costCenters = null
        this.eduPackData = null
        Logger.debug("EduPackData cleared")
    }

    @Throws(HttpException::class)
    override suspend fun initManager() {
        return session.withIO {
            try {
                rootContent = ServerApi.getInstance().getEduPackAllAccounts()
            } catch (e: HttpException) {
                Logger.error("Failed to get EduPack accounts", e)
                // Rethrown after logging, so super.initManager is skipped and rootContent keeps
                // its previous value.
                throw e
            }
            super.initManager()
        }
    }

    suspend fun reinitManager(allClasses: Boolean) {
        Logger.debug("Reinitializing EduPackClassManager with allClasses=$allClasses")
        if (allClasses) {
            initManager()
        } else {
            // Only the current user's classes are loaded here
            session.withIO {
                try {
                    rootContent = ServerApi.getInstance().getEduPackMyAccounts()
                } catch (e: HttpException) {
                    Logger.error("Failed to get EduPack accounts", e)
                    throw e
                }
                super.initManager()
            }
        }
        // Runs after either branch; a failed fetch throws before reaching it.
        parents.clear()
    }

    fun studentsSelected() {
        // externalId stays null; the arrays are stored by reference.
        this.eduPackData = EduPackData(null, students, costCenters)
        Logger.debug("EduPackData set: $eduPackData")
    }

    override fun getName(item: Account?): String {
        // A null item yields the literal text "null".
        return item?.name ?: "null"
    }

    override fun getSize(container: AccountList): Int {
        return container.count
    }

    override suspend fun readEntityList(id: Account?): AccountList? {
        // A null id throws NullPointerException here.
        return ServerApi.getInstance().getEduPackClassAccounts(id!!.id)
    }
}
