// Stand-in for ML Kit's on-device TextRecognizer (not available here): runs Debian's `tesseract <image> stdout`.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Blocks the caller until tesseract exits and returns a finished task, whereas ML Kit's process
 * returns at once and completes later.
 */
public class TextRecognizer {

    public Task<Text> process(InputImage image) {
        try {
            Process process = new ProcessBuilder("tesseract", image.file.getAbsolutePath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            int exit = process.waitFor();
            if (exit != 0) {
                return Tasks.forException(new IOException("tesseract exited with " + exit));
            }
            return Tasks.forResult(new Text(new String(out.toByteArray(), StandardCharsets.UTF_8).trim()));
        } catch (IOException | InterruptedException e) {
            return Tasks.forException(e);
        }
    }
}
