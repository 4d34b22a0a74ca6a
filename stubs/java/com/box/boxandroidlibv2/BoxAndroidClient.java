// A stand-in for the Box Android SDK's client, for running under Robolectric: a real BoxClient
// of boxjavalibv2 whose API, upload, download and OAuth addresses are the URL the setting
// box.standin.url names. Without the setting a replacement server (standin.BoxServer) is started
// on this machine and the setting is pointed at it.
package com.box.boxandroidlibv2;

import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.BoxConfig;
import com.box.boxjavalibv2.interfaces.IBoxJSONParser;
import com.box.boxjavalibv2.interfaces.IBoxResourceHub;

import java.io.IOException;
import java.net.URI;

import standin.BoxServer;

public class BoxAndroidClient extends BoxClient {

    /** The system property with the server's address, e.g. http://127.0.0.1:8080. */
    public static final String URL_PROPERTY = "box.standin.url";

    public BoxAndroidClient(String clientId, String clientSecret, IBoxResourceHub hub, IBoxJSONParser parser) {
        super(clientId, clientSecret, hub, parser);
        URI url = URI.create(serverUrl());
        BoxConfig config = BoxConfig.getInstance();
        config.setApiUrlScheme(url.getScheme());
        config.setApiUrlAuthority(url.getAuthority());
        config.setUploadUrlScheme(url.getScheme());
        config.setUploadUrlAuthority(url.getAuthority());
        config.setDownloadUrlScheme(url.getScheme());
        config.setDownloadUrlAuthority(url.getAuthority());
        config.setAuthUrlScheme(url.getScheme());
        config.setOAuthUrlAuthority(url.getAuthority());
    }

    private static synchronized String serverUrl() {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            try {
                url = BoxServer.start(BoxServer.defaultRoot()).getUrl();
            } catch (IOException e) {
                throw new IllegalStateException("Could not start the Box stand-in server", e);
            }
            System.setProperty(URL_PROPERTY, url);
        }
        return url;
    }
}
