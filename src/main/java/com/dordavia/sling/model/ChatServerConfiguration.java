package com.dordavia.sling.model;

/**
 * The chat server part of ServerConfiguration; the app reads none of its values.
 */
public class ChatServerConfiguration {
}
