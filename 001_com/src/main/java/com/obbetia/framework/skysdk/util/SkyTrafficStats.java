/*
 * Reads the kernel's per-UID network counter table and parses each row into a counter record. Rows
 * that share a UID are merged by summing their counters. Only the received-byte total is exposed.
 * getRxBytesByUID rebuilds the whole map from the file on every call, so nothing is cached between
 * queries and each lookup costs one full read of the table.
 */
package com.obbetia.framework.skysdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * 格式化/proc/net/xt_qtaguid/stats
 */
public class SkyTrafficStats {

	private static final String procPath = "/proc/net/xt_qtaguid/stats";

	/**
	 * Returns the summed rx_bytes of every row whose UID column equals uid. It returns -1 when the
	 * UID has no row or when reading throws IOException. For example, two rows for UID 10050 with
	 * 100 and 250 received bytes give 350.
	 */
	public static long getRxBytesByUID(int uid) {
		long ret = -1;
		try {
			HashMap<String, SkyTrafficStatsInfo> map = getTrafficStatsInfo();
			SkyTrafficStatsInfo info = map.get(String.valueOf(uid));
			if (info != null) {
				ret = info.rx_bytes;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	private static HashMap<String, SkyTrafficStatsInfo> getTrafficStatsInfo()
			throws IOException {
		HashMap<String, SkyTrafficStatsInfo> ret = new HashMap<String, SkyTrafficStatsInfo>();

		BufferedReader reader = new BufferedReader(new FileReader(new File(
				procPath)));
		// 首行为描述，直接读走
		reader.readLine();

		String oneLine;
		while ((oneLine = reader.readLine()) != null) {
			// Columns are taken by position, split on a single space: 0 is the index, 1 the
			// interface, 2 the tag as hex text, 3 the UID, 4 the counter set, and 5 to 20 the byte
			// and packet counters.
			String[] vals = oneLine.split(" ");
			SkyTrafficStatsInfo info = new SkyTrafficStatsInfo();

			info.idx = Integer.valueOf(vals[0]);
			info.iface = vals[1];
			info.acct_tag_hex = vals[2];
			info.uid_tag_int = Integer.valueOf(vals[3]);
			info.cnt_set = Integer.valueOf(vals[4]);
			info.rx_bytes = Long.valueOf(vals[5]);
			info.rx_packets = Long.valueOf(vals[6]);
			info.tx_bytes = Long.valueOf(vals[7]);
			info.tx_packets = Long.valueOf(vals[8]);
			info.rx_tcp_bytes = Long.valueOf(vals[9]);
			info.rx_tcp_packets = Long.valueOf(vals[10]);
			info.rx_udp_bytes = Long.valueOf(vals[11]);
			info.rx_udp_packets = Long.valueOf(vals[12]);
			info.rx_other_bytes = Long.valueOf(vals[13]);
			info.rx_other_packets = Long.valueOf(vals[14]);
			info.tx_tcp_bytes = Long.valueOf(vals[15]);
			info.tx_tcp_packets = Long.valueOf(vals[16]);
			info.tx_udp_bytes = Long.valueOf(vals[17]);
			info.tx_udp_packets = Long.valueOf(vals[18]);
			info.tx_other_bytes = Long.valueOf(vals[19]);
			info.tx_other_packets = Long.valueOf(vals[20]);

			// The map key is the UID as a decimal string. The first row for a UID is stored and
			// later rows are added into it, so idx, iface, acct_tag_hex and cnt_set keep the first
			// row's values.
			SkyTrafficStatsInfo tmp = ret.get(String
					.valueOf(info.uid_tag_int));
			if (tmp == null) {
				ret.put(String.valueOf(info.uid_tag_int), info);
			} else {
				tmp.add(info);
			}
		}
		reader.close();

		return ret;

	}

	private static class SkyTrafficStatsInfo {
		public int idx;
		public String iface;
		public String acct_tag_hex;
		public int uid_tag_int;
		public int cnt_set;
		public long rx_bytes;
		public long rx_packets;
		public long tx_bytes;
		public long tx_packets;
		public long rx_tcp_bytes;
		public long rx_tcp_packets;
		public long rx_udp_bytes;
		public long rx_udp_packets;
		public long rx_other_bytes;
		public long rx_other_packets;
		public long tx_tcp_bytes;
		public long tx_tcp_packets;
		public long tx_udp_bytes;
		public long tx_udp_packets;
		public long tx_other_bytes;
		public long tx_other_packets;

		/**
		 * Sums only the sixteen counters; the identifying fields of this record are left
		 * unchanged.
		 */
		public void add(SkyTrafficStatsInfo info) {
			rx_bytes += info.rx_bytes;
			rx_packets += info.rx_packets;
			tx_bytes += info.tx_bytes;
			tx_packets += info.tx_packets;
			rx_tcp_bytes += info.rx_tcp_bytes;
			rx_tcp_packets += info.rx_tcp_packets;
			rx_udp_bytes += info.rx_udp_bytes;
			rx_udp_packets += info.rx_udp_packets;
			rx_other_bytes += info.rx_other_bytes;
			rx_other_packets += info.rx_other_packets;
			tx_tcp_bytes += info.tx_tcp_bytes;
			tx_tcp_packets += info.tx_tcp_packets;
			tx_udp_bytes += info.tx_udp_bytes;
			tx_udp_packets += info.tx_udp_packets;
			tx_other_bytes += info.tx_other_bytes;
			tx_other_packets += info.tx_other_packets;
		}

	}
}
