/*
 * Box values, stored by ordinal, so constant order must stay fixed.
 */
package co.fendavio.provider.ostmessage;

public enum MessageType {
    inbox,
    outbox,
}
