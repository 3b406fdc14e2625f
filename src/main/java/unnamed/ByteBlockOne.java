package unnamed;

final class ByteBlockOne extends ByteBlock {
    ByteBlockOne(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getEmptyBytes() {
        return ByteCodec.fromText("");
    }
}
