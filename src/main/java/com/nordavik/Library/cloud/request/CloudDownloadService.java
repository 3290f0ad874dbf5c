/*
 * Streams an HTTPS response body into a file instead of reading it as text. It overrides
 * CloudService.responseData to copy the body into the File given through setFile. It overrides
 * getResponse so that this File, or null, reaches the listener unwrapped instead of being turned
 * into a JSONObject. The response code goes into the shared mResponseCode field, which
 * onPostExecute passes on.
 */
package com.nordavik.Library.cloud.request;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.net.ssl.HttpsURLConnection;

public class CloudDownloadService extends CloudService
{
    private File file;

    @Override
    protected Object responseData(HttpsURLConnection connection)
    {
        try
        {
            connection.getContentType();

            connection.getURL().getFile();

            mResponseCode = connection.getResponseCode();

            // Declared body length in bytes, used only as the divisor for progress.
            // getContentLength returns -1 when the server sends no length.
            int all = connection.getContentLength();

            InputStream inputStream = connection.getInputStream();

            BufferedInputStream in = null;
            FileOutputStream out =null;

            if(file!=null) {
                Log.i("CloudService", "path = " + file.toString());
                in = new BufferedInputStream(inputStream);
                out = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int size = 0;
                int len = 0;
                while ((len = in.read(buffer)) != -1)
                {
                    size += len;
                    out.write(buffer, 0, len);

                    // Percent of the declared length written so far. For example, with all = 2048
                    // the first 1024-byte read gives 1024 * 100 / 2048 = 50.
                    int progress = size * 100 / all;
                    Log.i("CloudService", "size = " + len + ", 下载了= " + progress + "%\n");
                }
                in.close();
                out.close();
                inputStream.close();
            } else {
                // no target file: discard the body and report nothing
                inputStream.close();
                return null;
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
        }
        Log.i("CloudService", "GameOver");
        // After an IOException the partial file is deleted, so listeners find no file.
        return file;
    }

    public void setFile( File file )
    {
        this.file = file;
    }

    @Override
    protected Object getResponse(Object responseContent)
    {
        return responseContent;
    }
}
