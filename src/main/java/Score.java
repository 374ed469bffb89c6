/*
 * Keeps five two-byte scores in a record store, best first, reached by index 0 to 4 through
 * idrecs. open must run before readRec or setRec; it seeds 300, 250, 200, 150 and 100 into an
 * empty store, or else gathers the existing ids in ascending order. readRec and setRec share the
 * res buffer, high byte first.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class Score {

	public boolean open() {
		try {
			rs = RecordStore.openRecordStore("MLinesScores", true);
			} catch (RecordStoreException e) {}
		if (rs == null) return false;
		int c = 0;
		try { c = rs.getNumRecords(); } catch(RecordStoreException e) {}
		if (c == 0) {
			for (int i=0; i<5; i++) {
				res[0] = (byte) ((((300-i*50)>>8)&0xFF));
				res[1] = (byte) ((300-i*50)&0xFF);
				
				try {
					idrecs[i] = rs.addRecord(res, 0, 2);
				} catch (RecordStoreException e) {
					e.printStackTrace();
					return false;
				}
			}
		} else {
			RecordEnumeration re;
			try {
				re = rs.enumerateRecords(null, null, false);
				// The enumeration's order is undefined; the ids are kept ascending, the order in
				// which the seeding wrote the records, best first.
				for (int i=0; i<5; i++) {
					int id = re.nextRecordId(), j = i;
					// Insertion step: larger ids shift up one slot so idrecs stays ascending as
					// each id arrives.
					for (; j>0 && idrecs[j-1]>id; j--) idrecs[j] = idrecs[j-1];
					idrecs[j] = id;
				}
				re.destroy();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
				return false;
			}
		}
		return true;
	}
	public short readRec(byte i) {
		short r;

		try {
			rs.getRecord(idrecs[i], res, 0);
		} catch(RecordStoreException e) {
			e.printStackTrace();
			return -1;
		}
		// Java bytes are signed, so a low byte above 127 reads negative; for a score of 200,
		// res[1] holds -56 and adding 0x100 restores 200.
		if (res[1]<0) r = (short) (((res[0]<<8)&0xFF00)+res[1]+0x100);
		else r = (short) (((res[0]<<8)&0xFF00)+res[1]);
		return r;
	}
	public void setRec(byte i, int r) {
		res[0] = (byte) (((r>>8)&0xFF));
		res[1] = (byte) (r&0xFF);
		try {
			rs.setRecord(idrecs[i], res, 0, 2);
		} catch(RecordStoreException e){
			e.printStackTrace();
		}
	}
	void close () {
	try {
      if (rs != null) rs.closeRecordStore();
    } catch (RecordStoreException e) { e.printStackTrace(); }
	}
	private RecordStore rs;
	private byte res[] = new byte[2];
	private int idrecs[] = new int[5];
}
