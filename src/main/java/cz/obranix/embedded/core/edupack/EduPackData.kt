package cz.obranix.embedded.core.edupack

/**
 * Represents data used for EduPack services.
 */
data class EduPackData(
    var externalId: String? = null,
    var students: Array<Int?>? = null,
    var costCenters: Array<Int?>? = null
)
