/*
 * Turns a past timestamp into a localized relative label by bucketing the milliseconds elapsed
 * since now.
 */
package cz.obranix.embedded.core.session.job

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.device.Device
import java.text.DateFormat
import java.time.Instant
import java.util.Date

internal class RelativeDateFormatter(
        private val dateTime: Date
) {

    constructor(instant: Instant)
            : this(Date.from(instant))

    fun format(): String {
        // Thresholds are in milliseconds: 48 h, 24 h, 2 h, 1 h, 2 min, 1 min; a date in the future
        // gives a negative difference and falls through to the less-than-a-minute label.
        val difDate = System.currentTimeMillis() - dateTime.time
        val retStr: String
        retStr = if (difDate > 172800000) { //Before yesterday
            val df: DateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
            // Uses the device time zone rather than the JVM default.
            df.setTimeZone(Device.getInstance().localTimeZone)
            df.format(dateTime)
        } else if (difDate > 86400000) { //Yesterday
            Language.Gui.str("MSG_TIME_YESTERDAY")
        } else if (difDate > 7200000) { //More than two hours ago
            // Integer division truncates, so 5 h 40 min elapsed (20400000 ms) gives 5.
            val hours = difDate / 3600000
            Utils.formatVocabulary(Language.Gui.str("MSG_TIME_HOURS_AGO"), arrayOf(hours.toString()))
        } else if (difDate > 3600000) { //More than hour ago
            Language.Gui.str("MSG_TIME_ONE_HOUR_AGO")
        } else if (difDate > 120000) { //More than 2 minutes ago
            val minutes = difDate / 60000
            Utils.formatVocabulary(Language.Gui.str("MSG_TIME_MINUTES_AGO"), arrayOf(minutes.toString()))
        } else if (difDate > 60000) { //More than one minute ago
            Language.Gui.str("MSG_TIME_ONE_MINUTE_AGO")
        } else {
            Language.Gui.str("MSG_TIME_LESS_ONE_MINUTE_AGO")
        }
        return retStr
    }
}
