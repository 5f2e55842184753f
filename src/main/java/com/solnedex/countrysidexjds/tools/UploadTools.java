/*
 * Sends one file to a server as a single multipart/form-data part named "file" over
 * HttpURLConnection and returns the reply as UTF-8 text. The body is a head, the file streamed in
 * 8 KB chunks, then the closing boundary. Their summed length is declared up front, so the
 * connection streams the body instead of buffering the whole file. After each chunk the given
 * ProgressImageView gets the percentage sent; because that view repaints through postInvalidate,
 * the method can run off the main thread. A non-200 status or any IOException gives null, and the
 * connection is disconnected in every case.
 */
package com.solnedex.countrysidexjds.tools;

import android.util.Log;

import com.solnedex.countrysidexjds.views.ProgressImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadTools {
    private static final String TAG = UploadTools.class.getSimpleName();
    private static final String LINE_END = "\r\n";

    /**
     * Posts the file to url as multipart/form-data, the view's progress going 0..100 as the
     * bytes are sent; returns the server's answer, or null when the upload fails.
     */
    public static String uploadFile(String url, String filePath, ProgressImageView view) {
        // A fresh random boundary on each call separates the part from the surrounding body.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            File file = new File(filePath);
            // Part header: the boundary line, the form field with the file's own name, the content
            // type, then a blank line, after which the raw file bytes follow directly.
            byte[] head = ("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8");
            // Closes the part with CRLF and then the final boundary, which ends with "--".
            byte[] tail = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8");
            long total = file.length();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // This must equal the exact number of bytes written: the head, every byte of the file
            // as it was sized above, and the tail.
            conn.setFixedLengthStreamingMode(head.length + total + tail.length);
            OutputStream out = conn.getOutputStream();
            out.write(head);
            byte[] buffer = new byte[8192];
            long sent = 0;
            int len;
            try (InputStream in = new FileInputStream(file)) {
                // An empty file ends the loop at once, so the division by total never runs with
                // zero.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sent += len;
                    // The product is computed in long, so large files do not overflow int.
                    // Example: with 20000 bytes, chunks of 8192 give 8192*100/20000 = 40, then 81,
                    // and finally 100.
                    view.setProgress((int) (sent * 100 / total));
                }
            }
            out.write(tail);
            out.flush();
            // Only 200 counts as success; any other status, 201 included, is logged and gives
            // null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, ">>>>>>>>>>>upload answered " + conn.getResponseCode());
                return null;
            }
            InputStream answer = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            while ((len = answer.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }
            answer.close();
            return result.toString("UTF-8");
        } catch (IOException e) {
            Log.d(TAG, ">>>>>>>>>>>upload failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
