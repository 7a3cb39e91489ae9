package net.garrimex.common.network.diagnosis;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks on a background thread whether a host answers, and how fast, through the system's ping
 * command. Where there is none, or the host does not answer, the result reports the failure.
 */
public class PingClient {
    private static final Pattern TIME = Pattern.compile("time[=<]([0-9.]+) ?ms");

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
                    result.address = InetAddress.getByName(host).getHostAddress();
                    String time = firstMatch(TIME, "ping", "-c", "1", "-W", "3", result.address);
                    if (time != null) {
                        result.code = 1;
                        result.latency = Math.round(Double.parseDouble(time));
                    }
                } catch (Exception e) {
                    result.code = 0;
                }
                if (result.code == 0) {
                    result.latency = System.currentTimeMillis() - start;
                }
                callback.onResult(result);
            }
        }, "GarriMex-ping").start();
    }

    /** Runs the command and gives the first group of the first output line that the pattern finds, or null. */
    static String firstMatch(Pattern pattern, String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
        } finally {
            process.destroy();
        }
        return null;
    }
}
