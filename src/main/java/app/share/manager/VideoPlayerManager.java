/*
 * Pools VodPlayer instances for reuse and counts how many times each one has been handed out,
 * keyed by the player's UID. getPlayer takes an idle player from the queue or builds a new one,
 * then raises its count. returnPlayer stops the player and lowers its count. It then queues the
 * player again, or, when two or more are already idle, releases it once the count reaches zero.
 * The count map is changed only inside synchronized methods, while the idle queue is a concurrent
 * queue. attachListener registers a cache delegate and copies its cache directory into
 * VideoCacheDir.
 */
package app.share.manager;

import android.content.Context;

import app.video.cache.VideoCacheDir;
import app.video.cache.api.VideoCache;
import app.video.cache.api.VideoCacheDelegate;

import com.google.gson.Gson;
import com.yy.transvod.player.PlayerOptions;
import com.yy.transvod.player.VodPlayer;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import tv.athena.klog.api.KLog;

public class VideoPlayerManager {

    private static String logTag = "SmallVideoPlayerManager";
    /**
     * 空闲的播放器池
     */
    private ConcurrentLinkedQueue<VodPlayer> idlePlayers = null;
    /**
     * Keyed by getPlayerUID(); increaseRef creates an entry at 1 and decreaseRef only lowers
     * entries that already exist.
     */
    private HashMap<Integer, AtomicInteger> refCounts = new HashMap<Integer, AtomicInteger>();

    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile VideoPlayerManager instance;

    private VideoPlayerManager() {
        idlePlayers = new ConcurrentLinkedQueue<>();
        Gson gson = new Gson();
    }

    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the count after lowering it, or 0 for a player that was never counted, so an unknown
     * player is treated as having no other holder.
     */
    private synchronized int decreaseRef(VodPlayer player) {
        AtomicInteger atomicInteger = refCounts.get(player.getPlayerUID());
        if (atomicInteger == null) {
            KLog.i(logTag, "decreaseRef ref=0");
            return 0;
        }
        int ret = atomicInteger.decrementAndGet();
        KLog.i(logTag, "decreaseRef ret=%d", ret);
        return ret;
    }

    public VodPlayer getPlayer(Context context, PlayerOptions playerOptions) {
        // poll returns null on an empty queue, which is the cue to build a new player; the given
        // options are applied only to newly built players, not to reused ones.
        VodPlayer ret = idlePlayers.poll();
        if (ret == null) {
            ret = new VodPlayer(context, playerOptions);
            KLog.i(logTag, "getPlayer createYYPlayer mPlayerId=" + ret.getPlayerUID());
            increaseRef(ret);
            return ret;
        }
        KLog.i(logTag, "getPlayer reuse mPlayerId=" + ret.getPlayerUID());
        increaseRef(ret);
        return ret;
    }

    /**
     * Ignores null; the first hand-out stores a counter at 1 and later ones increment it, so two
     * hand-outs of the same player give 2.
     */
    private synchronized void increaseRef(VodPlayer player) {
        if (player == null) return;
        AtomicInteger atomicInteger = refCounts.get(player.getPlayerUID());
        if (atomicInteger != null) {
            int ret = atomicInteger.incrementAndGet();
            KLog.i(logTag, "increaseRef ref=%d", ret);
        } else {
            this.refCounts.put(player.getPlayerUID(), new AtomicInteger(1));
            KLog.i(logTag, "increaseRef ref=1");
        }
    }


    private void recyclePlayer(VodPlayer player, boolean isClearAll) {
        if (player == null) return;
        KLog.i(logTag, "recyclePlayer begin mPlayerId=" + player.getPlayerUID());
        final int ref = decreaseRef(player);
        // With zero or one player idle, the returned player is queued again. With two or more, it
        // is released only when its count has fallen to 0; otherwise it is neither queued nor
        // released.
        if (isClearAll || idlePlayers.size() > 1) {
            if (ref == 0) {
                KLog.i(logTag, "recyclePlayer releasePlayer mPlayerId=" + player.getPlayerUID());
                player.release();
                return;
            }
            KLog.i(logTag, "recyclePlayer not releasePlayer mPlayerId=" + player.getPlayerUID());
            return;
        }
        KLog.i(logTag, "recyclePlayer offer mPlayerId=" + player.getPlayerUID());
        idlePlayers.offer(player);
    }

    public void returnPlayer(VodPlayer player) {
        if (player == null) {
            return;
        }
        KLog.i(logTag, "returnPlayer mPlayerId=%d", player.getPlayerUID());
        // Stopping before recycling means a player that gets queued or released is no longer
        // playing.
        player.stop();
        recyclePlayer(player, false);
    }

    /**
     * 向VideoCache模块注册代理，并同步其缓存目录.
     * @param videoClient 代理
     */
    public void attachListener(VideoCache videoClient) {
        // The delegate must be set first, because the next step reads the cache directory from it.
        VideoCacheDelegate.INSTANCE.setDelegate(videoClient);
        VideoCacheDir.INSTANCE.setCacheDir(VideoCacheDelegate.INSTANCE.getCacheDir());
    }

}
