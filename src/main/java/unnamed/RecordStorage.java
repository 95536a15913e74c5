/*
 * Wraps the record store API in open, use and close helpers keyed by store name, each opening with
 * create enabled so a missing store is made empty. All helpers share one static store field, and
 * closeStore in each finally block closes it if the main path did not reach its own close. Save
 * and replace pass failures to the caller, while readRecord returns null and countRecords returns
 * 0 on any exception.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class RecordStorage {
	
	private static RecordStore store = null;
	
	/**
	 * 保存一条单独数据，失败时抛出异常
	 */
	public static void saveRecord(String storeName, byte[] data) throws RecordStoreException {
		try {
			// 打开RecordStore
			store = RecordStore.openRecordStore(storeName, true);
			// 保存记录
			store.addRecord(data, 0, data.length);
			// 关闭RecordStore
			store.closeRecordStore();

			store = null;
		} finally {
			closeStore();
		}
	}
	
	/**
	 * 覆盖原有数据，失败时抛出异常
	 */
	public static void replaceRecord(String storeName, int recordId, byte[] data) throws RecordStoreException {
		try {
			// 打开RecordStore
			store = RecordStore.openRecordStore(storeName, true);
			// 保存记录
			store.setRecord(recordId, data, 0, data.length);
			// 关闭RecordStore
			store.closeRecordStore();

			store = null;
		} finally {
			closeStore();
		}
	}
	
	/**
	 * 读取指定记录，失败时返回null
	 */
	public static byte[] readRecord(String storeName, int num){
		byte[] data = null;
		try {
			// 打开RecordStore
			store = RecordStore.openRecordStore(storeName, true);
			// 读取记录
			data = store.getRecord(num);
			// 关闭RecordStore
			store.closeRecordStore();

			store = null;
		} catch (Exception e) {
		} finally {
			closeStore();
		}
		return data;
	}
	
	/**
	 * 取得记录数，失败时返回0
	 */
	public static int countRecords(String storeName){
		int count = 0;
		try {
			// 打开RecordStore
			store = RecordStore.openRecordStore(storeName, true);
			// 读取记录数
			count = store.getNumRecords();
		} catch (Exception e) {
		} finally {
			// countRecords never closes in its try block, so this call is what closes the store.
			closeStore();
		}
		return count;
	}
	
	/**
	 *  关闭仍打开的recordstore
	 */
	private static void closeStore(){
		try {
			if (store != null) {
				store.closeRecordStore();
				store = null;
			}
		} catch (Exception e) {
		}
	}

}
