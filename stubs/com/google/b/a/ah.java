// Stand-in for ag's accessor interface, which no served package holds; ag reads through its own
// methods, so it adds nothing to com.google.firebase.firestore.e.b.
package com.google.b.a;

public interface ah extends com.google.firebase.firestore.e.b {
}
