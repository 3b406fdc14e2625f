package unnamed;

final class ByteBlockThree extends ByteBlock {
    ByteBlockThree(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getEmptyBytes() {
        return ByteCodec.fromText("");
    }
}
