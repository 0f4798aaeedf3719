/*
 * Wraps a PrintJob and delegates everything to it except copies, color and duplex, which are held
 * locally and can be changed through the setters or applyOptions. Page totals are the wrapped
 * job's page counts multiplied by the local copies. Cost and resources come straight from the
 * wrapped job while the options still match it, and are recalculated from the session price table
 * or a ResourceCalculator once they differ.
 */
package cz.obranix.embedded.core.session.job

import cz.obranix.embedded.core.device.Device
import cz.obranix.embedded.core.net.dto.Resources
import cz.obranix.embedded.core.session.Accounting
import cz.obranix.embedded.core.session.LoginSession

internal class CostCalculatingJob(private val job: PrintJob) : PrintJob by job {
    /**
     * Overridden so that the page totals below use the locally editable copy count instead of the
     * delegated value.
     */
    override fun getPrintCopies(): Int = copies

    /**
     * Seeded from the wrapped job so that isChanged can compare against its original values.
     */
    private var copies: Int = job.printCopies
    private var color: Boolean = job.isColor
    private var duplex: Boolean = job.isDuplex

    /**
     * Compares the effective isColor, which also depends on the device color flag, so on a device
     * reporting no color a color job already counts as changed.
     */
    private val isChanged
            get() = copies != job.printCopies || isColor != job.isColor || isDuplex != job.isDuplex

    override fun getDuplex(): Int = if(isDuplex) 1 else 0

    /**
     * For example, 3 copies of a job with 2 color pages gives 6.
     */
    override fun getPrintColorPages() = copies * colorPages
    override fun getPrintMonoPages() = copies * monoPages
    override fun getPrintTotalPages(): Int = printColorPages + printMonoPages

    /**
     * Each key is optional; copies is parsed with toInt, so a non-numeric value throws
     * NumberFormatException, and duplex becomes true for any value other than "0".
     */
    fun applyOptions(options: Map<*, *>) {
        options["copies"]?.run {
            copies = toString().toInt()
        }
        options["color"]?.run {
            color = toString() == "0"
        }
        options["duplex"]?.run {
            duplex = toString() != "0"
        }
    }

    override fun getColor(): Int {
        return if(isColor) 1 else 0
    }

    fun getCopies(): Int {
        return copies
    }

    override fun getCost(session: LoginSession?, charge: Boolean): Double {
        // A null session yields 0.0 only on the changed path; otherwise the wrapped job decides.
        return if(isChanged) session?.run { price[this@CostCalculatingJob, charge] } ?: 0.0 else job.getCost(session, charge)
    }

    fun getCost(session: LoginSession): Double {
        return getCost(session, !isColor)
    }

    // Recalculated only when the options differ from the wrapped job
    fun getResources(session: LoginSession?): Resources {
        return if (!isChanged) {
            job.getResources(session, false)
        } else {
            // A new calculator is built on the Accounting singleton for each call.
            val calculator = ResourceCalculator(Accounting.getInstance())
            calculator.calculate(session, this, !this.isColor)
        }
    }

    override fun isColor(): Boolean {
        // Color is reported only when the device reports a non-zero color flag and the local flag
        // is set.
        return Device.getInstance().isColor() != 0 && color
    }

    override fun isDuplex(): Boolean {
        return duplex
    }

    fun setColor(color: Boolean) {
        this.color = color
    }

    fun setCopies(copies: Int) {
        this.copies = copies
    }

    fun setDuplex(duplex: Boolean) {
        this.duplex = duplex
    }

    override fun getColorPages() = job.colorPages
    override fun getDataSize() = job.dataSize
    override fun getFormat() = job.format
    override fun getId() = job.id
    override fun getManager() = job.manager
    override fun getMonoPages() = job.monoPages
    override fun getName() = job.name
    override fun getOwnerName() = job.ownerName
}
