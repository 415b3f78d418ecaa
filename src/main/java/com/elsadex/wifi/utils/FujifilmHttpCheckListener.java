package com.elsadex.wifi.utils;

/** Told by FujifilmHttpCheckTask whether the checked URL answered 200 in time. */
public interface FujifilmHttpCheckListener {
    void onFinishedHttpCheck(Boolean result);
}
