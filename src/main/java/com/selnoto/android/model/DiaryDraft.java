/*
 * Holds a diary draft as one MiniTimePost, its list of DiaryUploadImage entries and a
 * MiniTimeCategory group, reached through getters and setters. The list is stored and returned as
 * the same reference, so changes made through getImages show up in the draft.
 */
package com.selnoto.android.model;

import com.selnoto.common.mini.domain.MiniTimeCategory;
import com.selnoto.common.mini.domain.MiniTimePost;

import java.util.List;

public class DiaryDraft {

    private MiniTimePost timePost;
    private List<DiaryUploadImage> images;
    private MiniTimeCategory group;

    /**
     * Leaves all three fields null until the setters run.
     */
    public DiaryDraft() {
        super();
    }

    public DiaryDraft(MiniTimePost timePost, List<DiaryUploadImage> images, MiniTimeCategory group) {
        super();
        this.timePost = timePost;
        this.images = images;
        this.group = group;
    }

    public MiniTimePost getTimePost() {
        return timePost;
    }

    public void setTimePost(MiniTimePost timePost) {
        this.timePost = timePost;
    }

    public List<DiaryUploadImage> getImages() {
        return images;
    }

    public void setImages(List<DiaryUploadImage> images) {
        this.images = images;
    }

    public MiniTimeCategory getGroup() {
        return group;
    }

    public void setGroup(MiniTimeCategory group) {
        this.group = group;
    }

}
