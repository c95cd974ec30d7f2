/*
 * Shows a long thank-you toast on the application context when the rating dialog's feedback form
 * is submitted, ignoring the feedback text.
 */
package com.belrovio.other

import android.widget.Toast
import com.MyApplicationJava
import com.codemybrainsout.ratingdialog.RatingDialog

internal object RatingFeedbackListener: RatingDialog.Builder.RatingDialogFormListener {
    override fun onFormSubmitted(feedback: String?) {
        Toast.makeText(MyApplicationJava.instance(), "Your feedback submitted ! Thanks For Using App !", Toast.LENGTH_LONG).show()
    }
}
