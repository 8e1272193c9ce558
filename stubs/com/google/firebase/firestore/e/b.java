// Stand-in for the interface that the messages in com.google.b.a and their builders implement
// (firebase-firestore is not served): the message accessor interface of protobuf-lite.
package com.google.firebase.firestore.e;

public interface b extends com.google.protobuf.MessageLiteOrBuilder {
}
