// Stand-in for the Umeng community SDK: a community user.
package com.umeng.comm.core.beans;

public class CommUser extends CommBean {
    public static final Creator<CommUser> CREATOR = creator(CommUser.class);

    public enum Gender {
        MALE,
        FEMALE;

        public static Gender convertToEnum(String name) {
            return "male".equalsIgnoreCase(name) ? MALE : FEMALE;
        }
    }

    public String id;
    public String name;
    public String iconUrl;
    public String customField;
    public String sourceUid;
    public String token;
    public Source source;
    public Gender gender;
    public boolean isFollowed;
    public int fansCount;
    public int feedCount;
    public int followCount;
}
