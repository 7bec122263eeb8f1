package com.rendara.interfaces;

import java.io.File;
import java.util.List;

/**
 * --------------* 回调方法列表 *----------
 * void onAct(boolean b, String resultInfo);
 * void onUpdate(File apk, String version);
 * void onPay(boolean b, String product);
 * void onInfo(String source, long speed);
 * void onImg(List<String> img);
 * void onInitProxyOver(boolean b);
 * void onGetDataOver();
 */
public interface OnActListener {
    /**
     * Callback hub for the library's asynchronous results; every method must be implemented, so
     * extend OnSimpleActListener to override only the needed ones.
     */
    void onAct(boolean b, String resultInfo);

    void onUpdate(File apk, String version);

    void onPay(boolean b, String product);

    void onInfo(String source, long speed);

    void onImg(List<String> imgUrl);

    void onInitProxyOver(boolean b);

    void onGetDataOver();
}
