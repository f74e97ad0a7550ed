/*
 * Wraps the list of chosen image files as WebFileBean entries; the list is stored and returned as
 * given, with no copy or null check.
 */
package com.privatia.freight.entity;

import java.io.Serializable;
import java.util.List;

public class ChooseImageCallbackBean implements Serializable {
    public List<WebFileBean> getTempFiles() {
        return tempFiles;
    }

    public void setTempFiles(List<WebFileBean> tempFiles) {
        this.tempFiles = tempFiles;
    }

    private List<WebFileBean> tempFiles;
}
