/*
 * Implements every OnActListener callback as an empty method, so a caller can subclass it and
 * override only the callbacks it needs while the others do nothing.
 */
package com.rendara.listeners;

import com.rendara.interfaces.OnActListener;

import java.io.File;
import java.util.List;

public class OnSimpleActListener implements OnActListener {
    @Override
    public void onInfo(String source, long speed) {

    }

    @Override
    public void onInitProxyOver(boolean b) {

    }

    @Override
    public void onAct(boolean b, String resultInfo) {

    }

    @Override
    public void onUpdate(File apk, String version) {

    }

    @Override
    public void onPay(boolean b, String product) {

    }

    @Override
    public void onImg(List<String> imgUrl) {

    }

    @Override
    public void onGetDataOver() {

    }
}
