/* Stand-in for the Aliyun device-security SDK, which is not served: see README.md. */
package net.security.device.api;

public class SecuritySession {
    public int code;
    public String session;
}
