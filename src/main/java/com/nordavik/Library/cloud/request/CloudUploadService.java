/*
 * Sends the request body in 1024-byte chunks and logs the percentage written after each one.
 * Connection setup and response handling are left to CloudService. Bitmap2StrByBase64 is a
 * separate helper that turns an image into text for such a body.
 */
package com.nordavik.Library.cloud.request;

import android.graphics.Bitmap;
import android.util.Base64;

import com.nordavik.Library.util.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.HttpsURLConnection;

public class CloudUploadService extends CloudService
{
    public String Bitmap2StrByBase64(Bitmap bit)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Compresses to JPEG at quality 40 out of 100. Base64.DEFAULT also wraps the encoded
        // output with line breaks.
        bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
        byte[] bytes = bos.toByteArray();

        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    @Override
    protected boolean requestData(HttpsURLConnection conn, String strPost)
    {
        byte[] buffer = new byte[1024];
        int all = strPost.getBytes().length;
        int len = 0;
        int size = 0;

        conn.setRequestProperty("Content-Length", String.valueOf(all));

        try
        {
            InputStream in = new ByteArrayInputStream(strPost.getBytes());
            OutputStream out = conn.getOutputStream();

            // An empty body reads -1 at once, so the division by all is never reached when all is
            // 0.
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
                size += len;
                // With all = 3000, the chunks of 1024, 1024 and 952 bytes log 34, 68 and 100
                // percent.
                int progress = size * 100 / all;
                L.i("CloudUploadService", progress + "% , len = " + len + " , sum = " + size + " , total = " + all);
            }
            out.flush();
            out.close();
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        // Returns false after an IOException, so callers can detect a failed upload from this.
        return true;
    }
}
