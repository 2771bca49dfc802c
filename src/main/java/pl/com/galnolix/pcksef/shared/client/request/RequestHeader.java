/*
 * The base of the request bodies that the shop program sends; the handlers check that a body
 * was read into one at all.
 */
package pl.com.galnolix.pcksef.shared.client.request;

public class RequestHeader {
}
