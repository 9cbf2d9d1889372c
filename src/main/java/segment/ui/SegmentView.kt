package segment.ui

/**
 * What the mask-editing view reports back to the brush panel (SegmentToolFragment).
 */
interface SegmentView {
    /** Enables the undo/redo buttons after each stroke, undo or redo. */
    fun setUndoRedoState(canUndo: Boolean, canRedo: Boolean)
}
