/*
 * Static lists of component classes, filled once by the static initializer when the class is first
 * used. startupComponents holds one class and componentClasses holds twelve. Both are ArrayLists,
 * so they keep the order written below.
 */
package app.component.manager;

import com.bi.minivideo.main.camera.record.component.capturebtn.CaptureBtnComponent;
import com.bi.minivideo.main.camera.record.component.game.RecordGameComponent;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.game.compoent.MusicEntryComponent;

import app.component.manager.filter.FilterComponent;
import app.component.manager.focus.FocusComponent;
import app.component.manager.guide.GuideComponent;
import app.component.manager.local.LocalVideoComponent;
import app.component.manager.preview.RecordPreviewComponent;
import app.component.manager.progress.RecordProgressBar;
import app.component.manager.shadow.ShadowComponent;
import app.component.manager.speedbar.SpeedBarComponent;
import app.video.main.camera.record.module.component.topbar.TopBarComponent;

import java.util.ArrayList;
import java.util.List;

public class ComponentRegistry {

    /**
     * Holds classes, not instances, and is public and mutable, so callers can change it at run
     * time.
     */
    public static List<Class<? extends RecordComponent>> startupComponents = new ArrayList<>();

    public static List<Class<? extends RecordComponent>> componentClasses = new ArrayList<>();

    /**
     * Empty nested interface with no members.
     */
    public interface ComponentTag {

    }

    static {
        // RecordProcessComponent is the only entry in startupComponents, and it is not in
        // componentClasses.
        startupComponents.add(RecordProcessComponent.class);
        componentClasses.add(MusicEntryComponent.class);
        componentClasses.add(RecordGameComponent.class);
        componentClasses.add(SpeedBarComponent.class);
        componentClasses.add(RecordProgressBar.class);
        componentClasses.add(TopBarComponent.class);
        componentClasses.add(FilterComponent.class);
        componentClasses.add(RecordPreviewComponent.class);
        componentClasses.add(FocusComponent.class);
        componentClasses.add(GuideComponent.class);
        componentClasses.add(CaptureBtnComponent.class);
        componentClasses.add(ShadowComponent.class);
        componentClasses.add(LocalVideoComponent.class);
    }
}
