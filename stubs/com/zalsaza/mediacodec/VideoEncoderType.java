// Stand-in for the maker's media SDK encoder kind (com.zalsaza.mediacodec.VideoEncoderType), which no
// registry serves. Called members only.
package com.zalsaza.mediacodec;

public enum VideoEncoderType {
    HARD_ENCODER_H264,
    SOFT_ENCODER_X264
}
