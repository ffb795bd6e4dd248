/*
 * Downloads the body of a URL as text with a blocking HTTP GET, which Android does not allow on
 * the main thread.
 */
package com.mivador.taxinettaxista.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of a URL; returns the body as text.
 */
public class DownloadUrl {

    public String downloadUrl(String strUrl) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
        try {
            // The body is decoded as UTF-8 whatever charset the server declares. An error status
            // makes getInputStream throw an IOException, which reaches the caller.
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            while ((n = br.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            br.close();
            return sb.toString();
        } finally {
            // This runs even when reading throws, so the connection is released once it has been
            // opened.
            urlConnection.disconnect();
        }
    }
}
