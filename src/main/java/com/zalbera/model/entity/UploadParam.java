/*
 * Holds one act's upload modes; UploadParamDao stores it in UPLOAD_PARAM, keyed by actId.
 */
package com.zalbera.model.entity;

/**
 * An act's upload settings: modeMethod 0 auto / 1 manual, modeResolution 0..2, modePublish 0
 * auto-publish / 1 upload only.
 */
public class UploadParam {
    /**
     * The table key. It has no setter, so refreshing the object from a cursor changes only the
     * three modes.
     */
    private String actId;
    private int modeMethod;
    private int modeResolution;
    private int modePublish;

    /**
     * Every field is set here, because UploadParamDao.readEntity builds objects through this
     * constructor.
     */
    public UploadParam(String actId, int modeMethod, int modeResolution, int modePublish) {
        this.actId = actId;
        this.modeMethod = modeMethod;
        this.modeResolution = modeResolution;
        this.modePublish = modePublish;
    }

    public String getActId() {
        return actId;
    }

    public int getModeMethod() {
        return modeMethod;
    }

    public void setModeMethod(int modeMethod) {
        this.modeMethod = modeMethod;
    }

    public int getModeResolution() {
        return modeResolution;
    }

    public void setModeResolution(int modeResolution) {
        this.modeResolution = modeResolution;
    }

    public int getModePublish() {
        return modePublish;
    }

    public void setModePublish(int modePublish) {
        this.modePublish = modePublish;
    }
}
