package app.music.edit.viewmodel

/**
 * State of an edit-screen export as the edit activity observes it: [state] 1 = failed,
 * 2 = done ([videoPath] is the saved video), 3 = started.
 */
class MaterialResult(val state: Int, @JvmField val videoPath: String? = null)
