package com.lantano.sns.im.http.utils.callback;

import com.lantano.sns.im.http.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * 响应体写入文件。A 206 (Partial Content) response is the rest of the file and is appended to what
 * the file already holds; any other success replaces the file. onProgress(written, total) is called
 * on the parsing thread after every chunk, counting bytes of the whole file (total is -1 when the
 * length is unknown).
 */
public abstract class FileCallBack extends Callback<File> {

    private final File file;

    public FileCallBack(File file) {
        this.file = file;
    }

    public abstract void onProgress(int current, int total);

    @Override
    public File parseNetworkResponse(Response response) throws IOException {
        boolean append = response.code() == 206 && file.exists();
        long current = append ? file.length() : 0;
        ResponseBody body = response.body();
        long total = body.contentLength() < 0 ? -1 : current + body.contentLength();
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream input = body.byteStream();
        FileOutputStream output = new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                current += len;
                onProgress((int) current, (int) total);
            }
        } finally {
            output.close();
            input.close();
        }
        return file;
    }
}
