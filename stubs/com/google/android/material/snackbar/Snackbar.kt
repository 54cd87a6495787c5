// Stand-in for Material's Snackbar, which can't be built here: only the members that the app calls.
package com.google.android.material.snackbar

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class Snackbar private constructor(private val parent: ViewGroup, private val text: CharSequence, private val duration: Int) {
    private var maxLines = 2

    fun setTextMaxLines(maxLines: Int): Snackbar {
        this.maxLines = maxLines
        return this
    }

    fun show() {
        val message = TextView(parent.context)
        message.text = text
        message.maxLines = maxLines
        message.setTextColor(Color.WHITE)
        message.setBackgroundColor(Color.DKGRAY)
        message.setPadding(32, 24, 32, 24)
        // The text is a plain TextView added to the content view; Material inflates its own
        // snackbar layout instead.
        parent.addView(message, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        message.postDelayed({ parent.removeView(message) }, duration.toLong())
    }

    companion object {
        /**
         * Here 2750 is used directly as the removal delay in milliseconds; in Material,
         * LENGTH_LONG is the flag 0, and the snackbar manager chooses the long timeout.
         */
        const val LENGTH_LONG = 2750

        fun make(view: View, text: CharSequence, duration: Int): Snackbar {
            var parent = view.parent
            // The search starts at the view's parent and stops only at android.R.id.content;
            // Material stops at the first CoordinatorLayout it finds.
            while (parent is View && parent.id != android.R.id.content) parent = parent.parent
            return Snackbar(parent as ViewGroup, text, duration)
        }
    }
}
