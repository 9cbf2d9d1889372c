package app.music.edit.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The edit activity's view model for frame captures of the preview; the preview fragment creates
 * it with the activity, so the screen's fragments share one instance.
 */
class CaptureViewModel : ViewModel()
