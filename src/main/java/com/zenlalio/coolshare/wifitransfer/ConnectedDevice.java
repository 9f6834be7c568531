/*
 * Holds plain data about one device that is already connected.
 */
package com.zenlalio.coolshare.wifitransfer;

/**
 * 定义已经连接设备信息
 */
public class ConnectedDevice {
    public String deviceName;
    public String macAddress;
    public int connectedNum;

}
