/*
 * Bottom sheet offering up to three download routes for one app, chosen from the download links
 * passed in the arguments. setupDialog reads the arguments, reveals the row for each recognised
 * platform and wires the clicks. The direct and wandoujia rows hand a URL to ApkDownloadService
 * through startDownload; the Google Play row opens the Play Store app. Each route that proceeds
 * logs an analytics event first and ends by dismissing the sheet.
 */
package com.renmerel.appso.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.core.Logger;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.module.analytics.AnalyticsTracker;
import com.renmerel.appso.service.ApkDownloadService;
import com.renmerel.appso.util.DeviceInfo;
import com.renmerel.appso.util.UrlUtil;

import java.util.List;

public class DownloadDialogFragment extends BottomSheetDialogFragment {

    private LinearLayout directLayout;
    private LinearLayout wandoujiaLayout;
    private LinearLayout googlePlayLayout;
    /**
     * Each link stays null unless a link with the matching platform appears in the arguments.
     */
    private Article.DownloadLink directLink;
    private Article.DownloadLink wandoujiaLink;
    private Article.DownloadLink googlePlayLink;

    private final String tag = "DownloadDialogFragment";
    private long appId;
    private String appName;
    private AnalyticsTracker tracker;

    /**
     * Appends device details as extra query parameters, so url must already carry a query string
     * for the leading '&' to fit. Each text value is URL-encoded, while the API level is appended
     * as a plain number.
     */
    private String buildWandoujiaUrl(String url) {
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("&pos=open/other_appso");
        stringBuilder.append("&download_type=download");
        stringBuilder.append("&phone_imei=");
        stringBuilder.append(UrlUtil.urlEncode(DeviceInfo.getImei()));
        stringBuilder.append("&ip=");
        stringBuilder.append(UrlUtil.urlEncode(DeviceInfo.getIpAddress(getActivity())));
        stringBuilder.append("&mac_address=");
        stringBuilder.append(UrlUtil.urlEncode(DeviceInfo.getMacAddress()));
        stringBuilder.append("&phone_model=");
        stringBuilder.append(UrlUtil.urlEncode(Build.MODEL));
        stringBuilder.append("&api_level=");
        stringBuilder.append(Build.VERSION.SDK_INT);
        // The complete URL, device identifiers included, goes to the debug log.
        Logger.AppLog.debug(tag, stringBuilder.toString());

        return stringBuilder.toString();
    }

    /**
     * Needs an attached activity. It shows a toast, starts ApkDownloadService with the URL under
     * download_url and the name under key_app_name, then closes the sheet.
     */
    private void startDownload(String url, String name) {
        Toast.makeText(getActivity(), R.string.start_download, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getActivity(), ApkDownloadService.class);
        intent.putExtra("download_url", url);
        intent.putExtra("key_app_name", name);
        getActivity().startService(intent);
        dismiss();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // getArguments must be non-null and must hold the link list, or the loop below throws.
        List<Article.DownloadLink> downloadLinks = getArguments().getParcelableArrayList("download_link_list");
        tracker = AnalyticsTracker.getInstance();
        appId = getArguments().getLong("app_id");
        appName = getArguments().getString("key_app_name");

        View contentView = View.inflate(getContext(), R.layout.dialog_download_option, null);

        directLayout = (LinearLayout) contentView.findViewById(R.id.download_directly_ll);
        wandoujiaLayout = (LinearLayout) contentView.findViewById(R.id.download_wandoujia_ll);
        googlePlayLayout = (LinearLayout) contentView.findViewById(R.id.download_google_play_ll);
        // Each link turns on the row for its platform. A later link with the same platform
        // replaces the earlier one, and unknown platforms are skipped.
        for (Article.DownloadLink downloadLink : downloadLinks) {
            if (TextUtils.equals(downloadLink.getPlatform(), "android_renmerel")) {
                directLayout.setVisibility(View.VISIBLE);
                directLink = downloadLink;
            } else if (TextUtils.equals(downloadLink.getPlatform(), "android_wandoujia")) {
                wandoujiaLayout.setVisibility(View.VISIBLE);
                wandoujiaLink = downloadLink;
            } else if (TextUtils.equals(downloadLink.getPlatform(), "android_google")) {
                googlePlayLayout.setVisibility(View.VISIBLE);
                googlePlayLink = downloadLink;
            }
        }

        directLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action joins the id and the name, so app 42 named Foo gives download_42_Foo;
                // the label names the route.
                tracker.sendEventWithLabel("tabbar", "download_" + appId + "_" + appName, "apk");
                startDownload(directLink.getLink(), appName);
            }
        });

        wandoujiaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is PERMISSION_DENIED. The URL reads the device IMEI, so without
                // READ_PHONE_STATE this tap only requests it; the download starts on a later tap
                // once the permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == -1) {
                    ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.READ_PHONE_STATE}, 0);
                    return;
                }
                tracker.sendEventWithLabel("tabbar", "download_" + appId + "_" + appName, "wandoujia");
                startDownload(buildWandoujiaUrl(wandoujiaLink.getLink()), appName);
            }
        });

        googlePlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.sendEventWithLabel("tabbar", "download_" + appId + "_" + appName, "google_play");
                try {
                    // The explicit class targets the Play Store app. If that app is missing,
                    // startActivity throws, and the catch turns this into a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayLink.getLink()));
                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.toast_when_google_play_not_installed, Toast.LENGTH_SHORT).show();
                    Logger.AppLog.verbose(tag, "启动 google play 时出现异常:" + e.getMessage());
                }
                // Runs whether or not the store opened.
                dismiss();
            }
        });

        dialog.setContentView(contentView);
    }

}
