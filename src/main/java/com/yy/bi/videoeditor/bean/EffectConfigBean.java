/*
 * Loads the effect settings for one effect directory by reading its effectconfig.conf file as JSON
 * into this bean. The caller always gets an object back, never null.
 */
package com.yy.bi.videoeditor.bean;

import app.media.util.FileUtils;
import app.media.util.GsonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 记录一个效果的全部所需配置文件信息的bean
 */
public class EffectConfigBean implements Serializable {
    //效果素材路径列表
    public List<String> effectList;
    //每一个effect对应的type
    public List<Integer> effectTypeList;
    //音频效果模式
    public int voiceChangeMode;
    //预览模式是否支持seek
    public int supportSeeking;

    /**
     * 通过目标文件夹路径，来尝试构造 effectConfig 对象
     * @param dirPath 目标文件夹路径（绝对路径）
     * @return 对应文件夹下的effectconfig.conf文件生成的Bean。如果不存在/解析失败，则返回一个默认值空的 EffectConfigBean 对象
     */
    public static EffectConfigBean beanWithDirectory(String dirPath) {
        EffectConfigBean effectConfigBean;
        // The config file name is fixed and resolved inside dirPath, so dirPath must not end with
        // the separator already or the path gets a double separator.
        String fileContent = FileUtils.readAsString(dirPath + File.separator + "effectconfig.conf");
        // A missing or unreadable file gives null content, which is passed on as an empty string
        // so the JSON helper never receives null.
        effectConfigBean = GsonUtils.fromJsonClass(fileContent == null ? "" : fileContent, EffectConfigBean.class);
        // If parsing yields nothing, a fresh bean is returned: null lists, voiceChangeMode 0 and
        // supportSeeking 0.
        if (effectConfigBean == null)
            effectConfigBean = new EffectConfigBean();
        return effectConfigBean;
    }
}
