/*
 * Runs HttpClient's upload and post against a JDK HttpServer on a free local port, with ApiUrls
 * pointed at it. The single handler stores the path and raw body of the latest request in
 * received, and answers 500 with a plain body for paths ending in /fail, otherwise 200 with a
 * small JSON object. Callbacks are delivered through the main looper, so await idles it between
 * sleeps until a callback has stored something.
 */
package net.garrimex.mvp.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import net.garrimex.api.ApiUrls;
import net.garrimex.model.ImageResult;
import net.garrimex.mvp.network.http.callback.ResultCallback;
import net.garrimex.mvp.network.http.callback.StringCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back below for ApiUrls.domain.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // The whole body is read before answering, so the recorded text holds the full
                // multipart or form body.
                in.transferTo(body);
            }
            received.set(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
            boolean fail = exchange.getRequestURI().getPath().endsWith("/fail");
            byte[] answer = (fail ? "no" : "{\"url\":\"http://files/1.jpg\"}").getBytes(StandardCharsets.UTF_8);
            // The length is known up front, so the response goes out with a fixed Content-Length.
            exchange.sendResponseHeaders(fail ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        ApiUrls.protocol = "http://";
        ApiUrls.domain = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void await(AtomicReference<?> result) throws InterruptedException {
        // Up to 500 rounds of 10 ms; this helper does not assert, so a timeout leaves the
        // reference null and the assertions after it fail.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void uploadSendsTheFileAndMapsTheAnswerToTheCallbackType() throws Exception {
        File file = File.createTempFile("shot", ".jpg");
        Files.write(file.toPath(), "image-bytes".getBytes(StandardCharsets.UTF_8));
        AtomicReference<ImageResult> result = new AtomicReference<>();

        // The callback's type argument tells HttpClient to turn the JSON answer into an
        // ImageResult.
        HttpClient.getInstance().upload(ApiUrls.uploadPath, file, new ResultCallback<ImageResult>() {
            @Override
            public void onSuccess(ImageResult response) {
                result.set(response);
            }
        });
        await(result);

        assertEquals("http://files/1.jpg", result.get().getUrl());
        assertTrue(received.get().startsWith(ApiUrls.uploadPath + " "));
        // The multipart part names the file by its temp-file name.
        assertTrue(received.get().contains("filename=\"" + file.getName() + "\""));
        assertTrue(received.get().contains("image-bytes"));
    }

    @Test
    public void postSendsFormFieldsAndReportsServerErrors() throws Exception {
        AtomicReference<String> error = new AtomicReference<>();

        // The path ends in /fail, so the server answers 500 and onError, not onSuccess, is
        // expected to run.
        HttpClient.getInstance().post("/elva/api/fail", new JSONObject().put("appid", "a1"),
                new StringCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        error.set("success");
                    }

                    @Override
                    public boolean onError(int code, String message) {
                        error.set(String.valueOf(code));
                        return true;
                    }
                });
        await(error);

        assertEquals("500", error.get());
        // The JSON fields are expected to go out as a form body, here appid=a1.
        assertEquals("/elva/api/fail appid=a1", received.get());
    }
}
