/* Stand-in for the Aliyun device-security SDK, which is not served: see README.md. */
package net.security.device.api;

public interface SecurityInitListener {
    void onInitFinish(int code);
}
