/*
 * Two message kinds, SMS and MMS, used in message-type filters.
 */
package co.fendavio.provider.message;

public enum PendingMessageType {
    SMS,
    MMS,
}
