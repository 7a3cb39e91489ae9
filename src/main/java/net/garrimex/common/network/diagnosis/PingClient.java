package net.garrimex.common.network.diagnosis;

import java.net.InetAddress;

/**
 * Checks on a background thread whether a host answers, and how fast.
 */
public class PingClient {

    public interface PingCallback {
        void onResult(PingResult result);
    }

    public static class PingResult {
        /** The host's address, or the host name when it does not resolve. */
        public String address;
        /** 1 when the host answered, 0 when it did not. */
        public int code;
        /** Milliseconds until the answer (or until giving up). */
        public long latency;
    }

    public static void ping(final String host, final PingCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PingResult result = new PingResult();
                result.address = host;
                long start = System.currentTimeMillis();
                try {
                    InetAddress address = InetAddress.getByName(host);
                    result.address = address.getHostAddress();
                    result.code = address.isReachable(3000) ? 1 : 0;
                } catch (Exception e) {
                    result.code = 0;
                }
                result.latency = System.currentTimeMillis() - start;
                callback.onResult(result);
            }
        }, "GarriMex-ping").start();
    }
}
