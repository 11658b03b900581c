/*
 * Keeps eleven integer slots in memory and persists them as decimal text in a record store. The
 * constructor seeds the store with '0' records when it holds too few, then loads slot i from
 * record id i+1. setInt marks a slot dirty, and save writes only the dirty slots back. close runs
 * save before it closes the store.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveData {
  private static final String storeName = "data0";

  public static final int baseIndex = 0;

  private String[] stringValues = new String[baseIndex];

  public static final int SLOT_COUNT = 11;

  private static final int MAX_SLOTS = SLOT_COUNT + 0;

  public int[] intValues = new int[SLOT_COUNT];

  private boolean[] dirty;

  private RecordStore store = null;

  public SaveData() {
    // レコードストア作成
    try {
      store = RecordStore.openRecordStore(storeName, true);
      // A new store gets one '0' record per slot, plus one more because the loop runs through
      // SLOT_COUNT inclusive. Each slot therefore reads back as 0 until it is saved.
      if(store.getNumRecords() < SLOT_COUNT) {
        byte[] buf = {
          (byte) '0'
        };
        for(int i = 0; i <= SLOT_COUNT; i++) {
          store.addRecord(buf, 0, buf.length);
        }
      }
    } catch(Exception e) {
    }

    // Record ids start at 1 in a record store, so with baseIndex 0 slot 0 comes from record 1 and
    // slot 10 from record 11.
    int index = 1;
    for(int i = 0; i < baseIndex; ++i) {
      stringValues[i] = readRecord(index++);
    }
    for(int i = 0; i < SLOT_COUNT; i++) {
      intValues[i] = readInt(index++);
    }
    dirty = new boolean[MAX_SLOTS];
    for(int i = 0; i < MAX_SLOTS; i++) {
      dirty[i] = false;
    }
  }

  public void setString(int index, String value) {
    stringValues[index] = value;
    dirty[index] = true;
  }

  public void setInt(int index, int value) {
    intValues[index] = value;
    dirty[baseIndex + index] = true;
  }

  private boolean writeRecord(int recordId, String value) {
    byte[] buf = value.getBytes();
    try {
      // setRecord replaces the whole record, so a shorter number leaves no old digits behind.
      store.setRecord(recordId, buf, 0, buf.length);
      return true;
    } catch(RecordStoreException e) {
    }
    return false;
  }

  /**
   * Each byte becomes one char, which matches the ASCII digits that save writes. A null record
   * reads as "0", and a store error gives null, which parseInt turns into 0.
   */
  private String readRecord(int recordId) {
    try {
      String str = "";
      byte[] buf = store.getRecord(recordId);
      if(buf == null) {
        return "0";
      }
      for(int j = 0; j < buf.length; j++) {
        str = str + ((char) buf[j]);
      }
      return str;
    } catch(RecordStoreException e) {
    }
    return null;
  }

  int readInt(int recordId) {
    return parseInt(readRecord(recordId));
  }

  /**
   * Reads each character as a decimal digit: "42" gives 0*10+4 = 4, then 4*10+2 = 42. An empty
   * string gives 0.
   */
  private int parseInt(String data) {
    if(data == null) {
      return 0;
    }
    int num = 0;
    for(int i = 0; i < data.length(); i++) {
      num = num * 10 + (data.charAt(i) - '0');
    }
    return num;
  }

  /**
   * When a write fails, every changed slot stays marked, so the next save tries them again.
   */
  public void save() {
    int index = 0;
    boolean written = true;
    for(int i = 0; i < baseIndex; ++i) {
      // index is incremented before writeRecord runs, so dirty[0] pairs with record 1, the same id
      // the constructor read. Using &= still writes every dirty slot after an earlier write fails.
      if(dirty[index++]) {
        written &= writeRecord(index, stringValues[i]);
      }
    }
    for(int i = 0; i < SLOT_COUNT; i++) {
      if(dirty[index++]) {
        written &= writeRecord(index, String.valueOf(intValues[i]));
      }
    }
    for(int i = 0; i < MAX_SLOTS && written; i++) {
      dirty[i] = false;
    }
  }

  public void close() {
    save();
    if(store == null) {
      return;
    }
    // レコードストアを閉じる
    try {
      store.closeRecordStore();
      // Nulling store makes the check above skip a second closeRecordStore.
      store = null;
      System.gc();
    } catch(Exception e) {
    }
  }

  public static void deleteStore(String recordStoreName) {
    // レコードストアの削除
    try {
      RecordStore.deleteRecordStore(recordStoreName);
    } catch(Exception e) {
    }
  }

}
