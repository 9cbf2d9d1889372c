/*
 * Creates the capture, edit and effect brush view models for ViewModelProvider, with one shared
 * factory reachable through getInstance.
 */
package app.video.context;

import android.app.Application;

import app.livedata2.SingletonHolder;
import app.music.edit.viewmodel.CaptureViewModel;
import app.music.edit.viewmodel.EffectBrushViewModel;

import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel;
import com.yy.mobile.config.BasicConfig;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Shared instance returned by getInstance; the public constructor still allows separate
     * factories to be made.
     */
    public static final SingletonHolder<ViewModelFactory> FACTORY = new SingletonHolder<ViewModelFactory>() {
        @Override
        public ViewModelFactory create() {
            return new ViewModelFactory();
        }
    };

    public static ViewModelFactory getInstance() {
        return FACTORY.get();
    }

    public ViewModelFactory() {

    }


    /**
     * Matching uses isAssignableFrom, so a requested supertype also matches: asking for ViewModel
     * itself yields a CaptureViewModel, the first type tested. The edit and effect brush models
     * get the app context cast to Application. Any other class throws IllegalArgumentException.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(CaptureViewModel.class)) {
            return (T) new CaptureViewModel();
        } else if (modelClass.isAssignableFrom(VideoEditViewModel.class)) {
            return (T) new VideoEditViewModel((Application) BasicConfig.getInstance().getAppContext());
        } else if (modelClass.isAssignableFrom(EffectBrushViewModel.class)) {
            return (T) new EffectBrushViewModel((Application) BasicConfig.getInstance().getAppContext());
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }

}
