/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Asks whether to download the app of the FoxBaseNewDownloadBean under "data" in its arguments;
 * "下载" (download) starts it through ApkDownloader.
 */
package com.bravavik.android.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bravavik.android.base.data.FoxBaseNewDownloadBean;
import com.bravavik.android.data.ApkDownloader;

public class DownloadDialog extends DialogFragment {

    public static DownloadDialog newInstance(Bundle arguments) {
        DownloadDialog dialog = new DownloadDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FoxBaseNewDownloadBean app = (FoxBaseNewDownloadBean) getArguments().getSerializable("data");
        String name = TextUtils.isEmpty(app.getApplicationName()) ? app.getUrl() : app.getApplicationName();
        return new AlertDialog.Builder(getActivity())
                .setTitle(TextUtils.isEmpty(app.getTitle()) ? name : app.getTitle())
                .setMessage(app.getDesc())
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApkDownloader.startDownload(getActivity(), app.getUrl(), app.getStyleControl(), app.getSlotId(), app);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
