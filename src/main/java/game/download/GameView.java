/*
 * Callbacks, beyond MvpView, through which a view receives game progress with a status, errors,
 * paths, a ready item, game data, loading toggles and status changes.
 */
package game.download;

import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;

import app.core.mvp.view.MvpView;

public interface GameView extends MvpView {
    void onProgress(int progress, int status);

    void onError(String msg);

    void showPath(String data);

    void onGameReady(GameItem item);

    void showLoading();

    void hideLoading();

    void showGameData(GameData data);

    void onStatusChanged(int status, int error);
}
