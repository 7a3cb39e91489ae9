package net.garrimex.core.util.elva;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A conversation with the bot: each answered sentence and its reply are written to the output
 * stream, when one is set.
 */
public class Session {

    private OutputStream outputStream;

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    void record(String sentence, String reply) {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.write((sentence + "\n" + reply + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
