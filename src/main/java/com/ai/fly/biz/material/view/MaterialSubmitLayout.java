/*
 * Bottom action bar of the material edit screen. It shows either a single submit button, with an
 * optional struck-through original price, or a pair of watermark and no-watermark buttons.
 * setSubmitBtnState picks the layout, the left icon and the text from a state constant, and
 * several states read the label stored by setSubmitText. setSubmitText therefore belongs before
 * setSubmitBtnState, or those states show null text. All taps go to three optional listeners set
 * from outside, and a tap does nothing while its listener is unset.
 */
package com.ai.fly.biz.material.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ai.fly.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.util.DensityUtil2;

import java.util.Locale;

public class MaterialSubmitLayout extends FrameLayout implements View.OnClickListener {

    /**
     * These public views are found in initView and are non-null after construction if the layout
     * defines their ids.
     */
    public View mSubmitLayout = null;
    public TextView mSubmitTv = null;
    public TextView mDeletePriceTv = null;
    private View mSubmitWaterContainer;
    private View mSubmitWaterLin;
    private View mSubmitNoWaterLin;
    private TextView mSubmitWaterTv;
    private TextView mSubmitNoWaterTv;
    private TextView mSubmitWaterSubTv;
    private TextView mSubmitNoWaterSubTv;

    /**
     * Null until setSubmitText runs; after that it is never empty, because empty input is replaced
     * by the default string.
     */
    private String submitBtnText;
    private static final String SUBMIT_TEXT = "submit_text";
    /**
     * Records the last state passed to setSubmitBtnState; setSubmitText reads it to decide whether
     * to redraw at once.
     */
    private int currentState = STATUS_DOWNLOAD;

    private OnClickListener mSubmitClickListener;
    private OnClickListener mSubmitWaterListener;
    private OnClickListener mSubmitNoWaterlistener;

    public static final int STATUS_DOWNLOAD = -1;
    public static final int STATUS_SUBMIT = 0;
    public static final int STATUS_NEED_PAY = 1;

    public static final int STATUS_HAD_PAY = 2;
    public static final int STATUS_NEED_WATER_PAY = 3;
    public static final int STATUS_HAD_WATER_PAY = 4;

    public MaterialSubmitLayout(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public MaterialSubmitLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MaterialSubmitLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this FrameLayout, so
     * findViewById finds them. The method is final, so a subclass cannot change what the
     * constructors run.
     */
    public final void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.material_edit_btn_item, this, true);
        mSubmitLayout = findViewById(R.id.submit_view);
        mSubmitTv = findViewById(R.id.submit_tv);
        mDeletePriceTv = findViewById(R.id.del_price);

        mSubmitWaterContainer = findViewById(R.id.submit_water_container);
        mSubmitWaterLin = findViewById(R.id.submit_water_btn);
        mSubmitNoWaterLin = findViewById(R.id.submit_no_water_btn);
        mSubmitWaterTv = findViewById(R.id.submit_water_tv);
        mSubmitNoWaterTv = findViewById(R.id.submit_no_water_tv);

        mSubmitWaterSubTv = findViewById(R.id.submit_water_sub_tv);
        mSubmitNoWaterSubTv = findViewById(R.id.submit_no_water_sub_tv);


        mDeletePriceTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mDeletePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mDeletePriceTv.getPaint().setAntiAlias(true);
        // The price stays hidden until STATUS_NEED_PAY arrives with both prices.
        mDeletePriceTv.setVisibility(View.GONE);

        // The price, the label and the whole button all forward to the same submit listener.
        mDeletePriceTv.setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);
        mSubmitLayout.setOnClickListener(this);

        // Each option's row and both its texts share one wrapper, so a tap anywhere on the option
        // reaches the same outside listener. The view passed on is the one tapped.
        mSubmitWaterLin.setOnClickListener(mWaterListener);
        mSubmitWaterTv.setOnClickListener(mWaterListener);
        mSubmitWaterSubTv.setOnClickListener(mWaterListener);

        mSubmitNoWaterLin.setOnClickListener(mNoWaterListener);
        mSubmitNoWaterTv.setOnClickListener(mNoWaterListener);
        mSubmitNoWaterSubTv.setOnClickListener(mNoWaterListener);

    }

    /**
     * Field initializers run before the constructor body, so this wrapper exists when initView
     * registers it. It reads the outside listener at click time, so a listener set later takes
     * effect without re-registering.
     */
    private OnClickListener mWaterListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mSubmitWaterListener) {
                mSubmitWaterListener.onClick(v);
            }
        }
    };

    private OnClickListener mNoWaterListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mSubmitNoWaterlistener) {
                mSubmitNoWaterlistener.onClick(v);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (null != mSubmitClickListener) {
            mSubmitClickListener.onClick(v);
        }
    }

    public void setSubmitClickListener(OnClickListener l) {
        mSubmitClickListener = l;
    }

    public void setWaterListener(OnClickListener listener) {
        mSubmitWaterListener = listener;
    }

    public void setNoWaterListener(OnClickListener listener) {
        mSubmitNoWaterlistener = listener;
    }

    /**
     * true shows the two-option pair and hides the single button. false does the reverse and also
     * hides the struck price, so leaving the paid state clears a price shown earlier.
     */
    public void updateSubmitLayout(boolean isWater) {
        if (isWater) {
            mSubmitLayout.setVisibility(GONE);
            mSubmitWaterContainer.setVisibility(VISIBLE);
        } else {
            mSubmitLayout.setVisibility(VISIBLE);
            mSubmitWaterContainer.setVisibility(GONE);
            mDeletePriceTv.setVisibility(GONE);
        }
    }

    /**
     * 设置底部按钮
     *
     * @param state               状态
     * @param submitPrice         现价
     * @param submitPriceOrDefDiv 原价
     * @param price               物料价
     * @param hadPay              为true时显示解锁并制作
     */
    public void setSubmitBtnState(int state, String submitPrice, String submitPriceOrDefDiv, float price, boolean hadPay) {
        // Stored before drawing so that a later setSubmitText knows whether the label is on
        // screen.
        currentState = state;
        switch (state) {
            // Shows a 22dp paid icon at the left and the make_a_video text; the prices are
            // ignored.
            case STATUS_HAD_PAY:
                updateSubmitLayout(false);
                Drawable pay = ContextCompat.getDrawable(getContext(), R.drawable.ic_has_pay);
                if (pay != null) {
                    pay.setBounds(0, 0, DensityUtil2.dip2px(22f), DensityUtil2.dip2px(22f));
                    mSubmitTv.setCompoundDrawables(pay, null, null, null);
                }
                mSubmitTv.setText(R.string.make_a_video);
                break;

            // STATUS_SUBMIT, STATUS_HAD_WATER_PAY and any unknown value clear the icon and show
            // the stored label.
            case STATUS_SUBMIT:
            case STATUS_HAD_WATER_PAY:
            default:
                updateSubmitLayout(false);
                mSubmitTv.setCompoundDrawables(null, null, null, null);
                mSubmitTv.setText(submitBtnText);
                break;

            case STATUS_NEED_PAY:
                updateSubmitLayout(false);

                if (hadPay) {
                    mSubmitTv.setText(R.string.mv_unlock_and_make);
                } else {
                    Drawable needpay = ContextCompat.getDrawable(getContext(), R.drawable.ic_need_pay);
                    if (needpay != null) {
                        needpay.setBounds(0, 0, DensityUtil2.dip2px(22f), DensityUtil2.dip2px(22f));
                        mSubmitTv.setCompoundDrawables(needpay, null, null, null);
                    }
                    // With label "Make", price "6" and original "12", the button reads "Make ￥6"
                    // with the price in red, and the struck text below reads "￥12". With only the
                    // current price, the red price has no ￥ sign.
                    if (!TextUtils.isEmpty(submitPrice) && !TextUtils.isEmpty(submitPriceOrDefDiv)) {
                        mSubmitTv.setText(Html.fromHtml(String.format(Locale.getDefault(), "%s <font color='#ff0000'>￥%s</font><small>", submitBtnText, submitPrice)));
                        mDeletePriceTv.setVisibility(View.VISIBLE);
                        mDeletePriceTv.setText(String.format("￥%s", submitPriceOrDefDiv));
                    } else if (!TextUtils.isEmpty(submitPrice)) {
                        mSubmitTv.setText(Html.fromHtml(String.format(Locale.getDefault(), "%s <font color='#ff0000'>%s</font>", submitBtnText, submitPrice)));
                    } else {
                        mSubmitTv.setText(submitBtnText);
                    }
                }
                break;

            case STATUS_NEED_WATER_PAY:
                updateSubmitLayout(true);
                // The no-watermark subtitle becomes "(￥6)" for price "6". With no price the
                // subtitle keeps its previous text.
                if (!TextUtils.isEmpty(submitPrice))
                    mSubmitNoWaterSubTv.setText(String.format("(￥%s)", submitPrice));
                break;
            case STATUS_DOWNLOAD:
                // Shows the make_a_video string in the single-button layout.
                updateSubmitLayout(false);
                String text;
                if (price == 0) {
                    text = getResources().getString(R.string.make_a_video);
                } else if (price > 20) {
                    text = getResources().getString(R.string.make_a_video);
                } else {
                    text = getResources().getString(R.string.make_a_video);
                }
                mSubmitTv.setText(text);
                break;
        }

    }

    public void setSubmitText(String text) {
        // An empty or null label becomes the default video_submit_btn string.
        if (TextUtils.isEmpty(text)) {
            text = getContext().getString(R.string.video_submit_btn);
        }
        submitBtnText = text;
        // The label shows at once only in STATUS_SUBMIT. In other states it appears on the next
        // setSubmitBtnState call that reads it.
        if (currentState == STATUS_SUBMIT) {
            mSubmitTv.setText(text);
        }
    }
}
