package unnamed;

final class ByteBlockTwo extends ByteBlock {
    ByteBlockTwo(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getEmptyBytes() {
        return ByteCodec.fromText("");
    }
}
