/*
 * Turns a list of input descriptions into UI input components, each wired to a chain of handlers
 * chosen by its type string. parseInputs walks the list in order and asks createInputComponent for
 * a component per entry. It then fills in the shared settings: resource key, edit callback, the
 * entry itself, fragment attachment, extras and the media picker from JalveVan. Only the first
 * entry can receive preset data, through bindPresetData. The fragment and context given to the
 * constructor are shared by every component and handler built here.
 */
package f.k0.a.a.input;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.bean.PresetInputData;
import com.yy.bi.videoeditor.component.BaseInputComponent;
import com.yy.bi.videoeditor.component.InputEffectComponent;
import com.yy.bi.videoeditor.component.InputFrameComponent;
import com.yy.bi.videoeditor.component.InputImageComponent;
import com.yy.bi.videoeditor.component.InputLyricStringComponent;
import com.yy.bi.videoeditor.component.InputMultiImageComponent;
import com.yy.bi.videoeditor.component.InputMultiVideoComponent;
import com.yy.bi.videoeditor.component.InputMusicComponent;
import com.yy.bi.videoeditor.component.InputOpenCameraComponent;
import com.yy.bi.videoeditor.component.InputSegmentImageComponent;
import com.yy.bi.videoeditor.component.InputSmartVideoComponent;
import com.yy.bi.videoeditor.component.InputStringComponent;
import com.yy.bi.videoeditor.component.InputVideoExComponent;
import com.yy.bi.videoeditor.pojo.InputBean;

import androidx.annotation.NonNull;

import videoeditor.handler.ComponentHandler;
import videoeditor.handler.CopyFileHandler;
import videoeditor.handler.EditCallback;
import videoeditor.handler.InputCameraHandler;
import videoeditor.handler.InputFrameHandler;
import videoeditor.handler.InputImageHandler2;
import videoeditor.handler.InputMultiImageHandler;
import videoeditor.handler.InputMultiVideoHandler;
import videoeditor.handler.InputMusicHandler;
import videoeditor.handler.InputServerHandler;
import videoeditor.handler.InputServerImageHandler2;
import videoeditor.handler.InputSmartVideoHandler;
import videoeditor.handler.InputStringHandler;
import videoeditor.handler.InputTtsHandler;
import videoeditor.handler.InputVideoHandler;
import videoeditor.handler.LyricStringHandler;

import app.jalvevan.JalveVan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.log.Logger;

public class InputUIParser {

    /**
     * Both fields are public and are read at each creation call, so reassigning them affects only
     * components built afterwards.
     */
    public Fragment fragment;
    public Context context;

    public InputUIParser(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * 根据类型创建对应的 input 组件
     * 同时组装各种 handler
     */
    public final BaseInputComponent<?> createInputComponent(String type, @NonNull ViewGroup container, @NonNull String inputResourcePath, int index) {
        Logger.infoFormat("InputUIParser", "createInputComponentByType type=%s, inputResourcePath=%s", type, inputResourcePath);
        // Stays null when no branch matches, and that null is what callers get for an unsupported
        // type.
        BaseInputComponent<?> input = null;
        // Matching uses equalsIgnoreCase, so "Image" and "IMAGE" pick the same branch; a null type
        // fails every comparison and ends in the unsupported branch.
        if ("string".equalsIgnoreCase(type)) {
            input = new InputStringComponent(context, container, index);
            // Text inputs get a three-step chain: string handler, then TTS handler, then server
            // handler. Only the head is registered as the component's state listener, and the rest
            // is linked only through setNext.
            ComponentHandler handler = new InputStringHandler(context, inputResourcePath);
            ComponentHandler ttsHandler = new InputTtsHandler(context, inputResourcePath);
            handler.setNext(ttsHandler);
            ComponentHandler serverHandler = new InputServerHandler<InputStringComponent>(context, inputResourcePath);
            ttsHandler.setNext(serverHandler);
            input.setStateListener(handler);
        } else if ("lyric".equalsIgnoreCase(type)) {
            input = new InputLyricStringComponent(context, container, index);
            // Lyrics skip the TTS step: the lyric handler leads straight to the server handler.
            LyricStringHandler lyricStringHandler = new LyricStringHandler(context, inputResourcePath);
            ComponentHandler serverHandler = new InputServerHandler<InputStringComponent>(context, inputResourcePath);
            lyricStringHandler.setNext(serverHandler);
            input.setStateListener(lyricStringHandler);
        } else if ("image".equalsIgnoreCase(type)) {
            input = new InputImageComponent(context, container, index);
            // Single images chain the image handler, the server image handler and the generic
            // server handler, in that order.
            ComponentHandler handler = new InputImageHandler2(context, inputResourcePath);
            ComponentHandler serverHandler = new InputServerImageHandler2(context, inputResourcePath);
            handler.setNext(serverHandler);
            ComponentHandler serverHandler2 = new InputServerHandler(context, inputResourcePath);
            serverHandler.setNext(serverHandler2);
            input.setStateListener(handler);
        } else if ("segmentimage".equalsIgnoreCase(type)
                || "headsegmentimage".equalsIgnoreCase(type)
                || "catdogsegment".equalsIgnoreCase(type)
        ) {
            // Three segmentation type names share one component and the same three-handler chain
            // as plain images; the only difference is setSkipMask(true) on the head handler.
            input = new InputSegmentImageComponent(context, container, index);
            InputImageHandler2 handler = new InputImageHandler2(context, inputResourcePath);
            handler.setSkipMask(true);
            ComponentHandler serverHandler = new InputServerImageHandler2(context, inputResourcePath);
            handler.setNext(serverHandler);
            ComponentHandler serverHandler2 = new InputServerHandler(context, inputResourcePath);
            serverHandler.setNext(serverHandler2);
            input.setStateListener(handler);
        } else if ("multi_image".equalsIgnoreCase(type)) {
            input = new InputMultiImageComponent(context, container, index);
            // From here on, except for effect, each type uses the same two-step pattern: its own
            // handler followed by a server handler.
            ComponentHandler handler = new InputMultiImageHandler(context, inputResourcePath);
            ComponentHandler serverHandler = new InputServerHandler(context, inputResourcePath);
            handler.setNext(serverHandler);
            input.setStateListener(handler);
        } else if ("effect".equalsIgnoreCase(type)) {
            input = new InputEffectComponent(context, container, index);
            // Effects are the one type with a single handler and no server step; every other
            // supported type ends its chain with an InputServerHandler.
            ComponentHandler handler = new CopyFileHandler(context, inputResourcePath);
            input.setStateListener(handler);
        } else if ("video".equalsIgnoreCase(type)) {
            input = new InputVideoExComponent(context, container, index);
            ComponentHandler handler = new InputVideoHandler(context, inputResourcePath);
            ComponentHandler serverHandler = new InputServerHandler(context, inputResourcePath);
            handler.setNext(serverHandler);
            input.setStateListener(handler);
        } else if ("multi_video".equalsIgnoreCase(type)) {
            input = new InputMultiVideoComponent(context, container, index);
            ComponentHandler handler = new InputMultiVideoHandler(context, inputResourcePath);
            ComponentHandler serverHandler = new InputServerHandler(context, inputResourcePath);
            handler.setNext(serverHandler);
            input.setStateListener(handler);
        } else if ("music".equalsIgnoreCase(type)) {
            input = new InputMusicComponent(context, container, index);
            ComponentHandler handler = new InputMusicHandler(context, inputResourcePath);
            ComponentHandler serverHandler = new InputServerHandler(context, inputResourcePath);
            handler.setNext(serverHandler);
            input.setStateListener(handler);
        } else if ("open_camera".equalsIgnoreCase(type)) {
            input = new InputOpenCameraComponent(context, container, index);
            ComponentHandler handler = new InputCameraHandler(context, inputResourcePath);
            ComponentHandler serverHandler = new InputServerHandler(context, inputResourcePath);
            handler.setNext(serverHandler);
            input.setStateListener(handler);
        } else if ("smart_video".equalsIgnoreCase(type)) {
            input = new InputSmartVideoComponent(context, container, index);
            ComponentHandler handler = new InputSmartVideoHandler(context, inputResourcePath);
            ComponentHandler serverHandler = new InputServerHandler(context, inputResourcePath);
            handler.setNext(serverHandler);
            input.setStateListener(handler);
        } else if ("sequence_frame".equalsIgnoreCase(type)) {
            input = new InputFrameComponent(context, container, index);
            ComponentHandler handler = new InputFrameHandler(context, inputResourcePath);
            ComponentHandler serverHandler = new InputServerHandler(context, inputResourcePath);
            handler.setNext(serverHandler);
            input.setStateListener(handler);
        } else {
            // Unsupported types are logged and reported to JalveVan's error reporter but do not
            // throw, and the method still returns null.
            Logger.warn("InputUIParser", "createInputComponentByType: 不支持的类型" + type);
            JalveVan.getInstance().getReport().reportError(new Exception("createInputComponentByType: 不支持的类型" + type));
        }
        return input;
    }

    /**
     * Returns only the components that could be created, so the result can be shorter than inputs.
     * Example: types [string, foo, image] yield two components with indexes 0 and 2, because the
     * loop index is passed on, not the position in the result.
     */
    public List<BaseInputComponent<?>> parseInputs(
            @NonNull List<InputBean> inputs,
            @NonNull ViewGroup container,
            @NonNull String resourcePath,
            @NonNull EditCallback editCallback,
            Map<String, Object> extras,
            PresetInputData presetInputData
    ) {
        List<BaseInputComponent<?>> components = new ArrayList<>();
        for (int i = 0; i < inputs.size(); i++) {
            InputBean inputBean = inputs.get(i);
            BaseInputComponent<?> input = createInputComponent(inputBean.type, container, resourcePath, i);
            if (input == null) {
                Logger.info("InputUIParser", "parse input == null");
            } else { // 开始组装各种父类信息
                // Preset data targets position 0 only; if the first entry's type is unsupported,
                // the preset is not applied to any later component.
                if (i == 0 && presetInputData != null) {
                    bindPresetData(input, presetInputData);
                }
                // Every component gets the same key, the resource path shared by the whole list.
                input.setKey(resourcePath);
                input.setActionCallback(editCallback);
                // The bean first: a component's attachToFragment may read it (the open-camera slot does).
                input.setInputBean(inputBean);
                input.attachToFragment(fragment);
                input.setExtras(extras);
                // The media picker is fetched from JalveVan once per component.
                input.setMediaPicker(JalveVan.getInstance().getMediaPicker());
                components.add(input);
            }
        }
        return components;
    }

    /**
     * Pushes the preset's data into the component as a pending value: text for string inputs, a
     * path for image and video inputs. Any other component type is left untouched without notice.
     */
    public final void bindPresetData(BaseInputComponent<?> input, PresetInputData presetData) {
        if (input instanceof InputStringComponent) {
            ((InputStringComponent) input).setPendingValue(presetData.data);
        } else if (input instanceof InputImageComponent) {
            ((InputImageComponent) input).setPendingPath(presetData.data);
        } else if (input instanceof InputVideoExComponent) {
            ((InputVideoExComponent) input).setPendingPath(presetData.data);
        }
    }

}
