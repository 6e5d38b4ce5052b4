/*
 * Computes a 16-bit checksum from a CRC32 over a user name, an integer round value and all but the
 * last two bytes of a payload. The verifiers pass ROUND_PRIMARY or ROUND_SECONDARY as the round
 * value.
 */
package com.brabelio.crypto;

import com.brabelio.crypto.CodecBase;

import java.util.zip.CRC32;

public class Checksum extends CodecBase {
	
	public static final int ROUND_PRIMARY = 12;
	public static final int ROUND_SECONDARY = 14;
	
	public static short checksum(String userName, int N, byte data[]) {
        CRC32 crc32 = new CRC32();
        if (userName != null)
        {
        	// CRC32.update(int) uses only the low eight bits, so each char adds just its low byte.
        	for (int i = 0; i < userName.length(); i++)
        		crc32.update(userName.charAt(i));
        }
        // N is fed as four bytes, lowest first; for example, 12 gives 12, 0, 0, 0.
        crc32.update(N);
        crc32.update(N >> 8);
        crc32.update(N >> 16);
        crc32.update(N >> 24);
        // the last two bytes are left out of the checksum
        for (int i = 0; i < data.length - 2; i++)
        	crc32.update(data[i]);

        // The cast keeps only the low 16 bits of the 32-bit CRC value.
        return (short) crc32.getValue();
    }

}
