// Разбор bencode для заменителей и тестов: словарь торрента в Map, строки - byte[], числа - Long.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Bencode {
	final byte[] b;
	int pos;

	Bencode(byte[] b) {
		this.b = b;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> decode(byte[] data) {
		Bencode p = new Bencode(data);
		Object result = p.next();
		if (p.pos != data.length)
			throw new IllegalArgumentException("trailing data");
		return (Map<String, Object>) result;
	}

	Object next() {
		byte c = b[pos];
		if (c == 'i') {
			int e = indexOf('e');
			long v = Long.parseLong(new String(b, pos + 1, e - pos - 1));
			pos = e + 1;
			return v;
		}
		if (c == 'l' || c == 'd') {
			pos++;
			List<Object> list = new ArrayList<Object>();
			// Unsorted or repeated keys are accepted here; bencode requires keys sorted and
			// unique.
			Map<String, Object> map = new TreeMap<String, Object>();
			while (b[pos] != 'e') {
				if (c == 'l')
					list.add(next());
				else
					map.put(new String((byte[]) next(), java.nio.charset.StandardCharsets.UTF_8), next());
			}
			pos++;
			return c == 'l' ? list : map;
		}
		int colon = indexOf(':');
		int len = Integer.parseInt(new String(b, pos, colon - pos));
		byte[] s = java.util.Arrays.copyOfRange(b, colon + 1, colon + 1 + len);
		if (s.length != len)
			throw new IllegalArgumentException("short string");
		pos = colon + 1 + len;
		return s;
	}

	int indexOf(char ch) {
		for (int i = pos; i < b.length; i++)
			if (b[i] == ch)
				return i;
		throw new IllegalArgumentException("no " + ch);
	}
}
