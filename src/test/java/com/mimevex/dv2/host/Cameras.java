package com.mimevex.dv2.host;

import camera.stub.CameraStandIn;

import com.lanterel.api.W18DVToolApi;

import java.io.IOException;
import java.net.URI;

/**
 * The camera stand-ins of a test run, at the addresses the build gives the SDK (free ports that
 * surefire passes as dv2.camera.url and dv2.camera.url.v3).
 */
public class Cameras {
    private static CameraStandIn v316, v3;

    /** Fresh stand-ins of both layouts; the one of the other layout stays silent. */
    public static synchronized CameraStandIn fresh(String devType) throws IOException {
        stop();
        v316 = CameraStandIn.start(port("dv2.camera.url"), "V316");
        v3 = CameraStandIn.start(port("dv2.camera.url.v3"), "V3");
        boolean wantV3 = "V3".equals(devType);
        v316.setSilent(wantV3);
        v3.setSilent(!wantV3);
        return wantV3 ? v3 : v316;
    }

    /** Disconnects the SDK and stops the stand-ins. */
    public static synchronized void stop() {
        W18DVToolApi.disConnectDevice();
        if (v316 != null) {
            v316.stop();
            v3.stop();
            v316 = v3 = null;
        }
    }

    private static int port(String property) {
        return URI.create(System.getProperty(property)).getPort();
    }
}
