/*
 * Base for list screens with a text search. It manages the search field of the project-list
 * layout, the current filter string, and the header switch between search mode and selection mode.
 * A subclass must call initFilter with its binding before using anything else here, since binding
 * is lateinit. After that, pressing Done stores the typed text as filter and calls the subclass's
 * loadFilteredItems, and colorText marks matches in item labels.
 */
package cz.obranix.embedded.ricoh.frontend

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.ActivityProjectListBinding

/*
Abstract class for activities requiring item search functionality.
 */

abstract class Filterable(var activity: Activity) {
	// must be overriden
	abstract fun clearSelectedItems()
	abstract fun loadFilteredItems()

	/**
	 * Selection mode hides the search field and the magnifier; open so subclasses can adjust it.
	 */
	open fun switchHeaders(selectionMade: Boolean) {
		if (selectionMade) {
			binding.projectlistHeader.background = ContextCompat.getDrawable(activity, R.color.jobs)
			binding.selectProject.visibility = View.VISIBLE
			binding.projectFilter.visibility = View.GONE
			binding.magnifier.visibility = View.GONE
		} else {
			binding.projectlistHeader.background = ContextCompat.getDrawable(activity, R.color.pitch_black)
			binding.selectProject.visibility = View.GONE
			binding.projectFilter.visibility = View.VISIBLE
			binding.magnifier.visibility = View.VISIBLE
		}
	}

	/**
	 * filter is emptied before the reload, so the reload shows the whole unfiltered list.
	 */
	fun clearSelection() {
		binding.projectFilter.text.clear()
		clearSelectedItems()
		switchHeaders(false)
		filter = ""
		loadFilteredItems()
	}

	// Members
	lateinit var binding: ActivityProjectListBinding
	var filter: String = ""

	// Highlights every occurrence of the filter in the text
	fun colorText(text: String): CharSequence {
		// Besides skipping needless work, this guard is required: an empty needle matches again at
		// endIndex, so the loop below would never end.
		if (filter.isEmpty()) return text
		val spannable = SpannableString(text)
		// Matching ignores case, and each search resumes at the end of the last match, so overlaps
		// are not marked: filter "aa" in "aaa" highlights only 0 to 2.
		var startIndex = text.indexOf(filter, 0, true)
		while (startIndex != -1) {
			val endIndex = startIndex + filter.length
			spannable.setSpan(
				BackgroundColorSpan(ContextCompat.getColor(activity, R.color.project_filter)),
				startIndex,
				endIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			)
			startIndex = text.indexOf(filter, endIndex, true)
		}
		return spannable
	}

	fun initFilter(binding: ActivityProjectListBinding) {
		this.binding = binding

		// Customize filter search input field
		// -- Set placeholder: use html to it make italic
		// -- Disable copy / paste
		// -- Set onEnter click listener
		binding.projectFilter.hint = HtmlCompat.fromHtml("<i>${Language.Gui.str("LBL_FIND")}</i>", 0)
		binding.projectFilter.customSelectionActionModeCallback = NoCopyPasteMenu()
		// The filter is applied only on Done, not on each keystroke; returning true consumes that
		// action while other actions fall through.
		binding.projectFilter.setOnEditorActionListener { v: TextView, actionId, _ ->
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				filter = v.text.toString()
				loadFilteredItems()
				v.hideSoftKeyboard(activity)
				return@setOnEditorActionListener true
			}
			false
		}
		// Losing focus also hides the keyboard, so it does not stay open over the list.
		binding.projectFilter.setOnFocusChangeListener {v, hasFocus ->
			if (!hasFocus)
				v.hideSoftKeyboard(activity)
		}
	}
}
