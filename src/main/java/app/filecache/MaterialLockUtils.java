/*
 * Answers lock questions about a MaterialItem from three sources: bits of biRequired, the ad and
 * number-lock settings of its input list, and services looked up through Axis. Daily ad unlocks
 * are stored in preferences as the epoch millis of the last watch. markAdWatchedToday writes that
 * stamp and getTodayAdLock reads it, and isAdLocked and isAdOrInputLocked compare it with the
 * current day.
 */
package app.filecache;

import android.app.Activity;

import com.ai.fly.ixrino.IxriNoExtService;
import com.ai.fly.login.LoginService;
import com.bi.basesdk.pojo.MaterialItem;
import com.bi.basesdk.pojo.ToastItem;
import com.yy.bi.videoeditor.pojo.InputBean;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.common.util.PrefsUtil;
import tv.athena.core.axis.Axis;

public class MaterialLockUtils {

    /**
     * Always returns 0 whatever the item; getDuration below does the same.
     */
    public static int getLockLevel(MaterialItem item){
        return 0;
    }

    public static int getDuration(MaterialItem item){
        return 0;
    }

    /**
     * Reads the stored millis string for this item's biId; a null item or a missing entry yields
     * the empty string.
     */
    public static String getTodayAdLock(MaterialItem materialItem){
        if(materialItem!=null){
            return PrefsUtil.getString("today_watch_ad_lock_" + materialItem.biId,"");
        }
        return "";
    }

    /**
     * Tests bits 0x41 of biRequired. The item must be non-null, as in the other biRequired checks.
     */
    public static boolean isTicketRequired(MaterialItem item) {
        return (item.biRequired & 0x41) != 0;
    }
    /**
     * True as soon as any non-null input needs an ad on its single or multi path; a null or empty
     * input list gives false.
     */
    public static boolean hasAdInput(MaterialItem item) {
        if (item == null || item.getInputList() == null || item.getInputList().size() <= 0) {
            return false;
        }
        Iterator<InputBean> iterator = item.getInputList().iterator();
        while (iterator.hasNext()) {
            InputBean bean = iterator.next();
            if (bean != null && (bean.needShowAd() || bean.multiPathShowAd())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasNumLockInput(MaterialItem item) {
        if (item == null || item.getInputList() == null || item.getInputList().size() <= 0) {
            return false;
        }
        Iterator<InputBean> iterator = item.getInputList().iterator();
        while (iterator.hasNext()) {
            InputBean bean = iterator.next();
            if (bean != null && bean.haveNumLock()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires IxriNoExtService to be registered and item.biRequiredExt to be set. The result is
     * the service's answer as-is.
     */
    public static boolean isAppInstallLocked(Activity context,MaterialItem item) {
        IxriNoExtService optExtService = Axis.Companion.getService(IxriNoExtService.class);
        return optExtService.checkAppInstallUnLock(context,item.biRequiredExt.packageName);
    }

    public static boolean isFlag10Required(MaterialItem item) {
        return (item.biRequired & 0x10) != 0;
    }

    public static boolean isFlag4Required(MaterialItem item) {
        return (item.biRequired & 0x4) != 0;
    }

    /**
     * Returns checkCommentUnLock's answer unchanged. The service must be registered, since its
     * result is used without a null check.
     */
    public static boolean isCommentLocked(MaterialItem item){
        IxriNoExtService optExtService = Axis.Companion.getService(IxriNoExtService.class);
        return optExtService.checkCommentUnLock(item.biId);
    }

    public static boolean isMemberLevel(String memberLevel){
        return "MEMBER_ONE_YEAR".equals(memberLevel) ||
                "MEMBER_THREE_MONTHS".equals(memberLevel) ||
                "MEMBER_ONE_MONTHS".equals(memberLevel) ||
                "MEMBER".equals(memberLevel);
    }

    /**
     * Only a showToast value of 3 with a non-empty toast list counts.
     */
    public static boolean hasToastItems(MaterialItem item){
        boolean res = false;
        if(item!=null && item.showToast==3){
            List<ToastItem> toast = item.toast;
            if(toast!=null && toast.size()>0){
                res = true;
            }
        }
        return res;
    }

    /**
     * Requires showToast 1 and at least two toasts whose first two types are each goods or
     * external_ad; later entries are not checked.
     */
    public static boolean isDoubleGoodsToast(MaterialItem item){
        boolean res = false;
        if(item.showToast==1){
            List<ToastItem> toast = item.toast;
            if(toast!=null && toast.size()>1){
                if(("goods".equals(item.toast.get(0).type) || "external_ad".equals(item.toast.get(0).type))
                        &&("goods".equals(item.toast.get(1).type) || "external_ad".equals(item.toast.get(1).type))){
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * The item is not consulted; without a LoginService the answer is false.
     */
    public static boolean isMember(MaterialItem item) {
        LoginService service = Axis.Companion.getService(LoginService.class);
        return service!=null?service.isMember() :false;
    }

    public static boolean isFlag200Required(MaterialItem item){
        return (item.biRequired & 0x200) != 0;
    }

    /**
     * Locked while the item has ad inputs and the stored watch time is not on the same day as now.
     * An empty stamp is passed to DateComparator as is.
     */
    public static boolean isAdLocked(MaterialItem item){
        if(hasAdInput(item)){
            String adLock = getTodayAdLock(item);
            return !DateComparator.INSTANCE.isSameDayFromMillis(adLock,String.valueOf(new Date().getTime()));
        }
        return false;
    }

    /**
     * Same as isAdLocked, except that any number-lock input keeps the item locked regardless of
     * today's ad watch.
     */
    public static boolean isAdOrInputLocked(MaterialItem item){
        if(hasAdInput(item)){
            if(hasNumLockInput(item)){
                return true;
            } else {
                String adLock = getTodayAdLock(item);
                return !DateComparator.INSTANCE.isSameDayFromMillis(adLock,String.valueOf(new Date().getTime()));
            }
        }
        return false;
    }

    /**
     * Stamps the current time for this item's biId, which isAdLocked then treats as unlocked for
     * the rest of that day.
     */
    public static void markAdWatchedToday(MaterialItem materialItem){
        if(materialItem!=null){
            PrefsUtil.putString("today_watch_ad_lock_" + materialItem.biId,String.valueOf(new Date().getTime()));
        }
    }
}
