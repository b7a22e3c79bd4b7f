/*
 * Collects named text and file parts into one multipart/form-data body and sends it as a single
 * POST to the URL given at construction. Callers add parts with the setters first and then call
 * post. post opens a fresh HTTP client and reads the whole response body into memory. It closes
 * the response and the client before handing the bytes back as a stream.
 */
package org.calrorix.turnitin.api;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * A multipart/form-data POST of text and file parameters to one URL.
 */
public class ClientHttpRequest {

    private final String url;
    /**
     * Shared by every setter: parts accumulate in call order, and a repeated name adds another
     * part rather than replacing the earlier one.
     */
    private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

    public ClientHttpRequest(String url) {
        this.url = url;
    }

    public void setParameter(String name, File file) {
        builder.addBinaryBody(name, file);
    }

    public void setMapParameters(Map<String, String> parameters) {
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.addTextBody(parameter.getKey(), parameter.getValue(), ContentType.TEXT_PLAIN);
        }
    }

    /**
     * Sends the request and returns the response body.
     */
    public InputStream post() throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(builder.build());
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            CloseableHttpResponse response = client.execute(post);
            try {
                return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
            } finally {
                response.close();
            }
        } finally {
            client.close();
        }
    }
}
