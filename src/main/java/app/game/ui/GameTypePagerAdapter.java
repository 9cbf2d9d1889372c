/*
 * Supplies one GameTypeComponent fragment page per game-category tab, and the custom tab views for
 * a sliding tab strip. Tabs are GameDataState entries. gameItems maps a page position to that
 * page's items, which each page reads back through getItems because getItem registers the adapter
 * as its data source. updateData replaces both collections and refreshes the pager. setTabSelected
 * stores a tab's selection flag and repaints that tab's view.
 */
package app.game.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.compoent.GameTypeComponent;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.game.model.data.GameDataState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameTypePagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider, GameTypeComponent.GameItemSource {

    public Context context;
    /**
     * This is the adapter's own list. The constructor and updateData copy entries into it, so
     * later edits to the caller's list are not seen here.
     */
    public List<GameDataState> tabs = new ArrayList<>();

    /**
     * The map is keyed by page position and stays null until updateData is called.
     */
    public Map<Integer, List<GameItem>> gameItems;

    public GameTypePagerAdapter(Context context, FragmentManager fm, List<GameDataState> types) {
        super(fm);
        this.context = context;
        if (types != null) {
            tabs.addAll(types);
        }
    }

    @Override
    public List<GameItem> getItems(int position) {
        // Returns null both before any updateData call and for a position with no entry in the
        // map.
        return gameItems == null ? null : gameItems.get(position);
    }

    /**
     * 创建自定义的view
     */
    public final View createTabView(GameDataState tinfo, int position) {
        // Each call inflates a fresh tab view, without attaching it to a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_game_tab, null, false);
        bindTabView(view, tinfo, position);
        return view;
    }

    /**
     * set data datas
     * @param tabData   GameType
     * @param gameItems Map<Integer, List<GameItem>>
     */
    public void updateData(List<GameDataState> tabData, Map<Integer, List<GameItem>> gameItems) {
        MLog.info("GameTypeAdapter", "setDatas mGameItemSparseArray:" + gameItems);
        this.gameItems = gameItems;
        // A null tabData keeps the current tabs, while gameItems is still replaced, even by null.
        if (tabData != null) {
            tabs.clear();
            tabs.addAll(tabData);
        }
        notifyDataSetChanged();
    }

    public final void bindTabView(View view, GameDataState tinfo, int position) {
        TextView textview = (TextView) view.findViewById(R.id.tv_tab_name);
        textview.setText(tinfo.getName());
        // Only the first tab has its text padding cleared to zero; the others keep the padding
        // from the layout.
        if (position == 0) {
            textview.setPadding(0,0,0,0);
        }
        // A selected tab uses the theme orange; an unselected tab uses a fixed literal color.
        if (tinfo.isSelected()) {
            textview.setTextColor(view.getContext().getResources().getColor(R.color.common_orange_theme_color));
        } else {
            textview.setTextColor(Color.parseColor("#AAFFFFFF"));
        }
    }

    //设置tab的选中状态
    public void setTabSelected(View pageView, int position, boolean selected) {
        // An empty list or an out-of-range position is ignored silently. For example, position 3
        // with 3 tabs changes nothing.
        if(!FP.empty(tabs) && position >=0 && position < tabs.size()) {
            GameDataState info = tabs.get(position);
            info.setSelected(selected);
            bindTabView(pageView, info, position);
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment mFragment;
        // With no tabs, a plain empty Fragment is returned instead of a game page.
        if (tabs.size() != 0) {
            Bundle b = new Bundle();
            b.putString("KEY_TYPE_NAME", tabs.get(position).getName());
            // The tab's getProgress() value is what gets stored under "KEY_TYPE_ID".
            b.putInt("KEY_TYPE_ID", tabs.get(position).getProgress());
            // The new page is given this adapter as its item source, so it can read its list
            // through getItems.
            mFragment = GameTypeComponent.newInstance(b);
            ((GameTypeComponent) mFragment).setDataSource(this);
        } else {
            mFragment = new Fragment();
        }
        return mFragment;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getName();
    }

    @Override
    public View getPageViewLayout(int position) {
        // Returns null when there are no tabs.
        if (tabs != null && tabs.size() > 0) {
            return createTabView(tabs.get(position), position);
        }
        return null;
    }
}
