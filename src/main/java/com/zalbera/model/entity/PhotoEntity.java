/*
 * Plain data object for one row of PHOTO_ENTITY, written and read by PhotoEntityDao.
 */
package com.zalbera.model.entity;

/**
 * A camera photo kept on the box. identity is the original's path. isExist: 0 no original on
 * disk, 1 stored, 2 deleted by the user. status: 0 to upload, 1 uploading, 2 uploaded, 3 failed.
 */
public class PhotoEntity {
    /**
     * Null until the row is inserted. PhotoEntityDao leaves it unbound so that AUTOINCREMENT picks
     * the key, then stores the new row id here.
     */
    private Long id;
    /**
     * String fields may stay null; they are written as SQL NULL and read back as null.
     */
    private String identity;
    private String thumbnail;
    private String date;
    /**
     * Stored as a NOT NULL INTEGER, like the other primitives. A new object starts with 0 in each,
     * which by the codes above means no original on disk and waiting to upload.
     */
    private long create;
    private int isExist;
    private int status;
    private int level;
    private int handle;
    private String msg;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getCreate() {
        return create;
    }

    public void setCreate(long create) {
        this.create = create;
    }

    public int getIsExist() {
        return isExist;
    }

    public void setIsExist(int isExist) {
        this.isExist = isExist;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
