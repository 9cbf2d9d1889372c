/*
 * Switch lookup for the player view's PlayState: indexing by ordinal gives 1 for Pause, 2 for
 * Playback and 0 for any other constant.
 */
package app.player.state.map;

import com.yy.skymedia.SkyEditPlayerView;

/**
 * Maps PlayState ordinals to switch case numbers.
 */
public final class PlayStateSwitchMap {
    public static final int[] $SwitchMap$com$yy$skymedia$SkyEditPlayerView$PlayState = new int[SkyEditPlayerView.PlayState.values().length];

    static {
        $SwitchMap$com$yy$skymedia$SkyEditPlayerView$PlayState[SkyEditPlayerView.PlayState.Pause.ordinal()] = 1;
        $SwitchMap$com$yy$skymedia$SkyEditPlayerView$PlayState[SkyEditPlayerView.PlayState.Playback.ordinal()] = 2;
    }

}
