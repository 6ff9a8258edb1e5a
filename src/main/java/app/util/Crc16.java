package app.util;

public class Crc16 {

    /**
     * Working state lives in fields, so one instance must not run calculate concurrently.
     */
    int crc;
    int[] crcBytes = new int[2];
    int index;
    int bit;
    private int[] nb;


    public Crc16(int[] inputBytes) {
        nb = inputBytes;
    }

    public int calculate() {
        // Starts from 0xFFFF; input values are expected to be 0..255.
        crc = 65535;
        crcBytes[0] = 0xFF & 0xFF;
        crcBytes[1] = 0xFF & 0xFF;
        for (index = 0; index<nb.length; index++) {

            // Low order 8 bits are equal to the XOR of the data and LSB of the current CRC.
            crc = (crcBytes[0] ^= nb[index]) + (crcBytes[1] << 8);
            for (bit = 0; bit<8; bit++) {

                if ((crc & 1) == 1)
                {
                    // Bits leave on the right; 0x1021 is XORed in when the dropped bit was 1.
                    crc = crc >> 1 ^ 0x1021;
                }
                else
                {
                    crc = crc >> 1;
                }
            }

            // The split bytes carry the running CRC into the next input byte.
            crcBytes[0] = crc & 0xFF;
            crcBytes[1] = (crc & 0xFF00) >> 8;
        }

        return crc;
    }
}
