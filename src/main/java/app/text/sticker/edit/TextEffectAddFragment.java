/*
 * Runs a text-sticker editor: an EditText with color swatches, four text styles and a background
 * check box, whose choices live in stickerData and are drawn by applyStyle and applyTextStyle.
 * strokeText mirrors the typed text and is shown only for the outline style. onCreateView builds
 * and binds the views, and onViewCreated adds a keyboard listener before refreshing. That listener
 * moves the tools with the keyboard and, when the keyboard hides, calls saveSticker. saveSticker
 * captures snapshotView into a bitmap, writes it on an io thread through SaveBitmapFunction, and
 * reports to visibilityListener on the main thread.
 */
package app.text.sticker.edit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.video.common.keyboard.KeyboardHelper;
import app.util.permission.ToastUtil;
import app.publish.StickerFragment;
import app.core.naming.BitmapFileWriter;
import app.video.main.widget.filter.LimitInputFilter;
import app.util.DensityUtil2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

import app.log.Logger;

public class TextEffectAddFragment extends StickerFragment {
    private static final String TAG = "TextEffectAdd";

    /**
     * Created in onViewCreated; onPause and onResume call it, so they rely on the view having been
     * created first.
     */
    public KeyboardHelper keyboardHelper;
    public ViewGroup toolsContainer;
    public EditText editText;

    /**
     * Copy of the edit text, kept in sync by the text watcher and given the same size limits, so
     * it wraps lines the same way.
     */
    public TextView strokeText;
    public CheckBox bgCheckBox;
    public RadioGroup colorGroup;
    public RadioGroup styleGroup;
    /**
     * The view drawn into the saved bitmap by captureBitmap; the bitmap itself takes editText's
     * size.
     */
    public View snapshotView;

    /**
     * Shared sticker state: applyStyle writes colorStyle and textStyle, the text watcher writes
     * text, saveSticker writes bitmap, text and checkBg, and onSelected may replace the whole
     * object.
     */
    public TextStickerData stickerData = new TextStickerData();

    /**
     * Controls are bound and the style applied before the keyboard is requested; showKeyboard does
     * nothing while the fragment isn't visible.
     */
    private void refreshEditor() {
        bindStickerData();
        showKeyboard();
    }

    /**
     * Indexed by stickerData.colorStyle and by each swatch's tag. Index 0 is white, which
     * createColorDrawable and the background case of applyTextStyle treat specially.
     */
    public final int[] presetColors = {
            0xFFFFFFFF,
            Color.parseColor("#FFD01F"),
            Color.parseColor("#31CB6A"),
            Color.parseColor("#4AACFF"),
            Color.parseColor("#DF424D"),
            0xFF000000
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_text_effect_adding, viewGroup, false);
        editText = view.findViewById(R.id.sticker_text);

        // Done once, before any text is set; a failure only logs and leaves the default cursor.
        setCursorDrawable(editText);

        bgCheckBox = view.findViewById(R.id.bgStyle);

        view.setOnClickListener(v -> onRootClick(v));

        toolsContainer = view.findViewById(R.id.container_text_tools);
        strokeText = view.findViewById(R.id.stroke_sticker_text);

        editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        editText.setTextIsSelectable(false);
        // Caps input at 50 through LimitInputFilter, which runs the toast callback when the limit
        // is hit.
        editText.setFilters(new InputFilter[]{new LimitInputFilter(50, () -> ToastUtil.show(R.string.edit_text_reach_limit))});

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strokeText.setText(editText.getText());
                stickerData.text = editText.getText().toString();
                // Only the gradient style is reapplied on each change, because its shader is built
                // from the view's measured width at the time applyTextStyle runs; the other styles
                // don't depend on the text.
                if (stickerData.textStyle == 1) {
                    applyTextStyle(editText, presetColors[stickerData.colorStyle], stickerData.textStyle);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Stores the edit text's size in pixels, as getTextSize reports it.
        stickerData.textSize = editText.getTextSize();
        // Width limit is the screen width minus 30 dp, converted to dp and back to pixels; a 360
        // dp screen gives 330 dp in pixels. Height is capped at a third of the screen height.
        editText.setMaxWidth(DensityUtil2.dpToPx(DensityUtil2.pxToDp(DensityUtil2.getScreenWidth()) - 30));
        editText.setMaxHeight(DensityUtil2.getScreenHeight() / 3);
        strokeText.setMaxWidth(editText.getMaxWidth());
        strokeText.setMaxHeight(editText.getMaxHeight());

        snapshotView = view.findViewById(R.id.snapshot_text);

        // initViews must run before bindStickerData, which looks up swatches and style buttons by
        // child index in the groups that initViews fills and finds.
        initViews(view);
        initData();

        bindStickerData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Re-binds and reopens the keyboard each time the fragment becomes visible; becoming
        // hidden does nothing here.
        super.onHiddenChanged(hidden);
        if (isVisible()) {
            refreshEditor();
        }
        Logger.debugFormat(TAG, "onHiddenChanged %s %s", hidden, isVisible());
    }

    @Override
    public void onPause() {
        super.onPause();
        keyboardHelper.pause();
        Logger.debug(TAG, "TextEffectAddingFragment onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        keyboardHelper.resume();
        Logger.debug(TAG, "TextEffectAddingFragment onResume");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs the activity, so it is built here once the view exists.
        keyboardHelper = new KeyboardHelper(getActivity());
        keyboardHelper.setKeyboardListener(new KeyboardHelper.KeyboardHeightListener() {
            @Override
            public void onKeyboardHidden(float keyboardHeight) {
                // No save or animation happens while the fragment is hidden.
                if (!isVisible()) {
                    return;
                }
                // Animates the tools container's translationY from 0 to -keyboardHeight over 100
                // ms.
                ValueAnimator moveIn = ValueAnimator.ofFloat(0, keyboardHeight);
                moveIn.setDuration(100);
                moveIn.addUpdateListener(valueAnimator -> {
                    float value = (float) valueAnimator.getAnimatedValue();
                    toolsContainer.setTranslationY(-value);
                });
                moveIn.start();
                // A closing keyboard is the point where the sticker is saved; saveSticker clears
                // focus and hands its result to the visibility listener.
                saveSticker();
                hideSoftInput();
            }

            @Override
            public void onKeyboardShown(float keyboardHeight) {
                // Lifts the tools container by the keyboard height over 100 ms, moving
                // translationY from 0 to -keyboardHeight.
                ValueAnimator moveOut = ValueAnimator.ofFloat(0, keyboardHeight);
                moveOut.setDuration(100);
                moveOut.addUpdateListener(valueAnimator -> {
                    float value = (float) valueAnimator.getAnimatedValue();
                    toolsContainer.setTranslationY(-value);
                });
                moveOut.start();
            }
        });

        // Runs after the keyboard listener has been set up.
        refreshEditor();
    }

    /**
     * Writes bmp as a PNG at quality 100 and returns the same path. The bitmap is recycled in
     * finally whether the write succeeds or throws, so callers must not use it afterward; a write
     * exception still propagates after the recycle.
     */
    public static String saveBitmapToFile(String filePath, Bitmap bmp) throws Exception {
        try {
            BitmapFileWriter.save(bmp, filePath, Bitmap.CompressFormat.PNG, 100);
        } finally {
            bmp.recycle();
        }
        return filePath;
    }

    /**
     * filePath goes unused: stickerData.bitmap was already set to this file before the write
     * started.
     */
    private void onSaveSuccess(@Nullable VisibilityListener visibilityListener, String filePath) throws Exception {
        if (null != visibilityListener) {
            visibilityListener.onDataChanged(this, stickerData);
            visibilityListener.onTapped(this);
        }
        Logger.info(TAG, "save emoji Success?");
    }

    /**
     * After a toast, the listener receives null data, the same as in the empty-text case of
     * saveSticker.
     */
    private void onSaveFailed(@Nullable VisibilityListener visibilityListener, Throwable throwable) throws Exception {
        ToastUtil.show(R.string.failed_to_add_emoji);
        Logger.error(TAG, "save emoji failed,", throwable);
        if (null != visibilityListener) {
            visibilityListener.onDataChanged(this, null);
            visibilityListener.onTapped(this);
        }
    }

    /**
     * The save itself runs from onKeyboardHidden, so this button only closes the keyboard.
     */
    private void onSaveClick(View view) {
        hideSoftInput();
    }

    /**
     * The swatch's tag, set in initViews to its position in presetColors, is the color index; the
     * current text style is kept.
     */
    private void onColorGroupChecked(RadioGroup group, int checkedId) {
        View selectedColor = group.findViewById(checkedId);
        int index = (int) selectedColor.getTag();
        applyStyle(editText, index, stickerData.textStyle);
    }

    /**
     * Maps each style button id to a style number 0–3 and keeps the current color; any other id
     * leaves the style unchanged.
     */
    private void onStyleGroupChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.styleClassic) {
            applyStyle(editText, stickerData.colorStyle, 0);
        } else if (checkedId == R.id.colorModern) {
            applyStyle(editText, stickerData.colorStyle, 1);
        } else if (checkedId == R.id.colorNeon) {
            applyStyle(editText, stickerData.colorStyle, 2);
        } else if (checkedId == R.id.colorAccent) {
            applyStyle(editText, stickerData.colorStyle, 3);
        }
    }

    /**
     * Each style label previews its own style. strokeText is left as the editor's style set it.
     */
    private void initPresetLabels(View container) {
        TextView text = container.findViewById(R.id.colorAccent);
        int color = Color.parseColor("#DF424D");
        applyTextStyle(text, color, 3);
        text = container.findViewById(R.id.styleClassic);
        applyTextStyle(text, 0xFFFFFFFF, 0);
        // Style 0 may switch the text to black or white depending on bgCheckBox, so the classic
        // label's color is forced back to white afterward.
        text.setTextColor(0xFFFFFFFF);
        text = container.findViewById(R.id.colorModern);
        applyTextStyle(text, 0xFFFFFFFF, 1);
        text = container.findViewById(R.id.colorNeon);
        color = Color.parseColor("#DF424D");
        applyTextStyle(text, color, 2);
    }

    private void onBgCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // Reapplies the current color and style so the background fill follows the new check
        // state; only style 0 reads the check box.
        applyStyle(editText, stickerData.colorStyle, stickerData.textStyle);
    }

    private void onRootClick(View view) {
        hideSoftInput();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done and Search actions count, as does an Enter key-down event from a hardware key.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Shift+Enter is not consumed: it falls through to return false and is left to default
            // handling.
            if (event == null || !event.isShiftPressed()) {
                // the user is done typing.
                hideSoftInput();
                return true; // consume.
            }
        }
        return false;
    }

    // Replaces the cursor drawable through reflection on TextView and its editor; skipped on Meizu devices.
    public static void setCursorDrawable(EditText editText) {
        if ("MeiZu".equalsIgnoreCase(Build.MANUFACTURER)) {
            Logger.info(TAG, "Fuck Meizu Skip!");
            return;
        }
        // Each field is a hidden TextView or Editor field found by reflection; a missing field or
        // type mismatch lands in the catch and is only logged.
        try {
            int cursorRes = R.drawable.cursor_biugo;
            Field cursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorResField.setAccessible(true);
            cursorResField.set(editText, cursorRes);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            Class<?> editorClass = editor.getClass();
            // Before Android P the editor holds an array of two cursor drawables; from P on, a
            // single drawable field is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Field cursorField = editorClass.getDeclaredField("mDrawableForCursor");
                cursorField.setAccessible(true);
                Drawable[] drawables = new Drawable[2];
                Resources resources = editText.getContext().getResources();
                drawables[0] = resources.getDrawable(cursorRes);
                drawables[1] = resources.getDrawable(cursorRes);
                cursorField.set(editor, drawables);
            } else {
                Field cursorField = editorClass.getDeclaredField("mCursorDrawable");
                cursorField.setAccessible(true);
                cursorField.set(editor, editText.getContext().getResources().getDrawable(cursorRes, null));
            }
            Logger.info(TAG, "setCursorDrawable Success!");
        } catch (Throwable throwable) {
            Logger.error(TAG, "setCursorDrawable Error!", throwable);
        }
    }

    public final void showKeyboard() {
        if (!isVisible()) {
            Logger.debug(TAG, " showKeyboard isHidden skip?? false");
            return;
        }
        // These flags lay the content out fullscreen behind the system bars, with sticky immersive
        // mode; they exist from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity()
                    .getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Pan mode moves the window instead of resizing it. Focus is requested first because the
        // input method is shown for the focused view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        Logger.debug(TAG, " showKeyboard");
    }

    public final void applyStyle(TextView textView, int colorIndex, int style) {
        // The choice is stored before drawing so later callers, such as onBgCheckChanged and the
        // text watcher, reuse it; colorIndex must be within presetColors (0–5) or the lookup
        // throws.
        stickerData.colorStyle = colorIndex;
        stickerData.textStyle = style;
        updateLayoutForStyle(style);
        int color = presetColors[colorIndex];
        applyTextStyle(textView, color, style);
    }

    public final void applyTextStyle(TextView textView, int color, int style) {
        // Each call first clears the background fill, shader, shadow, stroke style and stroke
        // width, so no effect carries over from the previous style; an unknown style number leaves
        // only that reset with the given text color.
        Drawable background = textView.getBackground();

        textView.setTextColor(color);
        setDrawableColor(background, Color.TRANSPARENT);

        //stroke
        if (textView == editText) {
            // strokeText is hidden for every style applied to editText and shown again only in
            // case 3; other text views never touch it.
            strokeText.setVisibility(View.INVISIBLE);
        }
        textView.getPaint().setShader(null);
        textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        textView.getPaint().clearShadowLayer();
        textView.getPaint().setStyle(Paint.Style.FILL);
        textView.getPaint().setStrokeWidth(0);

        switch (style) {
            case 0:
                // With the background on, it is filled with the chosen color and the text gets a
                // contrasting color: black on white, white on any other.
                if (bgCheckBox.isChecked()) {
                    setDrawableColor(background, color);
                    if (color == Color.WHITE) {
                        textView.setTextColor(Color.BLACK);
                    } else {
                        textView.setTextColor(Color.WHITE);
                    }
                }
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                break;
            case 1:
                //gradient
                textView.setTextColor(Color.WHITE);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // Horizontal gradient across the measured width with four stops at 0, 0.25, 0.5
                // and 1, clamped past the ends; the chosen color is not used.
                LinearGradient linearGradient = new LinearGradient(0, 0,
                        textView.getMeasuredWidth(), 0,
                        new int[]{Color.parseColor("#FF2E00"), Color.parseColor("#F1FF55"), Color.parseColor("#3EFF68"), Color.parseColor("#007DFF")},
                        new float[]{0f, 0.25f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
                textView.getPaint().setShader(linearGradient);
                break;
            case 2:
                //shadow
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setTextColor(Color.WHITE);
                // The chosen color only tints the 4 dp shadow; the text itself stays white.
                textView.setShadowLayer(DensityUtil2.dpToPx(4), 0, 0, color);
                break;
            case 3:
                //outline
                if (textView == editText) {
                    strokeText.setVisibility(View.VISIBLE);
                }
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // The paint draws only a 1 dp stroke in the chosen color, while strokeText, which
                // holds the same text, is made visible.
                textView.getPaint().setStyle(Paint.Style.STROKE);
                textView.getPaint().setColor(color);
                textView.getPaint().setStrokeWidth(DensityUtil2.dpToPx(1));
                break;
        }
        // Requests a redraw so the paint changes take effect.
        textView.postInvalidate();
    }

    public final void updateLayoutForStyle(int style) {
        // The background option exists only for style 0. Style 1 ignores the color, so the
        // swatches are hidden, and INVISIBLE keeps their space.
        switch (style) {
            case 0:
                showBgCheck();
                showColorGroup();
                break;
            case 1:
                hideBgCheck();
                hideColorGroup();
                break;
            case 2:
            case 3:
                hideBgCheck();
                showColorGroup();
                break;
        }
    }

    /**
     * Only a GradientDrawable background can be recolored; any other background, including null,
     * is logged and left as it is.
     */
    public final void setDrawableColor(Drawable drawable, int color) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        } else {
            Logger.info(TAG, "Drawable:" + drawable);
        }
    }

    public final void showColorGroup() {
        colorGroup.setVisibility(View.VISIBLE);
    }

    public final void hideColorGroup() {
        colorGroup.setVisibility(View.INVISIBLE);
    }

    public final void showBgCheck() {
        bgCheckBox.setVisibility(View.VISIBLE);
        // With the check box showing, the swatches start 50 dp in; hideBgCheck moves them back to
        // 4 dp.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) colorGroup.getLayoutParams();
        layoutParams.setMarginStart(DensityUtil2.dpToPx(50));
        colorGroup.setLayoutParams(layoutParams);
    }

    public final void hideBgCheck() {
        // Unchecking fires onBgCheckChanged if the box was checked, which calls applyStyle again.
        // That nested pass reaches setChecked(false) with no change, so no further callback fires.
        bgCheckBox.setChecked(false);
        bgCheckBox.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) colorGroup.getLayoutParams();
        layoutParams.setMarginStart(DensityUtil2.dpToPx(4));
        colorGroup.setLayoutParams(layoutParams);
    }

    public final Drawable createColorDrawable(int color) {
        // The checked state shows the swatch with the check icon layered on top. The empty state
        // set matches every state, so it is added last as the fallback.
        StateListDrawable stateListDrawable = new StateListDrawable();

        Drawable normal = createPaletteDrawable(color);

        Drawable selected = createCheckIcon(color == presetColors[0]);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                normal,
                selected
        });

        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
        stateListDrawable.addState(new int[0], normal);

        return stateListDrawable;
    }

    public final Drawable createPaletteDrawable(int color) {
        // mutate gives this swatch its own drawable state, so setting its color doesn't recolor
        // other drawables loaded from the same resource.
        LayerDrawable layerDrawable = (LayerDrawable) getActivity().getResources().getDrawable(R.drawable.palette_color_other).mutate();
        GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.bg_color);
        shape.setColor(color);
        return layerDrawable;
    }

    public final Drawable createCheckIcon(boolean isColorWhite) {
        Drawable drawable;
        int []ids = {R.drawable.ic_selected_black, R.drawable.ic_selected_white};
        // Picks ids[0] for the first preset color and ids[1] for every other color.
        drawable = getActivity().getResources().getDrawable(isColorWhite ? ids[0] : ids[1]);
        return drawable;
    }

    public final void initViews(View view) {
        view.findViewById(R.id.saveText).setOnClickListener(v -> onSaveClick(v));

        //init color
        Context context = getContext();
        colorGroup = view.findViewById(R.id.colorGroup);
        // Each swatch is tagged with its index for onColorGroupChecked, has a transparent button
        // so only its background shows, and gets a 10 dp right margin.
        for (int i = 0; i < presetColors.length; i++) {
            int color = presetColors[i];
            RadioButton checkBox = new RadioButton(context);
            checkBox.setTag(i);
            checkBox.setButtonDrawable(android.R.color.transparent);
            checkBox.setBackground(createColorDrawable(color));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, DensityUtil2.dpToPx(10), 0);
            checkBox.setLayoutParams(params);
            colorGroup.addView(checkBox);
        }
        colorGroup.setOnCheckedChangeListener((group, checkedId) -> onColorGroupChecked(group, checkedId));

        //init style
        styleGroup = view.findViewById(R.id.styleGroup);
        // Checked before the listener is attached, so this doesn't trigger applyStyle.
        styleGroup.check(R.id.styleClassic);
        styleGroup.setOnCheckedChangeListener((group, checkedId) -> onStyleGroupChecked(group, checkedId));

        // The label previews are styled 100 ms later, through a delayed post on the view.
        view.postDelayed(() -> initPresetLabels(view), 100);

        //init bg
        ((CheckBox) view.findViewById(R.id.bgStyle)).setOnCheckedChangeListener((buttonView, isChecked) -> onBgCheckChanged(buttonView, isChecked));
    }

    public final void initData() {
        // Runs only when stickerData is null; the field initializer otherwise keeps it non-null.
        if (stickerData == null) {
            stickerData = new TextStickerData();
            stickerData.text = "";
            stickerData.colorStyle = 0;
            stickerData.textStyle = 0;
            stickerData.checkBg = bgCheckBox.isChecked();
        }
    }

    public final void bindStickerData() {
        // Checking the swatch and style buttons fires their group listeners when the check
        // changes, and each listener calls applyStyle; the explicit applyStyle below covers the
        // case where nothing changed. Style buttons are found by position, so their order in
        // styleGroup must match style numbers 0–3.
        bgCheckBox.setChecked(stickerData.checkBg);
        ((RadioButton) colorGroup.getChildAt(stickerData.colorStyle)).setChecked(true);
        ((RadioButton) styleGroup.getChildAt(stickerData.textStyle)).setChecked(true);
        applyStyle(editText, stickerData.colorStyle, stickerData.textStyle);
        editText.setText(stickerData.text);
        // Puts the caret at the end of the restored text.
        editText.setSelection(stickerData.text.length());
    }

    @Override
    public void onSelected(@Nullable Object data) {
        // A TextStickerData replaces the current data, and only the swatch is checked here; before
        // the view exists colorGroup is null and the data is just stored. Null resets to defaults
        // with the background on, and any other type is ignored.
        if (data instanceof TextStickerData) {
            stickerData = (TextStickerData) data;
            if (colorGroup == null) {
                return;
            }
            ((RadioButton) colorGroup.getChildAt(stickerData.colorStyle)).setChecked(true);
        } else if (data == null) {
            stickerData = new TextStickerData();
            stickerData.text = "";
            stickerData.colorStyle = 0;
            stickerData.textStyle = 0;
            stickerData.checkBg = true;
        }
    }

    public Bitmap captureBitmap() {
        // The cursor is hidden while drawing and composing spans are cleared, so neither shows in
        // the image. createBitmap throws if editText's width or height is 0.
        editText.setCursorVisible(false);
        editText.clearComposingText();
        strokeText.clearComposingText();
        Bitmap bitmap = Bitmap.createBitmap(editText.getWidth(), editText.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        snapshotView.draw(canvas);
        editText.setCursorVisible(true);
        return bitmap;
    }

    public final void hideSoftInput() {
        // Failures to hide the keyboard are only logged.
        try {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Throwable throwable) {
            Logger.error(TAG, "endEditing ", throwable);
        }
    }

    public final void saveSticker() {
        editText.clearFocus();
        String path = getStickerPath();
        TextStickerData textStickerData = stickerData;
        VisibilityListener visibilityListener = this.visibilityListener;
        // With no data, empty text or no path from getStickerPath, nothing is written: the
        // listener gets null data and onTapped.
        if (textStickerData == null || editText.getText().toString().isEmpty()
                || TextUtils.isEmpty(path)) {
            Logger.info(TAG, "Text empty? ");
            if (null != visibilityListener) {
                visibilityListener.onDataChanged(this, null);
                visibilityListener.onTapped(this);
            }
        } else {
            // The name is text_ plus the current millis; a path /x at time 12345 gives
            // /x/text_12345.png.
            String filePath = String.format(Locale.US, "%s/text_%d.png", path, System.currentTimeMillis());
            // The capture runs on the calling thread; only the PNG write moves to the io
            // scheduler.
            Bitmap bitmap = captureBitmap();

            // The data is filled in before the write completes; if the write fails, the listener
            // receives null instead of this object.
            textStickerData.bitmap = new File(filePath);
            textStickerData.text = editText.getText().toString();
            textStickerData.checkBg = bgCheckBox.isChecked();

            // The write runs on io and results arrive on the main thread, using the listener
            // captured above rather than reading the field again.
            Observable.just(bitmap)
                    .subscribeOn(Schedulers.io())
                    .map(new SaveBitmapFunction(filePath))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            savedPath -> onSaveSuccess(visibilityListener, savedPath),
                            throwable -> onSaveFailed(visibilityListener, throwable)
                    );
        }
        Logger.infoFormat(TAG, "isFinishing Add %s", isVisible());
    }
}
