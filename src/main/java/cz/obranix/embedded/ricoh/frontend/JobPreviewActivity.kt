/*
 * Shows a server-rendered preview of one print job, page by page, in a zoomable image view, and
 * reports the user's choice back to the calling activity as a result code. onResume looks the job
 * up in the session's jobs handler by the "jobUid" extra and resets to page one. Buttons and
 * swipes change currentPage, then the page image is fetched on an IO coroutine and set on the UI
 * thread. Favorite toggles stay local in isFavorite until finish, which saves a changed flag
 * asynchronously before closing with RESULT_UPDATE_JOB_FAVORITE.
 */
package cz.obranix.embedded.ricoh.frontend

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.jsibbold.zoomage.ZoomageView

import cz.obranix.embedded.core.Language.Gui.str
import cz.obranix.embedded.core.Language.Msg
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.net.serverlink.ServerApi
import cz.obranix.embedded.core.session.job.PrintJob
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.ActivityJobPreviewBinding
import cz.obranix.embedded.ricoh.frontend.AlertActivity.PopUpButton

/**
 * Intent extra key for the favorite flag returned with RESULT_UPDATE_JOB_FAVORITE.
 */
const val IS_FAVORITE = "IS_FAVORITE"
const val IS_PRINT_ENABLED = "IS_PRINT_ENABLED"
/**
 * Request and result codes shared with the calling activity and JobOptionsActivity.
 */
const val REQUEST_JOB_OPTIONS = 12
const val REQUEST_JOB_PREVIEW = 11
const val RESULT_DELETE_JOB = 14
const val RESULT_PRINT_JOB = 13
const val RESULT_UPDATE_JOB_FAVORITE = 15

class JobPreviewActivity : AccountSessionActivity() {
    private lateinit var binding: ActivityJobPreviewBinding

    /**
     * True when the view is set to fullMatrix, false when it is at the view's startMatrix.
     */
    private var zoomed: Boolean = false
    /**
     * Pending favorite state, compared with job.isFavorite in finish to decide whether to save it.
     */
    private var isFavorite: Boolean = false
    private lateinit var job: PrintJob
    /**
     * One-based page number, kept between 1 and totalPages by the navigation methods.
     */
    private var currentPage: Int = 0
    private var totalPages: Int = 0
    private lateinit var fullMatrix: Matrix

    /**
     * Supplies a single null entry rather than a text view for account status.
     */
    override fun getAccountStatusView(): Array<TextView?> {
        return arrayOf(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skips view setup when the base class has already started finishing this activity.
        if (isFinishing) {
            return
        }

        binding = ActivityJobPreviewBinding.inflate(layoutInflater)
        // Swipes map to page navigation; a double tap reports the view's new zoom state, which is
        // copied into zoomed so the icon matches.
        binding.jobPreview.setViewListener(object : ZoomageView.ViewListener {
            override fun onScrollLeft() {
                previousPage(null)
            }
            override fun onScrollRight() {
                nextPage(null)
            }
            override fun onDoubleTap(b: Boolean) {
                zoomed = b
                updateZoomIcon()
            }
        })
        setContentView(binding.root)
    }

    /**
     * Runs on every return to this screen, so coming back from another activity resets to page 1
     * and reloads the preview.
     */
    override fun onResume() {
        super.onResume()

        // Initialization
        currentPage = 1 // One-based indexing

        //Loading data
        selectedView = intent.getIntExtra("selectedView", 0)
        binding.actionPrint.isEnabled = intent.getBooleanExtra(IS_PRINT_ENABLED, true)

        // Throws if the extra is missing or the jobs handler no longer knows this job.
        job = session.jobsHandler.getJobById(intent.getStringExtra("jobUid")!!)!!

        isFavorite = job.isFavorite

        // Calculates full view matrix
        fullMatrix = Matrix()
        fullMatrix.setScale(1f, 1f)

        // For example, 3 mono and 2 color pages give 5 pages.
        totalPages = job.monoPages + job.colorPages

        binding.jobName.text = job.name

        updateNextPageButtons()
        updatePagePreview()
        updateFavIcon()
    }

    fun openJobOptionsDialog(v: View?) {
        val intent = Intent(this.baseContext, JobOptionsActivity::class.java)
        intent.putExtra("jobUid", job.uid)
        intent.putExtra("selectedView",selectedView)
        startActivityForResult(intent, REQUEST_JOB_OPTIONS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the options screen closes this preview with OK; any other result
        // leaves it open.
        if (requestCode == REQUEST_JOB_OPTIONS) {
            if (resultCode == Activity.RESULT_OK) {
                this.setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    fun zoomJob(v: View?) {
        zoomed = zoomed xor true
        zoomJob(true)
    }

    /**
     * Moves the preview to fullMatrix or startMatrix, animated over 200 ms or applied at once.
     */
    private fun zoomJob(animated: Boolean) {

        // Changes the icon and selects the matrix to zoom to
        updateZoomIcon()
        val targetMatrix: Matrix

        if (zoomed) {
            targetMatrix = fullMatrix
        } else {
            targetMatrix = binding.jobPreview.startMatrix
        }

        if (animated)
            binding.jobPreview.animateScaleAndTranslationToMatrix(targetMatrix, 200)
        else
            binding.jobPreview.setImageMatrix(targetMatrix)
    }

    fun backButtonPressed(v: View?) {
        finish()
    }

    fun updateFavorites(v: View?) {
        isFavorite = isFavorite xor true
        updateFavIcon()
    }

    private fun updateFavIcon() {
        // The icon shows the opposite action: an unfavorite button while the job is marked
        // favorite.
        binding.actionFav.setImageResource(
            if (isFavorite)
                R.drawable.jobs_btn_unfav
            else
                R.drawable.jobs_btn_fav)
    }

    fun deleteJob(v: View?) {
        val buttons = arrayOf(PopUpButton(str("BTN_YES")) {
            // Resetting isFavorite makes finish take the plain path, so RESULT_DELETE_JOB is kept;
            // an unsaved favorite toggle is dropped.
            isFavorite = job.isFavorite
            val intent = Intent()
            intent.putExtra("jobUid", job.uid)
            setResult(RESULT_DELETE_JOB, intent)
            finish()
        },
            PopUpButton(str("BTN_NO")) {

            })

        openPopUp(str("MSG_JOB_DELETE"), *buttons)
    }

    fun printJob(v: View?) {
        // Same reset as in deleteJob, so RESULT_PRINT_JOB is not replaced by the favorite result.
        isFavorite = job.isFavorite
        val intent = Intent()
        intent.putExtra("jobUid", job.uid)
        setResult(RESULT_PRINT_JOB, intent)
        finish()
    }

    fun nextPage(v: View?) {
        // A positive jobPreviewPages caps browsing: with a cap of 3, pressing next on page 3
        // disables the button and shows the limit message, even for a 10-page job.
        if (PropManager.getInstance().jobPreviewPages > 0 &&
            currentPage >= PropManager.getInstance().jobPreviewPages) {
            binding.actionNextPage.isEnabled = false
            showMessage(
                Msg(str("MSG_JOB_PREVIEW_PAGE_LIMIT_REACHED",
                    PropManager.getInstance().jobPreviewPages.toString())))
            return
        }
        if (currentPage < totalPages) {
            currentPage++

            updateNextPageButtons()
            updatePagePreview()
        }
    }

    fun previousPage(v: View?) {
        if (currentPage > 1) {
            currentPage--

            updateNextPageButtons()
            updatePagePreview()
        }
    }

    private fun updateNextPageButtons() {
        // For a one-page job both buttons end up disabled.
        binding.actionNextPage.isEnabled = currentPage < totalPages
        binding.actionPreviousPage.isEnabled = currentPage > 1
        binding.pageCounter.text = "$currentPage / $totalPages"
    }

    private fun updatePagePreview() {
        binding.jobPreview.invalidate()

        // The request runs off the UI thread and uses the view's minimum width and height as the
        // image size.
        session.launchIO {
            val jobPreviewImage = ServerApi.getInstance().getJobPreview(
                job.id.toString(),
                currentPage,
                binding.jobPreview.minimumWidth,
                binding.jobPreview.minimumHeight,
                true)

            if (jobPreviewImage.previewReady) {
                // Decoding happens on the IO coroutine; only the finished bitmap is passed to the
                // UI thread.
                val bm = BitmapFactory.decodeStream(jobPreviewImage.imageStream)

                session.withUI {
                    // Each new page starts unzoomed, set without animation, before its bitmap is
                    // shown.
                    zoomed = false
                    zoomJob(false)
                    binding.jobPreview.setImageBitmap(bm)
                }
            } else {
                showMessage(Msg(str("MSG_ERR_JOB_PREVIEW_LOAD_FAILED"), 3))
            }
        }
    }

    private fun updateZoomIcon() {
        binding.actionZoom.setImageResource(
            if (zoomed)
                R.drawable.jobs_preview_zoom_minus
            else
                R.drawable.jobs_preview_zoom_plus)
    }

    /**
     * Every way out of this screen goes through this override, so a changed favorite flag is saved
     * before the activity closes.
     */
    override fun finish() {
        val filteredFavorite = job.isFavorite
        if (filteredFavorite != isFavorite) {
            session.launchIO {
                session.jobsHandler.setFavorite(listOf(job.uid), isFavorite)
                session.withUI {
                    val intent = Intent()
                    intent.putExtra("jobUid", job.uid)
                    intent.putExtra(IS_FAVORITE, isFavorite)
                    setResult(RESULT_UPDATE_JOB_FAVORITE, intent)
                    // Calls the base finish directly after the save, without re-running this
                    // override.
                    superFinish()
                }
            }
        } else {
            super.finish()
        }
    }

    private fun superFinish() = super.finish()
}
