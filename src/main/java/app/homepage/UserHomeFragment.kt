/*
 * Shows a user's profile page: a header, a collapsing app bar and a three-tab pager, either for
 * the signed-in user or for another user whose uid comes from the hosting activity. initView works
 * out the uid and whether the page is the viewer's own. It then builds the tabs and picks one of
 * three header states: a login prompt, an empty profile with a login button, or a filled profile
 * from HomepageViewModel. The uid and isSelfPage fields it sets drive the click handling and the
 * EventBus handlers, which redraw the header on login, logout and unread-count events. The bus
 * registration made at the end of initView is undone in onDestroyView.
 */
package app.homepage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.wup.VF.UserProfile
import com.ai.fly.login.LoginService
import com.ai.fly.settings.SettingService
import com.ai.fly.user.R
import com.ai.fly.user.UserService
import com.ai.fly.user.message.MessageActivity
import com.google.android.material.appbar.AppBarLayout
import app.base.ui2.BaseFragment2
import app.core.wup.NotificationAmountHolder
import app.filecache.DeviceInfo
import app.glide.ImageLoader2
import app.event.LoginEvent
import app.event.LogoutEvent
import app.stats.StatsReporter
import app.user.tabs.HomeTabAdapter
import kotlinx.android.synthetic.main.user_home_page_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis
import kotlin.jvm.JvmStatic

class UserHomeFragment : BaseFragment2(), View.OnClickListener {
    companion object {
        @JvmStatic
        fun newInstance(isHomepage: Boolean): UserHomeFragment {
            val fragment = UserHomeFragment()
            val bundle = Bundle()
            bundle.putBoolean("ext_is_home_tab", isHomepage)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var mViewModel: HomepageViewModel
    /**
     * Zero means no user: initView treats it as the viewer's own page showing the login prompt or
     * empty profile, and a logout resets it to zero.
     */
    private var uid: Long = 0
    /**
     * Set once in initView; when false, the message and setting buttons stay hidden and the login
     * and logout events are ignored.
     */
    private var isSelfPage = false
    private var isHomeTab = false
    private var pagerAdapter: HomeTabAdapter? = null

    /**
     * Switches to the compact title only when fully collapsed and back at offset 0 or under half
     * the range. With a range of 400, offset -400 shows the title, -150 hides it, and -300 changes
     * nothing, so the last state stays.
     */
    private val offsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            val offset = Math.abs(verticalOffset)
            if (offset == appBarLayout.totalScrollRange) {
                // the topBar is Visible
                updateTitleBar(true)
            } else if (verticalOffset == 0) {
                // the topBar is Expand
                updateTitleBar(false)
            } else if (Math.abs(verticalOffset) < appBarLayout.totalScrollRange / 2) {
                // the topBar is Collapsing
                updateTitleBar(false)
            }
        }
    }

    /**
     * Strict comparisons put points on the pager's edges outside it. With the pager at (0,500)
     * sized 1080x1200, a touch at (540,300) returns true, while one at (540,800) returns false
     * unless page 0 is showing.
     */
    fun isTouchOutsidePager(x: Float, y: Float): Boolean {
        val viewPagerLocation = IntArray(2)
        mVp.getLocationInWindow(viewPagerLocation)
        val isTouchViewPager = x > viewPagerLocation[0] && x < viewPagerLocation[0] + mVp.width && y > viewPagerLocation[1] && y < viewPagerLocation[1] + mVp.height
        return if (isTouchViewPager) {
            mVp.currentItem == 0
        } else {
            true
        }
    }

    override fun getRootLayoutId(): Int = R.layout.user_home_page_fragment

    override fun initListener() {
        mUserIconIv.setOnClickListener(this)
        mBtnSettingIv.setOnClickListener(this)
        mBtnMsgIv.setOnClickListener(this)
        mBtnBackIv.setOnClickListener(this)
        mBtnLogin.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
            activity?.let {
                // Read first with a default of 0; a home tab then overrides it with the signed-in
                // uid.
                uid = it.intent.getLongExtra("ext_uid", 0)
            }
            //是否是首页tab
            isHomeTab = arguments?.getBoolean("ext_is_home_tab", false) ?: false
            if(isHomeTab){
                uid = Axis.getService(LoginService::class.java)?.getUid() ?: 0
            }
            mViewModel = ViewModelProviders.of(this).get(HomepageViewModel::class.java)
            // The non-short-circuit or still reads the view model's uid; a uid of 0 counts as the
            // viewer's own page, so it shows the login or empty state.
            isSelfPage = (uid == 0L) or (uid == mViewModel.getUid())
            if (!isSelfPage) {
                mBtnMsgIv.visibility = View.GONE
                mBtnSettingIv.visibility = View.GONE
            }

            mBtnBackIv.visibility = if(isHomeTab) View.GONE else View.VISIBLE
            adjustStatusBarHeight(mTopLayout)
            mTabLayout.setupWithViewPager(mVp)

            pagerAdapter = HomeTabAdapter(uid, childFragmentManager)
            mVp.adapter = pagerAdapter
            // Keeps all three tab pages alive, so switching tabs does not rebuild them.
            mVp.offscreenPageLimit = 3
            // In right-to-left locales the labels are set in reverse and the pager opens at index
            // 2, which carries the "make" label, as index 0 does otherwise.
            if (DeviceInfo.isRtlLocale()) {
                mVp.currentItem = 2
                mTabLayout.getTabAt(0)?.customView = createTabView(0, getString(R.string.user_home_page_like))
                mTabLayout.getTabAt(1)?.customView = createTabView(0, getString(R.string.user_home_page_post))
                mTabLayout.getTabAt(2)?.customView = createTabView(0, getString(R.string.user_home_page_make))
            } else {
                mVp.currentItem = 0
                mTabLayout.getTabAt(0)?.customView = createTabView(0, getString(R.string.user_home_page_make))
                mTabLayout.getTabAt(1)?.customView = createTabView(0, getString(R.string.user_home_page_post))
                mTabLayout.getTabAt(2)?.customView = createTabView(0, getString(R.string.user_home_page_like))
            }


            mAppBarLayout.addOnOffsetChangedListener(offsetChangedListener)

            setupAppBarDrag()

            // No uid gives the login prompt, or the empty profile when the A/B guest mode applies.
            // The viewer's own page uses the cached login profile, and another user's profile is
            // loaded and arrives through the observer below.
            if (uid == 0L) {
                if (!isAbTestGuest()) {
                    showLoginPrompt()
                } else {
                    showEmptyProfile()
                }
            } else if (isSelfPage) {
                showLoggedInUser(mViewModel.getLoginUserProfile())
            } else {
                mViewModel.loadUserProfile(uid)
            }

            // Every profile the view model posts redraws the header; a null value is ignored by
            // showLoggedInUser.
            mViewModel.userProfileLiveData.observe(this, Observer {
                showLoggedInUser(it)
            })

            // Seeds the red dot from UserService's unread count; NotificationAmountHolder events
            // update it later.
            mMsgRedPointIv.visibility = if (isSelfPage && (Axis.getService(UserService::class.java)?.getUnreadMsgCount()
                            ?: 0) > 0) View.VISIBLE else View.GONE

            mTabLayout.addOnTabSelectedListener(UserHomeTabListener())

            // Registration here is paired with unregister in onDestroyView.
            EventBus.getDefault().register(this@UserHomeFragment)
    }

    /**
     * 显示登录用户信息
     */
    private fun showLoggedInUser(userProfile: UserProfile?) {
        // A null profile leaves the header as it was; the message button comes back only on the
        // viewer's own page.
        userProfile?.let {
            mUnloginLayout.visibility = View.GONE
            mUserIdTv.visibility = View.VISIBLE
            if (isSelfPage) {
                mBtnMsgIv.visibility = View.VISIBLE
            }
            mNicknameTv.visibility = View.VISIBLE
            mUserIdTv.visibility = View.VISIBLE
            mBtnLogin.visibility = View.GONE

            mUserIdTv.text = "ID: ${it.tBase?.lUid}"
            mNicknameTv.text = it.tBase?.sNickname
            ImageLoader2.with(this@UserHomeFragment).load(mUserIconIv, it.tBase?.sIcon, R.drawable.user_user_default_icon)
            mTopNicknameTv.text = it.tBase?.sNickname
        }
    }

    /**
     * 显示未登录提示
     */
    private fun showLoginPrompt() {
        // Reuses the nickname field for the login tip; the login button's visibility is left
        // unchanged here.
        mUnloginLayout.visibility = View.VISIBLE
        mUserIdTv.visibility = View.GONE
        mBtnMsgIv.visibility = View.GONE
        mNicknameTv.setText(R.string.user_top_login_tips)
        mUserIconIv.setImageResource(R.drawable.user_user_default_icon)
    }

    private fun showEmptyProfile() {
        // Hides all identity text and shows the standalone login button in place of the prompt
        // layout.
        mUnloginLayout.visibility = View.GONE
        mUserIdTv.visibility = View.VISIBLE
        mBtnMsgIv.visibility = View.GONE
        mUserIdTv.visibility = View.GONE
        mNicknameTv.visibility = View.GONE
        mUserIconIv.setImageResource(R.drawable.user_user_default_icon)
        mBtnLogin.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {

        // Matches on view identity; the avatar and login button only start the login flow on the
        // viewer's own page while not logged in.
        when (v) {
            mBtnBackIv -> {
                activity?.finish()
            }
            mBtnSettingIv -> {
                val activity = activity
                if (activity != null) {
                    Axis.getService(SettingService::class.java)?.gotoSetting(activity)
                }
            }
            mBtnMsgIv -> {
                activity?.let {
                    if (mViewModel.isLogin()) {
                        StatsReporter.getInstance().onEvent("UserHomepageMsgBtnClick")
                        val intent = Intent(it, MessageActivity::class.java)
                        it.startActivity(intent)
                    } else {
                        Axis.getService(LoginService::class.java)?.gotoLogin(it,"ME")
                    }
                }
            }
            mUserIconIv -> {
                if (isSelfPage) {
                    if (!mViewModel.isLogin()) {
                        Axis.getService(LoginService::class.java)?.gotoLogin(activity, "ME")
                        StatsReporter.getInstance().onEvent("MeLoginBtnClick")
                    }
                }
            }
            mBtnLogin->{
               if (isSelfPage) {
                   if (!mViewModel.isLogin()) {
                       Axis.getService(LoginService::class.java)?.gotoLogin(context as Activity, "ME")
                       StatsReporter.getInstance().onEvent("MeLoginBtnClick")
                   }
               }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(loginEvent: LoginEvent) {
        // Only the viewer's own page reacts. The uid comes from the event's profile, falling back
        // to the view model, and is pushed to the tabs before the header is redrawn and unread
        // messages are fetched again.
        if (!isSelfPage) {
            return
        }
        uid = loginEvent.userProfile?.tBase?.lUid ?: mViewModel.getUid()
        pagerAdapter?.updateUid(uid)
        showLoggedInUser(mViewModel.getLoginUserProfile())
        Axis.getService(UserService::class.java)?.doGetUnreadMsg()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(logoutEvent: LogoutEvent) {
        // Resets to the no-user state: the tabs get uid 0, the app bar expands so the header is
        // visible, and the red dot hides. The login prompt or empty profile is then chosen the
        // same way as in initView.
        if (!isSelfPage) {
            return
        }
        uid = 0
        pagerAdapter?.updateUid(0)
        mAppBarLayout.setExpanded(true)
        mMsgRedPointIv.visibility = View.GONE
        if (!isAbTestGuest()) {
            showLoginPrompt()
        } else {
            showEmptyProfile()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: NotificationAmountHolder) {
        // A null response leaves the dot unchanged; it shows only on the viewer's own page with a
        // positive count.
        holder.rsp?.let {
            mMsgRedPointIv.visibility = if (isSelfPage && it.iAmount > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroyView() {
        // Unregistering before super keeps events from reaching a fragment whose views are being
        // torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    //处理状态栏
    private fun adjustStatusBarHeight(statusBar: View) {
        // Adds the platform's status_bar_height dimension to the existing top margin, so the view
        // sits below the status bar; the addition is cumulative on each call.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = resources.getDimensionPixelSize(resourceId);
        val lp = statusBar.layoutParams as ViewGroup.MarginLayoutParams
        lp.setMargins(lp.leftMargin, lp.topMargin + height, lp.rightMargin, lp.bottomMargin)
    }

    private fun createTabView(resId: Int, txt: String): LinearLayout {
        // Inflated with no parent; the cast relies on the layout's root being a LinearLayout.
        val view = LayoutInflater.from(activity).inflate(R.layout.user_home_tab_custom_layout, null)
        val tabIcon = view.findViewById<ImageView>(R.id.tab_icon_iv)
        val tabTextTv = view.findViewById<TextView>(R.id.tab_text_tv)
        // Every caller passes 0, which leaves the icon with no image.
        tabIcon.setImageResource(resId)
        tabTextTv.text = txt
        return view as LinearLayout
    }

    private fun updateTitleBar(showTitle: Boolean) {
        // When collapsed, the nickname appears in the top bar with the dark back icon; otherwise
        // the white back icon sits over the header.
        if (showTitle) {
            mTopNicknameTv?.visibility = View.VISIBLE
            mBtnBackIv?.setImageResource(R.drawable.ic_app_back)
        } else {
            mTopNicknameTv?.visibility = View.GONE
            mBtnBackIv?.setImageResource(R.drawable.ic_app_back_white)
        }
    }


    private fun setupAppBarDrag() {
        val layoutParams = mAppBarLayout.layoutParams
        (layoutParams as CoordinatorLayout.LayoutParams).let {
            // Installs a default behavior if the layout set none, so the drag callback has
            // something to attach to.
            if (it.behavior == null) {
                it.behavior = AppBarLayout.Behavior()
            }
            (it.behavior as AppBarLayout.Behavior).setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                // Dragging the app bar is allowed only while logged in, so a signed-out header
                // cannot be collapsed by dragging it directly.
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    return mViewModel.isLogin()
                }
            })
        }

    }

    private fun isAbTestGuest(): Boolean {
        val abTest = Axis.getService(ABTestService::class.java)?.getCurAbInfo()
        // True only when the A/B info has postMoment == 1 and nobody is logged in; a missing
        // LoginService counts as logged out, and null A/B info gives false.
        return if (abTest?.postMoment == 1) {
            val loginService = Axis.getService(LoginService::class.java)
            loginService == null || !loginService.isLogin()
        } else {
            false
        }
    }
}
