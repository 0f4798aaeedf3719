/*
 * Lets the user pick files in a remote storage folder, then download and print them under a
 * project, and handles errors for each job along the way. The print button and the job-options
 * screen both lead to selectProjectAndPrintJobs, which resolves a project and calls
 * downloadAndPrintSelectedFiles. The file-download manager then reports progress through
 * FileJobEvent and completion through TaskFinishedEvent, which arrive over EventBus only while the
 * activity is resumed. The shared selectedFiles set drives the header, the list checkboxes, the
 * progress count and the retry of failed files.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.BaseAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import cz.obranix.embedded.core.Language.Gui
import cz.obranix.embedded.core.Language.Msg
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.net.http.HttpException
import cz.obranix.embedded.core.remotestorage.FileJobError
import cz.obranix.embedded.core.remotestorage.FileJobEvent
import cz.obranix.embedded.core.remotestorage.RemoteStorageItem
import cz.obranix.embedded.core.remotestorage.RemoteStorageRootItem
import cz.obranix.embedded.core.remotestorage.StorageKind
import cz.obranix.embedded.core.remotestorage.TaskFinishedEvent
import cz.obranix.embedded.core.session.MenuAction
import cz.obranix.embedded.core.session.Project
import cz.obranix.embedded.core.session.ProjectNotSelectedException
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.AlertDialogTripleBinding
import cz.obranix.embedded.ricoh.app.databinding.StoragelistItemBinding
import cz.obranix.embedded.ricoh.emu.EmulatorHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

const val DIVIDER_SIZE = 10

/**
 * Same string as the intent extra key that selectProjectAndPrintJobs reads.
 */
const val PROJECT_CODE = "PROJECT_CODE"

class EasyPrintActivity : FolderBrowserActivity() {
	/**
	 * Holds the job event that asked for a credit recharge until creditRecharged resumes it or
	 * onResume cancels it.
	 */
	private var eventWhenRechargingCredit : FileJobEvent? = null
	/**
	 * A set, so a file selected twice counts once, which allFilesSelected relies on when it
	 * compares sizes.
	 */
	internal val selectedFiles = hashSetOf<RemoteStorageItem>()

	private fun allFilesSelected() = storageManager.currentFilesCount() == selectedFiles.size

	/**
	 * Shows a dialog with a single OK button that cancels the whole task rather than skipping one
	 * job; the NOT_COMPATIBLE case adds the filter reason above the file name.
	 */
	private fun cancelJobAsResourcesLow(event: FileJobEvent)
	{
		hideMessage()

		val binding = AlertDialogTripleBinding.inflate(layoutInflater)
		binding.text.text = if (event.error == FileJobError.NOT_COMPATIBLE) {
			Gui.str("MSG_ERROR_JOB_FILTER") + "\n" + event.errorReason + "\n\n" + event.fileName
		} else
			Gui.str("LBL_NOT_ENOUGH_RESOURCES_JOB_CANCELED") + "\n\n" + event.fileName
		binding.yes.text = Gui.str("BTN_OK")

		val builder = AlertDialog.Builder(this, R.style.AlertDialog)
		builder.setView(binding.root)
		val dialog = builder.create()

		binding.yes.setOnClickListener {
			session.launchIO {
				session.filesDownloadManager.cancelTask(event.taskId)
			}
			dialog.dismiss()
		}

		dialog.show()
	}

	/**
	 * Passes the key code to EmulatorHelper for the visible activity; the dialog and event
	 * arguments are not used.
	 */
	private fun cancelJobKeyListener(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean =
		EmulatorHelper.emulateEvent(RicohActivity.visibleActivity, i)

	internal fun clearSelectedFiles() {
		selectedFiles.clear()
		updateTopHeader()
		adapter.notifyDataSetChanged()
	}

	/**
	 * The progress bar's maximum is the selection size taken when the download starts, and its
	 * cancel callback cancels that same task id. A failure to start shows the error message and
	 * logs it.
	 */
	internal fun downloadAndPrintSelectedFiles(projectId: Int?)
	{
		session.launchIO {
			try {
				val taskId = session.filesDownloadManager.startDownload(selectedFiles, projectId)
				showProgressBarMessage(Msg(Gui.str("MSG_STORAGE_JOB_DOWNLOAD"), 1), selectedFiles.size) {
					session.launchIO {
						session.filesDownloadManager.cancelTask(taskId)
					}
				}
			} catch (e: Exception) {
				showMessage(Msg(Gui.str("ERR_DOWNLOAD_FAILED") + "\n" + e.message, 3))
				Logger.error("Download has failed", e)
			}
		}
	}

	/**
	 * Only root items decide whether delete is offered; for other items the button keeps its
	 * current visibility.
	 */
	private fun initDeleteButton(item: RemoteStorageItem)
	{
		if (item is RemoteStorageRootItem)
			binding.actionDelete.visibility = if (item.deleteFiles) View.VISIBLE else View.GONE
	}

	private fun fileProcessedKeyListener(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean
	{
		return EmulatorHelper.emulateEvent(RicohActivity.visibleActivity, i)
	}

	/**
	 * With a selection, the storage header gives way to the action header and the select-all icon
	 * flips to its "unselect" form once every file is chosen.
	 */
	private fun updateTopHeader()
	{
		if (selectedFiles.isNotEmpty()) {
			if (allFilesSelected())
				binding.actionSelectAll.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.select_all_un))
			else
				binding.actionSelectAll.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.select_all))
			binding.storageHeader.visibility = View.GONE
			binding.actionHeader.visibility = View.VISIBLE
			binding.storageSelectedText.text = Gui.str("LBL_SELECTED_HEADER", selectedFiles.size.toString())
		} else {
			binding.storageHeader.visibility = View.VISIBLE
			binding.actionHeader.visibility = View.GONE
		}
	}

	/**
	 * While files are selected, back only clears the selection instead of leaving the folder.
	 */
	override fun backButtonPressed(view: View?) {
		if (selectedFiles.isEmpty())
			super.backButtonPressed(view)
		else
			clearSelectedFiles()
	}

	override fun containerEntered(item: RemoteStorageItem?)
	{
		if (item != null)
			initDeleteButton(item)
	}

	/**
	 * Only the EASY_PRINT code resumes a job, and the field is cleared first so that onResume does
	 * not also offer to cancel it.
	 */
	override fun creditRecharged(code: Int)
	{
		if (code == MenuAction.EASY_PRINT) {
			val e = eventWhenRechargingCredit
			if (e != null) {
				eventWhenRechargingCredit = null
				session.launchIO {
					session.filesDownloadManager.resume(e.taskId)
				}
			}
		}
	}

	/**
	 * On confirmation the selection is cleared after the delete attempt whether it succeeded or
	 * raised HttpException. If remoteStorageManager is null, nothing is deleted but the selection
	 * is still cleared.
	 */
	fun deleteFiles(view: View) {
		val confirmText = Gui.str("MSG_DELETE_FILES")

		val yesListener = View.OnClickListener {
			session.launchIO {
				try {
					session.remoteStorageManager?.deleteFiles(selectedFiles)
				} catch (e: HttpException) {
					session.withUI {
						showMessage(Msg(e.message, 3))
					}
				}

				session.withUI {
					clearSelectedFiles()
				}
			}
		}

		val noListener = View.OnClickListener { }

		openPopUp(confirmText, PopUpButton(Gui.str("BTN_YES"), yesListener), PopUpButton(Gui.str("BTN_NO"), noListener))
	}

	override fun initUi(): BaseAdapter {
		// The first parent entry sets the delete button's starting visibility.
		storageManager.parents.firstOrNull()?.let{initDeleteButton(it)}
		binding.startScan.visibility = View.GONE
		adapter = FileBrowserAdapter()

		return adapter
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
	{
		super.onActivityResult(requestCode, resultCode, data)
		// Accepting the job-options screen goes straight into project selection and printing.
		if (resultCode == RESULT_OK && requestCode == SELECT_RELEASE_OPTIONS)
			selectProjectAndPrintJobs()
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onFileProcessed(event: FileJobEvent) {
		// Advances progress by the number of jobs done; for example, 5 selected files with 2
		// remaining gives 3.
		updateProgressBar(selectedFiles.size - event.remainingFiles)
		val error = event.error ?: return
		// branches follow the declaration order of FileJobError
		when (error.ordinal) {
			1 -> {
				val snackBar = Snackbar.make(binding.root, Gui.str("ERR_PRINT_FAILED"), Snackbar.LENGTH_SHORT)
				snackBar.view.setPadding(0, 0, 0, 0)
				snackBar.show()
			}
			0 -> {
				val snackBar = Snackbar.make(binding.root, Gui.str("ERR_DOWNLOAD_FAILED"), Snackbar.LENGTH_SHORT)
				snackBar.view.setPadding(0, 0, 0, 0)
				snackBar.show()
			}
			2, 4 -> {
				// When this was the last file there is nothing to skip to, so only the cancel
				// dialog is offered.
				if (event.remainingFiles == 0) {
					cancelJobAsResourcesLow(event)
				} else {
					hideMessage()

					val binding = AlertDialogTripleBinding.inflate(layoutInflater)
					binding.text.text = if (error == FileJobError.NOT_COMPATIBLE)
						Gui.str("MSG_ERROR_JOB_FILTER") + "\n" + event.errorReason + "\n\n" + event.fileName
					else
						Gui.str("LBL_NOT_ENOUGH_RESOURCES_HOW_CONTINUE") + "\n\n" + event.fileName
					binding.yes.text = Gui.str("BTN_SKIP_JOB")
					binding.no.text = Gui.str("BTN_CANCEL_ALL_JOBS")

					val builder = AlertDialog.Builder(this, R.style.AlertDialog)
					builder.setView(binding.root)
					val dialog = builder.create()

					binding.yes.setOnClickListener {
						session.launchIO {
							// Resuming with the job id skips only this job, and showMessage
							// restores the progress message that hideMessage hid.
							session.filesDownloadManager.resume(event.taskId, event.jobId)
						}
						dialog.dismiss()
						showMessage()
					}

					binding.no.setOnClickListener {
						session.launchIO {
							session.filesDownloadManager.cancelTask(event.taskId)
						}
						dialog.dismiss()
					}
					binding.icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.warning))
					binding.cancel.visibility = View.GONE
					dialog.show()
					// Registers the dialog with the visible activity, where the key listeners
					// forward key codes.
					RicohActivity.visibleActivity?.alertDialog = dialog
				}
			}
			// Cancels without asking whether to skip, unlike the branch for 2 and 4 when files
			// remain.
			5 -> cancelJobAsResourcesLow(event)
			3 -> {
				// Stored so that a returning onResume can still cancel the job if the recharge did
				// not resume it.
				eventWhenRechargingCredit = event

				rechargeCredit(MenuAction.EASY_PRINT, event.resources)
				return
			}
		}
	}

	override fun onPause()
	{
		super.onPause()
		// Unregistering here and registering in onResume keeps the MAIN-thread subscribers from
		// running while the activity is paused.
		EventBus.getDefault().unregister(this)
	}

	override fun onResume()
	{
		super.onResume()
		EventBus.getDefault().register(this)

		// A pending event still present at resume is treated as an unfinished recharge and leads
		// to the cancel dialog.
		eventWhenRechargingCredit?.let {
			eventWhenRechargingCredit = null
			cancelJobAsResourcesLow(it)
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onTaskFinishedEvent(event: TaskFinishedEvent)
	{
		closeMessage()

		// Copied before clearSelectedFiles empties the set, so failed ids can still be matched to
		// items.
		val processedFiles = selectedFiles.toSet()
		clearSelectedFiles()

		val slugs = event.failedFileIds
		if (slugs != null) {
			// Failed ids are matched by reference. For example, ids {a, b, c} against selected
			// items a and b give two retryable files, and c is logged as not retryable.
			val failedFiles = processedFiles.filter{ slugs.contains(it.reference) }
			if (failedFiles.size < slugs.size)
				Logger.error("Those files have failed but cannot be retried ${slugs - failedFiles.map{it.reference}.toSet()}")
			if (failedFiles.isNotEmpty()) {
				val text = Gui.str("MSG_STORAGE_JOB_RETRY_DOWNLOAD", failedFiles.size.toString())
				// Retry re-selects only the failed files and reuses the last selected project's
				// id.
				val yesListener = View.OnClickListener {
					selectedFiles.clear()
					selectedFiles.addAll(failedFiles)
					updateTopHeader()
					adapter.notifyDataSetChanged()

					downloadAndPrintSelectedFiles(session.projectsManager.lastSelectedProject?.id)
				}

				val noListener = View.OnClickListener { }

				openPopUp(text, PopUpButton(Gui.str("BTN_OK"), yesListener), PopUpButton(Gui.str("BTN_CANCEL"), noListener))
			}
		}
	}

	fun openJobOptionsDialog(view: View)
	{
		startActivityForResult(Intent(baseContext, EasyPrintJobOptionsActivity::class.java).apply {
			putExtra("actionId", intent.getIntExtra("actionId", 0))
			// A file id is passed only for a single-file selection.
			if (selectedFiles.size == 1) {
				putExtra("fileId", selectedFiles.first().reference)
			}
		}, SELECT_RELEASE_OPTIONS)
	}

	@Suppress("UNUSED_PARAMETER")
	fun printButtonPressed(view: View?) {
		// Clearing releaseOptions makes a direct print ignore options left over from an earlier
		// job-options screen.
		session.filesDownloadManager.releaseOptions = null
		selectProjectAndPrintJobs()
	}

	override fun projectSelected(code: Int, projectId: Int) {
		if (code == MenuAction.EASY_PRINT) downloadAndPrintSelectedFiles(projectId)
	}

	@Suppress("UNUSED_PARAMETER")
	fun refreshButtonPressed(view: View?) {
		// Disabled until the refresh ends, whether it succeeds or fails, so refreshes cannot
		// overlap.
		binding.refresh.isEnabled = false
		session.launchIO {
			try {
				storageManager.refreshContainer()
			} catch (e: HttpException) {
				session.withUI {
					showMessage(Msg(e.message, 3))
				}
			}

			session.withUI {
				adapter.notifyDataSetChanged()
				updateTitleAndEmptyList()
				binding.refresh.isEnabled = true
			}
		}
	}

	@Suppress("UNUSED_PARAMETER")
	fun selectAllPressed(v: View?)
	{
		// Toggles the selection: full selection clears it, otherwise every FILE item in the
		// current folder is added and folders are skipped.
		if (allFilesSelected()) {
			selectedFiles.clear()
			updateTopHeader()
		} else {
			storageManager.currentContent.filter{it.kind == StorageKind.FILE}.forEach {
				selectedFiles.add(it)
			}
			updateTopHeader()
		}
		adapter.notifyDataSetChanged()
	}

	override fun selectProjectAndPrintJobs() {
		val code = intent.getStringExtra("PROJECT_CODE")
		// The project lookup suspends a UI coroutine instead of blocking the main thread. An unknown
		// code falls through to the single-project lookup below.
		session.launchUI {
			var project: Project? = null
			if (code != null) {
				project = session.sessionProjects.selectProject(code)
				if (project == null)
					Logger.warning("No project with code '$code' found")
			}
			try {
				// A project found by code wins; otherwise the single EASY_PRINT project is used,
				// and when that cannot be decided the project picker opens and projectSelected
				// continues the print.
				downloadAndPrintSelectedFiles((project ?: session.projectsManager.getSingleProjectOrThrow(MenuAction.EASY_PRINT))?.id)
			} catch (e: ProjectNotSelectedException) {
				selectProject(MenuAction.EASY_PRINT)
			}
		}
	}

	override fun updateTitleAndEmptyList()
	{
		// Any change of folder or refresh drops the current selection.
		clearSelectedFiles()
		binding.dialogTitle.text = if (storageManager.atRoot()) {
			binding.refresh.visibility = View.GONE
			binding.selectAll.visibility = View.GONE
			Gui.str("LBL_EASY_PRINT")
		} else {
			binding.refresh.visibility = View.VISIBLE
			binding.selectAll.visibility = View.VISIBLE
			storageManager.parentsToString()
		}
		if (storageManager.currentContainerEmpty())
			binding.emptyList.visibility = View.VISIBLE
		else
			binding.emptyList.visibility = View.GONE
	}

	inner class FileBrowserAdapter : FolderBrowserActivity.FolderBrowserAdapter()
	{
		/**
		 * File rows show a checkbox that mirrors selectedFiles, and tapping a row toggles both the
		 * checkbox and the set. Folder rows keep the base behaviour.
		 */
		override fun initView(binding: StoragelistItemBinding, item: RemoteStorageItem)
		{
			if (item.kind == StorageKind.FILE) {
				binding.icon.visibility = View.INVISIBLE
				binding.fileCheckbox.visibility = View.VISIBLE
				binding.fileCheckbox.isChecked = selectedFiles.contains(item)

				binding.root.setOnClickListener {
					binding.fileCheckbox.isChecked = !binding.fileCheckbox.isChecked
					if (binding.fileCheckbox.isChecked)
						selectedFiles.add(item)
					else
						selectedFiles.remove(item)
					updateTopHeader()
				}
			} else {
				super.initView(binding, item)
			}
		}
	}
}
