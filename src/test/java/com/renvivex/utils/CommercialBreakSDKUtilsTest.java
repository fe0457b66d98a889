/*
 * Checks two shared utility rules: a call made with an empty API key is refused, and the ad-block
 * check reads hosts files for active entries that name a network's domain.
 */
package com.renvivex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvivex.BreakHarness;
import com.renvivex.CommercialBreakSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The server calls' shared rules: the API key they carry and the ad-block check after a failure. */
public class CommercialBreakSDKUtilsTest extends BreakHarness {

    @Test
    public void aRequestWithoutAnApiKeyIsRefused() throws Exception {
        List<Boolean> answers = new ArrayList<>();
        // With an empty API key, the availability query must still answer, with false, and the
        // init callback must never run.
        CommercialBreakSDK.init(host, "", () -> events.add("init"));
        CommercialBreakSDK.isCommercialBreakAvailable(answers::add);
        pumpUntil(() -> answers.size() == 1);
        assertFalse(answers.get(0));
        assertFalse(events.contains("init"));
    }

    @Test
    public void aHostsFileNamingTheNetworkMeansAnAdBlocker() throws Exception {
        File hosts = File.createTempFile("hosts", "");
        String[] saved = CommercialBreakSDKUtils.HOSTS_FILES;
        // The first path does not exist, so the check has to go on to the temporary file; the
        // saved list is restored in finally because the field is static.
        CommercialBreakSDKUtils.HOSTS_FILES = new String[] {"/no/such/hosts", hosts.getPath()};
        try {
            CommercialBreakSDKUtils.m_bIsAdblockerEnabled = false;
            // A commented-out mapping and an unrelated localhost line must not count as blocking.
            Files.writeString(hosts.toPath(), "# 0.0.0.0 aerserv.com\n127.0.0.1 localhost\n");
            CommercialBreakSDKUtils.checkForAdBlock(host, "aerserv.com");
            assertFalse(CommercialBreakSDKUtils.m_bIsAdblockerEnabled);

            Files.writeString(hosts.toPath(), "0.0.0.0 ads.aerserv.com\n");
            CommercialBreakSDKUtils.checkForAdBlock(host, "aerserv.com");
            assertTrue(CommercialBreakSDKUtils.m_bIsAdblockerEnabled);
        } finally {
            CommercialBreakSDKUtils.HOSTS_FILES = saved;
            hosts.delete();
        }
    }
}
