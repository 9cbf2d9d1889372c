/*
 * Holds the options for opening the editor on one material: ids and names, resource and output
 * paths, the input beans that drive the input components, and UI switches. setInputBeanList
 * rewrites the incoming inputs so that image or video inputs sharing a group become one multi-item
 * input. The path helpers join a root directory and a relative name with exactly one slash between
 * them.
 */
package com.yy.bi.videoeditor.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.yy.bi.videoeditor.common.R;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.pojo.VideoInputBean;
import com.yy.bi.videoeditor.pojo.VideoOutputBean;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.athena.util.RuntimeInfo;

public class VideoEditOptions implements Serializable {
    public String materialId = "";

    public String patternId;        //功能类型
    public String materialName = "";
    public String materialUrl;      //tag下的素材
    public String inputResourcePath;//原子包输入资源目录
    public String fontResourcePath;
    public String outputVideoPath;  //生成视频的输出路径
    public List<InputBean> inputBeanList;  // 传入的参数
    public VideoInputBean videoInputBean;
    public VideoOutputBean videoOutputBean;
    public PresetInputData presetInputData; // 预置本地数据
    public String coverUrl;
    public Boolean isAutoPlay = false;
    public Boolean disableControlButtons = false;
    public boolean needProWaterMark;//是否支持需要专业模式下加水印

    public boolean isShowWaterMaterBtn = false;

    /**
     * 是否需要在专业版编辑页面展示编辑入口
     */
    public int showProEditEntry = 0;

    public int showCloseBtnDelay = 0;//需要隐藏关闭按钮的时间

    public boolean isUseSoftwareEncoder = true;

    /**
     * transient, so the listener is dropped when this object is serialized and is null after it is
     * deserialized.
     */
    public transient View.OnClickListener watermarkBtnListener;

    /**
     * Builds a new list instead of changing the argument, and stores it even when the input is
     * null, as an empty list.
     */
    public void setInputBeanList(List<InputBean> inputBeanList) {
        List<InputBean> list = new ArrayList<>();
        if (inputBeanList == null) {
            this.inputBeanList = list;
            return;
        }
        for (InputBean inputBean : inputBeanList) {
            // Only image or video inputs with a non-empty group are merged. Every other input is
            // copied through in its original position.
            if (("image".equals(inputBean.type) || "video".equals(inputBean.type)) && !TextUtils.isEmpty(inputBean.group)) {
                // 相同的group，需要 合并到 group 的multiPath
                boolean found = false;
                // The whole result list is searched with no early exit, so each earlier entry
                // whose group equals this one receives the item.
                for (InputBean iListBean : list) {
                    if (inputBean.group.equals(iListBean.group)) {
                        InputMultiBean inputMultiBean = new InputMultiBean(inputBean);
                        iListBean.multiPath.add(inputMultiBean);
                        // multiPath的大小就是 minPathCount，需要重新赋值
                        iListBean.minPathCount = iListBean.multiPath.size();
                        found = true;
                    }
                }
                // The first member of a group creates the group entry at that member's position,
                // so later members do not move it.
                if (!found) {
                    InputBean groupMultiImgBean = new InputBean();
                    Context context = RuntimeInfo.getAppContext();
                    // The new entry's type is multi_image for image members and multi_video for
                    // video members. Its title and tips come from string resources.
                    groupMultiImgBean.type = inputBean.type.equals("image") ? "multi_image" : "multi_video";
                    groupMultiImgBean.title = inputBean.type.equals("image") ? context.getString(R.string.video_editor_select_multi_photo_tips)
                            : context.getString(R.string.video_editor_select_multi_video_tips);
                    groupMultiImgBean.tips = context.getString(R.string.video_editor_please_replace_photos);
                    // The id is derived from the size of the incoming list, so with 4 inputs it is
                    // "5".
                    groupMultiImgBean.id = String.valueOf(inputBeanList.size() + 1);
                    groupMultiImgBean.group = inputBean.group;
                    groupMultiImgBean.multiPath = new ArrayList<>();
                    InputMultiBean inputMultiBean = new InputMultiBean(inputBean);
                    groupMultiImgBean.multiPath.add(inputMultiBean);
                    list.add(groupMultiImgBean);
                }
            } else {
                list.add(inputBean);
            }
        }

        //群组的标题需要按照 最新图片数量 显示
        for (InputBean inputBean : list) {
            // The title is treated as a format string and filled with the member count.
            if (inputBean.getMultiPath().size() > 0) {
                try {
                    // For example, a title containing one %d with 3 members gets 3 in place of %d.
                    // A title that does not fit the format keeps its original text.
                    String title = String.format(inputBean.title, inputBean.getMultiPath().size());
                    inputBean.title = title;
                } catch (Exception e) {
                    //标题格式不正确时保留原标题
                }
            }
        }
        this.inputBeanList = list;
    }

    /**
     * get the absolute path of font file
     *
     * @param fontName font name
     * @return the font absolute path
     */
    @Nullable
    public String getFontPath(String fontName) {
        // Fonts are looked up as fontName plus ".ttf" under fontResourcePath. The result is null
        // when either of them is null.
        return getResAbsolutePath(fontResourcePath, fontName + ".ttf");
    }

    /**
     * get the absolute path of resource file
     *
     * @param relativePath resource relative path
     * @return the resource absolute path
     */
    @Nullable
    public String getResAbsolutePath(String relativePath) {
        return getResAbsolutePath(inputResourcePath, relativePath);
    }

    /**
     * get the absolute path of resource
     *
     * @param path1 resource root path
     * @param path2 resource relative path
     * @return the absolute path string($path1 + $path2) if path1,path2 is validate,otherwise return null
     */
    @Nullable
    public static String getResAbsolutePath(String path1, String path2) {
        // A null on either side gives null rather than a partial path.
        if(path1 == null || path2 == null) {
            return null;
        } else {
            // Both sides have a slash, so one is dropped: "a/" and "/b" give "a/b".
            if(path1.endsWith("/") && path2.startsWith("/")) {
                return path1.substring(0, path1.lastIndexOf("/")) + path2;
            } else if(!path1.endsWith("/") && !path2.startsWith("/")) {
                return path1 + "/" + path2;
            } else {
                // Exactly one side has the slash: "a/" and "b" give "a/b".
                return path1 + path2;
            }
        }
    }

    @NotNull
    @Override
    public String toString() {
        // Only the material and path fields plus isAutoPlay are printed. The input beans and the
        // other flags are left out.
        return "VideoEditOptions{" +
                "materialId=" + materialId +
                ", materialName='" + materialName +
                ", materialUrl=" + materialUrl +
                ", inputResourcePath='" + inputResourcePath +
                ", fontResourcePath='" + fontResourcePath +
                ", outputVideoPath=" + outputVideoPath +
                ", isAutoPlay=" + isAutoPlay +
                '}';
    }


}
