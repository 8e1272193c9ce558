package com.google.b.a;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The protobuf messages of com.google.b.a: what they are parsed from is written back. */
public class WireMessagesTest {
    @Test
    public void aOneofKeepsTheAlternativeLastOnTheWireAndRoundTrips() throws Exception {
        // wire(1, document) nests this string message as bytes.
        ByteString document = wire(1, "documents/chats/1");
        ByteString readTime = wire(1, 1765700000L);
        ByteString transaction = ByteString.copyFromUtf8("tx");

        // The name that is missing comes after the document and replaces it.
        ag missing = ag.d().getParserForType().parseFrom(wire(1, document, 2, "documents/chats/2", 4, readTime));
        assertEquals("documents/chats/2", missing.a());
        // Only the alternative kept is written. The replaced document is dropped, and field 4
        // stays.
        assertEquals(wire(2, "documents/chats/2", 4, readTime), missing.toByteString());

        // The document comes last: it is kept whole and written back as it came.
        ag found = ag.d().getParserForType().parseFrom(
                wire(2, "documents/chats/2", 1, document, 3, transaction, 4, readTime));
        // The name alternative reads empty when the document holds the oneof.
        assertEquals("", found.a());
        assertEquals(wire(1, document, 3, transaction, 4, readTime), found.toByteString());
        // Parsing the written bytes gives an equal message.
        assertEquals(found, ag.d().getParserForType().parseFrom(found.toByteArray()));
    }

    @Test
    public void aRepeatedFieldKeepsEveryEntryInOrderAndRoundTrips() throws Exception {
        // The first entry of field 3 holds two field-2 entries, "a" and "b".
        ByteString first = wire(1, wire(1, 1L), 2, wire(17, "a"), 2, wire(17, "b"));
        ByteString second = wire(2, wire(17, "c"));
        ByteString response = wire(1, "stream-1", 2, ByteString.copyFromUtf8("token"), 3, first, 3, second,
                4, wire(1, 5L));

        // Merging into a builder of the default message gives the same result as parsing.
        ad built = (ad) ad.e().toBuilder().mergeFrom(response).build();
        assertEquals(2, built.c());
        assertEquals(2, built.a(0).c());
        assertEquals(wire(17, "c"), built.a(1).a(0).toByteString());
        assertEquals(response, built.toByteString());
        assertEquals(built, ad.e().getParserForType().parseFrom(built.toByteArray()));

        // A second commit time is merged into the first, not put in its place.
        ad merged = ad.e().getParserForType().parseFrom(response.concat(wire(4, wire(2, 7L))));
        assertEquals(wire(1, 5L, 2, 7L), merged.d().toByteString());
    }

    /** Field numbers and values, written as a message: strings, int64s, and bytes or nested messages. */
    private static ByteString wire(Object... fieldsAndValues) throws Exception {
        ByteString.Output out = ByteString.newOutput();
        CodedOutputStream coded = CodedOutputStream.newInstance(out);
        // Takes pairs of field number and value, so an odd count throws on the last value.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            int field = (Integer) fieldsAndValues[i];
            Object value = fieldsAndValues[i + 1];
            if (value instanceof String) {
                coded.writeString(field, (String) value);
            } else if (value instanceof Long) {
                coded.writeInt64(field, (Long) value);
            } else {
                // Any other value must be a ByteString, else the cast throws. An Integer is not
                // written as int64.
                coded.writeBytes(field, (ByteString) value);
            }
        }
        // Without the flush, bytes still buffered in the coded stream would be missing from the
        // result.
        coded.flush();
        return out.toByteString();
    }
}
