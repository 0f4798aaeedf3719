/*
 * Lets the user browse the session's remote storage and pick a folder as the active scan profile's
 * destination. onCreate initializes the storage manager inside launchIO, then inflates the layout
 * and installs FolderBrowserAdapter inside withUI. The adapter reads the manager's currentContent
 * and hasGoUp directly, so after every container change updateTitleAndEmptyList must run on the UI
 * side to refresh it. Navigation goes through moveViewTo or the adapter's go-back row.
 * scanButtonPressed stores the current container's reference in the destination and returns
 * RESULT_OK, while backButtonPressed returns RESULT_CANCELED.
 */
package cz.obranix.embedded.ricoh.frontend

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.net.http.HttpException
import cz.obranix.embedded.core.remotestorage.RemoteStorageItem
import cz.obranix.embedded.core.remotestorage.RemoteStorageManager
import cz.obranix.embedded.core.remotestorage.RemoteStorageRootItem
import cz.obranix.embedded.core.remotestorage.StorageKind
import cz.obranix.embedded.core.session.scanprofile.destination.getBrowsableDestination
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.ActivityStorageListBinding
import cz.obranix.embedded.ricoh.app.databinding.StoragelistItemBinding

open class FolderBrowserActivity : AccountSessionActivity() {
    lateinit var binding: ActivityStorageListBinding
    lateinit var adapter: FolderBrowserAdapter
    lateinit var storageManager: RemoteStorageManager

    override fun getAccountStatusView(): Array<TextView?> {
        return arrayOf(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base class may already have called finish, so no manager work is started for a
        // closing activity.
        if (isFinishing) return

        val sm = session.remoteStorageManager
        // Without a remote storage manager there is nothing to browse, so the activity closes
        // without setting a result.
        if (sm == null) {
            finish()
            return
        }
        storageManager = sm

        // binding and adapter are lateinit and are only assigned inside the later withUI block, so
        // touching them before initManager completes throws UninitializedPropertyAccessException.
        session.launchIO {
            try {
                storageManager.initManager()

                session.withUI {
                    binding = ActivityStorageListBinding.inflate(layoutInflater)
                    binding.apply {
                        emptyList.text = Language.Gui.str("MSG_NO_SUBFOLDERS")
                        dialogTitle.visibility = View.VISIBLE
                        // initUi must run before updateTitleAndEmptyList, because that method
                        // calls notifyDataSetChanged on the adapter initUi assigns.
                        storageFiles.adapter = initUi()
                        // Update the title explicitly
                        updateTitleAndEmptyList()
                    }
                    setContentView(binding.root)
                }
            } catch (he: HttpException) {
                // On failure the content view is never set, and dismissing the message closes the
                // activity.
                session.withUI { showMessage(Language.Msg(he.message, 3)) { finish() } }
            }
        }
    }

    /**
     * Initialization of the view adapter the storageFiles composite view
     * @return the storage adapter that will be used to draw the items on screen
     */
    open fun initUi(): BaseAdapter {
        // Select-all and refresh are hidden here; an override can keep them and return its own
        // adapter, which must still be assigned to adapter.
        binding.selectAll.visibility = View.GONE
        binding.refresh.visibility = View.GONE

        adapter = FolderBrowserAdapter()

        return adapter
    }

    /**
     * Function called when remote storage container was actually changed.
     * @param newFolder the folder that has just been entered.
     */
    open fun containerEntered(newFolder: RemoteStorageItem?) {
    }

    /**
     * Includes common parts of entering a subdirectory (asynchronous call to file listing in the Manager and overall
     * UI update) with the specific functionality triggered right after operation completed successfully
     * (i.e. additional UI hiding or update).
     */
    fun moveViewTo(folder: RemoteStorageItem?) {
        session.launchIO {
            try {
                storageManager.enterContainer(folder)

                // Runs inside the launchIO block, and only if enterContainer did not throw;
                // overrides that touch views must switch to withUI themselves.
                containerEntered(folder)
            } catch (he: HttpException) {
                session.withUI {
                    showMessage(Language.Msg(he.message, 3))
                }
            }

            // Runs whether or not entering succeeded, so the title and list show whichever
            // container the manager is now in.
            session.withUI { updateTitleAndEmptyList() }
        }
    }

    /**
     * Called when empty list, hence adapter refresh is needed, and when title with current path should be updated.
     */
    open fun updateTitleAndEmptyList() {
        binding.dialogTitle.text = storageManager.parentsToString()

        if (storageManager.currentContainerEmpty()) {
            binding.emptyList.visibility = View.VISIBLE
        } else {
            binding.emptyList.visibility = View.GONE
        }

        // Makes the grid query getCount and getView again against the manager's current content.
        adapter.notifyDataSetChanged()
    }

    open inner class FolderBrowserAdapter : BaseAdapter() {
        /**
         * Sentinel row placed at position 0 whenever the manager reports a parent; initView
         * recognizes it with ==.
         */
        val GO_BACK = RemoteStorageItem(Language.Gui.str("LBL_FOLDER_BACK"), "", StorageKind.DIR)

        fun drawHorizontalDivider(position: Int, divider: View) {
            // Hides the divider on the last row of the two-column grid: with 5 items the limit is
            // 5+1-2=4, so positions 0 to 3 get one and the lone item 4 does not; with 4 items the
            // limit is 2, so 2 and 3 do not.
            if (position < count + (count and 1) - 2) {   // if count is odd, add one to avoid wrong (last) item
                divider.visibility = View.VISIBLE
                val divider_params = divider.layoutParams as ViewGroup.MarginLayoutParams
                // An even position gets a left margin of 10 and an odd one a right margin of 10,
                // so only the outer edge of each column is inset.
                divider_params.setMargins(10 * ((position + 1) and 1), 0, 10 * (position and 1), 0)
                divider.requestLayout()
            } else {
                divider.visibility = View.INVISIBLE
            }
        }

        override fun getCount(): Int {
            // The extra row is GO_BACK.
            return if (storageManager.hasGoUp()) {
                storageManager.currentContent.size + 1
            } else {
                storageManager.currentContent.size
            }
        }

        override fun getItem(position: Int): RemoteStorageItem {
            return if (storageManager.hasGoUp()) {
                // With GO_BACK at position 0 every other position shifts by one, so position 3
                // maps to currentContent[2].
                if (position == 0) GO_BACK
                else storageManager.currentContent[position - 1]
            } else {
                storageManager.currentContent[position]
            }
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // reuse views
            val holder = (convertView?.tag as? StoragelistItemBinding)
                ?: StoragelistItemBinding.inflate(layoutInflater, parent, false)

            val divider = holder.divider
            // For STORAGE items initView later forces the divider visible, overriding this result.
            drawHorizontalDivider(position, divider)

            // configure view
            val item = getItem(position)
            holder.itemName.text = item.name

            initView(holder, item)

            // Storing the binding as the tag is what lets the convertView check above reuse it.
            holder.root.tag = holder
            return holder.root
        }

        open fun initView(holder: StoragelistItemBinding, item: RemoteStorageItem) {
            // Reused rows keep the previous icon, visibility and listener, so each branch sets all
            // of them again.
            if (item == GO_BACK) {
                holder.icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.icon.context,
                        R.drawable.curved_up_arrow_accent
                    )
                )
                holder.icon.visibility = View.VISIBLE
                // Make the CheckBox INVISIBLE so only the icon appears in the row
                holder.fileCheckbox.visibility = View.INVISIBLE
                holder.root.setOnClickListener {
                    session.launchIO {
                        try {
                            storageManager.goUp()
                        } catch (he: HttpException) {
                            session.withUI {
                                showMessage(Language.Msg(he.message, 3))
                                // After a failed goUp, the view is moved by passing null to
                                // enterContainer.
                                moveViewTo(null)
                            }
                        }

                        session.withUI { updateTitleAndEmptyList() }
                    }
                }
            } else {
                if (item.kind == StorageKind.STORAGE) {
                    // The column count is set on the whole grid from the item being drawn, so the
                    // layout follows the kind of the last row rendered.
                    binding.storageFiles.numColumns = 1
                    holder.icon.visibility = View.GONE
                    holder.fileCheckbox.visibility = View.GONE

                    holder.storageListItem.minHeight = 72

                    holder.divider.visibility = View.VISIBLE
                } else {
                    binding.storageFiles.numColumns = 2
                    holder.icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            holder.icon.context,
                            R.drawable.folder_accent
                        )
                    )
                    holder.icon.visibility = View.VISIBLE
                    holder.fileCheckbox.visibility = View.INVISIBLE
                }
                holder.root.setOnClickListener {
                    moveViewTo(item)
                }
            }
        }
    }

    open fun backButtonPressed(backBtn: View?) {
        setResult(RESULT_CANCELED)
        finish()
    }

    fun scanButtonPressed(view: View) {
        // The root item and a missing current entity both produce a null reference.
        val containerRef = if (storageManager.currentEntity is RemoteStorageRootItem) null
        else storageManager.currentEntity?.reference

        Logger.finer("Selected folder: $containerRef")

        val targetFolder = session.activeScanProfile.getBrowsableDestination()

        // If the profile has no browsable destination, nothing is stored, yet RESULT_OK is still
        // returned.
        targetFolder?.value = containerRef
        setResult(RESULT_OK)
        finish()
    }
}
