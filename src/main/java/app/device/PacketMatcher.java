/*
 * Package-private header tests, each comparing a frame's first two bytes to one fixed pair.
 */
package app.device;

class PacketMatcher {

    static boolean isType7Frame(byte[] value) {
        return value[0] == 0x21 && value[1] == 0x07;
    }

    static boolean isType6Frame(byte[] value) {
        return value[0] == 0x21 && value[1] == 0x06;
    }

    static boolean isAltFrame(byte[] value) {
        // The casts turn 0xF2 and 0xF6 into negative byte values, so they can match signed array
        // elements.
        return value[0] == (byte) 0xF2 && value[1] == (byte) 0xF6;
    }
}
