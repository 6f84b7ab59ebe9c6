/*
 * Decodes a fixed 404-byte configuration frame, given as one int per byte, into a ConfigRecord.
 * parseFrame slices the frame into header, name block, checksum block, two 148-byte profile blocks
 * and tail; each profile block goes through parseBlock, which maps every byte offset to a Profile
 * field and hands its two flag bytes to parseFlags for splitting into single bits. Every value is
 * masked to its low 8 bits, and a wrong-length frame or block yields null instead of an object.
 */
package com.ralmenix.device_manager.androidapp.common;

import com.ralmenix.device_manager.androidapp.model.ConfigBitfields;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class PacketDecoder {

	public static ConfigRecord parseFrame(int[] d) {
		ConfigRecord record = new ConfigRecord();// 返回值
		
		int frameSize = 404;// 帧的大小固定为404字节
		// A length other than 404 makes the method return null, so callers must check the result
		// before use.
		if (d.length != frameSize)
			record = null;
		else {// 帧的大小正确
			// The section sizes add up to the frame size: 4 + 64 + 16 + 296 + 24 = 404, where 296
			// is two 148-byte profile blocks.
			int frameHead = 4, frameSmallBlock = 64, reservedA = 16, frameLargeBlock = 296, frameTail = 24;

			// 1、解析固定4字节头
			int[] head = new int[frameHead];
			for (int i = 0; i < frameHead; i++) {
				// Masking with 0xff keeps the low byte, so a sign-extended byte such as -1 becomes
				// 255 and every stored value lies in 0..255.
				int tmp = d[i] & 0xff;
				head[i] = tmp;
			}
			record.setHeader(head);

			// 2、解析64字节小数据块
			int[] smallBlock = new int[frameSmallBlock];
			for (int i = 0; i < frameSmallBlock; i++) {
				int tmp = d[i + frameHead] & 0xff;
				smallBlock[i] = tmp;
			}
			record.setName(smallBlock);

			// 3、解析reservedA
			int[] rvA = new int[reservedA];
			for (int i = 0; i < reservedA; i++) {
				int tmp = d[i + frameHead + frameSmallBlock] & 0xff;
				rvA[i] = tmp;
			}
			record.setChecksum(rvA);

			// 4、解析148字节1组配置项
			int g = 0;// 表示是第几组配置项
			
			int gS = 148;// 每组配置项的字节数

			// 4.1、解析第1组148字节数据块
			int[] tmp1 = new int[gS];
			for (int i = 0; i < gS; i++) {
				// Group g starts at 4 + 64 + 16 + g * 148, so at offset 84 for the first profile
				// and 232 for the second.
				int tmp = d[i + frameHead + frameSmallBlock + reservedA + g
						* gS] & 0xff;
				tmp1[i] = tmp;
			}

			// 5.1、去解析第1组148字节数据块
			Profile p1 = new Profile();
			p1 = parseBlock(tmp1);

			// 4.2、解析第2组148字节数据块
			g = 1;
			int[] tmp2 = new int[gS];
			for (int i = 0; i < gS; i++) {
				int tmp = d[i + frameHead + frameSmallBlock + reservedA + g
						* gS] & 0xff;
				tmp2[i] = tmp;
			}

			// 5.2、去解析第2组148字节数据块
			Profile p2 = new Profile();
			p2 = parseBlock(tmp2);

			// 5、将解析到的若干组配置存储为列表
			List<Profile> plist = new ArrayList<Profile>();
			plist.add(p1);
			plist.add(p2);
			record.setProfiles(plist);

			// 6、解析24字节帧尾
			int[] tail = new int[frameTail];
			for (int i = 0; i < frameTail; i++) {
				// The tail starts at 4 + 64 + 16 + 296 = 380 and runs to the last byte, 403.
				int tmp = d[i + frameHead + frameSmallBlock + reservedA
						+ frameLargeBlock] & 0xff;
				tail[i] = tmp;
			}
			record.setTail(tail);
		}
		return record;
	}

	// 解析数据包的固定长度148字节的1组配置项数据块
	public static Profile parseBlock(int[] tmp) {
		// Byte layout of a block: 0-47 buttons, 48 pad mode, 49-59 header data, 60-61 flags, 62-67
		// single-byte values, 68-124 the fixed-offset fields below, 125-147 extra data; each of
		// the 148 bytes is read exactly once.
		int blockLen = 148;
		Profile p = new Profile();
		// A block of any other length gives null rather than a partly filled Profile.
		if (tmp.length != blockLen)// 配置项长度不匹配
			p = null;
		else {
			int mouseSens = 48;
			// 鼠标移动灵敏度
			int[] mousemovesensitiveness = new int[mouseSens];
			for (int i = 0; i < mouseSens; i++) {
				mousemovesensitiveness[i] = tmp[i] & 0xff;
			}
			p.setButtons(mousemovesensitiveness);
			// 鼠标滚轮灵敏度
			int mouseWheelSens = tmp[mouseSens] & 0xff;
			p.setPadMode(mouseWheelSens);

			int reserved = 11;
			// 配置项reserved组11字节
			int[] rValue = new int[reserved];
			for (int i = 0; i < reserved; i++) {
				rValue[i] = tmp[mouseSens + 1 + i] & 0xff;
			}
			p.setHeaderData(rValue);
			// 基本性能配置
			int twoB = 2;
			int[] t = new int[twoB];
			for (int i = 0; i < twoB; i++)
				t[i] = tmp[mouseSens + 1 + reserved + i] & 0xff;
			p.setFlags(parseFlags(t));
			// 摇杆X轴增益
			int vgx = tmp[mouseSens + 1 + reserved + twoB + 0] & 0xff;
			p.setSnipeX(vgx);
			// 摇杆Y轴增益
			int vgy = tmp[mouseSens + 1 + reserved + twoB + 1] & 0xff;
			p.setSnipeY(vgy);
			// 鼠标摇杆X轴增益
			int mgx = tmp[mouseSens + 1 + reserved + twoB + 2] & 0xff;
			p.setQuickOutput(mgx);

			// 鼠标摇杆Y轴增益
			int mgy = tmp[mouseSens + 1 + reserved + twoB + 3] & 0xff;
			p.setWalkValue(mgy);
			// 鼠标左键
			int leftBtn = tmp[mouseSens + 1 + reserved + twoB + 4] & 0xff;
			p.setQuickParam(leftBtn);
			// 鼠标中键
			int centerBtn = tmp[mouseSens + 1 + reserved + twoB + 5] & 0xff;
			p.setQuickSubParam(centerBtn);

			// 第68、69字节
			p.setAdsDelay(new int[] { tmp[68] & 0xff, tmp[69] & 0xff });
			// 第70、71字节
			p.setCurveData(new int[] { tmp[70] & 0xff, tmp[71] & 0xff });

			int innerKey = 12;// 12个键位值
			int[] rKeyValue = new int[innerKey];
			for (int i = 0; i < innerKey; i++)
				rKeyValue[i] = tmp[i + 72] & 0xff;
			p.setKeyData(rKeyValue);

			// 第84、85字节
			p.setSpeedX(new int[] { tmp[84] & 0xff, tmp[85] & 0xff });
			// 第86、87字节
			p.setSpeedY(new int[] { tmp[86] & 0xff, tmp[87] & 0xff });
			p.setDeadZone(tmp[88] & 0xff);
			p.setDpi(tmp[89] & 0xff);
			// 第90、91字节
			p.setSlotData(new int[] { tmp[90] & 0xff, tmp[91] & 0xff });

			int resWord4 = 4;// 第92~95字节
			int[] resWord4A = new int[resWord4];
			for (int i = 0; i < resWord4; i++)
				resWord4A[i] = tmp[i + 92] & 0xff;
			p.setYx(resWord4A);

			p.setCurveMode(tmp[96] & 0xff);

			int resWord21 = 21;// 第97~117字节
			int[] resWord21B = new int[resWord21];
			for (int i = 0; i < resWord21; i++)
				resWord21B[i] = tmp[i + 97] & 0xff;
			p.setCurve(resWord21B);

			p.setDeadZoneX(tmp[118] & 0xff);
			p.setDeadZoneY(tmp[119] & 0xff);

			int[] resWord4B = new int[resWord4];// 第120~123字节
			for (int i = 0; i < resWord4; i++)
				resWord4B[i] = tmp[i + 120] & 0xff;
			p.setTrajectoryK(resWord4B);

			// 扳机归位灵敏度
			p.setTrajectoryB(tmp[124] & 0xff);

			// 剩下23个字节
			int resWord23 = 23;
			int[] resWord23B = new int[resWord23];
			for (int i = 0; i < resWord23; i++)
				resWord23B[i] = tmp[i + 125] & 0xff;

			p.setExtraData(resWord23B);
		}
		return p;
	}

	/**
	 * 将2个字节的配置拆分为16个位
	 */
	public static ConfigBitfields parseFlags(int[] flags) {
		int flag1 = 0;
		int flag2 = 0;
		ConfigBitfields tmp = new ConfigBitfields();
		// Only the low 8 bits of the first two entries are read; an array shorter than two throws
		// ArrayIndexOutOfBoundsException.
		flag1 = flags[0] & 0xff;
		flag2 = flags[1] & 0xff;
		// Each bit is shifted down to position 0 and masked, giving 0 or 1; for example flag2 =
		// 0x05 sets FlagI and FlagK to 1 and the other six flag2 bits to 0.
		int cmd_ajs_mouse = (flag2 >> 0) & 0x01;// 命令2的第0位
		int mousePress = (flag2 >> 1) & 0x01;// 命令2的第1位
		int keyboardPress = (flag2 >> 2) & 0x01;// 命令2第2位
		int xboxPress = (flag2 >> 3) & 0x01;// 命令2第3位

		int cmd_pressM = (flag2 >> 7) & 0x01;
		int cmd_moveMoveDirct = (flag2 >> 6) & 0x01;
		int cmd_rollBack = (flag2 >> 5) & 0x01;
		int cmd_moveWheel = (flag2 >> 4) & 0x01;

		// 命令1
		tmp.setFlagBit7((flag1 >> 7) & 0x01);
		tmp.setVerticalLook((flag1 >> 6) & 0x01);
		tmp.setFlagBit5((flag1 >> 5) & 0x01);
		tmp.setFlagBit4((flag1 >> 4) & 0x01);
		tmp.setWalkHold((flag1 >> 3) & 0x01);
		tmp.setQuickHold((flag1 >> 2) & 0x01);
		tmp.setSnipeHold((flag1 >> 1) & 0x01);
		tmp.setBacklight((flag1 >> 0) & 0x01);

		// 命令2
		tmp.setFlagP(cmd_pressM);
		tmp.setFlagO(cmd_moveMoveDirct);
		tmp.setFlagN(cmd_rollBack);
		tmp.setFlagM(cmd_moveWheel);
		tmp.setFlagL(xboxPress);
		tmp.setFlagK(keyboardPress);
		tmp.setFlagJ(mousePress);
		tmp.setFlagI(cmd_ajs_mouse);
		return tmp;
	}

}
