/*
 * Holds one analytics event: its name, three optional strings, an optional extra map, a session
 * number and a creation time. It serializes the event in a fixed binary layout through DataOutput
 * and DataInput. Java serialization is routed through the same write and read pair, and readEvent
 * rebuilds an entry with the no-argument constructor. Each nullable string and the map are written
 * after a boolean presence flag. Map values are stored as their toString, so they read back as
 * String.
 */
package com.bradero.analytics.implementation;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("SameParameterValue")
public class EventEntry implements Serializable {

	static private final long serialVersionUID = 1506669031573377037L;

	private String name;
	private String se1;
	private String se2;
	private String se3;
	private Map<String, Object> ext;
	private long sessionNumber;
	private long timestamp;

	/**
	 * Leaves every field unset so that read can fill them.
	 */
	@SuppressWarnings("UnusedDeclaration")
	protected EventEntry() {
	}

	protected EventEntry(String name) {
		this(name, null, null, null, null);
	}

	protected EventEntry(String name, String se1, String se2, String se3, Map<String, Object> ext) {
		// Assigns session number 1.
		this(name, se1, se2, se3, ext, 1);
	}

	public EventEntry(String name, String se1, String se2, String se3, Map<String, Object> ext, long sessionNumber) {
		this(name, se1, se2, se3, ext, sessionNumber, System.currentTimeMillis());
	}

	private EventEntry(String name, String se1, String se2, String se3, Map<String, Object> ext, long sessionNumber, long timestamp) {
		if (name == null) throw new NullPointerException("'name' is null");
		// Session numbers start at 1, so 0 or a negative value throws. The timestamp is in
		// milliseconds.
		if (sessionNumber < 1) throw new IllegalArgumentException("Session number is invalid: " + sessionNumber);

		this.name = name;
		this.se1 = se1;
		this.se2 = se2;
		this.se3 = se3;
		this.sessionNumber = sessionNumber;
		this.ext = ext;
		this.timestamp = timestamp;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		write(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		read(in);
	}

	/**
	 * The field order must mirror read exactly. Changing one side without the other misaligns
	 * every field after the change.
	 */
	public void write(DataOutput out) throws IOException {
		out.writeUTF(name);
		writeString(out, se1);
		writeString(out, se2);
		writeString(out, se3);
		out.writeLong(sessionNumber);
		writeMap(out, ext);
		out.writeLong(timestamp);
	}

	public void read(DataInput in) throws IOException {
		name = in.readUTF();
		se1 = readString(in);
		se2 = readString(in);
		se3 = readString(in);
		sessionNumber = in.readLong();
		ext = readMap(in);
		timestamp = in.readLong();
	}

	public static EventEntry readEvent(DataInput in) throws IOException {
		EventEntry e = new EventEntry();
		e.read(in);
		return e;
	}

	private static void writeString(DataOutput out, String string) throws IOException {
		boolean notNull = string != null;
		out.writeBoolean(notNull);
		if (notNull) out.writeUTF(string);
	}

	private static void writeMap(DataOutput out, Map<String, Object> map) throws IOException {
		boolean notNull = map != null;
		out.writeBoolean(notNull);
		if (notNull) {
			// The entry count is stored in 16 bits and read back as a signed short, so maps of up
			// to 32767 entries round-trip.
			out.writeShort(map.size());
			for (Map.Entry<String, Object> e : map.entrySet()) {
				Object value = e.getValue();
				out.writeUTF(e.getKey());
				// Values become strings: an Integer 5 is written as "5" and read back as the
				// String "5". A null value stays null.
				writeString(out, value != null ? value.toString() : null);
			}
		}
	}

	private static String readString(DataInput in) throws IOException {
		boolean notNull = in.readBoolean();
		return notNull ? in.readUTF() : null;
	}

	private static Map<String, Object> readMap(DataInput in) throws IOException {
		boolean notNull = in.readBoolean();
		Map<String, Object> map = null;
		if (notNull) {
			int size = in.readShort();
			// Because a HashMap is used, the entry order after reading may differ from the written
			// map.
			map = new HashMap<String, Object>();
			for (int i = 0; i < size; i++) {
				String key = in.readUTF();
				String value = readString(in);
				map.put(key, value);
			}
		}
		return map;
	}

	public String getName() {
		return name;
	}

	public String getSe1() {
		return se1;
	}

	public String getSe2() {
		return se2;
	}

	public String getSe3() {
		return se3;
	}

	public Map<String, Object> getExt() {
		return ext;
	}

	public long getSessionNumber() {
		return sessionNumber;
	}

	@SuppressWarnings("unused")
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Milliseconds since creation. An entry rebuilt by read keeps its stored timestamp, so its age
	 * covers the time since it was first created.
	 */
	public long getAge() {
		return System.currentTimeMillis() - timestamp;
	}

}
