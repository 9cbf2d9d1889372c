/*
 * Shows a web page title bar: a text or image title, a back button, an optional right button and a
 * load progress bar. Title text and image id are kept in fields, and onCreateView replays them, so
 * setTitleText and setTitleImage may be called before the views exist. setRightButton,
 * setBackEnabled, setBackVisibility and setProgress use views without null checks, so they need
 * onCreateView to have run first. Back clicks are forwarded to the listener given to
 * setBackClickListener.
 */
package webview.titlebar;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obdelia.webview.R;
import com.obdelia.webview.title.RightBtnInfo;

import app.util4.FileUtil2;
import webview.imageutil.ImageLoadUtil;

/**
 * Fragment-based titlebar in WebView: title text or image, back button, right button and load progress.
 */
public class TitleBarFragment extends Fragment {
	public TextView titleView;

	public ImageView titleImage;

	public View rootView;

	public ImageView rightImage;

	public TextView rightTitle;

	public ImageView backButton;

	public ProgressBar progressBar;

	public View dividerView;

	public View.OnClickListener backClickListener;

	public String title;

	/**
	 * The value -1 means no title image. A positive id takes precedence over the stored text when
	 * the view is built.
	 */
	public int imageResId = -1;

	public boolean showBackButton = true;

	/**
	 * While this is true, setTitleText still stores the text but leaves the views alone, and
	 * setTitleColor does nothing.
	 */
	public boolean titleHidden = false;

	static public TitleBarFragment newInstance(boolean isShowBackBtn) {
		TitleBarFragment fragment = new TitleBarFragment();
		Bundle args = new Bundle();
		// Kept in the arguments bundle so the flag survives fragment recreation; onCreateView
		// reads it back.
		args.putBoolean("isShowBackBtn", isShowBackBtn);
		fragment.setArguments(args);
		return fragment;
	}

	private void onBackClicked(View view) {
		if (backClickListener != null) {
			backClickListener.onClick(view);
		}
	}

	public void setBackIconResource(int resId){
		if (backButton != null) {
			backButton.setImageResource(resId);
		}
	}

	public void setRightButton(final RightBtnInfo rightBtnInfo, View.OnClickListener handler) {
		if (rightBtnInfo == null) {
			return;
		}
		// An image URL wins over a text title. If both are empty, the right button is left
		// unchanged.
		if (!TextUtils.isEmpty(rightBtnInfo.img)) {
			rightTitle.setVisibility(View.GONE);
			rightImage.setVisibility(View.VISIBLE);
			ImageLoadUtil.loadImageSafely(rightBtnInfo.img, rightImage);
			rightImage.setOnClickListener(handler);
		} else if (!TextUtils.isEmpty(rightBtnInfo.title)) {
			rightImage.setVisibility(View.GONE);
			rightTitle.setVisibility(View.VISIBLE);
			rightTitle.setText(rightBtnInfo.title);
			rightTitle.setTextColor(rightBtnInfo.color);
			rightTitle.setOnClickListener(handler);
		}
	}

	public void setBackEnabled(boolean enabled) {
		// Clearing first lets re-enabling drop the grey tint. Disabling applies #cccccc with
		// SRC_IN, which keeps the icon's shape but replaces its colors.
		backButton.clearColorFilter();
		if (enabled) {
			backButton.setEnabled(true);
		} else {
			backButton.setEnabled(false);
			backButton.setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_IN);
		}
	}

	public void setBackVisibility(int visibility) {
		backButton.setVisibility(visibility);
	}

	public void setBackClickListener(View.OnClickListener listener) {
		backClickListener = listener;
	}

    public void setDividerVisible(boolean visible) {
    	if (dividerView == null) {
		}
	}

	public void setRootBackgroundColor(int color) {
    	// The title views serve as the check that onCreateView has run.
    	if (titleView == null || titleImage == null) {
			return;
		}
		rootView.setBackgroundColor(color);
    	if (dividerView != null) {
    		dividerView.setBackgroundColor(color);
		}
	}
	
	public void setTitleImage(int resId) {
		// Image and text titles exclude each other: this clears the stored text, and setTitleText
		// resets the id to -1.
		title = "";
		imageResId = resId;
		if (titleView == null || titleImage == null) {
			return;
		}
		titleImage.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.INVISIBLE);
		// A resId of 0 or less hides both title views; for example, setTitleImage(0) leaves the
		// bar with no title.
		if (imageResId > 0) {
	        titleImage.setImageResource(imageResId);
		} else {
	    	titleImage.setVisibility(View.INVISIBLE);
		}
	}

	public void setTitleText(String text) {
		title = text;
		imageResId = -1;
		if (titleView == null || titleImage == null) {
			return;
		}
		if (titleHidden) {
			return;
		}
		titleView.setText(text);
		titleImage.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.VISIBLE);
	}
	
	public void setTitleColor(int color) {
		if (titleView == null || titleImage == null) {
			return;
		}
		if (titleHidden) {
			return;
		}
		titleView.setTextColor(color);
	}
	
	public void setProgress(int progress) {
		// Exactly 100 hides the bar. Any other value, even one above 100, shows the bar with that
		// progress.
		if (progress == 100) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
	}

	public static class TitleBarState {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jswebview_layout_common_title, container, false);
		// Without arguments the back button keeps its default of visible.
		if (getArguments() != null) {
			showBackButton = getArguments().getBoolean("isShowBackBtn");
        }
        titleView = (TextView) view.findViewById(R.id.text_title);
        titleImage = (ImageView) view.findViewById(R.id.image_title);
        backButton = (ImageView) view.findViewById(R.id.back);
        progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
        rightImage = (ImageView) view.findViewById(R.id.right_image);
        rightTitle = (TextView) view.findViewById(R.id.right_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked(view);
            }
        });
		backButton.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
		// Replays title state set before the view existed: a positive image id first, otherwise
		// non-empty text.
		if (imageResId > 0) {
			setTitleImage(imageResId);
		} else {
			if (!FileUtil2.isEmpty(title)) {
				setTitleText(title);
			}
		}
		dividerView = view.findViewById(R.id.divider);
		rootView = view.findViewById(R.id.root);
        return view;
    }

}
