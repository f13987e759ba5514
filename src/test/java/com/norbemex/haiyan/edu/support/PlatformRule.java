package com.norbemex.haiyan.edu.support;

import android.os.Environment;

import com.norbemex.haiyan.edu.util.ConstantUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

import platform.PlatformServer;

/**
 * Starts the replacement platform server for one test, points the app's DNS setting at it and
 * does the device's part: external storage reads as mounted.
 */
public class PlatformRule extends ExternalResource {

    public PlatformServer server;

    @Override
    protected void before() throws Throwable {
        server = new PlatformServer();
        ConstantUtil.DNS_SERVICE_URL = server.dnsUrl();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void after() {
        server.stop();
    }
}
