package unnamed;

final class BlobRegistry {
    static final ByteCodec[] entries = new ByteCodec[] {new ByteBlockThree(ByteCodec.fromText("")),
            new ByteArrayBlock(ByteCodec.fromText(""))};
}
