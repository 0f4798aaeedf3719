/*
 * Lets the user pick EduPack cost centers from a list fetched from the server and writes the
 * chosen ids back into the session's class manager. onCreate fetches the list on an IO coroutine
 * and preselects the entries whose ids the class manager already holds. Only then does it build
 * the layout on the UI thread. The adapter, the header switch and both button handlers all read or
 * change the shared selectedCostCenters set. The print button saves the selection and closes. The
 * back button first clears a non-empty selection and only closes once nothing is selected.
 */
package cz.obranix.embedded.ricoh.frontend

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.core.content.ContextCompat

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.net.dto.edupack.CostCenter
import cz.obranix.embedded.core.net.dto.edupack.CostCenterList
import cz.obranix.embedded.core.net.http.HttpException
import cz.obranix.embedded.core.net.serverlink.ServerApi
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.ActivityStorageListBinding
import cz.obranix.embedded.ricoh.app.databinding.StoragelistItemBinding

import java.util.HashSet

class EduPackCostCentreActivity : LoginSessionActivity() {
	private lateinit var binding: ActivityStorageListBinding

	private lateinit var costCenters: CostCenterList

	/**
	 * Whether this set is empty decides which header is shown and what the back button does.
	 */
	private val selectedCostCenters = HashSet<CostCenter>()


	/**
	 * The action header shows while at least one item is selected, and the plain list header shows
	 * when none is.
	 */
	private fun updateHeaders() {
		if (selectedCostCenters.isEmpty()) {
			binding.actionHeader.visibility = View.GONE
			binding.storageHeader.visibility = View.VISIBLE
		} else {
			binding.actionHeader.visibility = View.VISIBLE
			binding.storageHeader.visibility = View.GONE
		}
	}

	@Suppress("UNUSED_PARAMETER")
	fun backButtonPressed(v: View) {
		if (selectedCostCenters.isEmpty()) {
			finish()
		} else {
			// With a selection present, a back press only deselects everything, so closing takes a
			// second press.
			selectedCostCenters.clear()
			updateHeaders()
			adapter.notifyDataSetChanged()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// If the base class's onCreate already left the activity finishing, no fetch or layout is
		// started.
		if (isFinishing)
			return

		session.launchIO {
			try {
				// costCenters is assigned here, before any UI code reads it; on an HTTP error it
				// stays unset and the activity closes after the message.
				costCenters = ServerApi.getInstance().getEduPackCostCenters()
			} catch (e: HttpException) {
				session.withUI {
					showMessage(Language.Msg(e.message, 3)) {
						finish()
					}
				}
				// Without the cost center list there is nothing to show
				return@launchIO
			}
			// Preselect the cost centers already stored in the class manager
			val classManager = session.eduPackClassManager
			// Stored ids with no matching entry in the fetched list are dropped, so saving later
			// removes them from the class manager.
			classManager?.costCenters?.forEach { id ->
				val costCentreToSelect = costCenters.costCenters.firstOrNull { course -> course.id == id }
				costCentreToSelect?.let { selectedCostCenters.add(it) }
			}

			// The layout is inflated only after the list has arrived, because binding and
			// costCenters are lateinit and the adapter reads costCenters as soon as it is
			// attached.
			session.withUI {
				binding = ActivityStorageListBinding.inflate(layoutInflater)
				binding.dialogTitle.text = Language.Gui.str("LBL_COST_CENTERS")
				binding.storageSelectedText.text = Language.Gui.str("LBL_COST_CENTERS")
				binding.emptyList.text = Language.Gui.str("LBL_NO_COST_CENTERS")
				binding.selectAll.visibility = View.GONE
				binding.refresh.visibility = View.GONE
				binding.storageFiles.numColumns = 1
				binding.actionSeparator.visibility = View.GONE
				binding.actionDelete.visibility = View.GONE
				binding.actionOptions.visibility = View.GONE
				binding.actionSelectAll.visibility = View.GONE
				// Of the action buttons only the print action stays visible, and it shows the
				// select icon.
				binding.actionPrint.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.btn_select_project))
				binding.headerPrint.visibility = View.VISIBLE
				binding.startScan.visibility = View.GONE
				binding.storageFiles.adapter = adapter

				setContentView(binding.root)
				updateHeaders()
			}
		}
	}

	private val adapter = object: BaseAdapter() {
		override fun getCount(): Int {
			return costCenters.costCenters.size
		}

		override fun getItem(position: Int): CostCenter {
			return costCenters.costCenters[position]
		}

		override fun getItemId(position: Int): Long {
			return costCenters.costCenters[position].id.toLong()
		}

		override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
			// A recycled row carries its binding in its tag, so inflation happens only for new
			// rows; the tag is set again before returning.
			val voc = convertView?.tag as? StoragelistItemBinding
				?: StoragelistItemBinding.inflate(layoutInflater, parent, false)
			val costCentre = getItem(position)

			voc.itemName.text = costCentre.name
			voc.fileCheckbox.isChecked = selectedCostCenters.contains(costCentre)

			// The listener is set again on every bind, so a recycled row always toggles the cost
			// center it currently shows, keeping the set and the checkbox in step.
			voc.storageListItem.setOnClickListener {
				if (selectedCostCenters.contains(costCentre))
					selectedCostCenters.remove(costCentre)
						.also { voc.fileCheckbox.isChecked = false }
				else
					selectedCostCenters.add(costCentre)
						.also { voc.fileCheckbox.isChecked = true }
				// Needed because the first selection or the last deselection changes which header
				// is visible.
				updateHeaders()
			}

			voc.root.tag = voc
			return voc.root
		}
	}

	@Suppress("UNUSED_PARAMETER")
	fun printButtonPressed(v: View) {
		// This replaces the manager's ids rather than merging them, in HashSet iteration order;
		// with no class manager the selection is lost but the activity still closes.
		session.eduPackClassManager?.costCenters = selectedCostCenters.map { it.id }.toTypedArray()
		Logger.debug("Setting cost centers in classManager ${session.eduPackClassManager?.costCenters.contentToString()}")
		finish()
	}

}
