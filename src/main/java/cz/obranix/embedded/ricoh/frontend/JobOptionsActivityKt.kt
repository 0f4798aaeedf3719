/*
 * Holds the intent keys and numeric limits used by the job screens, and renders a message as an
 * HTML font tag, red for errors and white otherwise.
 */
@file:JvmName("JobOptionsActivityKt")

package cz.obranix.embedded.ricoh.frontend

import cz.obranix.embedded.core.Language

const val TYPE_PHONE_NUM = 3
const val MIN_VALUE = 1
const val MAX_PRINT_COPIES = 999
const val MAX_COPY_COPIES = 999
const val FIRST_DELAY = 800L
const val NEXT_DELAY = 50L
const val JOB_UID = "jobUid"
const val SELECTED_VIEW = "selectedView"

fun Language.Msg.toHtml(): String {
    val foreground = if (isError) "#EE0000" else "#FFFFFF"
    return "<font color='$foreground'>$text</font>"
}
