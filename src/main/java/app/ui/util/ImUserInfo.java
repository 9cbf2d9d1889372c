package app.ui.util;

import app.core.base.module.proto.type.GenderType;

/**
 * Holds a user's profile fields, with empty-string defaults for text and -1 for province and city,
 * and prints all of them in toString.
 */
public class ImUserInfo {

    public long userId;
    public String nickName = "";
    public String signature = "";
    /**
     * gender has no default and is null until assigned; toString then prints "null".
     */
    public GenderType gender;
    public int birthday;
    public int area;
    public int province = -1;
    public int city = -1;
    public String description = "";

    @Override
    public String toString() {
        return "ImUserInfo{" +
                "userId=" + userId +
                ", nickName='" + nickName + '\'' +
                ", signature='" + signature + '\'' +
                ", gender=" + gender +
                ", birthday=" + birthday +
                ", area=" + area +
                ", province=" + province +
                ", city=" + city +
                ", description='" + description + '\'' +
                '}';
    }
}
