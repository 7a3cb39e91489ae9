package net.garrimex.common.network.diagnosis;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Traces the route to a host on a background thread, by pinging it with a growing time to live
 * through the system's ping command.
 */
public class TraceClient {
    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([0-9a-fA-F.:]+)");

    public interface TraceCallback {
        void onResult(TraceResult result);
    }

    public static class TraceResult {
        private final String address;
        private final List<String> hops;

        TraceResult(String address, List<String> hops) {
            this.address = address;
            this.hops = hops;
        }

        /** The target's address followed by the hops that answered, one per line. */
        public String getAddress() {
            StringBuilder text = new StringBuilder(address);
            for (String hop : hops) {
                text.append('\n').append(hop);
            }
            return text.toString();
        }
    }

    public static void traceRoute(final String host, final TraceCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String target = host;
                List<String> hops = new ArrayList<>();
                try {
                    target = InetAddress.getByName(host).getHostAddress();
                    for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
                        String hop = probe(target, ttl);
                        hops.add(ttl + " " + (hop != null ? hop : "*"));
                        if (target.equals(hop)) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(new TraceResult(target, hops));
            }
        }, "GarriMex-trace").start();
    }

    /** The address that answered one ping with this time to live, or null. */
    private static String probe(String target, int ttl) throws Exception {
        String hop = PingClient.firstMatch(FROM, "ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), target);
        return hop != null ? hop.replaceAll(":$", "") : null;
    }
}
