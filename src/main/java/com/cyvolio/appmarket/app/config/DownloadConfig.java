package com.cyvolio.appmarket.app.config;

/**
 * 下载配置
 */
public class DownloadConfig {
}
