/*
 * Copies a download server response into the stored DownloadDao row of a resource, and is run by
 * DownloadBroadcaster when a download starts; a null response leaves the row untouched.
 */
package com.kk.yingyu100.download;

import android.text.TextUtils;

import com.kk.download.DownloadRequest;
import com.kk.yingyu100.provider.DownloadDao;
import com.kk.yingyu100.utils.AppConfig;

public class ResourceSaver {
	public static void saveInfo(String resName, DownloadRequest.DownloadResponse downloadResponse) {
		if (downloadResponse != null) {
			DownloadDao.DownloadInfo downloadInfo = DownloadDao.getDownloadByName(AppConfig.context, resName);
			// An empty resource name means no row exists yet, so one is inserted. Otherwise the
			// row is rewritten with the server's values, keeping the progress of the running download.
			if (TextUtils.isEmpty(downloadInfo.resourceName)) {
				downloadInfo.resourceName = downloadResponse.resourceName;
				downloadInfo.serviceVersion = downloadResponse.serviceVersion;
				downloadInfo.serviceUserversion = downloadResponse.serviceUserversion;
				downloadInfo.supportVersion = downloadResponse.supportVersion;
				downloadInfo.updateContent = downloadResponse.updateContent;
				downloadInfo.downloadUrl = downloadResponse.downloadUrl;
				downloadInfo.resourceSize = downloadResponse.resourceSize;
				downloadInfo.resourceMd5 = downloadResponse.resourceMd5;
				// The local download version is set to the server version in both branches.
				downloadInfo.localDownloadVersion = downloadResponse.serviceVersion;
				downloadInfo.localDownloadedSize = 0;
				// patchUpdate is cleared here and in the update branch; onDownloadFinished sets it
				// to true only after a successful download.
				downloadInfo.patchUpdate = false;
				DownloadDao.insertDownload(AppConfig.context, downloadInfo);
			} else {
				downloadInfo.resourceName = downloadResponse.resourceName;
				downloadInfo.serviceVersion = downloadResponse.serviceVersion;
				downloadInfo.serviceUserversion = downloadResponse.serviceUserversion;
				downloadInfo.supportVersion = downloadResponse.supportVersion;
				downloadInfo.updateContent = downloadResponse.updateContent;
				downloadInfo.downloadUrl = downloadResponse.downloadUrl;
				downloadInfo.resourceSize = downloadResponse.resourceSize;
				downloadInfo.resourceMd5 = downloadResponse.resourceMd5;
				downloadInfo.localDownloadVersion = downloadResponse.serviceVersion;
				downloadInfo.patchUpdate = false;
				// The row is matched by resName, not by the name in the response, which is written
				// into it.
				DownloadDao.updateDownload(AppConfig.context, resName, downloadInfo);
			}
		}
	}
}
