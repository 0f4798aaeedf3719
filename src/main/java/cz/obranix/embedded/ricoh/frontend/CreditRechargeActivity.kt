/*
 * Shows a credit screen with two views: a recharge form that sends a typed code to the account's
 * first recharge provider, and a price table built from the session's PriceV1 and the accounting
 * clicks map. onCreate fills the labels, installs the page-format adapter, selects the recharge
 * tab and fills the table, and onResume reads the intent extras. valueSelected swaps the price
 * table for a page-format list. Each item in that list calls closePageFormat, which stores the
 * chosen format and redraws the table. The back handler closes that list first and finishes the
 * activity only when the list is hidden.
 */
package cz.obranix.embedded.ricoh.frontend

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.TableRow
import android.widget.TextView

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.net.dto.Resources
import cz.obranix.embedded.core.net.http.HttpException
import cz.obranix.embedded.core.session.Accounting
import cz.obranix.embedded.core.session.PriceV1
import cz.obranix.embedded.core.session.job.PageFormat
import cz.obranix.embedded.ricoh.app.databinding.ActivityCreditBinding
import cz.obranix.embedded.ricoh.app.databinding.CreditPageFormatBinding

import java.io.IOException
import java.util.Locale

class CreditRechargeActivity : AccountSessionActivity() {

    var menuAction = 0
    var requiredResources: Resources? = null

    private lateinit var binding: ActivityCreditBinding
    private lateinit var price: PriceV1
    private var selectedTab: View? = null
    /**
     * Index of the page format shown in the table, used both as a key into price.formats and for
     * PageFormat.toString; it starts at 1.
     */
    private var selectedFormat = 1

    override fun onResume() {
        super.onResume()

        menuAction = intent.getIntExtra(MENU_ACTION, 0)
        requiredResources = intent.getSerializableExtra(REQUIRED_RESOURCES) as Resources?

        Logger.info("Showing credit recharge screen in session ${session.id}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the activity is already finishing after super.onCreate, nothing is built, so binding
        // stays uninitialized and no content view is set.
        if (isFinishing) {
            return
        }

        binding = ActivityCreditBinding.inflate(layoutInflater)

        binding.codeEntry.customSelectionActionModeCallback = NoCopyPasteMenu()

        binding.dialogTitle.text = Language.Gui.str("LBL_RECHARGE_CREDIT")

        binding.codeTitle.text = Language.Gui.str("LBL_CODE")
        binding.codeEntry.hint = Language.Gui.str("LBL_REQUIRED_FIELD")
        // A hardware Enter key arrives as IME_NULL with a key event, and only its down event
        // submits, so one press submits once.
        binding.codeEntry.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_NULL && event.action == KeyEvent.ACTION_DOWN) {
                submitDialog(binding.actionOk)
                true
            } else {
                false
            }
        }

        binding.priceNavigator.name.text = Language.Gui.str("LBL_PAGE_FORMAT")

        binding.sided1Header.text = Language.Gui.str("LBL_SIMPLEX")
        binding.sided2Header.text = Language.Gui.str("LBL_DUPLEX")

        binding.bw1Header.text = Language.Gui.str("LBL_MONO")
        binding.bw2Header.text = Language.Gui.str("LBL_MONO")

        binding.c1Header.text = Language.Gui.str("LBL_COLOR")
        binding.c2Header.text = Language.Gui.str("LBL_COLOR")

        binding.printHeader.text = Language.Gui.str("LBL_PRINT")
        binding.copyHeader.text = Language.Gui.str("LBL_COPY")
        binding.scanHeader.text = Language.Gui.str("LBL_SCAN")

        // The price table is built only for PriceV1, so any other price type throws
        // ClassCastException here.
        price = session.price as PriceV1

        binding.pageFormat.adapter = PageFormatAdapter()

        selectTab(binding.creditRecharge)

        refreshTable()

        // The content view is set only after every label and the table are filled.
        setContentView(binding.root)
    }

    fun backButtonPressed(v: View) {
        if (binding.pageFormat.visibility == View.VISIBLE) {
            closePageFormat(null)
        } else {
            finish()
        }
    }

    /**
     * Only the creditRecharge view shows the form and the OK button; any other view shows the
     * price group and hides OK.
     */
    fun selectTab(v: View) {

        selectedTab = v

        if (v == binding.creditRecharge) {
            binding.rechargeGroup.visibility = View.VISIBLE
            binding.priceGroup.visibility = View.GONE
            binding.actionOk.visibility = View.VISIBLE
        } else {
            binding.rechargeGroup.visibility = View.GONE
            binding.priceGroup.visibility = View.VISIBLE
            binding.actionOk.visibility = View.GONE
        }
    }

    fun submitDialog(v: View) {
        // The body runs through session.launchUI, and the network recharge is moved off the UI
        // thread with withIO.
        session.launchUI {
            val code = binding.codeEntry.text.toString()

            if (Utils.isNullOrEmpty(code)) {
                showMessage(Language.Msg(Language.Gui.str("MSG_FIELD_NOT_FILLED", Language.Gui.str("LBL_CODE")), 3))
                return@launchUI
            }

            try {
                // With no credit handler the submit returns silently, with no message.
                val handler = creditHandler ?: return@launchUI

                val recharged = session.withIO {
                    // This always uses the first recharge provider, and an empty provider list
                    // throws into the general error branch below.
                    handler.recharge(handler.account.rechargeProviders[0].reference, code)
                }

                val amount = Language.getInstance().formatCredit(recharged)

                showMessage(
                    Language.Msg("$amount${Language.Gui.NL}${Language.Gui.str("MSG_CREDIT_RECHARGED")}")
                ) { CreditRechargeDismissListener(this@CreditRechargeActivity, handler).onDismiss(it) }

                // The code field is cleared only after a successful recharge.
                binding.codeEntry.setText("")

            } catch (e: Exception) {
                Logger.warning("Exception when recharging credit in session ${session.id}", e)

                // HTTP errors show the server's message and a NullPointerException is reported as
                // an unavailable provider; other I/O errors and all other errors get generic
                // texts.
                showMessage(Language.Msg(
                    when(e) {
                        is HttpException -> (e as Exception).message

                        is NullPointerException -> Language.Gui.str("MSG_CREDIT_PROVIDER_NOT_AVAILABLE")

                        is IOException -> Language.Gui.str("MSG_TRANSACTION_ERROR")

                        else -> Language.Gui.str("MSG_ERROR_GENERAL")
                    }, 3))
            }
        }
    }

    fun valueSelected(v: View) {
        binding.priceGroup.visibility = View.GONE
        binding.invisibleHeaderPageFormatGroup.visibility = View.GONE
        binding.pageFormat.visibility = View.VISIBLE
        binding.dialogTitle.text = Language.Gui.str("LBL_PAGE_FORMAT")
    }

    /**
     * v is null when called from the back button, which only restores the views; a list item
     * passes itself, and its tag holds the format index.
     */
    internal fun closePageFormat(v: View?) {
        binding.priceGroup.visibility = View.VISIBLE
        binding.invisibleHeaderPageFormatGroup.visibility = View.VISIBLE
        binding.pageFormat.visibility = View.GONE
        binding.dialogTitle.text = Language.Gui.str("LBL_RECHARGE_CREDIT")

        if (v != null) {
            selectedFormat = v.tag as Int
            refreshTable()
        }
    }

    override fun getAccountStatusView() = arrayOf(binding.creditAmount, null)

    private fun refreshTable() {

        binding.priceNavigator.value.text = PageFormat.toString(selectedFormat)

        // Children 2 and 3 of the price table are the print and copy rows, each with four price
        // cells.
        for (row in 0 until 2) {
            val tableRow = binding.priceTable.getChildAt(row + 2) as TableRow

            for (col in 0 until 4) {
                updateCell(tableRow, row, col)
            }
        }

        // Child 4 holds the single scan price.
        val tableRow = binding.priceTable.getChildAt(4) as TableRow

        updateCell(tableRow, 2, 0)
    }

    private fun updateCell(tableRow: TableRow, row: Int, col: Int) {
        // Cell 0 of each row is skipped, so price columns start at child 1.
        val view = tableRow.getChildAt(col + 1) as TextView

        val amount = calculatePrice(selectedFormat, row, col)

        // Locale.ENGLISH keeps a decimal point whatever the device locale, so 0.5 becomes "0.50".
        view.text = String.format(Locale.ENGLISH, "%.2f", amount)
    }

    /**
     * Row 2 is a flat scan price. For rows 0 and 1, col / 2 + 1 gives pages per sheet and col % 2
     * selects duplex. For col 3 with a format price of 0.20, a duplex print price of 0.10 and 2
     * clicks, the result is 0.20 / 2 + 0.10 * 2 = 0.30.
     */
    private fun calculatePrice(format: Int, row: Int, col: Int): Double {
        if (row > 1) {
            return price.scan
        }

        val priceRow = if (row == 0) price.prints else price.copies

        val formatPrice = price.formats[format]
        val nUp = (col / 2) + 1
        val isDuplex = col % 2
        val clicks = Accounting.getInstance().clicksMap.getClicksPerPage(isDuplex > 0, format)

        return formatPrice / nUp + priceRow[isDuplex] * clicks
    }

    /**
     * Lists one item per entry in price.formats, with the position as both item and id. A new view
     * is inflated on every call, and its tag carries the position for closePageFormat.
     */
    inner class PageFormatAdapter : BaseAdapter() {

        override fun getCount() = price.formats.size

        override fun getItem(position: Int) = position

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val pageFormatBinding = CreditPageFormatBinding.inflate(layoutInflater)

            pageFormatBinding.name.text = PageFormat.toString(position)

            pageFormatBinding.dialogOption.tag = position

            pageFormatBinding.dialogOption.setOnClickListener { closePageFormat(it) }

            return pageFormatBinding.root
        }
    }
}
