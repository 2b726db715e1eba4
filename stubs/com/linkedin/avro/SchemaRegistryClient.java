/*
 * Stand-in for the schema registry client (com.linkedin.avro.SchemaRegistryClient), which no
 * registry serves. The latest schema registered under a name is the text at "<url>/<name>", so a
 * file: folder holding one file per name, or an HTTP server answering that path, serves as registry.
 * An HTTP error page is returned as it came, like any other reply.
 */
package com.linkedin.avro;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class SchemaRegistryClient {
    private final String url;

    public SchemaRegistryClient(String url) {
        this.url = url.endsWith("/") ? url : url + "/";
    }

    public String getLatestSchemaByName(String name) throws IOException {
        URLConnection conn = new URL(url + URLEncoder.encode(name, "UTF-8")).openConnection();
        InputStream in;
        if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() >= 400) {
            in = ((HttpURLConnection) conn).getErrorStream();
        } else {
            in = conn.getInputStream();
        }
        try {
            return in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
