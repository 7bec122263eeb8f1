/*
 * Checks HostUtil's two host lists: the API list skips a repeated URL and the data.one URL, and
 * switchNextApiHost wraps around; the data list is cleared by both reset and release.
 */
package com.rendara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HostUtilTest {
    @Test
    public void apiHostsRotateAndSkipNonApiOrRepeatedHosts() {
        HostUtil hosts = new HostUtil();
        // With no host added, the current API host is null.
        assertNull(hosts.getCurApiHost());
        hosts.addApiHost("http://api.one.example/api/a");
        hosts.addApiHost("http://data.one.example/x");
        hosts.addApiHost("http://api.one.example/api/a");
        hosts.addApiHost("http://api.two.example/api/a");
        assertEquals(2, hosts.getApiHostNum());
        assertEquals("http://api.one.example/api/a", hosts.getCurApiHost());
        // Moves to the next host, and from the last host wraps back to the first.
        hosts.switchNextApiHost();
        assertEquals("http://api.two.example/api/a", hosts.getCurApiHost());
        hosts.switchNextApiHost();
        assertEquals("http://api.one.example/api/a", hosts.getCurApiHost());
    }

    @Test
    public void dataHostsAreGoneAfterResetOrRelease() {
        HostUtil hosts = new HostUtil();
        hosts.addDataHost("http://d1.example");
        hosts.addDataHost("http://d2.example");
        // reset drops both data hosts added before it.
        hosts.reset();
        assertNull(hosts.getCurDataHost());
        hosts.addDataHost("http://d3.example");
        assertEquals("http://d3.example", hosts.getCurDataHost());
        // release also leaves the data list empty.
        hosts.release();
        assertNull(hosts.getCurDataHost());
    }
}
