package com.lantano.sns.im.http.utils.builder;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * POST。With files the body is multipart/form-data with one part per file
 * (Content-Disposition: form-data; name="{name}"; filename="{filename}", UTF-8, content type from
 * the file name or application/octet-stream); without files it is empty.
 */
public class PostFormBuilder extends BaseBuilder {

    private final List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();

    public PostFormBuilder() {
        super("POST");
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        String type = URLConnection.guessContentTypeFromName(filename);
        Headers headers = new Headers.Builder().addUnsafeNonAscii("Content-Disposition",
                "form-data; name=\"" + name + "\"; filename=\"" + filename + "\"").build();
        parts.add(MultipartBody.Part.create(headers,
                RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file)));
        return this;
    }

    @Override
    protected RequestBody body() {
        if (parts.isEmpty()) {
            return super.body();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (MultipartBody.Part part : parts) {
            builder.addPart(part);
        }
        return builder.build();
    }
}
