/*
 * ByteBlock subclass whose computeBytes ignores its stored bytes, always converting an empty
 * string.
 */
package unnamed;

final class EmptyBodyThree extends ByteBlock {
    EmptyBodyThree(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
