/*
 * Shows a centred 280 by 365 dp dialog asking whether to switch the shadow setting. The open
 * button sends the inverse of recordModel.isShadow to the listener and then dismisses. The other
 * button only dismisses, without calling the listener. recordModel must be assigned before the
 * open button is tapped, and listener for the choice to reach anyone.
 */
package app.core.main.camera.record.component.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.yy.mobile.config.BasicConfig;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.filecache.DensityUtils;

/**
 * 拍摄涂抹页面
 */
@SuppressLint("ValidFragment")
public class ShadowDialogFragment extends DialogFragment {


    /**
     * May be null, in which case the open button just closes the dialog.
     */
    public ShadowDialogListener listener;

    public Button shadowOffButton;
    public Button shadowOnButton;

    public RecordModel recordModel;

    public interface ShadowDialogListener {
        void onShadowChosen(boolean isOn);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() == null)
            onGetLayoutInflater(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Back presses and outside taps are both disabled, leaving the two buttons as the only way
        // to close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.record_shadow_dialog, container, false);
        Window window = getDialog().getWindow();
        // A transparent background and zero decor padding let the inflated layout fill the sized
        // window edge to edge.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) DensityUtils.dip2px(280, BasicConfig.getInstance().getAppContext());
        lp.height = (int) DensityUtils.dip2px(365, BasicConfig.getInstance().getAppContext());
        window.setAttributes(lp);

        bindViews(view);
        return view;
    }

    public final void bindViews(View view) {
        ImageView image = (ImageView) view.findViewById(R.id.shadow_img);
        TextView tip = (TextView) view.findViewById(R.id.shdow_text);

        shadowOffButton = (Button) view.findViewById(R.id.shadow_noopen_btn);
        shadowOnButton = (Button) view.findViewById(R.id.shadow_open_btn);
        // Only the open button reports a choice.
        shadowOnButton.setOnClickListener(this::onShadowOpenClick);
        shadowOffButton.setOnClickListener(this::onShadowOffClick);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void onShadowOpenClick(View v) {
        notifyShadowChoice();
    }

    private void onShadowOffClick(View v) {
        dismissDialog();
    }

    public final void dismissDialog() {
        // Allowing state loss lets the dismissal go through even after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }

    public final void notifyShadowChoice() {
        // Sends the opposite of the model's current flag, so with isShadow false the listener gets
        // true.
        boolean isOpen = !recordModel.isShadow;
        if (listener != null) {
            listener.onShadowChosen(isOpen);
        }
        dismissAllowingStateLoss();
    }

}
