// Stand-in code shared by TsSplitter.exe, TsTimeKeeper.exe and BD2FW.exe (stand-ins for Windows
// tools that cannot be had here): "java --source 17 TsPackets.java copy|bdav src dest" reads a
// transport stream of 188-byte packets, each starting 0x47, and writes its packets to dest, as
// they are (copy) or each behind a 4-byte arrival-time header (bdav: 192-byte BDAV packets).
// Exits 1, leaving no dest, when src is not a transport stream.
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TsPackets {
	public static void main(String[] args) throws IOException {
		boolean bdav = args[0].equals("bdav");
		File src = new File(args[1]), dest = new File(args[2]);
		boolean good = src.isFile() && src.length() > 0 && src.length() % 188 == 0;
		long packets = 0;
		if (good) {
			try (InputStream in = new BufferedInputStream(new FileInputStream(src));
			     OutputStream out = new BufferedOutputStream(new FileOutputStream(dest))) {
				byte[] p = new byte[188];
				long arrival = 0;
				while (good && in.readNBytes(p, 0, 188) == 188) {
					good = p[0] == 0x47;
					if (bdav) {
						// 2 bits of copy permission (0), then 30 bits of arrival time
						arrival = pcr(p, arrival);
						int h = (int) (arrival & 0x3FFFFFFF);
						out.write(new byte[] {(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h});
					}
					out.write(p);
					packets++;
				}
			}
			if (!good) dest.delete();
		}
		if (!good) {
			System.out.println(src.getName() + ": not a transport stream");
			System.exit(1);
		}
		System.out.println(dest.getName() + ": " + packets + " packets");
	}

	// The packet's PCR in 27 MHz ticks where it carries one, else the last arrival time.
	static long pcr(byte[] p, long last) {
		if ((p[3] & 0x20) == 0 || (p[4] & 0xff) < 7 || (p[5] & 0x10) == 0) return last;
		long base = 0;
		for (int i = 6; i < 10; i++) base = base << 8 | (p[i] & 0xff);
		base = base << 1 | (p[10] & 0xff) >> 7;
		return base * 300 + ((p[10] & 1) << 8 | (p[11] & 0xff));
	}
}
