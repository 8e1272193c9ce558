/*
 * Immutable message record plus a fluent builder for creating one from scratch or deriving a
 * changed copy. MessageBuilder holds the same fields: its copy constructor seeds them from an
 * existing Message2, each with-method overwrites one field, and build passes them positionally to
 * the Message2 constructor. Fields that are never set keep Java defaults: zero times and status,
 * false for hidden, and null for the strings, details, read and parentId.
 */
package com.helpshift.model.message;

import com.helpshift.model.MessageRef;

public class Message2 {
    public final long createdTime;
    public final String body;
    public final String title;
    public final String summary;
    public final long updatedTime;
    /**
     * Only the reference is final; the payload, label and pending fields of MessageRef can still
     * change after construction, and a copied builder shares the same instance.
     */
    public final MessageRef details;
    public final int status;
    public final String type;
    public final String replies;
    public final boolean hidden;
    public final String authorName;
    /**
     * Boxed so that a message can carry no read state at all; a builder started from a created
     * time leaves it null until withRead is called.
     */
    public final Boolean read;
    public final Long parentId;

    /**
     * The parameter order differs from the field order (replies comes before hidden and
     * authorName), and several neighbours are Strings, so a swapped argument compiles silently.
     */
    public Message2(long createdTime,
                     String body,
                     String title,
                     String summary,
                     long updatedTime,
                     MessageRef details,
                     int status,
                     String type,
                     String replies,
                     boolean hidden,
                     String authorName,
                     Boolean read,
                     Long parentId) {

        this.createdTime = createdTime;
        this.body = body;
        this.title = title;
        this.summary = summary;
        this.updatedTime = updatedTime;
        this.details = details;
        this.status = status;
        this.type = type;
        this.replies = replies;
        this.hidden = hidden;
        this.authorName = authorName;
        this.read = read;
        this.parentId = parentId;
    }

    public static final class MessageBuilder {
        private long createdTime;
        private String body;
        private String title;
        private String summary;
        private long updatedTime;
        private MessageRef details;
        private int status;
        private String type;
        private String authorName;
        private boolean hidden;
        private String replies;
        private Boolean read;
        private Long parentId;

        /**
         * Only the created time is required; every other field keeps its default until a
         * with-method sets it.
         */
        public MessageBuilder(long createdTime) {
            this.createdTime = createdTime;
        }

        /**
         * Copies every field of m, so calling build with no further changes yields an equal
         * message; details is shared by reference, not cloned.
         */
        public MessageBuilder(Message2 m) {
            this.createdTime = m.createdTime;
            this.body = m.body;
            this.title = m.title;
            this.summary = m.summary;
            this.updatedTime = m.updatedTime;
            this.details = m.details;
            this.status = m.status;
            this.type = m.type;
            this.authorName = m.authorName;
            this.hidden = m.hidden;
            this.replies = m.replies;
            this.read = m.read;
            this.parentId = m.parentId;
        }

        public MessageBuilder withBody(String body) {
            this.body = body;
            return this;
        }

        public MessageBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageBuilder withSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public MessageBuilder withUpdatedTime(long updatedTime) {
            this.updatedTime = updatedTime;
            return this;
        }

        public MessageBuilder withDetails(MessageRef details) {
            this.details = details;
            return this;
        }

        public MessageBuilder withStatus(int status) {
            this.status = status;
            return this;
        }

        public MessageBuilder withType(String type) {
            this.type = type;
            return this;
        }

        public MessageBuilder withReplies(String replies) {
            this.replies = replies;
            return this;
        }

        public MessageBuilder withAuthorName(String authorName) {
            this.authorName = authorName;
            return this;
        }

        public MessageBuilder withHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        /**
         * Takes a primitive, so once it is used the builder can no longer set read back to null;
         * only the copy constructor can carry a null through.
         */
        public MessageBuilder withRead(boolean read) {
            this.read = read;
            return this;
        }

        public MessageBuilder withParentId(Long parentId) {
            this.parentId = parentId;
            return this;
        }

        /**
         * Can be called repeatedly; each call creates a new Message2 from the current values, so
         * later with-calls do not alter messages that were already built.
         */
        public Message2 build() {
            return new Message2(
                createdTime,
                body,
                title,
                summary,
                updatedTime,
                details,
                status,
                type,
                replies,
                hidden,
                authorName,
                read,
                parentId);
        }
    }
}
