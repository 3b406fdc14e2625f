/*
 * ByteBlock subclass whose computeBytes ignores its stored bytes, always converting an empty
 * string.
 */
package unnamed;

final class EmptyBodyOne extends ByteBlock {
    EmptyBodyOne(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
