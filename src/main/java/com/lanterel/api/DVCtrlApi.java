package com.lanterel.api;

/**
 * Base control API; DVCtrlApiV316_DY is its fuller form.
 */
public interface DVCtrlApi {
    long getTFCardSizeTotal();

    long getTFCardSizeLeft();

    /**
     * Current index of a setting; negative when not supported.
     */
    int getSetValue(String tag);
}
