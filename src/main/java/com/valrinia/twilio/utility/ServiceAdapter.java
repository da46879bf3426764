package com.valrinia.twilio.utility;

import com.valrinia.webservice.WebServiceParse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceAdapter {

    /**
     * Fetches url with a GET and returns the reply body as text.
     */
    public static String DownloadString(String url) throws IOException {
        return WebServiceParse.readText((HttpURLConnection) new URL(url).openConnection());
    }
}
