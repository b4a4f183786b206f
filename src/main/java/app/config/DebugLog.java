package app.config;

/**
 * The SDK's logger, read here as app.config.DebugLog; it is app.device.DebugLog.
 */
public class DebugLog extends app.device.DebugLog {
}
