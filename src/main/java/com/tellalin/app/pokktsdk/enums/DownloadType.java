package com.tellalin.app.pokktsdk.enums;

public enum DownloadType {
    VIDEO_DOWNLOAD,
    IMAGE_DOWNLOAD
}
