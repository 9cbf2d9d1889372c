package app.smallvideo.player

/**
 * 播放器事件通知
 */
interface PlayerEvents
