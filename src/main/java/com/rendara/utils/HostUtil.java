/*
 * Keeps two host rotations, one of API hosts and one of data hosts, each made of a list, a count
 * and a cursor. Callers add hosts, read the current one, and call a switch method to move
 * round-robin to the next host. A shared instance comes from Ins(). reset clears both rotations,
 * resetDataHosts clears only the data one, and release also drops the lists and the shared
 * instance.
 */
package com.rendara.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;


/**
 * 对付网络重连算法
 */
public class HostUtil {
    public List<String> apiHosts = null;
    public List<String> dataHosts = null;
    public String curApiHost = null;
    public String curDataHost = null;
    public String vodUrl = null;
    /**
     * A cursor of -1 means there is no current host; the counts match the list sizes as long as
     * hosts are added through the add methods.
     */
    public int curApiHostIndex = -1;
    public int curDataHostIndex = -1;
    public int apiHostNum = 0;
    public int dataHostNum = 0;
    public static HostUtil ins = null;

    public HostUtil() {
        reset();
        this.apiHosts = new ArrayList<>();
        this.dataHosts = new ArrayList<>();
    }

    public static HostUtil Ins() {
        if (ins == null) {
            synchronized (HostUtil.class) {
                if (ins == null)
                    ins = new HostUtil();
            }
        }

        return ins;
    }

    /**
     * Empty hosts, hosts without "api" in them and duplicates are ignored; the cursor is not
     * moved, so the first getCurApiHost call advances it from -1 to 0.
     */
    public void addApiHost(String host) {
        if (!TextUtils.isEmpty(host) && host.contains("api"))
            if (this.apiHosts != null && this.apiHosts.indexOf(host) < 0) {
                this.apiHosts.add(host);
                this.apiHostNum++;
            }
    }

    public void addApiHost(int index, String host) {
        if (!TextUtils.isEmpty(host) && host.contains("api"))
            if (this.apiHosts != null && this.apiHosts.indexOf(host) < 0 && index >= 0) {
                this.apiHosts.add(host);
                this.apiHostNum++;
            }
    }

    /**
     * Unlike API hosts, the first accepted data host becomes current at once, and no "api" filter
     * applies.
     */
    public void addDataHost(String host) {
        if (!TextUtils.isEmpty(host)) // 对于预加载的url，不得为空
            if (this.dataHosts != null && this.dataHosts.indexOf(host) < 0) {
                this.dataHosts.add(host);

                // The first data host moves the cursor to 0 and is the current one at once.
                if (this.curDataHostIndex < 0) {// 还没有-1
                    this.curDataHostIndex = 0;
                    this.curDataHost = host;
                }

                this.dataHostNum++;
            }
    }

    /**
     * Inserts at index, which List.add rejects with IndexOutOfBoundsException when index exceeds
     * the current size.
     */
    public void addDataHost(int index, String host) {
        if (!TextUtils.isEmpty(host)) // 对于预加载的url，不得为空
            if (this.dataHosts != null && this.dataHosts.indexOf(host) < 0 && index >= 0) {
                this.dataHosts.add(index, host);

                if (this.curDataHostIndex < 0) {// 还没有-1
                    this.curDataHostIndex = 0;
                    this.curDataHost = host;
                }

                this.dataHostNum++;
            }
    }

    public int getApiHostNum() {
        return apiHostNum;
    }

    public List<String> getApiHosts() {
        return apiHosts;
    }

    /**
     * An empty current host triggers one switch, so the first call yields index 0; with no hosts
     * at all, it stays null.
     */
    public String getCurApiHost() {
        if (TextUtils.isEmpty(this.curApiHost))
            switchNextApiHost();

        return curApiHost;
    }

    public int getCurApiHostIndex() {
        return curApiHostIndex;
    }

    /**
     * An empty current host triggers one switch; after resetDataHosts with no new hosts the count
     * is 0, so this returns "".
     */
    public String getCurDataHost() {
        if (TextUtils.isEmpty(this.curDataHost))
            switchNextDataHost();

        return this.curDataHost;
    }

    public int getDataHostNum() {
        return dataHostNum;
    }

    public List<String> getDataHosts() {
        return dataHosts;
    }

    public String getVodUrl() {
        return vodUrl;
    }

    /**
     * With the lists null, the add methods ignore every host and the getters for the lists return
     * null; Ins() builds a new instance on its next call.
     */
    public void release() {
        this.reset();

        this.dataHosts = null;
        this.apiHosts = null;
        ins = null;
    }

    /**
     * Also runs in the constructor before the lists exist; zeroing both counts makes the switch
     * methods do nothing until hosts are added again.
     */
    public void reset() {
        curDataHostIndex = -1;
        curApiHostIndex = -1;

        Utils.releaseList(this.apiHosts);
        Utils.releaseList(this.dataHosts);

        this.curDataHost = null;
        this.curApiHost = null;

        this.apiHostNum = 0;
        this.dataHostNum = 0;
    }

    // 仅仅reset预加载url
    public void resetDataHosts() {
        Utils.releaseList(this.dataHosts);
        curDataHost = "";
        this.curDataHostIndex = -1;
        this.dataHostNum = 0;
    }

    public void setVodUrl(String vodUrl) {
        this.vodUrl = vodUrl;
    }

    /**
     * Round-robin: with 3 hosts and the cursor at 2, the cursor goes to 3, wraps to 0, and the
     * first host becomes current; from -1 it lands on 0.
     */
    public void switchNextApiHost() {
        if (this.apiHostNum > 0) {
            curApiHostIndex++;
            if (curApiHostIndex >= apiHostNum)
                curApiHostIndex = 0;

            curApiHost = apiHosts.get(curApiHostIndex);
        }
    }

    /**
     * Uses the same wrap rule as switchNextApiHost, applied to the data hosts.
     */
    public void switchNextDataHost() {
        if (this.dataHostNum > 0) {
            curDataHostIndex++;
            if (curDataHostIndex >= dataHostNum)
                curDataHostIndex = 0;

            curDataHost = dataHosts.get(curDataHostIndex);
        }
    }
}
