package text.model

/**
 * 标记 Model B
 */
class ModelMarkerB
