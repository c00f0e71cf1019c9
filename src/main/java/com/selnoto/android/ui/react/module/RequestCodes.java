/*
 * Integer request codes that the bridge modules pass when starting activities for result and match
 * again in onActivityResult.
 */
package com.selnoto.android.ui.react.module;

/**
 * Request codes used by the React modules when starting activities for result.
 */
public class RequestCodes {

    public final static int inviteSpouseCode = 1000;
    public final static int diaryPostCode = 2000;
    public final static int pickImageCode = 3000;
    public final static int shareCode = 4000;
    public final static int topicPostLoginCode = 5000;
    public final static int commentLoginCode = 5001;
    public final static int weddingPhotoDetailCode = 5004;
    public final static int weddingPhotoLoginCode = 5006;


    /**
     * These must stay distinct from the login codes above, because TopicModule uses both sets as
     * case labels of one switch, and duplicate labels do not compile.
     */
    public final static int topicResultCode = 5002;
    public final static int commentResultCode = 5003;
    public final static int weddingPhotoResultCode = 5005;


    public final static int noticeLoginCode = 6000;
    public final static int userLoginCode = 7000;
    public final static int weddingTimeLoginCode = 8000;

}
