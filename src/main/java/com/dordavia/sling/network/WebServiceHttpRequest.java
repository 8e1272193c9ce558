/*
 * Base for HTTP calls made through the Apache HttpClient API. A subclass supplies the request
 * through buildRequest, and executeWithRetry sends it up to three times. On each try it creates a
 * new plain or TLS client according to useSecureClient, and it returns the first response or null.
 * addDefaultParams fills defaultParams with the app version, the version code and, when known, the
 * signed-in user name, and buildQueryString turns a parameter map into a URL query. Timeouts are
 * read when each client is created, so changes apply from the next try.
 */
package com.dordavia.sling.network;

import com.common.framework.logging.Logger;

import android.util.Log;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.util.AppLinks;
import com.dordavia.sling.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public abstract class WebServiceHttpRequest implements Serializable {

    /**
     * Both timeouts are in milliseconds: 60,000 allows 60 seconds to connect and 60 seconds of
     * socket inactivity while reading.
     */
    protected int connectTimeout = 60_000;
    protected int socketTimeout = 60_000;
    protected HashMap<String, String> defaultParams = new HashMap<>();
    protected HashMap<String, Object> extraParams;
    private boolean useSecureClient = false;
    private boolean useCredentials = false;
    private String password;
    private String username;

    /**
     * Final, so subclasses can switch to the TLS client but cannot change how the flag is set.
     */
    protected final void setUseSecureClient(boolean val) {
        useSecureClient = val;
    }

    protected void addDefaultParams() {
        defaultParams.put("app_ver_code", String.valueOf(UtterApp.getVersionCode()));
        defaultParams.put("sling_app_id", String.valueOf(AppLinks.getVersionCode()));
        String username = UtterUserStore.getInstance().getSelfUserName();
        // The uid entry is added only for a non-blank user name; otherwise any uid already in the
        // map stays as it was.
        if (StringUtils.isNotBlank(username)) {
            defaultParams.put("uid", username);
        }
    }

    /**
     * Called once per executeWithRetry, so every retry resends the same request object.
     */
    protected abstract HttpUriRequest buildRequest(int requestId);

    protected HttpResponse executeWithRetry(int requestId) {
        HttpResponse httpResponse = null;
        HttpUriRequest request = buildRequest(requestId);
        int retryCount = 1;
        // Tries run with retryCount 1, 2 and 3; only IOException and IllegalStateException are
        // caught and retried, and any other exception leaves the method.
        while (retryCount <= 3) {
            Logger.log(3, "WebServiceHttpRequest", "Requesting server " + retryCount +  " times");
            try {
                DefaultHttpClient httpClient;
                if (useSecureClient) {
                    httpClient = createSecureClient();
                    if (useCredentials) {
                        // Credentials apply to any host and port, and only to the secure client.
                        httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),  new UsernamePasswordCredentials(username, password));
                    }
                } else {
                    httpClient = createPlainClient();
                }
                // A client that could not be built ends the loop at once without further tries;
                // the method then returns null and, since retryCount is still at most 3, skips the
                // "after 3 tries" log.
                if (httpClient == null) {
                    Logger.log(6, "WebServiceHttpRequest", "Failed to set either of HTTP / HTTPS client");
                    break;
                }
                httpResponse = httpClient.execute(request);
                // A response with any status code ends the loop; only thrown exceptions lead to
                // another try.
                break;
            } catch (IOException e) {
                Logger.log(6, "WebServiceHttpRequest", "Webservice IOException " + e.getMessage());
            } catch (IllegalStateException e) {
                Logger.log(6, "WebServiceHttpRequest", "Webservice IllegalStateException " + e.getMessage());
            }
            retryCount++;
        }
        // retryCount reaches 4 only when all three tries threw, in which case the result is null.
        if (retryCount > 3) {
            Logger.log(6, "WebServiceHttpRequest", "Failed to communicate to remote server after " + 3 + " tries");
        }
        return  httpResponse;
    }

    private DefaultHttpClient createPlainClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        return new DefaultHttpClient(httpParams);
    }

    /**
     * Builds "?k1=v1&k2=v2" from the map; e.g. {page=2} gives "?page=2". Order follows HashMap
     * iteration, not insertion, and values are appended in their string form, so a null value
     * becomes "null". A null or empty map gives "".
     */
    protected String buildQueryString(HashMap<String, Object> params) {
        String query = "";
        if (params != null) {
            final StringBuilder builder = new StringBuilder();
            if (params != null && !params.isEmpty()) {
                String delimiter = "?";
                for (String k : params.keySet()) {
                    builder.append(delimiter).append(k).append("=").append(params.get(k));
                    delimiter = "&";
                }
            }
            query = builder.toString();
        }
        return query;
    }

    /**
     * Parses leniently with Gson into type c; the string is encoded with the platform default
     * charset before being read back, and the caller must cast the result.
     */
    public static <T> Object parseJson(Class<T> c, String json) {
        return new com.google.gson.GsonBuilder().setLenient().create().fromJson(new InputStreamReader(new ByteArrayInputStream(json.getBytes())), c);
    }

    private DefaultHttpClient createSecureClient() {
        DefaultHttpClient httpClient = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // default trust managers: server certificates are validated by the platform
            sslContext.init(null, null, null);

            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setUseExpectContinue(httpParams, false);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

            // Wraps the TLS context so the https scheme opens its sockets from it, with strict
            // hostname checking applied to each connection.
            SSLSocketFactory sslSocketFactory = new TlsSocketFactory(sslContext);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Only https on port 443 is registered with this client.
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            cm.closeExpiredConnections();
            cm.closeIdleConnections(3_000l, TimeUnit.MILLISECONDS);
            httpClient = new DefaultHttpClient(cm, httpParams);
        } catch (Exception e) {

        }
        // Null when any step above threw; executeWithRetry then stops without trying again.
        return httpClient;
    }

    /**
     * Sets only the read timeout; because a client is built for each try, the value applies from
     * the next client created.
     */
    public void setResponseTimeout(int responseTimeout) {
        this.socketTimeout = responseTimeout;
        Logger.log(Log.INFO, "WebServiceHttpRequest", "Response Timeout Set : " + responseTimeout);
    }

    /**
     * Socket factory that takes both plain and layered socket creation from the given SSLContext;
     * the superclass is built with a null trust store.
     */
    private class TlsSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(SSLContext sslContext)
                throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
            super((KeyStore) null);
            this.sslContext = sslContext;
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException {
            // Layers TLS over an already connected socket, e.g. one opened through a proxy;
            // autoClose decides whether closing the TLS socket also closes the underlying one.
            return sslContext.getSocketFactory().createSocket(socket, host, port,
                    autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
