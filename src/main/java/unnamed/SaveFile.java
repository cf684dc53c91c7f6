/*
 * Wraps one MIDP record store opened by name. The constructor opens it, creating it when the plain
 * open fails. readRecord and writeRecord move whole byte arrays by record ID, and close releases
 * the store. Failures are swallowed and show up only as a null array or a false result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveFile {

    private RecordStore rs = null;

    public SaveFile(String name) {
        if (rs == null) {
            try {
                rs = RecordStore.openRecordStore(name, false);
            } catch (Exception ex) {
                try {
                    // If both opens fail, rs stays null, so later calls hit a caught exception:
                    // readRecord returns null and writeRecord returns false.
                    rs = RecordStore.openRecordStore(name, true);
                } catch (Exception e2) {
                }
            }
        }
    }

    public final byte[] readRecord(int index) {
        ByteArrayInputStream bis = null;
        byte[] result = null;
        try {
            // Any exception here, such as an unknown record ID, leaves result null.
            byte[] data = rs.getRecord(index);
            bis = new ByteArrayInputStream(data);
            result = new byte[bis.available()];
            bis.read(result);
        } catch (Exception e) {
        } finally {
            try {
                bis.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public final boolean writeRecord(int index, byte[] data) {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // A fresh store (no records yet) gets 10 empty records so that setRecord can address IDs
            // 1..10.
            if (rs.getNumRecords() == 0) {
                for (int i = 0; i < 10; i++) {
                    rs.addRecord(null, 0, 0);
                }
            }
            // data must be non-null and index must name an existing record ID; otherwise the
            // exception makes this return false.
            rs.setRecord(index, data, 0, data.length);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    public final void close() {
        try {
            rs.closeRecordStore();
            rs = null;
        } catch (Exception ex) {
        }
    }

}
