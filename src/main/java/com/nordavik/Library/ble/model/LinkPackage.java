/*
 * Plain holder for one fragment's header fields, CRC and data, with public fields and matching
 * accessors. BLELinkedBuff fills it when framing or decoding, and BLEAppBuffer reads packageData
 * to join fragments.
 */
package com.nordavik.Library.ble.model;

/**
 * 连包数据包
 */
public class LinkPackage {
	// 表示身份1
	public byte identification;
	// 数据长度2
	public short dataLen;
	// flag1
	public byte flag;
	// package total2
	public short packageTotal;
	// packageIndex2
	public short packageIndex;
	// crc2
	public int crc;
	// 数据内容
	public byte[] packageData;
	/**
	 * The full int from the checksum when the fragment is built, or the received two-byte value
	 * when it is decoded.
	 */
	public int getCrc() {
		return crc;
	}
	public short getDataLen() {
		return dataLen;
	}
	public byte getFlag() {
		return flag;
	}
	public byte getIdentification() {
		return identification;
	}
	/**
	 * Holds the full framed fragment after packLinkData, but only the payload after
	 * unPackLinkData.
	 */
	public byte[] getPackageData() {
		return packageData;
	}
	public short getPackageIndex() {
		return packageIndex;
	}
	public short getPackageTotal() {
		return packageTotal;
	}
	public void setCrc(int crc) {
		this.crc = crc;
	}
	public void setDataLen(short dataLen) {
		this.dataLen = dataLen;
	}
	public void setFlag(byte flag) {
		this.flag = flag;
	}
	public void setIdentification(byte identification) {
		this.identification = identification;
	}
	public void setPackageData(byte[] packageData) {
		this.packageData = packageData;
	}
	public void setPackageIndex(short packageIndex) {
		this.packageIndex = packageIndex;
	}
	public void setPackageTotal(short packageTotal) {
		this.packageTotal = packageTotal;
	}

}
