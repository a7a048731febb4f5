/*
 * Pairs a generated protobuf message with the parser taken from that message when the holder is
 * built. The static ThreadLocal is one per-thread slot shared by all instances.
 */
package app.proto.stream;

import app.rpc.ParserSource;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

public final class MessageParserHolder implements ParserSource {
    public static final ThreadLocal threadLocalCache = new ThreadLocal();
    public final GeneratedMessageLite message;
    public final Parser parser;

    public MessageParserHolder(GeneratedMessageLite generatedMessageLite) {
        this.message = generatedMessageLite;
        this.parser = generatedMessageLite.getParserForType();
    }
}
