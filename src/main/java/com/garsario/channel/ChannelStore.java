/*
 * Persists three kinds of state in MIDP record stores, each as a single record with ID 1: the
 * current ChannelInfo, the LTSMS.cache charge table, and the flags netConnected and netAllowed.
 * save serializes the chosen store's data from these static fields and writes it. load reads the
 * record back into the same static fields, so callers take results from the fields rather than
 * from a return value. The store name picks the byte layout in both serialize and deserialize, and
 * the two must stay in step.
 */
package com.garsario.channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * 保存ChannelInfo的持久化管理器.
 * 
 */
final class ChannelStore {
	/**
	 * 最后一次取到的点.
	 */
	private static ChannelInfo current;
	/**
	 * 是否有网络连接.
	 */
	static boolean netConnected;
	/**
	 * 网络连接权限.
	 */
	static boolean netAllowed;
	
	/**
	 * Rejects the same points ChannelFetchTask treats as unusable: null, zero fee, or a status
	 * other than 1 or 3. Only a usable point replaces current and is written.
	 */
	static void saveChannel(ChannelInfo info) {
		if (info == null || info.getFeeAmount() == 0 || info.getStatus() == null ||
				!(info.getStatus().equals("1") ||
						info.getStatus().equals("3")))
			return; // 非法点
		current = info;

		// 写到rms里
		save(ChannelStore.RMS_LT_CHANNEL);
	}
	
	/**
	 * Returns current after a load attempt; when the store is empty or unreadable, it returns
	 * whatever current already held, possibly null.
	 */
	static ChannelInfo loadChannel() {
		load(RMS_LT_CHANNEL);
		return current;
	}
		

	/**
	 * LT用到的RMS.
	 */
	static final String RMS_LT_CHANNEL = "RMS_LT_CHANNEL";
	static final String RMS_LT_NET = "RMS_LT_NET";
	static final String RMS_LT_SMS = "RMS_LT_SMS";

	private static boolean writeRecord(String recordStoreName, int record, byte[] data) {
		try {
			RecordStore storage =
					RecordStore.openRecordStore(recordStoreName, true);
			if (storage == null)
				return false;
			// setRecord needs an existing record, so a new store first gets a 1-byte placeholder
			// as record 1; load treats data of one byte or less as empty.
			while (storage.getNumRecords() <= 0)
				storage.addRecord(new byte[1], 0, 1);
			storage.setRecord(1, data, 0, data.length);
			storage.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private static byte[] readRecord(String recordStoreName, int record) {
		try {
			// Opening with create set to true means the first read creates an empty store and
			// returns null here.
			RecordStore storage = RecordStore.openRecordStore(recordStoreName, true);
			if (storage == null || storage.getNumRecords() <= 0)
				return null;
			byte[] ret = storage.getRecord(1);
			storage.closeRecordStore();
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static boolean save(String recordStoreName) {
		try {
			ByteArrayOutputStream bo;
			bo = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bo);
			byte[] bytes = serialize(recordStoreName, bo, out);
			writeRecord(recordStoreName, 1, bytes);
			bo.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	static boolean load(String recordStoreName) {
		try {
			byte[] data = readRecord(recordStoreName, 1);
			if (data == null || data.length <= 1)
				return false;
			DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));
			deserialize(recordStoreName, din);
			din.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static byte[] serialize(String recordStoreName, ByteArrayOutputStream bo, DataOutputStream out) {
		try {
			if (ChannelStore.RMS_LT_CHANNEL.equals(recordStoreName)) {
				// The save time, not the point's own lastUpdateTime, is written first. deserialize
				// restores it as lastUpdateTime, which ChannelInfo.load uses for its 24-hour
				// check.
				out.writeLong(System.currentTimeMillis());
				out.writeUTF(current.getServiceCode());
				out.writeUTF(current.getGameCode());
				out.writeUTF(current.getMessage());
				out.writeUTF(current.getStatus());
				out.writeInt(current.getFeeAmount());
				out.writeLong(current.getCost());
				out.writeBoolean(current.isEnabled());
			} else if (ChannelStore.RMS_LT_SMS.equals(recordStoreName)) {
				// 记录已经扣了多少费用的列表
				out.writeInt(LTSMS.cache.size());
				for (Enumeration e = LTSMS.cache.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					String value = (String) LTSMS.cache.get(key);
					out.writeUTF(key);
					out.writeUTF(value);
				}
			} else if (ChannelStore.RMS_LT_NET.equals(recordStoreName)) {
				// 网络连接结果
				out.writeBoolean(netConnected);
				out.writeBoolean(netAllowed);
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bo.toByteArray();
	}

	private static void deserialize(String recordStoreName, DataInputStream din) {
		try {
			if (ChannelStore.RMS_LT_CHANNEL.equals(recordStoreName)) {
				current = new ChannelInfo();
				current.setLastUpdateTime(din.readLong());
				current.setServiceCode(din.readUTF());
				current.setGameCode(din.readUTF());
				current.setMessage(din.readUTF());
				current.setStatus(din.readUTF());
				current.setFeeAmount(din.readInt());
				current.setCost(din.readLong());
				current.setEnabled(din.readBoolean());
			} else if (ChannelStore.RMS_LT_SMS.equals(recordStoreName)) {
				LTSMS.cache = new Hashtable();
				int size = din.readInt();
				for (int i = 0; i < size; ++i) {
					String key = din.readUTF();
					String value = din.readUTF();
					LTSMS.cache.put(key, value);
				}
			} else if (ChannelStore.RMS_LT_NET.equals(recordStoreName)) {
				netConnected = din.readBoolean();
				netAllowed = din.readBoolean();
			} 

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
