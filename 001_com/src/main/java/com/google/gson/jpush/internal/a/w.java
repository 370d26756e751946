/*
 * Converts java.sql.Time values to and from JSON strings the same way as the sql Date adapter: a
 * SimpleDateFormat on a pattern decoded in the static block, used by synchronized b() for reading
 * and a() for writing. A JSON null token is consumed and read as null, and a null value is written
 * as JSON null. An unparseable string raises af wrapping the ParseException.
 */
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.TypeAdapter;
import com.google.gson.jpush.TypeAdapterFactory;
import com.google.gson.jpush.af;
import com.google.gson.jpush.stream.JsonReader;
import com.google.gson.jpush.stream.JsonToken;
import com.google.gson.jpush.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class w extends TypeAdapter {
	public static final TypeAdapterFactory FACTORY;
	private static final String c_3;
	static{
		// XOR-decodes the string constant in place
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		if (length <= 1 || length > index) {
			do {
				int pos = index;
				char[] buffer = chars;
				while (true) {
					char ch = buffer[index];
					int key;
					switch (pos % 5) {
						case 0:
							key = 19;
							break;
						case 1:
							key = 14;
							break;
						case 2:
							key = 14;
							break;
						case 3:
							key = 82;
							break;
						default:
							key = 72;
							break;
					}
					buffer[index] = (char) (key ^ ch);
					index = pos + 1;
					if (length != 0) {
						break;
					}
					buffer = chars;
					pos = index;
					index = length;
				}
			} while (length > index);
		}
		c_3 = new String(chars).intern();
		FACTORY = new x();
	}
	private final DateFormat format;
	public w(){
		// Each instance owns its formatter, so the synchronized methods lock only that instance.
		format = new SimpleDateFormat(c_3);
	}
	private synchronized Time b(JsonReader in) {
		Time localTime = null;
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			try {
				java.util.Date localDate = this.format.parse(in.nextString());
				localTime = new Time(localDate.getTime());
			} catch (ParseException localParseException) {
				throw new af(localParseException);
			}
		}
		return localTime;
	}
	private synchronized void a(JsonWriter out, Time value) throws IOException {
		if (value == null) {
			// The String cast picks the String overload of value(), which writes a JSON null.
			out.value((String) null);
		} else {
			out.value(this.format.format(value));
		}
	}
	@Override
    public Object read(JsonReader in) {
		return b(in);
	}
	@Override
    public void write(JsonWriter out, Object value) throws IOException {
		// Any value that is neither null nor a Time fails this cast with ClassCastException.
		a(out, (Time) value);
	}
}
