/*
 * Callbacks before a change, after it with the collected modifications, and on cancel.
 */
package app.editor.ads

import com.ai.material.videoeditor3.ui.collector.ModificationCollector

interface ModificationListener {
  fun preChanged()
  fun onChanged(modificationCollector: ModificationCollector)
  fun onCancel()
}
