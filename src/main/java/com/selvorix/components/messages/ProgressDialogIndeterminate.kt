/*
 * Builds, styles and shows an indeterminate progress dialog in one call, and maps each of the four
 * colours to its own dialog style. The dialog it returns is already visible and the user cannot
 * cancel it, so the caller must dismiss it.
 */
package com.selvorix.components.messages

import android.app.ProgressDialog
import android.content.Context
import android.text.Html
import kotlin.jvm.JvmStatic

public class ProgressDialogIndeterminate {
  public enum class Color {
    Red,
    Green,
    Blue,
    Orange;

    private constructor()
  }

  public companion object {
    @JvmStatic
    public fun newInstance(
      context: Context,
      title: String?,
      message: String?,
      color: Color,
    ): ProgressDialog {
      var progressStyle = R.style.fposProgressDialogRed
      when (color) {
        Color.Green -> progressStyle=R.style.fposProgressDialogGreen
        Color.Blue -> progressStyle=R.style.fposProgressDialogBlue
        Color.Orange -> progressStyle=R.style.fposProgressDialogOrange
        Color.Red -> progressStyle=R.style.fposProgressDialogRed
      }
      var pd = ProgressDialog(context, progressStyle)
      pd.setTitle(title)
      // Newlines become <br /> so that Html.fromHtml keeps the line breaks.
      pd.setMessage(Html.fromHtml(message?.replace("\n", "<br />")))
      // Neither the back key nor a touch outside can close it.
      pd.setCancelable(false)
      pd.setCanceledOnTouchOutside(false)
      pd.setIndeterminate(true)
      pd.setProgressStyle(0)
      pd.setMax(0)
      pd.setProgress(0)

      pd.show()
      return pd
    }
  }
}
