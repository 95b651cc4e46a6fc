/* Stand-in for the IM protocol client library (stubs/jump): told the outcome of each keep-alive ping. */
package org.jump;

public interface PingFailedListener {
    void pingFailed();

    void pingSuccess();
}
