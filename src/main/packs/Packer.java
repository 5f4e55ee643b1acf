import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds the resource packs that MainGameCanvas reads from the plain sources in this folder. The
 * build runs it as: java Packer.java <this folder> <MainGameCanvas.java> <output folder>.
 * A pack is u16 LE count, count u32 LE offsets from the end of that header, then the entries; the
 * last offset closes the data, so count is one more than the entries. Texts end lines with CR LF
 * and have a blank line after each text. The single-bank sprite packs are named as
 * MainGameCanvas loads them.
 */
public class Packer {

	static File src;
	static File out;

	public static void main(String[] args) throws Exception {
		src = new File(args[0]);
		String canvas = new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.ISO_8859_1);
		out = new File(args[2]);
		out.mkdirs();
		Map<Integer, String> packNames = new HashMap<Integer, String>();
		Matcher m = Pattern.compile("loadSpritePack\\((\\d+), \"(/[^\"]+)\"\\)").matcher(canvas);
		while (m.find()) {
			packNames.put(Integer.valueOf(m.group(1)), m.group(2));
		}

		List<byte[]> str = new ArrayList<byte[]>();
		str.add(text("text/str.txt"));
		write("/str", pack(str));
		write("/d", pack(fontPack()));
		write("/i", images());
		writeSprites(packNames);
		writeMusic();
		Map<Character, int[]> keys = writeTiles();
		writeLevels(keys);
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(src, name).toPath()), StandardCharsets.ISO_8859_1);
	}

	static void write(String name, byte[] data) throws IOException {
		FileOutputStream f = new FileOutputStream(new File(out, name.substring(1)));
		f.write(data);
		f.close();
	}

	static byte[] pack(List<byte[]> entries) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int count = entries.size() + 1;
		b.write(count);
		b.write(count >> 8);
		int offset = 0;
		for (int n = 0; n < count; n++) {
			for (int i = 0; i < 4; i++) {
				b.write(offset >> (8 * i));
			}
			if (n < entries.size()) {
				offset += entries.get(n).length;
			}
		}
		for (byte[] e : entries) {
			b.write(e, 0, e.length);
		}
		return b.toByteArray();
	}

	/**
	 * A text file with LF line ends, texts separated by a blank line, as CR LF lines with a blank
	 * line after the last text.
	 */
	static byte[] text(String name) throws IOException {
		String s = read(name).replace("\r", "");
		while (s.endsWith("\n")) {
			s = s.substring(0, s.length() - 1);
		}
		return (s.replace("\n", "\r\n") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
	}

	static int hex(String s) {
		return Integer.parseInt(s, 16);
	}

	// ---------------------------------------------------------------- PNG

	static void chunk(ByteArrayOutputStream b, String type, byte[] data) {
		int n = data.length;
		b.write(n >>> 24);
		b.write(n >>> 16);
		b.write(n >>> 8);
		b.write(n);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		b.write(t, 0, 4);
		b.write(data, 0, n);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		b.write((int) (c >>> 24));
		b.write((int) (c >>> 16));
		b.write((int) (c >>> 8));
		b.write((int) c);
	}

	static byte[] plte(int[] rgb) {
		byte[] p = new byte[rgb.length * 3];
		for (int i = 0; i < rgb.length; i++) {
			p[i * 3] = (byte) (rgb[i] >> 16);
			p[i * 3 + 1] = (byte) (rgb[i] >> 8);
			p[i * 3 + 2] = (byte) rgb[i];
		}
		return p;
	}

	/**
	 * An 8-bit indexed PNG: IHDR, PLTE, the extra chunk when given, tRNS when transparent
	 * entries are given, IDAT, a tEXt chunk padding the file to size when size is not 0, IEND.
	 */
	static byte[] png(int w, int h, byte[] pixels, int[] rgb, int transparent, String extraType, byte[] extra, int size) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 }, 0, 8);
		chunk(b, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 3, 0, 0, 0 });
		chunk(b, "PLTE", plte(rgb));
		if (extra != null) {
			chunk(b, extraType, extra);
		}
		if (transparent > 0) {
			chunk(b, "tRNS", new byte[transparent]);
		}
		byte[] raw = new byte[(w + 1) * h];
		for (int y = 0; y < h; y++) {
			System.arraycopy(pixels, y * w, raw, y * (w + 1) + 1, w);
		}
		Deflater d = new Deflater(9);
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 1024];
		byte[] z = new byte[d.deflate(buf)];
		System.arraycopy(buf, 0, z, 0, z.length);
		chunk(b, "IDAT", z);
		if (size != 0) {
			int pad = size - b.size() - 12 - 12;
			if (pad < 1) {
				throw new IllegalStateException("PNG of " + w + " x " + h + " is over " + size + " bytes");
			}
			byte[] t = new byte[pad];
			byte[] key = "Comment".getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(key, 0, t, 0, key.length);
			for (int i = key.length + 1; i < pad; i++) {
				t[i] = ' ';
			}
			chunk(b, "tEXt", t);
		}
		chunk(b, "IEND", new byte[0]);
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- /d: font and screen texts

	/**
	 * font.txt holds one glyph a line: the character, a space, then its rows of '#' (ink) and
	 * '.' separated by spaces; the first five rows stand on the baseline and a sixth hangs below.
	 * Entry 0 is the metrics (768 bytes that nothing reads, then the widths and heights of
	 * characters 32..127), entries 1..6 the 128 x 48 glyph sheets in the six text colours, then the
	 * splash, credits, help, about and ending texts.
	 */
	static List<byte[]> fontPack() throws IOException {
		byte[] metrics = new byte[960];
		byte[] pixels = new byte[128 * 48];
		metrics[768] = 3;
		metrics[864] = 6;
		for (String line : read("font.txt").split("\n")) {
			if (line.length() < 3) {
				continue;
			}
			int g = line.charAt(0) - 32;
			String[] rows = line.substring(2).trim().split(" ");
			int width = 0;
			for (int y = 0; y < rows.length; y++) {
				width = Math.max(width, rows[y].length());
				for (int x = 0; x < rows[y].length(); x++) {
					if (rows[y].charAt(x) == '#') {
						pixels[(g / 16 * 8 + y) * 128 + g % 16 * 8 + x] = 1;
					}
				}
			}
			metrics[768 + g] = (byte) width;
			metrics[864 + g] = 6;
		}
		// splash page 1, dialogue, inline colour 3, outline, menus and screens, HUD numbers
		int[] colours = { 0xfcba04, 0x101010, 0xff8040, 0x000000, 0xfcba04, 0xffffff };
		List<byte[]> d = new ArrayList<byte[]>();
		d.add(metrics);
		for (int c : colours) {
			d.add(png(128, 48, pixels, new int[] { 0, c }, 1, null, null, 0));
		}
		d.add(text("text/splash.txt"));
		d.add(text("text/credits.txt"));
		d.add(text("text/help.txt"));
		d.add(text("text/about.txt"));
		d.add(text("text/ending.txt"));
		return d;
	}

	// ---------------------------------------------------------------- /i: title images

	static byte[] box(int w, int h, int c, int size) {
		byte[] p = new byte[w * h];
		for (int i = 0; i < p.length; i++) {
			p[i] = 1;
		}
		return png(w, h, p, new int[] { 0, c }, 0, null, null, size);
	}

	/**
	 * Four PNGs back to back of exactly 289, 264, 572 and 382 bytes: the title strip with the two
	 * menu arrows at columns 69 and 78, an unused one, and the two title pictures.
	 */
	static byte[] images() {
		byte[] p = new byte[87 * 11];
		for (int x = 0; x < 69; x++) {
			p[5 * 87 + x] = 1;
		}
		for (int y = 0; y < 11; y++) {
			int half = 5 - Math.abs(y - 5);
			for (int x = 0; x <= half; x++) {
				p[y * 87 + 76 - x] = 1;
				p[y * 87 + 79 + x] = 1;
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[][] all = {
			png(87, 11, p, new int[] { 0, 0xfcba04 }, 1, null, null, 289),
			box(1, 1, 0, 264),
			box(43, 59, 0xe0a070, 572),
			box(40, 40, 0x6080c0, 382)
		};
		for (byte[] a : all) {
			b.write(a, 0, a.length);
		}
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- sprite banks

	static class Bank {
		int[] colours;
		List<int[]> rects = new ArrayList<int[]>();
		List<int[][]> anims = new ArrayList<int[][]>();
	}

	static Map<Integer, Bank> readBanks() throws IOException {
		Map<Integer, Bank> banks = new HashMap<Integer, Bank>();
		Bank bank = null;
		for (String line : read("sprites.txt").split("\n")) {
			String[] t = line.trim().split("\\s+");
			if (t[0].length() == 0 || t[0].startsWith(";")) {
				continue;
			}
			if (t[0].equals("bank")) {
				bank = new Bank();
				banks.put(Integer.valueOf(t[1]), bank);
			} else if (t[0].equals("palette")) {
				bank.colours = new int[t.length - 1];
				for (int i = 1; i < t.length; i++) {
					bank.colours[i - 1] = hex(t[i]);
				}
			} else if (t[0].equals("rect")) {
				bank.rects.add(new int[] { Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(t[3]), Integer.parseInt(t[4]), 0, 0 });
			} else if (t[0].equals("anim")) {
				int[][] frames = new int[t.length - 1][];
				for (int i = 1; i < t.length; i++) {
					String[] f = t[i].split("/");
					frames[i - 1] = new int[] { Integer.parseInt(f[0]), Integer.parseInt(f[1]), f.length > 2 ? Integer.parseInt(f[2]) : 255, f.length > 3 ? Integer.parseInt(f[3]) : 255 };
				}
				bank.anims.add(frames);
			}
		}
		return banks;
	}

	/**
	 * The bank's data entry (the layout SpriteBank reads) followed by one sheet a palette. The
	 * rects are laid out in rows on the sheet, each a filled box with a darker edge.
	 */
	static List<byte[]> bankEntries(Bank bank) {
		int width = 64;
		for (int[] r : bank.rects) {
			width = Math.max(width, r[0]);
		}
		int x = 0;
		int y = 0;
		int row = 0;
		for (int[] r : bank.rects) {
			if (x + r[0] > width) {
				x = 0;
				y += row;
				row = 0;
			}
			r[4] = x;
			r[5] = y;
			x += r[0];
			row = Math.max(row, r[1]);
		}
		int height = y + row;
		byte[] pixels = new byte[width * height];
		for (int[] r : bank.rects) {
			for (int j = 0; j < r[1]; j++) {
				for (int i = 0; i < r[0]; i++) {
					boolean edge = i == 0 || j == 0 || i == r[0] - 1 || j == r[1] - 1;
					pixels[(r[5] + j) * width + r[4] + i] = (byte) (edge ? 2 : 1);
				}
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(bank.colours.length);
		b.write(bank.anims.size());
		int first = 0;
		for (int[][] a : bank.anims) {
			b.write(a.length);
			b.write(first);
			first += a.length;
		}
		b.write(first >> 8);
		b.write(first);
		for (int[][] a : bank.anims) {
			for (int[] f : a) {
				for (int v : f) {
					b.write(v);
				}
			}
		}
		b.write(bank.rects.size());
		for (int[] r : bank.rects) {
			for (int v : r) {
				b.write(v >> 8);
				b.write(v);
			}
		}
		List<byte[]> entries = new ArrayList<byte[]>();
		entries.add(b.toByteArray());
		for (int c : bank.colours) {
			int dark = (c >> 1) & 0x7f7f7f;
			entries.add(png(width, height, pixels, new int[] { 0, c, dark }, 1, null, null, 0));
		}
		return entries;
	}

	/**
	 * /s holds banks 0..19 with entry bank + 20 * k for the bank's k-th entry (empty where a
	 * bank has fewer palettes); banks 20..22 each get a pack of their own.
	 */
	static void writeSprites(Map<Integer, String> packNames) throws IOException {
		Map<Integer, Bank> banks = readBanks();
		List<List<byte[]>> s = new ArrayList<List<byte[]>>();
		int kinds = 0;
		for (int n = 0; n < 20; n++) {
			s.add(bankEntries(banks.get(n)));
			kinds = Math.max(kinds, s.get(n).size());
		}
		List<byte[]> entries = new ArrayList<byte[]>();
		for (int k = 0; k < kinds; k++) {
			for (int n = 0; n < 20; n++) {
				entries.add(k < s.get(n).size() ? s.get(n).get(k) : new byte[0]);
			}
		}
		write("/s", pack(entries));
		for (int n = 20; n < 23; n++) {
			write(packNames.get(n), pack(bankEntries(banks.get(n))));
		}
	}

	// ---------------------------------------------------------------- music

	static void vlq(ByteArrayOutputStream b, int v) {
		if (v >= 128) {
			vlq7(b, v >> 7);
		}
		b.write(v & 127);
	}

	static void vlq7(ByteArrayOutputStream b, int v) {
		if (v >= 128) {
			vlq7(b, v >> 7);
		}
		b.write(128 | (v & 127));
	}

	/**
	 * Each line of music.txt becomes a one-track MIDI file of 96 ticks a beat.
	 */
	static void writeMusic() throws IOException {
		String names = "C D EF G A B";
		for (String line : read("music.txt").split("\n")) {
			String[] t = line.trim().split("\\s+");
			if (t[0].length() == 0 || t[0].startsWith(";")) {
				continue;
			}
			ByteArrayOutputStream tr = new ByteArrayOutputStream();
			int tempo = 60000000 / Integer.parseInt(t[1]);
			tr.write(new byte[] { 0, (byte) 0xff, 0x51, 3, (byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo, 0, (byte) 0xc0, (byte) Integer.parseInt(t[2]) }, 0, 10);
			int rest = 0;
			for (int i = 3; i < t.length; i++) {
				String[] n = t[i].split(":");
				int ticks = 24 * Integer.parseInt(n[1]);
				if (n[0].equals("r")) {
					rest += ticks;
					continue;
				}
				int key = names.indexOf(n[0].charAt(0)) + 12 * (n[0].charAt(n[0].length() - 1) - '0' + 1);
				vlq(tr, rest);
				tr.write(new byte[] { (byte) 0x90, (byte) key, 100 }, 0, 3);
				vlq(tr, ticks);
				tr.write(new byte[] { (byte) 0x80, (byte) key, 0 }, 0, 3);
				rest = 0;
			}
			tr.write(new byte[] { 0, (byte) 0xff, 0x2f, 0 }, 0, 4);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k' }, 0, 18);
			int n = tr.size();
			b.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n }, 0, 4);
			b.write(tr.toByteArray(), 0, n);
			write("/" + t[0] + ".mid", b.toByteArray());
		}
	}

	// ---------------------------------------------------------------- /t: tile sets

	static byte[] rgb12(int[] rgb) {
		byte[] b = new byte[rgb.length * 2];
		for (int i = 0; i < rgb.length; i++) {
			int c = (rgb[i] >> 12 & 0xf00) | (rgb[i] >> 8 & 0xf0) | (rgb[i] >> 4 & 0xf);
			b[i * 2] = (byte) c;
			b[i * 2 + 1] = (byte) (c >> 8);
		}
		return b;
	}

	/**
	 * /t: per set a header (u16 LE kind, width, height and palette size, then the palette as
	 * 12-bit colours), the sheet, and the collision codes of its 8 x 8 cells; then the palette
	 * overrides of levels 4, 7 and 2 (byte 1 is the colour count + 1, then 12-bit colours). A
	 * layer-A sheet keeps its PLTE right after IHDR and the alternate palette, with that palette's
	 * PLTE CRC, in the chunk after it, which is where MainGameCanvas copies it from. Returns the
	 * map characters.
	 */
	static Map<Character, int[]> writeTiles() throws IOException {
		List<byte[]> headers = new ArrayList<byte[]>();
		List<byte[]> sheets = new ArrayList<byte[]>();
		List<byte[]> cells = new ArrayList<byte[]>();
		Map<Character, int[]> keys = new HashMap<Character, int[]>();
		int[][] skies = new int[5][];
		String[] lines = (read("tiles.txt") + "\nset").split("\n");
		int set = -1;
		int w = 0;
		int h = 0;
		int size = 0;
		List<String> codes = new ArrayList<String>();
		List<int[]> colours = new ArrayList<int[]>();
		List<int[]> tiles = new ArrayList<int[]>();
		for (String line : lines) {
			String[] t = line.trim().split("\\s+");
			if (t[0].length() == 0 || t[0].startsWith(";")) {
				continue;
			}
			if (t[0].equals("set")) {
				if (set >= 0) {
					boolean overlay = !codes.contains("sky");
					int[] plte = new int[size];
					int[] alt = new int[size];
					for (int i = 0; i < colours.size(); i++) {
						plte[i + (overlay ? 1 : 0)] = colours.get(i)[0];
						alt[i + (overlay ? 1 : 0)] = colours.get(i)[1];
					}
					if (!overlay) {
						skies[set] = alt;
					}
					int cols = w / 16;
					byte[] pixels = new byte[w * h];
					byte[] map = new byte[(w / 8) * (h / 8)];
					for (int n = 0; n < tiles.size(); n++) {
						for (int c = 0; c < 4; c++) {
							int code = tiles.get(n)[c];
							int col = n % cols * 2 + (c & 1);
							int row = n / cols * 2 + (c >> 1);
							map[col + row * cols * 2] = (byte) code;
							int index = code == 0 ? 0 : codes.indexOf(String.valueOf(code)) + (overlay ? 1 : 0);
							for (int y = 0; y < 8; y++) {
								for (int x = 0; x < 8; x++) {
									pixels[(row * 8 + y) * w + col * 8 + x] = (byte) index;
								}
							}
						}
					}
					byte[] extra = null;
					if (!overlay) {
						byte[] p = plte(alt);
						extra = new byte[p.length + 4];
						System.arraycopy(p, 0, extra, 0, p.length);
						CRC32 crc = new CRC32();
						crc.update("PLTE".getBytes(StandardCharsets.ISO_8859_1));
						crc.update(p);
						long c = crc.getValue();
						for (int i = 0; i < 4; i++) {
							extra[p.length + i] = (byte) (c >> (24 - 8 * i));
						}
					}
					sheets.add(png(w, h, pixels, plte, overlay ? 1 : 0, "plTe", extra, 0));
					cells.add(map);
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					b.write(new byte[] { 0, 0, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), (byte) size, (byte) (size >> 8) }, 0, 8);
					byte[] p = rgb12(plte);
					b.write(p, 0, p.length);
					headers.add(b.toByteArray());
				}
				if (t.length > 1) {
					set = Integer.parseInt(t[1]);
					w = Integer.parseInt(t[2]);
					h = Integer.parseInt(t[3]);
					size = Integer.parseInt(t[4]);
					codes.clear();
					colours.clear();
					tiles.clear();
				}
			} else if (t[0].equals("colour")) {
				codes.add(t[1]);
				colours.add(new int[] { hex(t[2]), hex(t[3]) });
			} else if (t[0].equals("tile")) {
				tiles.add(new int[] { Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(t[3]), Integer.parseInt(t[4]) });
			} else if (t[0].equals("key")) {
				keys.put(t[1].charAt(0), new int[] { Integer.parseInt(t[2]), Integer.parseInt(t[3]) });
			}
		}
		List<byte[]> entries = new ArrayList<byte[]>(headers);
		entries.addAll(sheets);
		entries.addAll(cells);
		// levels 4, 7 and 2 take the alternate sky of sets 2, 3 and 0
		for (int s : new int[] { 2, 3, 0 }) {
			byte[] sky = rgb12(new int[] { skies[s][0] });
			entries.add(new byte[] { 0, 2, sky[0], sky[1] });
		}
		write("/t", pack(entries));
		return keys;
	}

	// ---------------------------------------------------------------- /l: levels

	static final String[] RECORDS = { "hero", "0", "soldier", "1", "sidekick", "2", "flyer", "3", "decoration", "5",
			"mine", "6", "guard", "7", "area", "10", "timer", "11", "camera", "12", "checkpoint", "13", "barrier", "20",
			"machine", "21", "light", "22", "lamp", "23", "item", "40", "zapper", "50", "title", "100", "door", "1000" };

	/**
	 * A number, where "12t" means 12 tiles (192 px), and sums and differences of such terms.
	 */
	static int value(String s) {
		Matcher m = Pattern.compile("([+-]?)(\\d+)(t?)").matcher(s);
		int v = 0;
		int end = 0;
		while (m.find() && m.start() == end) {
			int n = Integer.parseInt(m.group(2)) * (m.group(3).length() > 0 ? 16 : 1);
			v += m.group(1).equals("-") ? -n : n;
			end = m.end();
		}
		if (end != s.length()) {
			throw new IllegalArgumentException("not a value: " + s);
		}
		return v;
	}

	/**
	 * levels/n.txt: a "map" section of map characters, one a 16 px tile; an "objects" section of
	 * records (a name from RECORDS, then x, y and the data fields in pixels or tiles); a "texts"
	 * section with the level's texts to the end of the file, text 0 being the title. /l holds
	 * the maps (u8 width, u8 height, the tiles), the overlays (the same layout), the records (u8
	 * field count, then u16 big-endian fields) and the texts.
	 */
	static void writeLevels(Map<Character, int[]> keys) throws IOException {
		byte[][] maps = new byte[7][];
		byte[][] overlays = new byte[7][];
		byte[][] records = new byte[7][];
		byte[][] texts = new byte[7][];
		Map<String, Integer> types = new HashMap<String, Integer>();
		for (int i = 0; i < RECORDS.length; i += 2) {
			types.put(RECORDS[i], Integer.valueOf(RECORDS[i + 1]));
		}
		for (int level = 1; level <= 7; level++) {
			String file = read("levels/" + level + ".txt");
			int at = file.indexOf("\ntexts\n");
			String[] lines = file.substring(0, at).split("\n");
			texts[level - 1] = file.substring(at + 7).replace("\r", "").replaceAll("\n+$", "").replace("\n", "\r\n").concat("\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
			List<String> rows = new ArrayList<String>();
			ByteArrayOutputStream objects = new ByteArrayOutputStream();
			String section = "";
			for (String line : lines) {
				if (line.startsWith(";") || line.trim().length() == 0) {
					continue;
				}
				if (line.equals("map") || line.equals("objects")) {
					section = line;
				} else if (section.equals("map")) {
					rows.add(line);
				} else {
					String[] t = line.trim().split("\\s+");
					Integer type = types.get(t[0]);
					if (type == null) {
						throw new IllegalArgumentException("level " + level + ": no record " + t[0]);
					}
					objects.write(t.length);
					objects.write(type >> 8);
					objects.write(type);
					for (int i = 1; i < t.length; i++) {
						int v = value(t[i]);
						objects.write(v >> 8);
						objects.write(v);
					}
				}
			}
			int w = rows.get(0).length();
			int h = rows.size();
			maps[level - 1] = new byte[2 + w * h];
			overlays[level - 1] = new byte[2 + w * h];
			maps[level - 1][0] = overlays[level - 1][0] = (byte) w;
			maps[level - 1][1] = overlays[level - 1][1] = (byte) h;
			for (int y = 0; y < h; y++) {
				if (rows.get(y).length() != w) {
					throw new IllegalArgumentException("level " + level + ": row " + y + " is not " + w + " wide");
				}
				for (int x = 0; x < w; x++) {
					int[] k = keys.get(rows.get(y).charAt(x));
					if (k == null) {
						throw new IllegalArgumentException("level " + level + ": no map character " + rows.get(y).charAt(x));
					}
					maps[level - 1][2 + x + y * w] = (byte) k[0];
					overlays[level - 1][2 + x + y * w] = (byte) k[1];
				}
			}
			records[level - 1] = objects.toByteArray();
		}
		List<byte[]> entries = new ArrayList<byte[]>();
		for (byte[][] part : new byte[][][] { maps, overlays, records, texts }) {
			for (byte[] e : part) {
				entries.add(e);
			}
		}
		write("/l", pack(entries));
	}
}
