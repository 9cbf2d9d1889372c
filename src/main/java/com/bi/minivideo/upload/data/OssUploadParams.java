/*
 * Holds the temporary OSS credentials, the target bucket and endpoint, and parallel lists of file
 * names, URLs and local paths for one upload job. In every list, index 0 is the cover image and
 * index 1 the video. obtain builds the object from a server response, and the typed getters read
 * the lists at those fixed indices. Parcelable support lets it travel in an Intent to the upload
 * service, and clone copies the lists when they are ArrayLists.
 */
package com.bi.minivideo.upload.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.mobile.util.CollectionsHelper;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;

@DontProguardClass
public class OssUploadParams implements Parcelable, Cloneable {

    private static final String TAG = "OssUploadParams";

    /**
     * Fixed positions shared by all three lists; obtain fills the lists in this order.
     */
    private static final int IMAGE_LIST_INDEX = 0;
    private static final int VIDEO_LIST_INDEX = 1;

    public String securityToken;
    public String bucket;
    public String endpoint;
    public String accessKeyId;
    public String accessKeySecret;
    public String expiration;
    public String statusCode;
    public List<String> fileNameList;
    public List<String> urlList;
    /**
     * Local file paths. The eleven-argument constructor and obtain leave this null, so the path
     * getters return null until a caller assigns this list.
     */
    public List<String> filePathList;

    /**
     * @param securityToken   返回的 securityToken
     * @param bucket          bucket
     * @param endpoint        endpoint
     * @param accessKeyId     accessKeyId
     * @param accessKeySecret accessKeySecret
     * @param expiration      expiration
     * @param statusCode      statusCode
     * @param fileNameList    需要上传的图片和视频的 fileName列表
     * @param urlList         需要上传的图片、视频的 url列表
     * @param needAdjust      未使用
     * @param duration        未使用
     */
    public OssUploadParams(String securityToken, String bucket, String endpoint, String accessKeyId, String accessKeySecret, String expiration, String statusCode, List<String> fileNameList, List<String> urlList, boolean needAdjust, float duration) {
        this.securityToken = securityToken;
        this.bucket = bucket;
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.expiration = expiration;
        this.statusCode = statusCode;
        this.fileNameList = fileNameList;
        this.urlList = urlList;
    }

    private <T> T getListItem(List<T> list, int index) {
        // Returns null instead of throwing when the list is null, empty or too short, for example
        // index 1 on a one-element list.
        return CollectionsHelper.isNullOrEmpty(list) || list.size() <= index ? null : list.get(index);
    }

    public static final OssUploadParams obtain(OssInfoBean.DataBean data) {
        MLog.info(TAG, "obtain %s", String.valueOf(data));
        // A null response or a non-zero code yields null before any field is read.
        if (data == null || data.code != 0) {
            return null;
        }

        OssUploadParams params = new OssUploadParams();
        // Any exception while reading the nested data, such as a null inner object or fewer than
        // two fileObjs, is logged and turns into a null result.
        try {
            params.securityToken = data.data.securityToken;
            params.bucket = data.data.bucket;
            params.endpoint = data.data.endpoint;
            params.accessKeyId = data.data.accessKeyId;
            params.accessKeySecret = data.data.accessKeySecret;
            params.expiration = data.data.expiration;
            params.statusCode = data.data.statusCode;

            params.fileNameList = new ArrayList<>(2);
            // The first file object becomes the image entry and the second the video entry,
            // matching IMAGE_LIST_INDEX and VIDEO_LIST_INDEX.
            params.fileNameList.add(data.data.fileObjs.get(0).fileName);
            params.fileNameList.add(data.data.fileObjs.get(1).fileName);

            params.urlList = new ArrayList<>(2);
            params.urlList.add(data.data.fileObjs.get(0).url);
            params.urlList.add(data.data.fileObjs.get(1).url);
            return params;
        } catch (Exception e) {
            MLog.error(TAG, "obtain ", e);
            return null;
        }
    }

    public String getImageFileName() {
        return getListItem(fileNameList, IMAGE_LIST_INDEX);
    }

    public String getImageFilePath() {
        return getListItem(filePathList, IMAGE_LIST_INDEX);
    }

    public String getImageUrl() {
        return getListItem(urlList, IMAGE_LIST_INDEX);
    }

    public String getVideoFileName() {
        return getListItem(fileNameList, VIDEO_LIST_INDEX);
    }

    public String getVideoFilePath() {
        return getListItem(filePathList, VIDEO_LIST_INDEX);
    }

    public String getVideoUrl() {
        return getListItem(urlList, VIDEO_LIST_INDEX);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor field for field;
        // reordering either side shifts every later value.
        dest.writeString(this.securityToken);
        dest.writeString(this.bucket);
        dest.writeString(this.endpoint);
        dest.writeString(this.accessKeyId);
        dest.writeString(this.accessKeySecret);
        dest.writeString(this.expiration);
        dest.writeString(this.statusCode);
        dest.writeStringList(this.fileNameList);
        dest.writeStringList(this.urlList);
        dest.writeStringList(this.filePathList);
    }

    public OssUploadParams() {
    }

    public OssUploadParams(Parcel in) {
        this.securityToken = in.readString();
        this.bucket = in.readString();
        this.endpoint = in.readString();
        this.accessKeyId = in.readString();
        this.accessKeySecret = in.readString();
        this.expiration = in.readString();
        this.statusCode = in.readString();
        // createStringArrayList returns null for a list written as null, so null lists stay null
        // after the round trip.
        this.fileNameList = in.createStringArrayList();
        this.urlList = in.createStringArrayList();
        this.filePathList = in.createStringArrayList();
    }

    /**
     * Parcelable requires this creator; getParcelableExtra in UploadService uses it to rebuild the
     * object.
     */
    public static final Parcelable.Creator<OssUploadParams> CREATOR = new Parcelable.Creator<OssUploadParams>() {
        @Override
        public OssUploadParams createFromParcel(Parcel source) {
            return new OssUploadParams(source);
        }

        @Override
        public OssUploadParams[] newArray(int size) {
            return new OssUploadParams[size];
        }
    };

    @Override
    public OssUploadParams clone() {
        try {
            // Object.clone copies fields shallowly. Each ArrayList is then replaced by its own
            // copy, so list edits on the clone leave the original alone; a list of any other List
            // type stays shared.
            OssUploadParams obj = (OssUploadParams) super.clone();
            if (fileNameList != null && fileNameList instanceof ArrayList) {
                obj.fileNameList = (List<String>) ((ArrayList<String>) fileNameList).clone();
            }
            if (urlList != null && urlList instanceof ArrayList) {
                obj.urlList = (List<String>) ((ArrayList<String>) urlList).clone();
            }
            if (filePathList != null && filePathList instanceof ArrayList) {
                obj.filePathList = (List<String>) ((ArrayList<String>) filePathList).clone();
            }
            return obj;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Reached only if super.clone throws CloneNotSupportedException, which cannot happen
        // because the class implements Cloneable.
        return null;
    }
}
