/*
 * Feeds the activity's jobs list into list rows: a position indexes it directly and also serves as
 * the row id, so ids shift whenever the list changes. Each row shows the name, owner, feature
 * icons, a details line and the selection state, and the selection set is read under a lock on it.
 */
package cz.obranix.embedded.ricoh.frontend

import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.view.isGone
import androidx.core.view.isVisible
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.net.serverlink.ServerJob
import cz.obranix.embedded.core.session.job.PrintJob
import cz.obranix.embedded.ricoh.app.databinding.JoblistItemBinding

class JobListAdapter(private val activity: JobListActivity) : BaseAdapter() {
    override fun getItem(position: Int): PrintJob {
        return activity.jobs[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return activity.jobs.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // job list item row, reused from the recycled view when it carries a binding
        var binding: JoblistItemBinding = (convertView?.tag as? JoblistItemBinding)
                ?: JoblistItemBinding.inflate(activity.layoutInflater, parent, false)
        val job = getItem(position)

        binding.jobName.text = job.name
        binding.jobOwner.text = "(" + job.ownerName + ")"
        // The owner shows only for another user's job with a known owner name; the parentheses are
        // set regardless.
        binding.jobOwner.isVisible =
                !job.ownerName.isNullOrEmpty() && !job.isOwnedBy(activity.session.userInfo.user.name)
        binding.jobColor.visibility = if (job.isColor) VISIBLE else INVISIBLE
        binding.jobDuplex.visibility = if (job.isDuplex) VISIBLE else INVISIBLE
        binding.jobFav.visibility = if (job.isFavorite) VISIBLE else INVISIBLE
        // Server jobs show cost, total pages and page format; any other job shows its formatted
        // data size instead.
        val jobDetails =
                if (job is ServerJob) (activity.formatCost(job) + job.printTotalPages + " " + activity.getPageFormat(job)) else Utils.formatByteCount(
                        job.dataSize,
                        true
                )
        // The details, a bullet separator and the relative date, followed by the project and site
        // text as the activity formats them.
        binding.jobDesc.text =
                (jobDetails + " \u2022 " + job.relativeDate + activity.formatProjectName(job) + activity.formatSiteName(
                        job
                ))
        if (job.isProhibited) {
            binding.jobProhibited.tag = job
            binding.jobProhibited.isVisible = true
        } else {
            binding.jobProhibited.isGone = true
        }
        // Checks membership while holding the selectedJobs monitor, so writers that lock it cannot
        // change it mid-check.
        val selected = synchronized(activity.selectedJobs) {
            activity.selectedJobs.contains(job)
        }
        activity.select(binding, selected)

        // Stores the binding on the row so that a later recycled convertView skips inflation.
        binding.root.tag = binding
        return binding.root
    }

}
