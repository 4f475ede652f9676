/*
 * Persists the game in RecordStores holding one record each, named by the record name followed by
 * the slot number. save writes three records in fixed binary layouts: the scene record (summary,
 * map, switches, coins), the role record (hero props and vals, counters, items, skills, pets), and
 * the shared depot record at slot 1. load must read each record back field by field in that same
 * order. Short arrays carry a length prefix, so reading tolerates a size change. reset rebuilds
 * the slot summaries and runs after each save and delete.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * 存档 (RMS)。每个存档位有 RMS_SJL_SEN 场景与 RMS_SJL_ROL 角色两个记录，
 * RMS_SJL_PUB (仓库等公共数据) 只在存档位 1。记录名为 名字 + 存档位。
 */
final class SaveManager {
	/** 存档位 1..3 的摘要，空存档为 null */
	static Object[] slots = new Object[3];
	/**
	 * Display names for the slots; a slot without a scene record shows the empty-save text.
	 */
	static String[] slotNames = new String[3];
	/** 当前存档位 (从 1 开始) */
	static byte currentSlot = 1;

	/** 读取三个存档位的摘要 */
	static void reset() {
		for (int i = 0; i < 3; i++) {
			slots[i] = null;
			slotNames[i] = "空存档";
			// Array index i maps to slot i + 1, and only the leading summary string is read here.
			byte[] data = read("RMS_SJL_SEN", i + 1);
			if (data != null) {
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					slots[i] = in.readUTF();
					slotNames[i] = (String) slots[i];
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 读入记录 name 的存档位 slot；没有这个记录时不变 */
	static void load(String name, int slot) {
		byte[] data = read(name, slot);
		if (data == null)
			return;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (name.equals("RMS_SJL_SEN")) {
				// Skips the summary that save writes first.
				in.readUTF();
				GameState.saveSlot = slot;
				GameState.mapId = in.readShort();
				readShorts(in, GameState.switches);
				GameState.coins = in.readInt();
			} else if (name.equals("RMS_SJL_ROL")) {
				// A new Hero replaces the player before the record is applied. initialize runs
				// before vals are read, so the stored values overwrite its defaults.
				Hero h = new Hero();
				GameState.setPlayer(h);
				h.applyRecord(readShorts(in, null));
				h.initialize();
				readShorts(in, h.vals);
				// statCounters and skills are read using the current array lengths, so those
				// lengths must match the ones used when the record was saved.
				for (int i = 0; i < h.statCounters.length; i++)
					h.statCounters[i] = in.readInt();
				h.bonusScore = in.readInt();
				readItems(in, h.bag);
				readItems(in, h.equipped);
				h.gold = in.readInt();
				h.expGained = in.readInt();
				readShorts(in, h.equipStats);
				readShorts(in, Hero.skillSlots);
				for (int i = 0; i < h.skills.length; i++)
					h.skills[i].learned = in.readBoolean();
				// A pet count is followed, for each pet, by props, vals and a flag marking the
				// summoned pet, which becomes h.pet.
				for (int n = in.readShort(); n > 0; n--) {
					Pet p = new Pet();
					p.applyRecord(readShorts(in, null));
					p.initialize();
					readShorts(in, p.vals);
					h.addPet(p);
					if (in.readBoolean())
						h.pet = p;
				}
				// 套装效果与下一级所需经验由主角重算
				h.flags = Hero.computeSetBonuses(h.equipStats);
				h.recalcStats((byte) 1);
			} else {
				// Any record name other than the two above is read with the depot layout.
				GameState.featureUnlocked = in.readBoolean();
				readItems(in, GameMenu.depotItems);
				readItems(in, GameMenu.depotEquips);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 把当前游戏存入存档位 slot */
	static void save(int slot) {
		Hero h = GameState.player;
		if (h == null || slot < 1 || slot > 3)
			return;
		// This changes the live map and hero position too, not only the saved copy.
		if (GameState.mapId == 39) {
			// 地图 39 (竞技场、PK 挑战) 没有出口：存为离开它时回到的地方
			GameState.mapId = GameState.returnPlace[0];
			h.props[8] = GameState.returnPlace[1];
			h.props[9] = GameState.returnPlace[2];
		}
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buf);
			// For example, slot 2 at level 15 gives 存档2&等级 15; the '&' breaks the line in
			// Rng.wrapText, and reset shows this string as the slot name.
			out.writeUTF("存档" + slot + "&等级 " + h.vals[0]);
			out.writeShort(GameState.mapId);
			writeShorts(out, GameState.switches);
			out.writeInt(GameState.coins);
			// Each record is written as soon as it is built. If an IOException stops the save
			// part-way, the records already written stay updated and the rest keep their older
			// data.
			write("RMS_SJL_SEN", slot, buf.toByteArray());

			buf = new ByteArrayOutputStream();
			out = new DataOutputStream(buf);
			// The full props array is saved; load passes it back through applyRecord.
			writeShorts(out, h.props);
			writeShorts(out, h.vals);
			for (int i = 0; i < h.statCounters.length; i++)
				out.writeInt(h.statCounters[i]);
			out.writeInt(h.bonusScore);
			writeItems(out, h.bag);
			writeItems(out, h.equipped);
			out.writeInt(h.gold);
			out.writeInt(h.expGained);
			writeShorts(out, h.equipStats);
			writeShorts(out, Hero.skillSlots);
			for (int i = 0; i < h.skills.length; i++)
				out.writeBoolean(h.skills[i].learned);
			// The count comes from companions, matching the loop that load runs.
			out.writeShort(h.companions.size());
			for (Enumeration e = h.companions.elements(); e.hasMoreElements();) {
				Pet p = (Pet) e.nextElement();
				writeShorts(out, p.props);
				writeShorts(out, p.vals);
				out.writeBoolean(p == h.pet);
			}
			write("RMS_SJL_ROL", slot, buf.toByteArray());

			buf = new ByteArrayOutputStream();
			out = new DataOutputStream(buf);
			out.writeBoolean(GameState.featureUnlocked);
			writeItems(out, GameMenu.depotItems);
			writeItems(out, GameMenu.depotEquips);
			// Always written to slot 1, so every save slot shares one depot.
			write("RMS_SJL_PUB", 1, buf.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Refreshes the summaries so menus show the new level.
		reset();
	}

	/** 删除存档位 slot */
	static void delete(byte slot) {
		try {
			// Only the scene and role stores are deleted, so the shared depot stays; missing
			// stores are ignored.
			RecordStore.deleteRecordStore("RMS_SJL_SEN" + slot);
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("RMS_SJL_ROL" + slot);
		} catch (Exception e) {
		}
		reset();
	}

	static byte[] read(String name, int slot) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name + slot, false);
			// Each store holds one record at id 1; a missing or empty store yields null.
			return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
		} catch (Exception e) {
			return null;
		} finally {
			close(rs);
		}
	}

	static void write(String name, int slot, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name + slot, true);
			// Overwrites record 1 if it exists and adds it otherwise, keeping exactly one record
			// per store.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private static void writeShorts(DataOutputStream out, short[] a) throws IOException {
		out.writeShort(a.length);
		for (int i = 0; i < a.length; i++)
			out.writeShort(a[i]);
	}

	/** 读入到 into (长度取较小者)；into 为 null 时返回新数组 */
	private static short[] readShorts(DataInputStream in, short[] into) throws IOException {
		int n = in.readShort();
		// When into is given, extra stored values are read and dropped, and missing ones keep
		// their current value. For example, 5 stored values read into an array of 3 fill 3 and
		// skip 2.
		short[] a = into != null ? into : new short[n];
		for (int i = 0; i < n; i++) {
			short v = in.readShort();
			if (i < a.length)
				a[i] = v;
		}
		return a;
	}

	private static void writeItems(DataOutputStream out, Hashtable items) throws IOException {
		// Keys are not saved; load rebuilds them from getCode.
		out.writeShort(items.size());
		for (Enumeration e = items.elements(); e.hasMoreElements();) {
			Item it = (Item) e.nextElement();
			writeShorts(out, it.stats);
			writeShorts(out, it.baseStats);
			out.writeUTF(it.extraAttributes);
		}
	}

	private static void readItems(DataInputStream in, Hashtable items) throws IOException {
		// Clears the table first, so a load replaces its whole contents.
		items.clear();
		for (int n = in.readShort(); n > 0; n--) {
			Item it = new Item();
			readShorts(in, it.stats);
			readShorts(in, it.baseStats);
			it.extraAttributes = in.readUTF();
			// Keyed by the item code as a string, so of two items with the same code only the last
			// one read is kept.
			items.put(String.valueOf(it.getCode()), it);
		}
	}
}
