/*
 * Builds a binary log packet: a Pack header holds a MultiLogPack, which holds LogContent entries.
 * Pack.encode writes the header fields in a fixed order, appends the MultiLogPack bytes (a 2-byte
 * entry count, then each entry as a 2-byte length followed by its text bytes), and finally
 * overwrites the first four bytes with the total packet length. The copy constructor snapshots a
 * packet's header and a new list of its entries, so the source can then be cleared and refilled.
 * Sequence numbers come from one counter shared by all instances.
 */
package com.obbetia.skyclientcenter.base.log;

import java.util.ArrayList;
import java.util.List;

public class LogPackByte {
	/**
	 * Shared by every instance and guarded by the class lock in nextSequence; the first call
	 * returns 1.
	 */
	private static int sequenceNumber = 0;
	public Pack pack = new Pack();
	
	public LogPackByte(){
		
	}
	
	public LogPackByte(LogPackByte pa){
		pack.packetId = pa.pack.packetId;
		pack.flags = pa.pack.flags;
		pack.version = pa.pack.version;
		pack.sequenceNo = pa.pack.sequenceNo;
		pack.sourceName = pa.pack.sourceName;
		// The list is new, so clearing the source's contents afterwards leaves this copy's entries
		// intact, though both lists hold the same LogContent objects.
		pack.logs.contents = new ArrayList<LogContent>(pa.pack.logs.contents);
	}
	
	public synchronized int nextSequence(){
		synchronized(LogPackByte.class){
			sequenceNumber++;
			return sequenceNumber;
		}
	}
	
	private void copyBytes(byte[] des, byte[] src, int begin){
		// Copying stops at whichever runs out first, the source or the room left after begin, so
		// extra source bytes are dropped.
		for(int i=0; (i<src.length)&&(i<des.length-begin); i++){
			des[begin + i] = src[i];
		}
	}
	
	public class Pack {
		public int packetId;	//log包id
		public short flags;	//log包标志
		public short version = 2;	//log包版本号
		public int sequenceNo;	//log包序列号
		public String sourceName;	//log包头名
		public MultiLogPack logs = new MultiLogPack();	//log包数据
		public byte[] padding = {32,32,32,32};	//log包预留空间
		
		public Pack(){
			
		}
		
		public byte[] encode(){
			byte[] buffer = null;
			byte[] packet = null;
			byte[] bits = null;
			
			int pos = 0;
			
			//package id
			bits = ByteConvert.intToBytes(packetId);
			// Header size is 4 id + 2 flags + 2 version + 4 sequence + 2 padding length + 4
			// padding + 2 name length + the name's characters; a 3-character name gives 23 bytes.
			buffer = new byte[4 + 2 + 2 + 4 + 2 + padding.length + 2 + sourceName.length()];
			copyBytes(buffer, bits, 0);
			pos += bits.length;
			
			//flag
			bits = ByteConvert.shortToBytes(flags);
			copyBytes(buffer, bits, pos);
			pos += bits.length;
			
			//version
			bits = ByteConvert.shortToBytes(version);
			copyBytes(buffer, bits, pos);
			pos += bits.length;
			
			//sequence number
			bits = ByteConvert.intToBytes(sequenceNo);
			copyBytes(buffer, bits, pos);
			pos += bits.length;
			
			//padding length
			bits = ByteConvert.shortToBytes((short)padding.length);
			copyBytes(buffer, bits, pos);
			pos += bits.length;
			
			//padding
			copyBytes(buffer, padding, pos);
			pos += padding.length;
			
			//source name length
			bits = ByteConvert.shortToBytes((short)sourceName.length());
			copyBytes(buffer, bits, pos);
			pos += bits.length;
			
			//source name
			bits = sourceName.getBytes();
			copyBytes(buffer, bits, pos);
			pos += bits.length;
			
			// Only version 2, the default, appends the encoded entries after the header.
			if(version == 2){
				bits = logs.encode();
				
				if(bits != null){
					packet = new byte[buffer.length + bits.length];
					copyBytes(packet, buffer, 0);
					pos = buffer.length;
					
					copyBytes(packet, bits, pos);
					pos += bits.length;
				}
			}
			//the leading int is overwritten with the total packet length
			byte packageSizeBytes[] = ByteConvert.intToBytes(packet.length);
			copyBytes(packet, packageSizeBytes, 0);
			
			return packet;
		}
	}
	
	public class MultiLogPack {
		public List<LogContent> contents = new ArrayList<LogContent>();
		
		public byte[] encode(){
			byte[] buffer = null;
			byte[] bits = null;
			
			int pos = 0;
			
			if(!contents.isEmpty()){
				//log content
				List<Byte> listBytes = new ArrayList<Byte>();
				for(int i=0; i<contents.size(); i++){
					bits = contents.get(i).encode();
					for(int j=0; j<bits.length; j++){
						listBytes.add(Byte.valueOf(bits[j]));
					}
				}
				
				Object[] objs = listBytes.toArray();
				
				// The layout is a 2-byte entry count followed by the entries back to back; entries
				// "ab" and "c" give 2 + (2+2) + (2+1) = 9 bytes.
				buffer = new byte[2 + objs.length];
				//log content counter
				bits = ByteConvert.shortToBytes((short)contents.size());
				copyBytes(buffer, bits, pos);
				pos += bits.length;
				
				for(int i=0; i<objs.length; i++){
					buffer[pos+i] = ((Byte)objs[i]).byteValue();
				}
			}else{
				// An empty list returns null rather than a zero count.
				System.err.println("LogPackByte.MultiLogPack.encode()， logList.isEmpty");
			}
			
			return buffer;
		}
	}
	
	public class LogContent {
		public String text;		//log包正文内容
		
		public LogContent(){
			
		}
		
		public void setText(String text){
			this.text = text;
		}
		
		public byte[] encode(){
			byte[] buffer = null;
			byte[] bits = null;
			
			int pos = 0;
			
			// Null text gives a null result; otherwise the entry is a 2-byte length of the
			// default-charset bytes followed by those bytes, so "hi" becomes 4 bytes.
			if(text != null){
				short length = (short) text.getBytes().length;	//日志包正文内容的长度
				
				//log length
				buffer = new byte[2 + length];
				bits = ByteConvert.shortToBytes(length);
				copyBytes(buffer, bits, 0);
				pos += bits.length;
				
				//log text
				bits = text.getBytes();
				copyBytes(buffer, bits, pos);
			}
			
			return buffer;
		}
	}
}
