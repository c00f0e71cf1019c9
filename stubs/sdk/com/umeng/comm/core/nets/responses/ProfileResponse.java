// Stand-in for the Umeng community SDK: the answer holding a user's profile.
package com.umeng.comm.core.nets.responses;

import com.google.gson.reflect.TypeToken;
import com.umeng.comm.core.beans.CommUser;

import org.json.JSONObject;

public class ProfileResponse extends AbsResponse<CommUser> {
    public ProfileResponse(JSONObject json) {
        super(json, new TypeToken<CommUser>() {
        }.getType());
    }
}
