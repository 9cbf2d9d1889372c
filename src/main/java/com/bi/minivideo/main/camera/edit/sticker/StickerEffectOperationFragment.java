/*
 * Hosts a StickerView for the editor and turns applied effects into stickers on it. A file path
 * adds an image sticker, a TextStickerData adds a text sticker or updates one in place, and a
 * LocalEffectItem adds frame animations described by its .ofeffect JSON. Each add, delete, zoom,
 * flip or drag snapshots the stickers and serialises them on the IO pool into the EditActivity's
 * edit session. loadStickers can run before the view exists: the parsed stickers wait in
 * pendingStickers until onViewCreated adds them. collectStickerInfos converts the on-screen
 * stickers into scale, rotation and normalised offsets relative to a given rect.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.EditActivity;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData;
import com.bi.minivideo.widget.sticker.StickerView;
import com.dralavo.commonutil.system.RuntimeContext;
import com.yy.mobile.ui.utils.DimensUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import app.publish.EffectSubFragment;

import app.sticker.edit.FrameAnimationDrawable;
import app.sticker.edit.StickerConfig;
import app.sticker.edit.StickerItem2;

import app.util.permission.ToastUtil;

import app.video.main.widget.sticker.DeleteIconEvent;
import app.video.main.widget.sticker.SimpleIconEvent;
import app.ui.drawable.BaseDrawable;
import app.video.main.widget.sticker.StickerIcon;
import app.video.main.widget.sticker.ZoomIconEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;

public class StickerEffectOperationFragment extends EffectSubFragment {

    /**
     * Evaluated once when the fragment is constructed. Image and text stickers are scaled so that
     * their height equals this value, 48dp in pixels.
     */
    public final float iconSizePx = DimensUtils.dip2pixel(RuntimeContext.getContext(), 48);
    public StickerView stickerView;
    /**
     * The list is kept after its stickers are added, so each call to addPendingStickers adds the
     * same items to the current view again.
     */
    public List<StickerItem2<Object>> pendingStickers = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.bi.minivideo.main.R.layout.fragment_sticker_effect_operation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();

        stickerView = view.findViewById(com.bi.minivideo.main.R.id.container_effects);


        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(context, com.bi.minivideo.main.R.drawable.sticker_ic_delete), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(context, com.bi.minivideo.main.R.drawable.sticker_ic_scale), 3);
        scaleIcon.setIconEvent(new ZoomIconEvent());
        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(context, com.bi.minivideo.main.R.drawable.sticker_ic_edit), 1);
        // Tapping this icon reopens the text editor in the host EditActivity for the current
        // sticker, but only when the sticker is editable and its data is a TextStickerData. Other
        // stickers ignore the tap.
        flipIcon.setIconEvent(new SimpleIconEvent() {
            @Override
            public void onIconClick(StickerView stickerView) {
                StickerItem2 stickerItem = (StickerItem2) stickerView.getCurrentSticker();
                FragmentActivity ctx = getActivity();
                if (stickerItem == null || ctx == null) {
                    return;
                }
                if (stickerItem.isEditable() && stickerItem.getData() instanceof TextStickerData) {
                    ((EditActivity)ctx).addTextSticker((TextStickerData) stickerItem.getData());
                }
            }
        });

        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // Restored stickers are added before the operation listener below is registered, so adding
        // them cannot trigger a save through it.
        addPendingStickers();
        // Every change to the sticker set or its layout requests a save. Touch-down, click and
        // double-tap change nothing and do not.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerDeleted(@NonNull BaseDrawable newSticker) {
                scheduleSave(StickerEffectOperationFragment.this);
            }

            @Override
            public void onStickerZoomFinished(@NonNull BaseDrawable newSticker) {
                scheduleSave(StickerEffectOperationFragment.this);
            }

            @Override
            public void onStickerTouchedDown(@NonNull BaseDrawable newSticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull BaseDrawable newSticker) {
                scheduleSave(StickerEffectOperationFragment.this);
            }

            @Override
            public void onStickerClicked(@NonNull BaseDrawable newSticker) {

            }

            @Override
            public void onStickerAdded(@NonNull BaseDrawable newSticker) {
                Drawable da = newSticker.getDrawable();
                // An animated sticker starts playing as soon as it appears.
                if (da instanceof FrameAnimationDrawable) {
                    ((FrameAnimationDrawable) da).start();
                }
                scheduleSave(StickerEffectOperationFragment.this);
            }

            @Override
            public void onStickerDoubleTapped(@NonNull BaseDrawable newSticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull BaseDrawable newSticker) {
                scheduleSave(StickerEffectOperationFragment.this);
            }
        });
    }

    public static void scheduleSave(StickerEffectOperationFragment self) {
        self.saveStickersAsync();
    }

    @Override
    public void applyEffect(Object effectSource) {
        super.applyEffect(effectSource);

        // A null source still reaches the base class's applyEffect, but no sticker is added.
        if (effectSource == null) return;

        // Large bitmaps can exhaust memory. The error becomes a toast and a log entry, and the
        // stickers already shown are kept.
        try {
            addEffectSticker(effectSource);
        } catch (OutOfMemoryError ex) {
            Logger.error("StickerEffectFragment", "OOM! Failed Add Effect,", ex);
            ToastUtil.show(com.bi.minivideo.main.R.string.not_enough_memory);
        }
    }

    /**
     * 在线程池里运行
     */
    public final void saveStickersAsync() {
        // The sticker list is read on the caller's thread; serialisation runs on the IO pool.
        final List<StickerItem2<Object>> stickers = collectSavedStickers();
        YYTaskExecutor.getIOThreadPool().execute(() -> {
            // persistStickers is synchronized, so two saves queued close together write the edit
            // session one after another.
            persistStickers(stickers);
        });
    }

    @SuppressWarnings("unchecked")
    private List<StickerItem2<Object>> collectSavedStickers() {
        List<StickerItem2<Object>> stickers = new ArrayList<>();
        for (int i = 0; i < stickerView.getStickerCount(); ++i) {
            // Only StickerItem2 instances are saved. Any other drawable in the view is left out of
            // the snapshot.
            if (stickerView.getSticker(i) instanceof StickerItem2) {
                stickers.add((StickerItem2<Object>) stickerView.getSticker(i));
            }
        }
        return stickers;
    }

    private synchronized void persistStickers(List<StickerItem2<Object>> stickers) {
        EditActivity editor = getEditActivity();
        // With no EditActivity available, the snapshot is dropped and nothing is written.
        if (editor == null) {
            return;
        }

        editor.getEditSession().getEditPrivate().stickers = StickerData.Companion.serializeStickers(stickers);
        editor.getEditSession().applyEditPrivate(true);
        Logger.infoFormat("StickerEffectFragment", "save Stickers : %s", stickers.size());
    }

    /**
     * Lines are joined without separators. On any read failure the error is printed and the text
     * read so far is returned, possibly empty. In that case the JSON parse in addEffectSticker
     * fails and is logged.
     */
    public final String readFileToString(String filePath) {
        File file = new File(filePath);
        StringBuilder content = new StringBuilder();
        InputStreamReader streamReader = null;
        try { //防止文件建立或读取失败，用catch捕捉错误并打印
            streamReader = new InputStreamReader(new FileInputStream(file), "utf-8");
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            String text = "";

            //分行读取
            while ((text = bufferedReader.readLine()) != null) {
                content.append(text);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    public List<StickerConfig> collectStickerInfos(RectF center) {
        List<StickerConfig> result = new ArrayList<>();
        for(int i = 0; i < stickerView.getStickerCount(); i++) {
            // Every sticker in the view is cast to StickerItem2 here, unlike collectSavedStickers,
            // which filters by type.
            final StickerItem2 stickerItem = (StickerItem2) stickerView.getSticker(i);

            final StickerConfig stickerConfig = new StickerConfig();
            stickerConfig.files.addAll(stickerItem.getFiles());
            final StickerConfig.TransformValues trans = new StickerConfig.TransformValues();
            RectF rectF = stickerItem.getBound();
            RectF dstRect = stickerItem.getMappedBound();
            // Sticker width as a fraction of the reference width. A bound 200 px wide at scale 1.5
            // against a 600 px wide rect gives 1.5 × 200 / 600 = 0.5.
            trans.scale = stickerItem.getCurrentScale() * rectF.width() / center.width();
            trans.rotation = stickerItem.getCurrentAngle();
            // Offset from the rect's centre in half-widths, after shifting by the view's own
            // position. With the view at x 0, a rect centre at x 300 and width 600, and a sticker
            // centre at x 450, (450 − 300) / 300 = 0.5.
            trans.translateX = (dstRect.centerX() + stickerView.getX() - center.centerX()) / (center.width() / 2f);
            // Negated so that positive means above the centre. A sticker centre at y 200 against a
            // rect centre at y 400 with height 800 gives −(200 − 400) / 400 = 0.5.
            trans.translateY = -(dstRect.centerY() + stickerView.getY() - center.centerY()) / (center.height() / 2f);
            stickerConfig.transform = trans;
            stickerConfig.index = stickerItem.getQuality();

            result.add(stickerConfig);
        }
        return result;
    }

    /**
     * 锁住当前StickerView,将不可编辑
     */
    public void setStickerLocked(boolean left) {
        stickerView.setLocked(left);
        Logger.info("StickerEffectFragment", "lockedStickView:" + left);
    }

    @SuppressWarnings("unchecked")
    public final void addEffectSticker(Object effectSource) {
        List<File> animData = new ArrayList<>();
        if (effectSource instanceof String) {
            File emojiFile = new File((String)effectSource);
            // A missing or empty file is logged and skipped, with no sticker added.
            if (!emojiFile.exists() || emojiFile.length() <= 0) {
                Logger.warn("StickerEffectFragment", "Add emoji Failed!!! Effect Path %s", effectSource);
                return;
            }
            Logger.infoFormat("StickerEffectFragment", "Add emoji?? Effect %s", effectSource);
            BaseDrawable emojiItem = new StickerItem2<>(emojiFile, effectSource);
            // For example, a 240 px tall image with an iconSizePx of 144 gets a scale of 0.6 on
            // both axes.
            float scale = iconSizePx / emojiItem.getBound().height();
            Matrix matrix = emojiItem.getMatrix();
            matrix.postScale(scale, scale);
            stickerView.addSticker(emojiItem, 1);
        } else if (effectSource instanceof TextStickerData) {
            TextStickerData textSticker = (TextStickerData)effectSource;
            File textFile = textSticker.bitmap;
            if (!textFile.exists() || textFile.length() <= 0) {
                Logger.warn("StickerEffectFragment", "Add emoji Failed!!! Effect Path %s", effectSource);
                return;
            }
            int count = stickerView.getStickerCount();
            for(int i = 0; i < count; i++) {
                StickerItem2 sticker = (StickerItem2) stickerView.getSticker(i);
                // Matches by object identity, so only the very TextStickerData instance that was
                // edited is updated. An equal but separate object adds a new sticker instead.
                if (sticker.getData() == effectSource) {
                    sticker.replaceFile(textSticker.bitmap);
                    // The file replacement does not add a sticker, so the listener's save does not
                    // run and the save is requested here directly.
                    saveStickersAsync();
                    Logger.infoFormat("StickerEffectFragment", "Update Text?? Effect %s", effectSource);
                    return;
                }
            }

            Logger.infoFormat("StickerEffectFragment", "Add Text?? Effect %s", effectSource);
            BaseDrawable emojiItem = new StickerItem2<>(textSticker.bitmap, effectSource);
            float scale = iconSizePx / emojiItem.getBound().height();
            Matrix matrix = emojiItem.getMatrix();
            matrix.postScale(scale, scale);
            stickerView.addSticker(emojiItem, 1);
        }
        else if (effectSource instanceof LocalEffectItem) {
            // The limit of 10 counts every sticker on the view, including image and text stickers.
            // It is checked once, before any filter from this effect is added.
            if (stickerView.getStickerCount() >= 10) {
                ToastUtil.show(R.string.sticker_reach_limit);
                return;
            }
            LocalEffectItem effect = (LocalEffectItem)effectSource;
            String ofeffectPath = effect.ofeffectFilePath();
            if (ofeffectPath == null) {
                MLog.error("Sticker Operation", ".ofeffect file path is null");
                return;
            }
            try {
                String configString = readFileToString(ofeffectPath);
                JSONObject config = new JSONObject(configString);
                // Each filter of type TrackPlaneAnimationFilter adds its own sticker, and other
                // filter types are ignored. A missing key throws JSONException, which is logged,
                // and stickers already added from earlier filters stay on the view.
                JSONArray filterList = config.getJSONArray("filter_list");
                for(int i = 0; i < filterList.length(); i++) {
                    JSONObject filter = filterList.getJSONObject(i);
                    if (filter.getString("type").equals("TrackPlaneAnimationFilter")) {
                        JSONObject param = filter.getJSONObject("paramf");
                        double spriteWidth = param.getDouble("Width");
                        JSONArray pngPathArr = filter.getJSONObject("ext_data").getJSONArray("pngPathArr");
                        long interval = filter.getJSONObject("ext_data").getLong("timeInterval");
                        animData = new ArrayList<>();

                        for(int j = 0; j < pngPathArr.length(); j++) {
                            // Frame paths are resolved under the effect's unzip folder. Frames
                            // whose file is missing are skipped, and if none exist no sticker is
                            // added.
                            File f = new File(effect.unzipPath + "/" + pngPathArr.getString(j));
                            if (f.exists()) {
                                animData.add(f);
                            }
                        }
                        if (animData.size() > 0) {
                            //时间间隔无效时使用默认值
                            if (interval <= 0 || interval > 100000000) {
                                interval = 100l;
                            }
                            BaseDrawable stickerItem = new StickerItem2<>(animData, (int)interval, effect, 2);
                            // The target width is the video rect's width times the configured
                            // Width fraction. With a 720 px wide video and a Width of 0.25, the
                            // target is 180 px, so a 360 px wide sprite gets a scale of 0.5. A
                            // scale below 0.01 is replaced by 1.2.
                            double dstWidth = ((EditActivity)getActivity()).getVideoRect().width() * spriteWidth;
                            float scale = (float) (dstWidth / stickerItem.getBound().width());
                            if (scale < 0.01) {
                                scale = 1.2f;
                            }
                            stickerItem.getMatrix().postScale(scale, scale);
                            stickerView.addSticker(stickerItem, 1);
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error("StickerEffectFragment", "Parse Effect Item Failed! EffectItem:%s", e, effect.info);
            }
        }
    }

    public final void addPendingStickers() {
        // The view is null until onViewCreated runs. In that case the stickers wait in
        // pendingStickers and are added from there.
        if (stickerView != null && pendingStickers != null && !pendingStickers.isEmpty()) {
            for(StickerItem2<Object> stickerItem : pendingStickers) {
                stickerView.addSticker(stickerItem, 32);
            }
        }
    }

    public void loadStickers(String stickerConfig) {
        // Replaces any earlier pending list. If the view already exists, the parsed stickers are
        // added at once; otherwise they are added in onViewCreated.
        pendingStickers = (StickerData.Companion.parseStickers(stickerConfig));
        addPendingStickers();
    }
}
