package com.kernal.smartvision.thocr.holder;

import com.kernal.smartvision.thocr.greendao.models.Doc;

/**
 * 文档操作的holder
 */
public class DocumentHolder {
    // 当前操作的文档
    public static Doc docEntity = null;
}
