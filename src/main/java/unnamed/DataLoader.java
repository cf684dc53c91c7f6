package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads a packed resource: a UTF string and a boolean that are skipped, then scale and count as
 * shorts, then the data bytes. A failure returns null.
 */
public final class DataLoader {
	// 数据长度的倍数，为0时不相乘
	public static int scale = 0;
	// 数据单元数
	public static int count = 0;
	// 读取的数据
	private static byte[] data = null;
	
	/**
	 * 读取打包的资源
	 * @param packName 资源路径
	 * @return 读取的数据
	 */
	public static byte[] readResource(String packName) {
		
		InputStream is = null;
		DataInputStream dis = null;
		
		try {
			is = packName.getClass().getResourceAsStream(packName);
			dis = new DataInputStream(is);
			dis.readUTF();
			dis.readBoolean();
			scale = dis.readShort();
			count = dis.readShort();
			if (scale != 0) {
				// With scale 4 and count 10 the buffer is 40 bytes; scale 0 means count alone
				// gives the length.
				data = new byte[count * scale];
			} else {
				data = new byte[count];
			}
			// A single read call may fill less than the whole buffer, so read until it is full.
			dis.readFully(data);
		} catch (Exception e) {
			data = null;
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	}
