package text.model

/**
 * 标记 Model A
 */
class ModelMarkerA
