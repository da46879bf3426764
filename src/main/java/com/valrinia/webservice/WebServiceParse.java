package com.valrinia.webservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrinia.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * Plain HTTP calls to the web services; failures are printed and give null.
 */
public class WebServiceParse {

    /**
     * POSTs the JSON text to url and returns the reply body.
     */
    public String getResponse(String url, String json) {
        try {
            return readText(open("POST", url, json));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getResponse(String url, JSONArray json) {
        return getResponse(url, json.toString());
    }

    /**
     * Sends a DELETE to url and returns the HTTP status code.
     */
    public int getJSON(String url) throws IOException {
        HttpURLConnection connection = open("DELETE", url, null);
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Asks the validation service whether value is valid for the given service (Constants.GEO_CODE,
     * VALIDATE_EMAIL or VALIDATE_TELEPHONE) in region, and returns the reply body.
     */
    public String getValidationRes(String service, String value, String region) {
        try {
            return readText(open("GET", Constants.VALIDATION_URL
                    + "?Service=" + URLEncoder.encode(service, "UTF-8")
                    + "&Value=" + URLEncoder.encode(value, "UTF-8")
                    + "&Region=" + URLEncoder.encode(region, "UTF-8"), null));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POSTs the QR code request to the QR service and decodes the image it sends back.
     */
    public Bitmap getQR(String json) throws IOException {
        HttpURLConnection connection = open("POST", Constants.QR_URL, json);
        try {
            return BitmapFactory.decodeStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String method, String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        return connection;
    }

    /** Reads the reply body as text and closes the connection. */
    public static String readText(HttpURLConnection connection) throws IOException {
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
