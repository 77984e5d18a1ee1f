package com.brimevel.utils;

/** A bottom sheet that can be given the data it shows before it opens. */
public interface BottomSheetData {

    default void setData(Object data) {
    }
}
