package com.renmerel.appso.service;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.renmerel.appso.network.NetworkClient;

import java.io.IOException;

import okhttp3.HttpUrl;

/**
 * FileDownloader's connections for the download services. As with NetworkClient, every download goes
 * to the server of the app's setting: only
 * scheme, host and port of a URL are replaced, its path and query stay.
 */
public class DownloadConnectionCreator implements FileDownloadHelper.ConnectionCreator {

    @Override
    public FileDownloadConnection create(String url) throws IOException {
        HttpUrl to = NetworkClient.serverUrl();
        return new FileDownloadUrlConnection(HttpUrl.get(url).newBuilder()
                .scheme(to.scheme()).host(to.host()).port(to.port()).build().toString());
    }
}
