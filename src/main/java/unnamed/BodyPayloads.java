/*
 * Shared static array of two ByteCodec payloads, each built from converted empty-string bytes.
 */
package unnamed;

final class BodyPayloads {
    static final ByteCodec[] payloads = {
            new EmptyBodyThree(ByteCodec.toBytes("")),
            new EmptyBodyFour(ByteCodec.toBytes("")),
    };
}
