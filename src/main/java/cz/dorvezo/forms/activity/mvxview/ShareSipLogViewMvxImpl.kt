/*
 * Shows one modal dialog at a time for each step of sharing a log, either posting it with a
 * description or saving it under a file name, and reports the user's choices to every registered
 * listener. showDialog picks a builder by the state's subtype, closes the dialog it showed before,
 * then creates, styles and shows the new one and keeps it in currentDialog. Input dialogs pass on
 * the typed text when confirmed. Cancel buttons, back presses and outside taps report onDismiss.
 * The caller decides the order of states; this class only renders the state it is given.
 */
package cz.dorvezo.forms.activity.mvxview

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.app.Application
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.content.GuiContext
import cz.dorvezo.gui.R
import cz.dorvezo.util.ViewUtil

class ShareSipLogViewMvxImpl : ShareSipLogViewMvx, BaseObservableViewMvx<ShareSipLogViewMvx.Listener>() {

	/**
	 * Holds the last dialog shown so the next showDialog call can close it. It is not cleared when
	 * a dialog closes by itself.
	 */
	private var currentDialog: DialogInterface? = null

	override fun showDialog(context: Context, state: ShareSipLogViewMvx.LogShareState) {
		// Calling dismiss instead of cancel keeps the old dialog's cancel listener from running,
		// so replacing a dialog sends no extra onDismiss.
		currentDialog?.dismiss()

		// A state that matches no branch still closes the previous dialog but shows nothing new.
		val dialogBuilder = when (state) {
			is ShareSipLogViewMvx.LogShareState.Posting -> getPostingDialog(context)
			is ShareSipLogViewMvx.LogShareState.Saving -> getSavingDialog(state.fileName, context)
			is ShareSipLogViewMvx.LogShareState.PostDone -> getPostDoneDialog(context)
			is ShareSipLogViewMvx.LogShareState.SaveDone -> getSaveDoneDialog(state.filePath, context)
			is ShareSipLogViewMvx.LogShareState.PostError -> getPostErrorDialog(context)
			is ShareSipLogViewMvx.LogShareState.SaveError -> getSaveErrorDialog(state.fileName, context)
			is ShareSipLogViewMvx.LogShareState.PermissionError -> getPermissionErrorDialog(state.fileName, context)
			is ShareSipLogViewMvx.LogShareState.Progress -> getProgressDialog(state.title, context)
			else -> null
		}

		dialogBuilder?.let {
			val alert = dialogBuilder.create()
			// The font has to be applied to the created dialog before show, so its first display
			// already uses it.
			ViewUtil.applyFontToDialog(alert)
			alert.show()
			currentDialog = alert
		}
	}

	private fun getPostingDialog(context: Context): AlertDialog.Builder {
		val edittext = EditText(context)
		edittext.setTypeface(Application.instance().getDefaultFont())

		// The field is read when the button is pressed, not when the dialog is built, so it holds
		// what the user typed. An empty field is passed on as an empty string.
		val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
			when(which) {
				DialogInterface.BUTTON_POSITIVE -> listeners.forEach { it.onPostLogSelected(edittext.text.toString()) }
				DialogInterface.BUTTON_NEGATIVE -> {
					listeners.forEach { it.onDismiss() }
				}
				else -> {}
			}
			dialog.dismiss()
		}

		return AlertDialog.Builder(context)
			.setTitle(R.string.description)
			.setMessage(R.string.please_enter_description)
			.setPositiveButton(R.string.send, dialogClickListener)
			.setNegativeButton(R.string.cancel, dialogClickListener)
			.setView(edittext)
			.setCancelable(true)
			.setOnCancelListener {
				// Back presses and outside taps cancel the dialog and report onDismiss, the same
				// as the Cancel button.
				listeners.forEach { it.onDismiss() }
			}
	}

	private fun getSavingDialog(fileName: String, context: Context): AlertDialog.Builder {
		val editText = EditText(context)
		editText.setTypeface(Application.instance().getDefaultFont())
		// The suggested name is filled in, and the user may edit it before saving.
		editText.setText(fileName)

		val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
			when(which) {
				DialogInterface.BUTTON_POSITIVE -> listeners.forEach { it.onSaveLogSelected(editText.text.toString()) }
				DialogInterface.BUTTON_NEGATIVE -> {
					listeners.forEach { it.onDismiss() }
				}
				else -> {}
			}
			dialog.dismiss()
		}

		return AlertDialog.Builder(context)
			.setTitle(R.string.save)
			.setMessage(R.string.please_enter_filename)
			.setPositiveButton(R.string.save, dialogClickListener)
			.setNegativeButton(R.string.cancel, dialogClickListener)
			.setView(editText)
			.setCancelable(true)
			.setOnCancelListener {
				listeners.forEach { it.onDismiss() }
			}
	}

	private fun getPostDoneDialog(context: Context): AlertDialog.Builder {
		// The listener ignores which button was pressed because OK is the only one, and
		// AlertDialog closes itself after a button press.
		val dialogClickListener = DialogInterface.OnClickListener { _, _ ->
			listeners.forEach { it.onDismiss() }
		}

		return AlertDialog.Builder(context)
			.setTitle(R.string.post_log_success_title)
			.setMessage(R.string.post_log_success)
			.setPositiveButton(R.string.ok, dialogClickListener)
			.setCancelable(true)
			.setOnCancelListener {
				listeners.forEach { it.onDismiss() }
			}
	}

	private fun getSaveDoneDialog(filePath: String, context: Context): AlertDialog.Builder {
		val dialogClickListener = DialogInterface.OnClickListener { _, _ ->
			listeners.forEach { it.onDismiss() }
		}

		return AlertDialog.Builder(context)
			.setTitle(R.string.saved)
			.setMessage(AndroidUtil.getString(R.string.save_log_done, filePath))
			.setPositiveButton(R.string.ok, dialogClickListener)
			.setCancelable(true)
			.setOnCancelListener {
				listeners.forEach { it.onDismiss() }
			}
	}

	private fun getPostErrorDialog(context: Context): AlertDialog.Builder {
		val dialogClickListener = DialogInterface.OnClickListener { _, _ ->
			listeners.forEach { it.onDismiss() }
		}

		return AlertDialog.Builder(context)
			.setTitle(R.string.post_log_failed_title)
			.setMessage(AndroidUtil.getString(R.string.post_log_failed, GuiContext.instance().supportEmail.get()))
			.setPositiveButton(R.string.ok, dialogClickListener)
			.setCancelable(true)
			.setOnCancelListener {
				listeners.forEach { it.onDismiss() }
			}
	}

	private fun getSaveErrorDialog(fileName: String, context: Context): AlertDialog.Builder {
		val dialogClickListener = DialogInterface.OnClickListener { _, _ ->
			listeners.forEach { it.onDismiss() }
		}

		return AlertDialog.Builder(context)
			.setTitle(R.string.error)
			.setMessage(AndroidUtil.getString(R.string.save_log_error, fileName))
			.setPositiveButton(R.string.ok, dialogClickListener)
			.setCancelable(true)
			.setOnCancelListener {
				listeners.forEach { it.onDismiss() }
			}
	}

	private fun getPermissionErrorDialog(fileName: String, context: Context): AlertDialog.Builder {
		val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
			when(which) {
				// Retry sends the same fileName that came with the state, and the user has no
				// chance to change it.
				DialogInterface.BUTTON_POSITIVE -> listeners.forEach { it.onSaveLogSelected(fileName) }
				DialogInterface.BUTTON_NEGATIVE -> {
					listeners.forEach { it.onDismiss() }
				}
				else -> {}
			}
			dialog.dismiss()
		}

		// This dialog is not cancelable, so back presses and outside taps do nothing and the user
		// must choose Retry or Cancel.
		return AlertDialog.Builder(context)
			.setTitle(R.string.error)
			.setMessage(R.string.save_log_permission_error)
			.setPositiveButton(R.string.retry, dialogClickListener)
			.setNegativeButton(R.string.cancel, dialogClickListener)
			.setCancelable(false)
			.setOnCancelListener {
				listeners.forEach { it.onDismiss() }
			}
	}

	private fun getProgressDialog(title: String, context: Context): AlertDialog.Builder {
		// This dialog has no buttons and cannot be cancelled, so the next showDialog call is what
		// closes it.
		return ViewUtil.createProgressDialog(context, title, null).apply { setCancelable(false) }
	}
}
