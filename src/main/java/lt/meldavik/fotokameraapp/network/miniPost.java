/*
 * Sends one blocking HTTP/1.1 form POST from inside its constructor and hands the whole response
 * body, read as a string, to the action callback before the constructor returns. Each instance
 * builds its own client and shuts its connection manager down afterwards, so nothing is reused
 * between requests. Any I/O failure is thrown to the caller after that shutdown, and the caller's
 * thread waits for the whole request.
 */
package lt.meldavik.fotokameraapp.network;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class miniPost
{

    public miniPost(String url, List<NameValuePair> data, action onEvent) throws IOException
    {


        HttpParams httpParameters = new BasicHttpParams();
        httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // 180000 ms is three minutes.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);// Set the timeout in milliseconds until a connection is established.
        HttpProtocolParams.setContentCharset(httpParameters, "utf-8");

        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "pst");
        httpPost = new HttpPost(url);
        UrlEncodedFormEntity paramsEntity = new UrlEncodedFormEntity(data);
        httpPost.setEntity(paramsEntity);
        try
        {
            HttpEntity entity = httpClient.execute(httpPost).getEntity();
            onEvent.resp(EntityUtils.toString(entity));
        } finally
        {
            // Runs even when execute or reading the body throws, so the client is released in
            // every case; the exception then propagates out of the constructor.
            httpClient.getConnectionManager().shutdown();
        }
    }

    HttpPost httpPost;


    /**
     * Receives the body on the calling thread, before the constructor returns.
     */
    public interface action
    {
        void resp(String response);
    }
}
