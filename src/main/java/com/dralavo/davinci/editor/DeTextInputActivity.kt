/*
 * Full-screen single-line text entry that another screen opens through start and reads back
 * through getInputContent. The initial text and an optional maximum length arrive as intent
 * extras. initInputView adds a length filter and a "current/max" counter only when that maximum is
 * positive. Tapping the background, pressing OK or the keyboard closing each finish with RESULT_OK
 * and the current text, while Cancel finishes with RESULT_CANCELED.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import com.dralavo.davinci.R
import kotlinx.android.synthetic.main.de_activity_text_input.*
import app.util.KeyboardUtils
import app.util.KeyboardVisibilityListener
import java.util.Locale

class DeTextInputActivity : Activity() {

	companion object {
		/**
		 * Only an Activity or a Fragment is accepted, and anything else throws before starting.
		 * The result arrives in the caller's onActivityResult with requestCode.
		 */
		fun start(activityOrFragment: Any, inputContent: String?, maxLength: Int, requestCode: Int) {
			// Activity is checked first; a Fragment uses its own context and its own
			// startActivityForResult, so the result comes back to the fragment.
			val isActivity = activityOrFragment is Activity
			val intent = if (isActivity) {
				Intent(activityOrFragment as Context, DeTextInputActivity::class.java)
			} else if (activityOrFragment is Fragment) {
				Intent(activityOrFragment.context, DeTextInputActivity::class.java)
			} else {
				throw Exception("Must be Activity or Fragment")
			}
			intent.putExtra("ext_input_content", inputContent)
			intent.putExtra("ext_max_length", maxLength)
			if (isActivity) {
				(activityOrFragment as Activity).startActivityForResult(intent, requestCode)
			} else if (activityOrFragment is Fragment) {
				activityOrFragment.startActivityForResult(intent, requestCode)
			}
		}

		/**
		 * Reads the same extra key that returnResult writes; null when the intent or the extra is
		 * absent.
		 */
		fun getInputContent(intent: Intent?): String? {
			return intent?.getStringExtra("ext_input_content")
		}
	}

	private var inputContent: String? = null

	private var maxLength: Int = 0

	private var keyboardHelper: KeyboardVisibilityListener? = null

	private fun initInputView() {
		inputContent = intent.getStringExtra("ext_input_content")
		// A missing extra gives -1, which, like 0, turns off the filter and hides the counter.
		maxLength = intent.getIntExtra("ext_max_length", -1)

		if (maxLength > 0) {
			valueEt.filters = arrayOf(
				InputFilter.LengthFilter(maxLength)
			)

			lengthLimitTv.visibility = View.VISIBLE
		} else {
			valueEt.filters = arrayOf()

			lengthLimitTv.visibility = View.GONE
		}

		// The watcher from initListeners already exists here, so this setText also sets OK enabled
		// only when the initial text is non-empty.
		valueEt.setText(inputContent)
		valueEt.isSingleLine = true
		// For example, "abc" with a maximum of 10 shows "3/10"; the text is set even when the
		// counter is hidden.
		lengthLimitTv.text = String.format(Locale.US, "%d/%d", valueEt.text.length, maxLength)

		runOnUiThread {
			// Puts the cursor after the last character of the initial text.
			valueEt.setSelection(valueEt.text.length)
		}
	}

	private fun initListeners() {
		rootLayout.setOnClickListener {
			KeyboardUtils.hideSoftInput(this)
			returnResult()
		}
		okBtn.setOnClickListener {
			KeyboardUtils.hideSoftInput(this)
			returnResult()
		}
		cancelBtn.setOnClickListener {
			KeyboardUtils.hideSoftInput(this)
			setResult(Activity.RESULT_CANCELED)
			finish()
		}

		valueEt.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
				if (s != null) {
					// OK is disabled while the field is empty.
					okBtn.isEnabled = s.isNotEmpty()

					if (lengthLimitTv.visibility == View.VISIBLE) {
						lengthLimitTv.text =
							String.format(Locale.US, "%d/%d", valueEt.text.length, maxLength)
					}
				}
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

			}

		})

		// hiding the keyboard confirms the input
		keyboardHelper = object : KeyboardVisibilityListener(this) {
			override fun onVisibilityChanged(visible: Boolean) {
				// Only the change to hidden finishes the screen; showing the keyboard does
				// nothing.
				if (!visible) {
					returnResult()
				}
			}
		}

		KeyboardUtils.addListener(rootLayout, keyboardHelper)
	}

	private fun returnResult() {
		val data = Intent()
		// The text can be empty here when the background tap or the keyboard closing triggers
		// this, since only OK is disabled on empty input.
		data.putExtra("ext_input_content", valueEt.text.toString())
		setResult(RESULT_OK, data)
		finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Orientation is left unspecified on API 26 only and locked to portrait on every other
		// version.
		requestedOrientation = if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
			ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
		} else {
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		}

		setContentView(R.layout.de_activity_text_input)

		// initListeners must run before initInputView so the text watcher reacts to the initial
		// setText.
		initListeners()
		initInputView()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Removes the keyboard listener that initListeners added to rootLayout.
		keyboardHelper?.let {
			KeyboardUtils.removeListener(rootLayout, it)
		}
	}
}
