package app.config;

/**
 * SDK settings: the debug flag and the camera's base URLs. The URLs default to the addresses the
 * camera serves on its own Wi-Fi and can be pointed elsewhere with the system properties
 * dv2.camera.url (V316 layout) and dv2.camera.url.v3 (V3 layout), read when this class loads.
 */
public class AppConfig {
    public static final boolean DEBUG = true;

    public static final String cameraUrl = System.getProperty("dv2.camera.url", "http://192.168.10.1:8082");
    public static final String cameraUrlV3 = System.getProperty("dv2.camera.url.v3", "http://192.168.100.1:80");
}
