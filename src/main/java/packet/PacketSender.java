package packet;

/**
 * Receives each frame that {@link bt.unpack.BtPacketUnpacker} has assembled.
 */
public interface PacketSender {

    void send(byte[] frame);
}
