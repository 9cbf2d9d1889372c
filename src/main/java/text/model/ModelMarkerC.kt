package text.model

/**
 * 标记 Model C
 */
class ModelMarkerC
